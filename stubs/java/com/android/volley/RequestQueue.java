// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 请求队列：几个后台线程执行请求，结果在主线程回调。
 */
public class RequestQueue {

    private static final int THREAD_POOL_SIZE = 4;

    private final SyncNetworkDispatcher mDispatcher;
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ThreadPoolExecutor mExecutor;

    public RequestQueue(Network network) {
        mDispatcher = new SyncNetworkDispatcher(network, null, new ExecutorDelivery());
    }

    public synchronized void start() {
        if (mExecutor != null) {
            return;
        }
        mExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "Volley-Network");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (this) {
            start();
            mCurrentRequests.add(request);
        }
        // Each request runs straight on the network pool, while Volley's RequestQueue first sends
        // requests that allow caching through its cache dispatcher.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mDispatcher.performRequest(request);
                } finally {
                    // 排在回调之后移除，回调前 cancelAll 仍能取消它
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (RequestQueue.this) {
                                mCurrentRequests.remove(request);
                            }
                        }
                    });
                }
            }
        });
        return request;
    }

    /** 取消所有 tag 为该对象的请求 */
    public synchronized void cancelAll(Object tag) {
        for (Request<?> request : mCurrentRequests) {
            if (request.getTag() == tag) {
                request.cancel();
            }
        }
    }
}
