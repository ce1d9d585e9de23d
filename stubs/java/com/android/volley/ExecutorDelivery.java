// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程回调请求；已取消的请求不再回调。
 */
public class ExecutorDelivery {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void postResponse(final Request<?> request, final Response<?> response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    return;
                }
                if (response.isSuccess()) {
                    deliver(request, response.result);
                } else {
                    request.deliverError(response.error);
                }
            }
        });
    }

    public void postError(Request<?> request, VolleyError error) {
        postResponse(request, Response.error(error));
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Request<T> request, Object result) {
        request.deliverResponse((T) result);
    }
}
