// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * 执行 HttpStack 并把失败转成对应的 VolleyError：
 * 连不上为 NoConnectionError，其他读写错误为 NetworkError，URL 不合法、HTTP 状态出错等为 VolleyError。
 */
public class BasicNetwork implements Network {

    private final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        NetworkResponse response;
        // The request is sent once, and a socket timeout arrives as an IOException that becomes
        // NetworkError, while Volley's BasicNetwork retries under the request's RetryPolicy and
        // reports TimeoutError.
        try {
            response = mHttpStack.performRequest(request, new HashMap<String, String>());
        } catch (MalformedURLException e) {
            throw new VolleyError(e);
        } catch (ConnectException e) {
            throw new NoConnectionError(e);
        } catch (UnknownHostException e) {
            throw new NoConnectionError(e);
        } catch (IOException e) {
            throw new NetworkError(e);
        } catch (RuntimeException e) {
            throw new VolleyError(e);
        }
        if (response.statusCode < 200 || response.statusCode > 299) {
            VolleyError error = new VolleyError("Unexpected response code " + response.statusCode
                    + " for " + request.getUrl());
            error.errorCode = response.statusCode;
            throw error;
        }
        return response;
    }
}
