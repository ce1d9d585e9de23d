/*
 * Shows web pages in a stack of WebViews inside webViewParentView, and every lookup here treats
 * the child at index 0 as the current page. initViews reads the intent extras and sets up the
 * WebView, bindListener attaches the shared chrome, page and download clients, and initData starts
 * the first load, so that call order matters. A page that opens a new window gets a fresh WebView
 * inserted at index 0, with the old one hidden beneath it. Back first walks the current view's
 * history, then pops and destroys the top view. Callers follow this through the navigation
 * listeners and the onWebViewChange and onPageFinished hooks.
 */
package com.caldanor.travel.activity.not;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.hetong.HetongListActivity;
import com.caldanor.travel.config.GlobalVariable;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.MyPromptDialog;
import com.caldanor.travel.views.TitleBarLayout;

import java.lang.reflect.Field;
import java.util.HashMap;

public class BaseHtmlActivity extends BaseActivity {

    /**
     * Built from the runtime class, so a subclass gets its own simple name here.
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * Intent extra keys; initViews reads title, url, progress, actionbar_isshow and userAgent,
     * defaulting to no title, a visible progress bar, a visible title bar and the WebView's own
     * user agent.
     */
    public static final String TITLE_EXTRA = "title";
    public static final String URL_EXTRA = "url";
    public static final String URL_DOMAIN = "domain";
    public static final String PROGRESST_EXTRA = "progress";
    public final static String ACTIONBAR_ISSHOW = "actionbar_isshow";
    public static final String USER_AGENT_EXTRA = "userAgent";
    public static final String PARAMETER_EXTRA = "parameter";
    public static final String ACTIONBAR_REFRESH_EXTRA = "actionbar_refresh";
    public static final String ACTIONBAR_BG_EXTRA = "actionbar_bg";
    public static final String TARGETPAGE = "targetpage";

    public static final String QIANBAO_SCHEME = "qianbao";
    public static final String QIANBAO_CLIENT_HOST = "client.example";

    protected RelativeLayout rootView;
    protected ProgressBar progress;
    protected String title;
    protected String url;
    protected RelativeLayout webViewParentView;
    /**
     * When false, the progress callbacks leave the bar untouched.
     */
    protected boolean isVisibleLoadingProgress = true;
    protected WebView webView;
    /**
     * Registered in initViews and unregistered in onDestroy; both must happen for the receiver to
     * be paired correctly.
     */
    WebViewBroadcast webViewReciever;
    public NavigationOprationListener oprationListener;
    public NavigationStateListener stateListener;
    public SetCookieListner cookieListener;
    CookieManager cookieManager;

    CustomWebChromeClient webChromeClient = null;
    CustomWebViewClient webViewClient = null;
    CustomDownloadListener downloadListener = null;
    /**
     * Sent only with loads whose URL passes isSyncParams; nothing in this class adds entries, so
     * those loads carry an empty header map.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();
    /**
     * Request code that onActivityResult reacts to; any other code is ignored there.
     */
    public static final int ACTIVITY_RESULT = 2184;

    public String getUrl() {
        return url;
    }

    @Override
    public void initViews(Context mContext, View rootView) {

        // May be null or empty; loadUrl() then loads nothing.
        url = getIntent().getStringExtra(URL_EXTRA);
        isVisibleLoadingProgress = getIntent().getBooleanExtra(PROGRESST_EXTRA, true);
        boolean isSetUserAgent = getIntent().getBooleanExtra(USER_AGENT_EXTRA, false);
        boolean isShowActionBar = getIntent().getBooleanExtra(ACTIONBAR_ISSHOW, true);

        this.rootView = (RelativeLayout) findViewById(R.id.root_layout);
        webViewParentView = (RelativeLayout) findViewById(R.id.webview_parent);
        webView = (WebView) findViewById(R.id.webView);

        progress = (ProgressBar) findViewById(R.id.progress);
        // cookieManager must be assigned before removeCookies runs, because that method calls it;
        // the sync manager created here is stopped again in onDestroy.
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        removeCookies(url);
        cookieManager.setAcceptCookie(true);
        webViewSetting(webView, isSetUserAgent);

        webViewReciever = new WebViewBroadcast();
        webViewReciever.register();

        titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
        titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
        title = getIntent().getStringExtra(TITLE_EXTRA);
        if(TextUtils.isEmpty(title)){
            titleBar.setTitle("");
        } else {
            titleBar.setTitle(title);
        }

        if(!isShowActionBar){
            titleBar.setVisibility(View.GONE);
        }
        // Page scripts reach JavaScriptInterface through a global object named "ncp"; WebView
        // calls these methods on its own background thread, not the UI thread.
        webView.addJavascriptInterface(new JavaScriptInterface(), "ncp");


    }

    @Override
    public void initData() {
        loadUrl();
    }

    /**
     * Applied to the first WebView and to every child window from onCreateWindow. Multiple-window
     * support is what lets onCreateWindow fire, LOAD_NO_CACHE sends every load to the network, and
     * network images stay blocked until onPageFinished lifts the block for that view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void webViewSetting(WebView webView, boolean isSetUserAgent) {
        WebSettings ws = webView.getSettings();
        ws.setSupportMultipleWindows(true);
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setBlockNetworkImage(true);

        if (isSetUserAgent) {
            ws.setUserAgentString(GlobalVariable.USER_AGENT);
        }

        goneZoomControl();
        webView.requestFocus();

    }

    /**
     * API 11 and later can hide the zoom buttons through settings; older versions fall back to the
     * reflection in setZoomControlGone.
     */
    private void goneZoomControl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            setZoomControlGone(webView);
        }
    }

    /**
     * Puts a controller with hidden controls into WebView's private mZoomButtonsController field.
     * Any reflection failure is only printed, and the zoom buttons stay as they were.
     */
    @SuppressWarnings("deprecation")
    public void setZoomControlGone(WebView view) {
        Field mZoomButtonsController;
        try {
            mZoomButtonsController = WebView.class.getDeclaredField("mZoomButtonsController");
            mZoomButtonsController.setAccessible(true);
            ZoomButtonsController mZoomButtonsControllerIntence = new ZoomButtonsController(view);
            mZoomButtonsControllerIntence.getZoomControls().setVisibility(View.GONE);
            try {
                mZoomButtonsController.set(view, mZoomButtonsControllerIntence);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Number of stacked windows; the count rises in onCreateWindow and falls in goBack and
     * removeAllViews.
     */
    public int getWebViewCount() {
        return webViewParentView.getChildCount();
    }

    /**
     * Returns null for an empty stack or a negative index, and ViewGroup.getChildAt also gives
     * null past the end. Every child must be a WebView, or the cast throws ClassCastException.
     */
    public WebView getChildAt(int location) {
        if (getWebViewCount() == 0 || location < 0) {
            return null;
        } else {
            return (WebView) webViewParentView.getChildAt(location);
        }
    }

    private void removeViewAt(int location) {
        if (getWebViewCount() > 0 && location >= 0) {
            webViewParentView.removeViewAt(location);
        }
    }

    public void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            String tempUrl = url.toLowerCase();
            if (isLoadLocalUrl(tempUrl)) {
                loadLocal(url);
            } else {
                if (!tempUrl.startsWith("http")) {
                    url = "http://" + url;
                }
                loadUrl(url);
            }
        }
    }

    /**
     * Plain load into the top view, with no header check.
     */
    private void loadLocal(String url) {
        WebView webView = getChildAt(0);
        if (webView != null) {
            if (!TextUtils.isEmpty(url))
                webView.loadUrl(url);
        }
    }

    /**
     * Loads into the top view, not into whichever view raised the event. Hosts matched by
     * isSyncParams get the headers map. Nothing happens when the stack is empty or the URL is
     * empty.
     */
    public void loadUrl(String url) {
        WebView webView = getChildAt(0);
        if (webView != null) {
            if (!TextUtils.isEmpty(url)) {
                if (isSyncParams(url)) {
                    webView.loadUrl(url, headers);
                } else {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Case-sensitive check; loadUrl() passes the lowercase copy, while showWarning passes the
     * stored url.
     */
    private boolean isLoadLocalUrl(String url) {
        return url.startsWith("file://");
    }

    /**
     * Only the top view is resumed or paused; hidden views lower in the stack are not touched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WebView webView = getChildAt(0);
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebView webView = getChildAt(0);
        if (webView != null) {
            webView.onPause();
        }
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * The same client instances are reused for child windows in onCreateWindow, so this must run
     * before any page can open a window.
     */
    @Override
    public void bindListener() {
        webChromeClient = new CustomWebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        webViewClient = new CustomWebViewClient();
        webView.setWebViewClient(webViewClient);
        downloadListener = new CustomDownloadListener();
        webView.setDownloadListener(downloadListener);


        titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
            @Override
            public void onLeftClickListener(View view) {
                onBackPressed();
            }
        });


    }

    @Override
    public int getLayoutId() {
        return R.layout.base_html_activity;
    }

    class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String t) {
            super.onReceivedTitle(view, t);
            // The page title is shown only when no title extra was given, so an explicit title is
            // never replaced.
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(t)) {
                titleBar.setTitle(t);
            }
        }

        /**
         * At 100 the bar hides and resets to 0, so the next load starts from an empty bar.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progress != null && isVisibleLoadingProgress) {
                progress.setProgress(newProgress);
                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                    progress.setProgress(0);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Dialog windows go to the default handling. Other windows get a new WebView, which is
         * handed to the caller through the WebViewTransport in resultMsg; sendToTarget then lets
         * WebView load the new window's content into it. That path returns true.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            boolean isCreated=true;
            if (isDialog) {
                isCreated=super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            } else {
                if (stateListener != null) {
                    stateListener.enableForword(false);
                    stateListener.enableBack(true);
                }

                LogX.getInstance().d(BaseHtmlActivity.class.getName(), "create new window!");
                WebView chileWebView = new WebView(BaseHtmlActivity.this);

                webViewSetting(chileWebView, false);
                chileWebView.setWebViewClient(webViewClient);
                chileWebView.setWebChromeClient(this);
                chileWebView.setDownloadListener(downloadListener);
                ViewGroup.LayoutParams wvParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                chileWebView.setLayoutParams(wvParams);
                chileWebView.clearCache(true);
                // The previous top view is stopped and hidden but kept, so goBack can show it
                // again.
                WebView webView = getChildAt(0);
                if (webView != null) {
                    webView.stopLoading();
                    webView.setVisibility(View.GONE);
                }
                // Index 0 makes the new view the one every getChildAt(0) call uses from now on.
                webViewParentView.addView(chileWebView, 0);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(chileWebView);
                resultMsg.sendToTarget();
                onWebViewChange();
            }
            return isCreated;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            LogX.getInstance().d(BaseHtmlActivity.class.getName(), "close window!");
            onWebViewChange();
        }
    }

    /**
     * Hook with an empty body here; it fires after a window is created, popped in goBack, or
     * closed.
     */
    public void onWebViewChange() {
    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            boolean isHandled = true;
            if ("http".equals(scheme) || "https".equals(scheme)) {
                loadUrl(url);
            } else {
                isHandled = super.shouldOverrideUrlLoading(view, url);
            }
            return isHandled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (stateListener != null) {
                if (getWebViewCount() > 1) {
                    stateListener.enableBack(true);
                } else {
                    stateListener.enableBack(view.canGoBack());
                }
                stateListener.enableForword(view.canGoForward());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(view.getTitle())) {
                titleBar.setTitle(view.getTitle());
            }
            if (progress != null && isVisibleLoadingProgress) {
                progress.setVisibility(View.GONE);
                progress.setProgress(0);
            }
            // Images stay unblocked for this view's later loads, since nothing in this class
            // blocks them again.
            view.getSettings().setBlockNetworkImage(false);
            // Passes the event on to the activity-level hook that subclasses may override.
            BaseHtmlActivity.this.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (stateListener != null) {
                if (getWebViewCount() > 1) {
                    stateListener.enableBack(true);
                } else {
                    stateListener.enableBack(view.canGoBack());
                }
                stateListener.enableForword(view.canGoForward());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String warning = description;
            if (TextUtils.isEmpty(description)) {
                warning = getString(R.string.connect_default_error);
            }
            showWarning(warning);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            resend.sendToTarget();
        }
    }

    /**
     * Hook with an empty body here, called after each page in any stacked view finishes.
     */
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onBackPressed() {
        if (!goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Works in this order: the top view's history, then popping the top window, then false. For
     * example, with two views and no history on the top one, index 0 is removed and destroyed, the
     * former index 1 becomes index 0, and it is shown, reloaded and returns true. One view with no
     * history returns false.
     */
    public boolean goBack() {
        boolean flag = true;
        int webViewCount = getWebViewCount();
        if (webViewCount > 0) {
            WebView webView = getChildAt(0);
            if (webView != null) {
                if (webView.canGoBack()) {
                    if (oprationListener != null) {
                        oprationListener.perpareBack();
                    }
                    webView.goBack();

                    return flag;
                }
                // Drop the topmost window and show the one beneath it
                if (webViewCount > 1) {
                    removeViewAt(0);
                    // The view is detached before it is destroyed, so the parent never holds a
                    // destroyed child.
                    releaseWebView(webView);
                    onWebViewChange();
                } else {
                    return false;
                }
                WebView childView = getChildAt(0);
                if (childView != null) {
                    childView.setVisibility(View.VISIBLE);
                    childView.reload();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return flag;
    }

    /**
     * Does nothing without forward history, and the listener is told only when a move will happen.
     */
    public void goForward() {
        WebView webView = getChildAt(0);
        if (webView != null) {
            if (webView.canGoForward()) {
                if (oprationListener != null) {
                    oprationListener.perpareForword();
                }
                webView.goForward();
            }
        }
    }

    /**
     * Makes the top view visible first, since it may have been hidden under a child window.
     */
    public void refresh() {
        WebView webView = getChildAt(0);
        if (webView != null) {
            if (oprationListener != null) {
                oprationListener.perpareRefresh();
            }
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        }
    }

    /**
     * Plain substring test, so the names match anywhere in the URL, including its path or query.
     */
    private boolean isSyncParams(String url) {
        return url != null
                && (url.contains("pay.example") || url.contains("shop.example") || url
                .contains("net.example"));
    }

    /**
     * Clears every cookie, but only when the whole url string equals that value exactly.
     */
    private void removeCookies(String url) {
        if (!TextUtils.isEmpty(url) && "m.shop.example".equals(url)) {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Retry checks the network first; with none it opens another warning instead, and otherwise it
     * reloads the top view unless the stored url is a file URL. Cancel and the back key just
     * dismiss.
     */
    protected void showWarning(String warning) {
        MyPromptDialog mpd = new MyPromptDialog(mContext);
        mpd.setButtonVisiableModel(MyPromptDialog.BOTH_BUTTON_VISIABLE);
        mpd.setTitle(R.string.tips);
        mpd.setWebMsg(warning);
        mpd.setConfirmButtonText(R.string.net_retry);
        mpd.setClickListener(new MyPromptDialog.ClickListener() {

            public void confirmButtonClick(View v) {
                if (!Utils.isNetValid(mContext)) {
                    showWarning(getString(R.string.no_active_network));
                } else if (!isLoadLocalUrl(url)) {
                    refresh();
                }
            }

            public void cancelButtonClick(View v) {

            }

            @Override
            public void backKeyClick(DialogInterface dialog) {
            }
        });
        mpd.showDialog();
    }

    /**
     * Callers remove the view from its parent before passing it here.
     */
    private void releaseWebView(WebView webView) {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Pops index 0 until getChildAt returns null, destroying each view as it goes.
     */
    private void removeAllViews() {
        while (true) {
            WebView webView = getChildAt(0);
            if (webView != null) {
                removeViewAt(0);
                releaseWebView(webView);
            } else {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        removeAllViews();
        CookieSyncManager.getInstance().stopSync();
        webViewReciever.unregister();
        super.onDestroy();
    }

    public NavigationOprationListener getOprationListener() {
        return oprationListener;
    }

    public void setOprationListener(NavigationOprationListener oprationListener) {
        this.oprationListener = oprationListener;
    }

    public NavigationStateListener getStateListener() {
        return stateListener;
    }

    public void setStateListener(NavigationStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public SetCookieListner getCookieListener() {
        return cookieListener;
    }

    public void setCookieListener(SetCookieListner cookieListener) {
        this.cookieListener = cookieListener;
    }

    /**
     * Called just before goBack, goForward or refresh acts on the top view.
     */
    public interface NavigationOprationListener {
        void perpareBack();

        void perpareForword();

        void perpareRefresh();
    }

    /**
     * Receives back and forward availability from window creation and page callbacks; this class
     * never calls enableRefresh.
     */
    public interface NavigationStateListener {
        void enableBack(boolean isValid);

        void enableForword(boolean isValid);

        void enableRefresh(boolean isValid);
    }

    /**
     * Held through its getter and setter; this class never calls setCookie.
     */
    public interface SetCookieListner {
        void setCookie(CookieManager cookieManager, String domain);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ACTIVITY_RESULT) {
            boolean isSession = false;
            if (data != null)
                isSession = data.getBooleanExtra("session", false);
            if (!isSession) {
                refresh();
            } else {
                WebView childView = getChildAt(0);
                if (childView != null) {
                    childView.setVisibility(View.VISIBLE);
                    loadUrl(childView.getUrl());
                }
            }
        }
    }

    class CustomDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                ShowUtils.showToast(mContext, R.string.download_error);
            }
        }

    }

    private class JavaScriptInterface {
        @JavascriptInterface
        public void skipContractList(String lxsmc) {
            HetongListActivity.skipHetongListActivity(mContext, lxsmc.trim());
        }
        @JavascriptInterface
        public void back() {
            finish();
        }
    }

    /**
     * ACTION_RELOAD refreshes the top view, and ACTION_LOAD loads its non-empty url extra there;
     * other actions and empty URLs are ignored.
     */
    public class WebViewBroadcast extends BroadcastReceiver {
        public static final String ACTION_RELOAD = "com.qianbao.webview.RELOAD";
        public static final String ACTION_LOAD = "com.qianbao.webview.LOAD";

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_LOAD);
            intentFilter.addAction(ACTION_RELOAD);
            // Only this app can send these, so no other app can load a page into the web view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before Android 13, senders must instead hold a permission whose name is built
                // from this package name.
                registerReceiver(this, intentFilter, getPackageName() + ".permission.WEBVIEW_BROADCAST", null);
            }
        }

        public void unregister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_RELOAD.equals(action)) {
                refresh();
            } else if (ACTION_LOAD.equals(action)) {
                String url = intent.getStringExtra(URL_EXTRA);
                if (!TextUtils.isEmpty(url)) {
                    loadUrl(url);
                }
            }
        }
    }

}
