// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley.toolbox;

import android.net.http.AndroidHttpClient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

/**
 * 旧系统（API 9 以下）用的实现；这里按 AndroidHttpClient 的 User-Agent 走 HttpURLConnection 发送。
 */
public class HttpClientStack implements HttpStack {

    private final HurlStack mStack;

    public HttpClientStack(AndroidHttpClient client, HurlStack.UrlRewriter urlRewriter) {
        mStack = new HurlStack(urlRewriter, client.getUserAgent());
    }

    @Override
    public NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        return mStack.performRequest(request, additionalHeaders);
    }
}
