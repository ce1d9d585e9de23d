// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

import java.util.Map;

/** HTTP 返回的状态码、内容和头（头的名字不区分大小写） */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
