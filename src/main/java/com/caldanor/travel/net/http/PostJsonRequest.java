/*
 * Passes the JSON body to the superclass and overrides only the content type, so the server reads
 * the body as UTF-8 JSON.
 */
package com.caldanor.travel.net.http;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 以 JSON 作为请求体的 POST 请求
 */
public class PostJsonRequest<T> extends QBaoJsonRequest<T> {

    public PostJsonRequest(String url, Class<T> clazz, JSONObject requestBody,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, clazz, requestBody, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
