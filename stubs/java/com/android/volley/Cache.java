// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

import java.util.Map;

/**
 * 缓存类型。请求多为同一 URL 的 POST，所以队列不缓存结果，只保留缓存头的解析结果。
 */
public interface Cache {

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long ttl;
        public Map<String, String> responseHeaders;
    }
}
