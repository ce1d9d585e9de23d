// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

/** 解析返回头 */
public class HttpHeaderParser {

    /** 队列不缓存结果：一个空的缓存条目 */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return new Cache.Entry();
    }

    /**
     * Content-Type 里的 charset，没有时为 UTF-8（服务端返回的中文 JSON 是 UTF-8）。
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "UTF-8";
    }
}
