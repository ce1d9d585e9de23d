// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.caldanor.travel.config.GlobalVariable;

public class Volley {

    /** 原样返回 URL */
    public static class BasicUrlRewriter implements HurlStack.UrlRewriter {
        @Override
        public String rewriteUrl(String originalUrl) {
            return originalUrl;
        }
    }

    /**
     * 创建并启动请求队列。stack 为 null 时用 HurlStack，
     * User-Agent 取创建时的 GlobalVariable.USER_AGENT。
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        if (stack == null) {
            stack = new HurlStack(new BasicUrlRewriter(), GlobalVariable.USER_AGENT);
        }
        RequestQueue queue = new RequestQueue(new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
