// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/** 取请求头或请求体时认证失败 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }
}
