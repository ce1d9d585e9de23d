// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/** 网络读写出错 */
public class NetworkError extends VolleyError {

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
