/*
 * Base for the app's plain activities: onCreate registers the activity with the application, then
 * runs the InitViews hooks in a fixed order, and onDestroy unregisters it, hides the waiting
 * dialog and cancels its network requests. Requests built by the getDataFromServer helpers go
 * through executeRequest, which tags them with the activity so that one cancelRequest call can
 * drop all of them. A lazily created LoadingDialogHelper backs the waiting dialog, and pressing
 * back on that dialog cancels the same requests. When a subclass sets mImageFetcher, onStart and
 * onStop resume and pause its work.
 */
package com.caldanor.travel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.net.http.PostJsonRequest;
import com.caldanor.travel.net.http.QBaoJsonRequest;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.LoadingDialogHelper;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements InitViews, BackToTop {

    protected Context mContext = null;
    protected ImageFetcher mImageFetcher;
    protected TitleBarLayout titleBar;

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    /**
     * Created on first use by ensureLoadingDialogHelper, so every show, hide or listener call goes
     * through that method first.
     */
    private LoadingDialogHelper loadingDialogHelper = null;

    /**
     * Shared fallback for failed requests: it hides the waiting dialog before reporting the error,
     * so a failure does not leave the spinner up.
     */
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
        // Runs before setContentView because Android accepts window feature requests only before
        // content is set.
        addWindowFeatures();
        setContentView(getLayoutId());
        // An activity has no root to pass; views are found with findViewById on the content set
        // just above, so listeners, data and back-to-top wiring must come after this.
        initViews(this, null);
        bindListener();
        initData();
        initBackToTop();
    }

    @Override
    protected void onDestroy() {
        TravelApplication.getInstance().removeActivity(this);
        super.onDestroy();

        hideWaitingDialog();
        // Cancels every queued request tagged with this activity, so no response listener fires
        // into a destroyed screen.
        cancelRequest();
    }

    public void addWindowFeatures() {

    }

    public void setOnDialogKeyBackListener(
            LoadingDialogHelper.OnDialogKeyBackListener onDialogKeyBackListener) {
        ensureLoadingDialogHelper();
        loadingDialogHelper.setOnDialogKeyBackListener(onDialogKeyBackListener);
    }

    /**
     * The helper is assigned before the nested setOnDialogKeyBackListener call, so that call's own
     * ensure step sees a non-null helper and does not recurse; the default back-key listener
     * cancels this activity's requests.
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

    public <T> void getDataFromServer(int method, String url, HashMap<String, String> params,
                                      Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Params are added only when the map is non-null; a null map sends none.
        QBaoJsonRequest<T> qBaoJsonRequest = new QBaoJsonRequest<T>(method, url, clazz, listener, errorListener);
        if (params != null) {
            qBaoJsonRequest.addParams(params);
        }
        executeRequest(qBaoJsonRequest);
    }

    public <T> void getDataFromServer(String url, JSONObject jsonRequest, Class<T> clazz,
                                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Built from a JSON object instead of a param map; the assignment works because
        // PostJsonRequest is a QBaoJsonRequest.
        QBaoJsonRequest<T> qBaoJsonRequest = new PostJsonRequest<T>(url, clazz, jsonRequest, listener, errorListener);
        executeRequest(qBaoJsonRequest);
    }

    protected void executeRequest(Request<?> request) {
        // cancelRequest matches on this tag, so a request added to the queue without going through
        // here is not cancelled in onDestroy.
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
        // mImageFetcher is never assigned in this class; the null checks let subclasses without a
        // fetcher skip this.
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mImageFetcher != null) {
            // Stops pending fetcher work while the activity is hidden and writes out its cache;
            // onStart clears the flag again.
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    public void initBackToTop() {
        // The layout may lack back_to_top_img; then nothing is wired.
        View backToTopView = findViewById(R.id.back_to_top_img);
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
     * Does nothing unless a subclass overrides it; it runs when back_to_top_img is clicked.
     */
    @Override
    public void backToTop() {
    }
}
