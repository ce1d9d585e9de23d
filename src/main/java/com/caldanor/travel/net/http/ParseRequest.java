/*
 * Lets a subclass build its result by hand. The body is decoded as text, parsed into a JSONObject
 * and passed to parse, instead of going through the Gson conversion of QBaoJsonRequest. Invalid
 * JSON and unsupported charsets both become a ParseError. Delivery still goes through the
 * inherited listener.
 */
package com.caldanor.travel.net.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParseRequest<T> extends QBaoJsonRequest {

    public ParseRequest(int method, String url, Class clazz,
                        Response.Listener listener,
                        Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response responseData = null;

        try {
            // An unknown charset name throws here and is turned into a ParseError by the outer
            // catch.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            try {
                responseData = Response.success(parse(new JSONObject(jsonString)), HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException e) {
                e.printStackTrace();
                responseData = Response.error(new ParseError(e));
            }
            // After a JSONException the result is null and this check is skipped. Unlike
            // QBaoJsonRequest, a model with a non-success code is still delivered as a success.
            if (responseData.result instanceof QBDataModel) {
                QBDataModel dataModel = (QBDataModel) responseData.result;
                dataModel.getResponseCode();
            }
            return responseData;
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Called with the top-level reply object; its return value becomes the delivered result.
     */
    public abstract T parse(JSONObject json);
}
