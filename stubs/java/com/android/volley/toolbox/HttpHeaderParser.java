// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** 解析返回头 */
public class HttpHeaderParser {

    /**
     * 由 Date、Cache-Control、Expires、ETag 得出缓存信息；no-cache/no-store 时返回 null。
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        long now = System.currentTimeMillis();
        long serverDate = parseDate(headers.get("Date"));
        long ttl = 0;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        ttl = now + Long.parseLong(token.substring(8)) * 1000;
                    } catch (NumberFormatException e) {
                        // 忽略不合法的 max-age
                    }
                }
            }
        } else {
            long expires = parseDate(headers.get("Expires"));
            if (serverDate > 0 && expires >= serverDate) {
                ttl = now + (expires - serverDate);
            }
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.serverDate = serverDate;
        entry.ttl = ttl;
        entry.responseHeaders = headers;
        return entry;
    }

    private static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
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
