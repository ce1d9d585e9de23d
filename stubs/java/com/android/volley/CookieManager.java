// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

import java.net.CookieHandler;
import java.net.CookiePolicy;

/**
 * 保存服务端下发的 cookie，让之后的 HttpURLConnection 请求带上。
 */
public class CookieManager {

    private CookieManager() {
    }

    public static CookieManager createInstance() {
        if (!(CookieHandler.getDefault() instanceof java.net.CookieManager)) {
            CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
        return new CookieManager();
    }
}
