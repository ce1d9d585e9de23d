/*
 * NetException subtype carrying the same fixed message as NetException's default constructor.
 */
package com.caldanor.travel.exception;

public class Http302Exception extends NetException {

    private static final long serialVersionUID = 2761282222592857650L;

    public Http302Exception() {
        super();
        message = "网络异常，无法连接钱宝网";
    }
}
