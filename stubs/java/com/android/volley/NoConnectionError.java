// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/** 连不上服务器 */
public class NoConnectionError extends NetworkError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
