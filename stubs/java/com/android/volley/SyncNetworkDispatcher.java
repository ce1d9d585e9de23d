// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

/**
 * 在调用线程上执行一个请求并解析，结果或错误交给 delivery。
 */
public class SyncNetworkDispatcher {

    private final Network mNetwork;
    private final ExecutorDelivery mDelivery;

    /** cache 不使用，可为 null */
    public SyncNetworkDispatcher(Network network, Cache cache, ExecutorDelivery delivery) {
        mNetwork = network;
        mDelivery = delivery;
    }

    public Network getNetwork() {
        return mNetwork;
    }

    public void performRequest(Request<?> request) {
        if (request.isCanceled()) {
            return;
        }
        try {
            NetworkResponse networkResponse = mNetwork.performRequest(request);
            Response<?> response;
            try {
                response = request.parseNetworkResponse(networkResponse);
            } catch (RuntimeException e) {
                response = Response.error(new ParseError(e));
            }
            mDelivery.postResponse(request, response);
        } catch (VolleyError error) {
            mDelivery.postError(request, request.parseNetworkError(error));
        }
    }
}
