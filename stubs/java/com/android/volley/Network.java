// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/** 同步执行一个请求 */
public interface Network {

    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
