/*
 * Base for activities that host fragments, mirroring the plain activity base without back-to-top
 * support: onCreate registers with the application and runs the InitViews hooks, and onDestroy
 * unregisters, hides the waiting dialog and cancels its tagged requests. getImageFetcher exposes
 * mImageFetcher to child fragments, whose initData reads it. The getDataFromServer overloads all
 * funnel into executeRequest, which tags each request with this activity for cancellation.
 * Pressing back on the lazily made loading dialog cancels those requests.
 */
package com.caldanor.travel.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.net.http.PostJsonRequest;
import com.caldanor.travel.net.http.QBaoJsonRequest;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.LoadingDialogHelper;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseFragmentActivity extends FragmentActivity implements InitViews {

    protected Context mContext = null;

    /**
     * BaseFragment.initData reads this; a fragment whose initData runs before a subclass assigns
     * mImageFetcher gets null.
     */
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    protected ImageFetcher mImageFetcher;

    private LoadingDialogHelper loadingDialogHelper = null;

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(Request<?> request, VolleyError error) {
            hideWaitingDialog();
            Utils.showError(mContext, error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy.
        TravelApplication.getInstance().pushActivity(this);
        mContext = this;
        // Comes before setContentView, the last point where window features can still be
        // requested.
        addWindowFeatures();
        setContentView(getLayoutId());
        // No root is passed; subclasses find views on the activity content set just above.
        initViews(this, null);
        bindListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        TravelApplication.getInstance().removeActivity(this);
        super.onDestroy();
        hideWaitingDialog();
        // Cancels only requests tagged with this activity; fragments tag their own requests and
        // cancel them in their own onDestroy.
        cancelRequest();
    }

    protected void addWindowFeatures() {
    }

    public void setOnDialogKeyBackListener(
            LoadingDialogHelper.OnDialogKeyBackListener onDialogKeyBackListener) {
        ensureLoadingDialogHelper();
        loadingDialogHelper.setOnDialogKeyBackListener(onDialogKeyBackListener);
    }

    /**
     * The helper is assigned before the nested setter call, so that call's ensure step finds it
     * non-null and does not recurse; the default back listener cancels this activity's requests.
     */
    private void ensureLoadingDialogHelper() {
        if (loadingDialogHelper == null) {
            loadingDialogHelper = new LoadingDialogHelper(this);
            setOnDialogKeyBackListener(new LoadingDialogHelper.OnDialogKeyBackListener() {

                @Override
                public void onKeyBackListener() {
                    cancelRequest();
                }
            });
        }
    }

    public void showWaitingDialog() {
        ensureLoadingDialogHelper();
        loadingDialogHelper.showWaitingDialog();
    }

    public void hideWaitingDialog() {
        ensureLoadingDialogHelper();
        loadingDialogHelper.hideWaitingDialog();
    }

    /**
     * Sends no extra params.
     */
    public <T> void getDataFromServer(int method, String url,
                                      Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        QBaoJsonRequest<T> qBaoJsonRequest = new QBaoJsonRequest<T>(method, url, clazz, listener, errorListener);
        executeRequest(qBaoJsonRequest);
    }

    public <T> void getDataFromServer(int method, String url, HashMap<String, String> params,
                                      Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        QBaoJsonRequest<T> qBaoJsonRequest = new QBaoJsonRequest<T>(method, url, clazz, listener, errorListener);
        // A null map means no params are added.
        if (params != null) {
            qBaoJsonRequest.addParams(params);
        }
        executeRequest(qBaoJsonRequest);
    }

    public <T> void getDataFromServer(String url, JSONObject jsonRequest, Class<T> clazz,
                                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Built from a JSON object instead of a param map.
        QBaoJsonRequest<T> qBaoJsonRequest = new PostJsonRequest<T>(url, clazz, jsonRequest, listener, errorListener);
        executeRequest(qBaoJsonRequest);
    }

    protected void executeRequest(Request<?> request) {
        // cancelRequest matches on this tag.
        request.setTag(this);
        TravelApplication.getInstance().getRequestQueue().add(request);
    }

    protected void cancelRequest() {
        cancelRequest(this);
    }

    protected void cancelRequest(Object requestTag) {
        TravelApplication.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded because mImageFetcher is assigned only by subclasses.
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mImageFetcher != null) {
            // Stops fetcher work while the activity is hidden and flushes its cache; onStart
            // clears the flag.
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }
}
