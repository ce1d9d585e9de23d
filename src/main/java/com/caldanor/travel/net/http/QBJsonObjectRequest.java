/*
 * Volley request that decodes the response body with the charset named in the response headers and
 * parses it into a JSONObject. A bad charset or bad JSON becomes a ParseError for the error
 * listener instead. Request parameters are added through setParams.
 */
package com.caldanor.travel.net.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回 JSONObject 的请求，发送 setParams 的参数
 */
public class QBJsonObjectRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;

    public QBJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    public void setParams(Map<String, String> params) {
        // A null map is ignored, so callers may pass one without checking it.
        if (params != null) {
            addParams(params);
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // HttpHeaderParser.parseCharset falls back to ISO-8859-1 when Content-Type names no
            // charset.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers are parsed as well, so Volley's cache follows the server's caching
            // rules for this response.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener also receives this request, so one listener can tell requests apart.
        mListener.onResponse(this, response);
    }
}
