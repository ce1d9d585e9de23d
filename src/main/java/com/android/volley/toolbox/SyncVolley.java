/*
 * Runs Volley requests synchronously on the calling thread. The constructor picks an HTTP stack by
 * API level, wraps it in a BasicNetwork and gives that to a SyncNetworkDispatcher. One public
 * method returns the raw NetworkResponse; the other leaves result handling to the dispatcher.
 */
package com.android.volley.toolbox;

import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.SyncNetworkDispatcher;
import com.android.volley.VolleyError;
import com.caldanor.travel.config.GlobalVariable;

/**
 * 提供同步访问网络的功能方法类
 */
public class SyncVolley {

	/** 用于处理同步请求 */
	private SyncNetworkDispatcher mSyncNetworkDispatcher;
	
	/**
	 * 默认构造函数
	 */
	public SyncVolley() {
		// USER_AGENT is read at construction time, so instances built before
		// TravelApplication.onCreate appends the version send the shorter string.
		this(GlobalVariable.USER_AGENT);
	}
	
	/**
	 * 指定User-Agent的构造函数
	 * @param userAgent
	 */
    public SyncVolley(String userAgent) {
    	HttpStack  mHttpStack;
    	 // API 9 and later use HurlStack; older releases use AndroidHttpClient through
    	 // HttpClientStack, each with the same user agent and URL rewriter.
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
             mHttpStack = new HurlStack(new Volley.BasicUrlRewriter(), userAgent);
         } else {
             mHttpStack =new HttpClientStack(
                     AndroidHttpClient.newInstance(userAgent), new Volley.BasicUrlRewriter());
         }
         
    	BasicNetwork network = new BasicNetwork(mHttpStack);
    	
    	ExecutorDelivery delivery = new ExecutorDelivery();
    	mSyncNetworkDispatcher = new SyncNetworkDispatcher(network, null, delivery);
	}
	
    /**
     * 同步执行请求，取Response
     * @param request
     * @return
     */
    public NetworkResponse performRequestWithResponse(Request<?> request) throws VolleyError{
    	// Calls the network directly, skipping the dispatcher, so failures reach the caller as a
    	// thrown VolleyError.
    	return mSyncNetworkDispatcher.getNetwork().performRequest(request);
    }
    
    /**
     * 同步执行请求
     * @param request
     */
    public void performRequest(Request<?> request) {
    	mSyncNetworkDispatcher.performRequest(request);
    }
    
}
