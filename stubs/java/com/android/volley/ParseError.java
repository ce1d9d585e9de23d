// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/** 返回内容无法解析 */
public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
