// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个网络请求。GET 的参数拼到 URL 的查询串里，POST 的参数作为表单体发送。
 */
public abstract class Request<T> {

    /** 请求方法，取值与服务端约定的整数一致 */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final String PARAMS_ENCODING = "UTF-8";

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private final Map<String, String> mParams = new HashMap<String, String>();
    private Object mTag;
    private volatile boolean mCanceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public Request<?> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * GET 请求返回带参数的完整 URL（原 URL 已有查询串时用 & 接上）。
     */
    public String getUrl() {
        // GET parameters are added to the query string here, while Volley's getUrl returns the URL
        // unchanged.
        if (mMethod != Method.GET || mUrl == null) {
            return mUrl;
        }
        try {
            Map<String, String> params = getParams();
            if (params == null || params.isEmpty()) {
                return mUrl;
            }
            return mUrl + (mUrl.contains("?") ? "&" : "?") + encodeParameters(params);
        } catch (AuthFailureError e) {
            return mUrl;
        }
    }

    public void addParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<String, String>();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    /**
     * 表单编码后的参数，没有参数时为 null。
     */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {
            return encodeParameters(params).getBytes(PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** 值为 null 的参数按空串发送 */
    private static String encodeParameters(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty string, while Volley's parameter encoding fails
                // on a null value.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), PARAMS_ENCODING)).append('=')
                        .append(URLEncoder.encode(value, PARAMS_ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(this, error);
        }
    }
}
