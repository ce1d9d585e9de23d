// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/**
 * 缓存类型。请求多为同一 URL 的 POST，所以队列不缓存结果，条目不带内容。
 */
public interface Cache {

    class Entry {
    }
}
