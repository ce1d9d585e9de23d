// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/**
 * 请求失败。errorCode 为 HTTP 状态码或子类自定的错误码。
 */
public class VolleyError extends Exception {

    public int errorCode;

    public VolleyError() {
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
