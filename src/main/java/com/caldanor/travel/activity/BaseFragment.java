/*
 * Base for the app's fragments: onCreateView inflates the layout once, caches it in mRoot, runs
 * the InitViews hooks in order, and on later calls returns the same cached view. Network helpers
 * build Volley requests, tag them with the fragment through executeRequest, and onDestroy cancels
 * them all along with the waiting dialog. The image fetcher comes from the host activity, which
 * initData casts to BaseFragmentActivity. Unlike the activity bases, this class installs no
 * back-key listener on its lazily made loading dialog.
 */
package com.caldanor.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.net.http.PostJsonRequest;
import com.caldanor.travel.net.http.QBJsonObjectRequest;
import com.caldanor.travel.net.http.QBaoJsonRequest;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.LoadingDialogHelper;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements InitViews, BackToTop {

    protected ImageFetcher mImageFetcher;

    private LoadingDialogHelper loadingDialogHelper = null;

    /**
     * Cached root view, kept across onCreateView calls so the init hooks run only once per
     * fragment instance.
     */
    protected View mRoot = null;
    protected Context mContext = null;
    protected TitleBarLayout titleBar;

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(Request<?> request, VolleyError error) {
            hideWaitingDialog();
            Utils.showError(mContext, error);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set on every call, before the cached-view branch, so mErrorListener and other users of
        // mContext see the current host activity.
        mContext = getActivity();
        if (mRoot == null) {
            // Inflated without a parent, so it is not attached to container here; the returned
            // view is added by the fragment framework.
            mRoot = inflater.inflate(getLayoutId(), null);
            initViews(getActivity(), mRoot);
            bindListener();
            initData();
            initBackToTop();
        } else {
            // 判断当前view的父容器是否存在,存在则移除当前view
            ViewParent vp = mRoot.getParent();
            if (vp instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) vp;
                // A view can have only one parent; returning mRoot while it is still attached to
                // its old container would make adding it again throw IllegalStateException.
                viewGroup.removeView(mRoot);
            }
        }
        return mRoot;
    }

    @Override
    public void bindListener() {

    }

    @Override
    public void initData() {
        // Throws ClassCastException if the host is not a BaseFragmentActivity; subclasses that
        // override initData must call super to get the fetcher, which is null if the activity has
        // not assigned its own yet.
        mImageFetcher = ((BaseFragmentActivity) getActivity()).getImageFetcher();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideWaitingDialog();
        // Requests are tagged with the fragment, not the activity, so this cancels only the ones
        // this fragment sent.
        cancelRequest();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // FLAG_ACTIVITY_NO_USER_ACTION keeps Android from calling onUserLeaveHint on the current
        // activity for launches made from this fragment.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivity(intent);
    }

    public void setOnDialogKeyBackListener(
            LoadingDialogHelper.OnDialogKeyBackListener onDialogKeyBackListener) {
        ensureLoadingDialogHelper();
        loadingDialogHelper.setOnDialogKeyBackListener(onDialogKeyBackListener);
    }

    public void showWaitingDialog() {
        ensureLoadingDialogHelper();
        loadingDialogHelper.showWaitingDialog();
    }

    public void hideWaitingDialog() {
        ensureLoadingDialogHelper();
        loadingDialogHelper.hideWaitingDialog();
    }

    private void ensureLoadingDialogHelper() {
        if (loadingDialogHelper == null) {
            // No default back-key listener is installed here, so request cancellation on back
            // happens only if a caller sets one through setOnDialogKeyBackListener.
            loadingDialogHelper = new LoadingDialogHelper(getActivity());
        }
    }

    protected void executeRequest(int method, String url, Map<String, String> params,
                                  Response.Listener<JSONObject> succeseListener) {
        // The request body is null; params go to setParams without a null check, and failures
        // reach the shared mErrorListener, which hides the dialog and shows the error.
        QBJsonObjectRequest jsondRequest = new QBJsonObjectRequest(method, url, null, succeseListener,
                mErrorListener);
        jsondRequest.setParams(params);
        executeRequest(jsondRequest);
    }

    protected void executeRequest(int method, String url, Map<String, String> params,
                                  Response.Listener<JSONObject> succeseListener, Response.ErrorListener errorListener) {
        // Same as the overload above, but with a caller-supplied error listener, which must hide
        // the waiting dialog itself if one was shown.
        QBJsonObjectRequest jsondRequest = new QBJsonObjectRequest(method, url, null, succeseListener,
                errorListener);
        jsondRequest.setParams(params);
        executeRequest(jsondRequest);
    }

    protected void executeRequest(Request<?> request) {
        request.setTag(this);
        TravelApplication.getInstance().getRequestQueue().add(request);
    }

    protected void cancelRequest() {
        cancelRequest(this);
    }

    protected void cancelRequest(Object requestTag) {
        TravelApplication.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    protected String getQBString(int key, Object... formatArgs) {
        // Reads from the application context rather than getActivity(); when resources are null
        // the empty string is returned.
        Resources res = TravelApplication.getInstance().getApplicationContext().getResources();
        String retStr = "";
        if (res != null) {
            retStr = res.getString(key, formatArgs);
        }
        return retStr;
    }

    protected View getRootView() {
        return mRoot;
    }

    /**
     * Only tags and queues the request; the caller builds it with its own listeners.
     */
    public void sendRequest(QBaoJsonRequest baseJsonRequest) {
        executeRequest(baseJsonRequest);
    }

    public <T> void getDataFromServer(int method, String url, HashMap<String, String> params,
                                      Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Params are added only when the map is non-null.
        QBaoJsonRequest<T> qBaoJsonRequest = new QBaoJsonRequest<T>(method, url, clazz, listener, errorListener);
        if (params != null) {
            qBaoJsonRequest.addParams(params);
        }
        executeRequest(qBaoJsonRequest);
    }

    public <T> void getDataFromServer(String url, JSONObject jsonRequest, Class<T> clazz,
                                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        QBaoJsonRequest<T> qBaoJsonRequest = new PostJsonRequest<T>(url, clazz, jsonRequest, listener, errorListener);
        executeRequest(qBaoJsonRequest);
    }

    @Override
    public void initBackToTop() {
        // Uses mRoot, which onCreateView assigns before calling this.
        View backToTopView = mRoot.findViewById(R.id.back_to_top_img);
        if (backToTopView != null) {
            backToTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backToTop();
                }
            });
        }
    }

    /**
     * No-op unless a subclass overrides it; it runs when back_to_top_img is clicked.
     */
    @Override
    public void backToTop() {
    }
}
