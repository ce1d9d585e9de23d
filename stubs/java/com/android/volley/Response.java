// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/**
 * 解析后的结果：成功时带 result，失败时带 error。
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(Request<?> request, T response);
    }

    public interface ErrorListener {
        void onErrorResponse(Request<?> request, VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    /** 不缓存结果，cacheEntry 不保留 */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
