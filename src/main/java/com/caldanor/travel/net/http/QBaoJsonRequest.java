/*
 * Sends a Volley request, with an optional JSON body, and converts the reply with Gson into the
 * given class. A reply lacking a responseCode key is first wrapped into an envelope with
 * responseCode "0", an empty errorMsg and the raw text under data, so envelope models fit any
 * reply. If the result is a QBDataModel whose code is neither 0 nor 1000, it becomes a
 * CommonFailError and goes to the error listener instead of the success listener.
 */
package com.caldanor.travel.net.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.CommonFailError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the class Gson builds; passing a QBDataModel subclass turns on the status check in
 * parseNetworkResponse.
 */
public class QBaoJsonRequest<T> extends Request<T> {
    /**
     * HTTP请求体数据
     */
    private String mRequestBody = null;
    /**
     * 请求体编码
     */
    private final static String PROTOCOL_CHARSET = "utf-8";


    /**
     * Receives successful results; errors go to the error listener held by the Volley base class.
     */
    private final Response.Listener<T> mListener;
    private Class<T> mClass;
    private boolean isPretreatment = true;
    private Gson mGson = new Gson();

    public void setPretreatment(boolean isPretreatment) {
        this.isPretreatment = isPretreatment;
    }

    public QBaoJsonRequest(int method, String url, Class<T> clazz,
                           Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mClass = clazz;
        this.mListener = listener;
    }

    public QBaoJsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    /**
     * POST form: the body is captured as a string here, so later edits to requestBody are not
     * sent; with a null body getBody falls back to the base class.
     */
    public QBaoJsonRequest(String url, Class<T> clazz, JSONObject requestBody, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        this(Method.POST, url, clazz, listener, errorListener);

        if (requestBody != null) {
            this.mRequestBody = requestBody.toString();
        }
    }

    /**
     * Both overrides only delegate, so error parsing and delivery keep Volley's behavior.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response responseData = null;

        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // 没有responseCode的返回内容包装成统一格式
            try {
                // Empty text skips wrapping and goes straight to Gson, which yields null for it.
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject jsonObject = new JSONObject();
                    // A plain substring test, so any reply containing the text responseCode, even
                    // inside a value, is left unwrapped. Example: [1,2] becomes an object whose
                    // data key holds the string "[1,2]".
                    if (!jsonString.contains("responseCode")) {
                        // Gson reads the string "0" as responseCode 0, which the check below lets
                        // through.
                        jsonObject.put("responseCode", "0");
                        jsonObject.put("errorMsg", "");
                        jsonObject.put("data", jsonString);
                        jsonString = jsonObject.toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Gson errors on malformed text are not caught in this method.
            responseData = Response.success(mGson.fromJson(jsonString, mClass), HttpHeaderParser.parseCacheHeaders(response));
            if (responseData.result instanceof QBDataModel) {
                QBDataModel dataModel = (QBDataModel) responseData.result;
                int responseCode = dataModel.getResponseCode();
                // Example: code 0 or 1000 passes through as a success; 1004 raises CommonFailError
                // carrying the server message and the model.
                if (responseCode != 0 && !dataModel.isSuccess()) {
                    throw new CommonFailError(dataModel.getMessage(), dataModel);
                }
            }
        } catch (UnsupportedEncodingException e) {
            responseData = Response.error(new ParseError(e));
        } catch (CommonFailError e) {
            responseData = Response.error(e);
        }

        return responseData;
    }

    @Override
    protected void deliverResponse(T response) {
        // The listener receives this request along with the parsed result.
        mListener.onResponse(this, response);
    }

    @Override
    public byte[] getBody() {
        try {
            // Encodes the stored body as UTF-8; with no stored body, Volley's default body built
            // from getParams is used.
            return mRequestBody == null ? super.getBody() : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (AuthFailureError e) {
            e.printStackTrace();
            // Both failure paths send the request with no body rather than throwing.
            return null;
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
            return null;
        }
    }
}
