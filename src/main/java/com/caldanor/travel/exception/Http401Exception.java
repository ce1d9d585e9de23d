/*
 * NetException subtype that sets its message to a fixed timeout text.
 */
package com.caldanor.travel.exception;

public class Http401Exception extends NetException {

    private static final long serialVersionUID = 2761282222592857650L;

    public Http401Exception() {
        message = "超时";
    }

}
