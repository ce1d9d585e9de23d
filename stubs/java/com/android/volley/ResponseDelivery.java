// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/** 把结果交给请求的回调 */
public interface ResponseDelivery {

    void postResponse(Request<?> request, Response<?> response);

    void postError(Request<?> request, VolleyError error);
}
