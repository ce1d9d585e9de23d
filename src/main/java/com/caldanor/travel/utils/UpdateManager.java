/*
 * Checks the server for a newer app version, asks the user whether to update, and downloads and
 * installs the new APK. checkVersion posts a request and parses the JSON reply into an UpdateItem.
 * handleCheckVersion compares its version with the installed one and starts UpdateActivity when it
 * is newer. showAskDialog builds a forced or optional dialog from the data that setData stored, so
 * setData must run first. The update button starts DownRunnable on a background thread, which
 * reports progress, completion and errors to mHandler. Static flags stop a second check or
 * download from starting, and interceptFlag stops a running download.
 */
package com.caldanor.travel.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.UpdateActivity;
import com.caldanor.travel.config.Constants;
import com.caldanor.travel.model.UpdateItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.net.http.QBaoJsonRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新管理类
 */
public class UpdateManager {
    /**
     * Lazily created shared instance; onDestroy sets it back to null, so the next getInstance call
     * builds a fresh manager.
     */
    private static UpdateManager updateManager;

    private MyUpdateNotification updateNotification = null;
    private Dialog askDialog = null;// 提示是否更新的dialog
    private Dialog progressDialog = null;// 更新进度dialog，进度条更新dialog
    private UpdateItem updateItem = null;
    /**
     * True for any forceUpgrade value other than "0", including null, because "0".equals(null) is
     * false.
     */
    private boolean isForce = false;
    // 提示信息
    private String descStr = "";
    // 下载的url
    private String downUrl = "";
    private LayoutInflater layoutInflater = null;
    private boolean isShowMsg = false;
    // 下载中
    private static boolean isDownloading = false;
    // 检查版本中...
    private static boolean isCheckVersion = false;
    /**
     * Set to true by onBackPressed, whether the user dismisses the dialog or leaves it to download
     * in the background.
     */
    public static boolean isNewVersion = false;

    /**
     * Receives false on a server error code or a network failure, and otherwise the result of the
     * version comparison.
     */
    CheckVersionCallback checkVersionCallback = null;

    public interface CheckVersionCallback {
        public void callback(boolean isHaveNew);
    }

    public void setCheckVersionCallback(
            CheckVersionCallback checkVersionCallback) {
        this.checkVersionCallback = checkVersionCallback;
    }

    /**
     * Message codes sent from the download thread to mHandler; each one picks a branch in
     * handleMessage.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_NOSDCARD = 0;
    private static final int DOWN_INVALID_URL = 3;
    private static final int DOWN_ERROR = 4;
    /**
     * Percentage from 0 to 100, written by the download thread just before it sends DOWN_UPDATE
     * and read in the handler.
     */
    private int progress;
    private View next_show_BT;
    private View update_BT;
    private TextView progress_TV;
    private TextView title_TV;
    private TextView content_TV;
    private TextView total_count_tv;
    private TextView cur_count_tv;
    private View progress_layout;
    private View button_layout;
    private Thread downLoadThread;// 下载线程
    /**
     * Polled by the download loop after each chunk; onBackPressed (forced mode), onDestroy and the
     * invalid-URL forced error set it, and error() first clears it.
     */
    private boolean interceptFlag;// 是否中断线程
    private String version;// 版本号
    /**
     * Formatted like "1.25MB" by the download loop and shown next to apkFileSize.
     */
    private String tmpFileSize;// 已下载文件大小
    private String apkFileSize;// apk文件大小
    private String apkFilePath = "";// apk文件名
    private String tmpFilePath = "";// 临时保存的文件
    private Activity activity;

    /**
     * A Handler built with no arguments uses the Looper of the thread that creates this object, so
     * the download thread's messages touch the views on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // Only the forced layout has switched to its progress views, so an optional
                    // update reports progress through the notification alone.
                    if (isForce) {
                        progress_bar.setProgress(progress);
                        progress_TV.setText(new StringBuilder().append(progress)
                                .append("%").toString());
                        total_count_tv.setText("/" + apkFileSize);
                        cur_count_tv.setText(tmpFileSize);
                        getUpdateNotification().updateProgress(progress);
                    } else {
                        getUpdateNotification().updateProgress(progress);
                    }
                    break;
                case DOWN_OVER:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (askDialog != null) {
                        askDialog.dismiss();
                    }
                    // By the time DOWN_OVER is sent, the temp file has already been renamed to
                    // apkFilePath, so the installer gets the complete file.
                    Utils.installApk(mContext, apkFilePath);
                    ShowUtils.showToast(mContext,
                            R.string.down_sucess_str);
                    getUpdateNotification().clearNotification();
                    break;
                case DOWN_NOSDCARD:
                    // A missing SD card counts as continuable, so a forced update gets the retry
                    // dialog instead of exiting.
                    error(mContext.getString(R.string.no_sdcard), true);
                    break;
                case DOWN_INVALID_URL:
                    // An invalid URL cannot be retried: a forced update exits through the
                    // listener, and an optional one tears the manager down.
                    error((String) msg.obj, false);
                    break;
                case DOWN_ERROR:
                    error((String) msg.obj, true);
                    break;
                default:
                    break;
            }
        }
    };

    private UpdateManager() {
        // Uses the application context instead of an activity, so the inflater and toasts do not
        // depend on any single screen.
        this.mContext = TravelApplication.getInstance();
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Uses the application instance instead of the given context, then loads the update fields at
     * once.
     */
    private UpdateManager(Context context, UpdateItem updateItem) {
        this.mContext = TravelApplication.getInstance();
        layoutInflater = LayoutInflater.from(mContext);
        setData(updateItem);
    }

    public static UpdateManager getInstance() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    /**
     * updateItem must not be null. For example, forceUpgrade "1" makes isForce true and "0" makes
     * it false; the text, URL and version are copied for the dialog and the download.
     */
    public void setData(UpdateItem updateItem) {
        this.updateItem = updateItem;
        this.isForce = !"0".equals(updateItem.getForceUpgrade()) ? true : false;
        descStr = updateItem.getDesc();
        this.downUrl = updateItem.getDownloadUrl();
        this.version = updateItem.getVersion();
    }

    /**
     * Created on first use from mContext, so it must be reached before onDestroy clears the
     * context.
     */
    private MyUpdateNotification getUpdateNotification() {
        if (updateNotification == null) {
            updateNotification = MyUpdateNotification.getInstance(mContext);
        }
        return updateNotification;
    }

    /**
     * 显示询问用户是否需要更新的dialog
     */
    public void showAskDialog(Activity context) {
        // Kept so that showErrorDialog can later build its dialog and rebuild this one on the same
        // activity.
        this.activity = context;
        askDialog = new Dialog(context, R.style.BankListDialog);

        // The layout depends on isForce, and initView reads descStr and updateItem, so setData
        // must have run before this.
        View view = getLayoutView();
        initView(view);
        askDialog.setContentView(view);
        askDialog.setCanceledOnTouchOutside(false);
        askDialog.show();
        // Only ACTION_DOWN of the back key is handled, so one press acts once; returning true
        // consumes it, and onBackPressed closes the dialog itself.
        askDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                boolean flag = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onBackPressed();
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Swaps the buttons for the progress views inside the same dialog rather than opening a new
     * one.
     */
    public void showProgressDialog() {
        button_layout.setVisibility(View.GONE);
        progress_layout.setVisibility(View.VISIBLE);
    }

    protected void initView(View root) {
        update_BT = root.findViewById(R.id.update_bt);
        // The optional button is null-checked below, because a layout may lack next_show_bt.
        next_show_BT = (TextView) root.findViewById(R.id.next_show_bt);
        content_TV = (TextView) root.findViewById(R.id.content_tv);
        content_TV.setText(Html.fromHtml(descStr));
        title_TV = (TextView) root.findViewById(R.id.title_tv);
        CharSequence s = TextUtils.isEmpty(updateItem.getVersion()) ? mContext
                .getString(R.string.unknow_str) : updateItem.getVersion();
        // Shows the prefix followed by the version, or by the unknown-version string when the
        // version is empty.
        title_TV.setText("最新版本" + s);

        OnClickListener onClickListener = new OnClickListener();
        update_BT.setOnClickListener(onClickListener);
        if (next_show_BT != null) {
            next_show_BT.setOnClickListener(onClickListener);
        }
        button_layout = root.findViewById(R.id.button_layout);
        progress_layout = root.findViewById(R.id.progress_layout);
        // The progress views are looked up in both layouts, but mHandler writes to them only in
        // forced mode.
        progress_bar = (ProgressBar) root.findViewById(R.id.update_progress);
        progress_TV = (TextView) root.findViewById(R.id.progress_tv);
        total_count_tv = (TextView) root.findViewById(R.id.total_count_tv);
        cur_count_tv = (TextView) root.findViewById(R.id.cur_count_tv);
    }

    ProgressBar progress_bar;

    public View getLayoutView() {
        int id;
        if (isForce) {
            id = R.layout.update_must;
        } else {
            id = R.layout.update;
        }
        View view = layoutInflater.inflate(id, null);
        return view;
    }

    /**
     * In forced mode, leaving stops the download and clears the notification; in optional mode the
     * download keeps running in the background. The listener gets isForce so the screen can decide
     * whether to exit.
     */
    public void onBackPressed() {
        isNewVersion = true;
        if (isForce) {//必须更新
            getUpdateNotification().clearNotification();
            interceptFlag = true;
        }
        dismissDialog();
        if (exitListenter != null) {
            exitListenter.onExit(isForce);
        }
    }
    
    /**
     * Resets the static download flag, so a later update click or check is not blocked.
     */
    public void downOver() {
        getUpdateNotification().clearNotification();
        isDownloading = false;
    }

    private OnExitListener exitListenter;

    public void setExitListener(OnExitListener exitListenter) {
        this.exitListenter = exitListenter;
    }

    /**
     * 回退回调接口，由界面来处理
     */
    public interface OnExitListener {
        public void onExit(boolean isForce);
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (askDialog != null) {
            askDialog.dismiss();
        }
    }

    /**
     * A null reply does nothing, and the callback is not called either. For example, returned
     * "2.1.0" against an installed "2.0.0" starts UpdateActivity if Utils.isNeedupdate reports it
     * as newer; otherwise a toast appears only when the user asked for the check.
     */
    private void handleCheckVersion(UpdateItem returnUpdateItem) {
        boolean isHaveNew = false;
        if (returnUpdateItem != null) {
            updateItem = returnUpdateItem;
            if (null != updateItem) {
                setData(updateItem);
                String returnVersion = updateItem.getVersion();
                if ((Utils.isNeedupdate(returnVersion, Utils.getVersion(mContext)))) {
                    UpdateActivity.startUpdateActivityBackground(mContext, updateItem);
                    isHaveNew = true;
                } else {
                    if (isShowMsg) {
                        ShowUtils.showToast(TravelApplication.getInstance(), R.string.no_new_version_str);
                    }
                }
            }
            if (checkVersionCallback != null) {
                checkVersionCallback.callback(isHaveNew);
            }
        }
    }

    /**
     * isShowMsg:true，显示消息框，false，不显示；
     */
    public void checkVersion(final boolean isShowMsg) {
        this.isShowMsg = isShowMsg;
        if (isDownloading) {
            if (isShowMsg) {
                ShowUtils.showToast(R.string.version_update_downloading);
            }
        } else if (isCheckVersion) {
            if (isShowMsg) {
                ShowUtils.showToast("正在检测版本");
            }
        } else {
            isCheckVersion = true;
            QBaoJsonRequest<QBStringDataModel> qBaoJsonRequest = new QBaoJsonRequest<QBStringDataModel>(Request.Method.POST, ServerUrl.URL_CHECK_VERSION, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
                @Override
                public void onResponse(Request<?> request, QBStringDataModel response) {
                    UpdateItem updateItem = new UpdateItem();
                    String content = response.getData();
                    try {
                        JSONObject returnJsonObject = new JSONObject(content);
                        // optInt returns 0 when the key is missing, so a reply without returnCode
                        // is treated as a success.
                        int returnCode = returnJsonObject.optInt("returnCode");
                        if (returnCode != 0) {
                            isCheckVersion = false;
                            if (isShowMsg) {
                                String des = returnJsonObject.optString("description");
                                if (TextUtils.isEmpty(des)) {
                                    des = "服务器出错";
                                }
                                ShowUtils.showToast(des);
                            }
                            if (checkVersionCallback != null) {
                                checkVersionCallback.callback(false);
                            }
                            return;
                        }
                        // Maps the result fields onto a fresh UpdateItem; isForce and the dialog
                        // text then come from setData in handleCheckVersion.
                        JSONObject dataJsonObject = returnJsonObject.optJSONObject("result");
                        updateItem.setVersion(dataJsonObject.optString("latest_version"));
                        updateItem.setDownloadUrl(dataJsonObject.optString("url"));
                        updateItem.setVersionSize(dataJsonObject.optString("version_size"));
                        updateItem.setForceUpgrade(dataJsonObject.optString("force_upgrade"));
                        updateItem.setDesc(dataJsonObject.optString("description"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // After a JSONException the item is still passed on with whatever fields were
                    // already set.
                    handleCheckVersion(updateItem);
                    isCheckVersion = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(Request<?> request, VolleyError error) {
                    isCheckVersion = false;
                    if (isShowMsg) {
                        Utils.showError(mContext, error);
                    }
                    if (checkVersionCallback != null) {
                        checkVersionCallback.callback(false);
                    }
                }
            });
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appId", "1");
            qBaoJsonRequest.addParams(params);
            executeRequest(qBaoJsonRequest);
        }
    }

    /**
     * Tagging with this manager lets Volley cancel the request through the queue by that tag.
     */
    protected void executeRequest(Request<?> request) {
        request.setTag(this);
        TravelApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * interceptFlag is cleared first so that a retry can download again. Continuable errors only
     * toast in optional mode but open the retry dialog in forced mode; non-continuable ones exit
     * (forced) or destroy the manager (optional).
     */
    private void error(String message, boolean isContinue) {
        getUpdateNotification().clearNotification();
        interceptFlag = false;
        if (isContinue) {
            if (!isForce) {
                ShowUtils.showToast(message);
            } else {
                createErrorDialog(isContinue);
            }
        } else {
            if (!TextUtils.isEmpty(message)) {
                ShowUtils.showToast(message);
            }
            if (isForce) {
                interceptFlag = true;
                if (exitListenter != null) {
                    exitListenter.onExit(true);
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                onDestroy();
            }
        }

    }

    /**
     * Needs the activity saved by showAskDialog. OK rebuilds the ask dialog so the user can retry,
     * and Cancel behaves like the back key.
     */
    public void showErrorDialog() {
        final Dialog errorDialog = new Dialog(activity, R.style.BankListDialog);
        View view = layoutInflater.inflate(R.layout.update_error_dialog, null);
        errorDialog.setContentView(view);
        errorDialog.show();
        errorDialog.setCanceledOnTouchOutside(false);
        View ok_bt = view.findViewById(R.id.ok_bt);
        View cancel_btn = view.findViewById(R.id.cancel_bt);
        cancel_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                onBackPressed();
            }
        });
        ok_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                dismissDialog();
                showAskDialog(activity);
            }
        });
    }

    /**
     * 更新出错提示框
     * 
     */
    private void createErrorDialog(boolean isContinue) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showErrorDialog();
    }

    /**
     * Stops any running download and drops the shared instance; this object should not be reused
     * afterwards, because getInstance will return a new one.
     */
    public void onDestroy() {
        interceptFlag = true;
        this.mContext = null;
        updateManager = null;
        getUpdateNotification().clearNotification();
    }

    // 下载apk
    private void downloadApk() {
        // The flag is set before the thread starts, so a quick second click already sees a
        // download in progress.
        isDownloading = true;
        DownRunnable mdownApkRunnable = new DownRunnable();
        mdownApkRunnable.start();
    }

    // 创建APK存放路径
    private boolean createFilePath() {
        // Both names come from the version; for example, "2.1.0" gives qianbao_2.1.0.apk and
        // qianbao_2.1.0.tmp under Constants.BASE_PATH.
        String apkName = "qianbao_" + version + ".apk";
        String tmpApk = "qianbao_" + version + ".tmp";

        // 判断是否挂载了SD卡
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Constants.BASE_PATH);

            if (!file.exists()) {
                file.mkdirs();
            }
            apkFilePath = Constants.BASE_PATH + File.separator + apkName;
            tmpFilePath = Constants.BASE_PATH + File.separator + tmpApk;
        }

        // When storage is not mounted and no earlier call set a path, the path is still empty, so
        // this posts DOWN_NOSDCARD and reports failure.
        if (apkFilePath != null && apkFilePath != "") {
            return true;
        } else {
            mHandler.sendEmptyMessage(DOWN_NOSDCARD);
            return false;
        }
    }

    class DownRunnable extends Thread {
        @Override
        public void run() {
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                if (!createFilePath()) {
                    return;
                }
                // Bytes go to the temp file, which is renamed to the APK name only after the
                // stream ends, so apkFilePath never holds a partial download.
                File file = new File(apkFilePath);
                File tmpFile = new File(tmpFilePath);
                fos = new FileOutputStream(tmpFile);
                URL url = new URL(downUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                int length = conn.getContentLength();
                // getContentLength returns -1 when the server sends no length, and that case is
                // reported as an invalid address.
                if (length <= 0) {
                    Message msg = new Message();
                    msg.what = DOWN_INVALID_URL;
                    msg.obj = "无效的下载地址";
                    mHandler.sendMessage(msg);
                    return;
                }
                is = conn.getInputStream();
                DecimalFormat df = new DecimalFormat("0.00");
                // For example, 5,242,880 bytes gives 5,242,880 / 1024 / 1024 = 5.00, shown as
                // "5.00MB".
                apkFileSize = df.format(length / 1024f / 1024f) + "MB";
                int count = 0;
                byte[] buf = new byte[2048];
                int numread;

                while (true) {
                    numread = is.read(buf);
                    count += numread;
                    tmpFileSize = df.format(count / 1024f / 1024f) + "MB";
                    // 计算进度条位置
                    progress = (int) (((float) count / length) * 100);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // 下载结束,写完
                    if (numread <= 0) {
                        // read returns -1 at end of stream; DOWN_OVER is sent only if the rename
                        // succeeds.
                        if (tmpFile.renameTo(file)) {
                            mHandler.sendEmptyMessage(DOWN_OVER);
                        }
                        break;
                    } else {
                        fos.write(buf, 0, numread);
                    }
                    // Each 2048-byte chunk waits 10 ms, which limits how fast DOWN_UPDATE messages
                    // reach the handler.
                    Thread.sleep(10);
                    // 点击取消下载就会停止下载
                    if (interceptFlag) {
                        break;
                    }
                }
            } catch (MalformedURLException e) {
                mHandler.sendMessage(mHandler.obtainMessage(DOWN_INVALID_URL,
                        mContext.getString(R.string.invalid_url)));
                e.printStackTrace();
            } catch (Exception e) {
                mHandler.sendMessage(mHandler.obtainMessage(DOWN_ERROR,
                        mContext.getString(R.string.download_error)));
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                isDownloading = false;
            }
        }
    }

    private Context mContext;

    /**
     * Shared by both dialog buttons and dispatched by view id.
     */
    class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.update_bt:
                if (isDownloading) {
                    ShowUtils.showToast("后台正在下载");
                } else {
                    // A forced update keeps the dialog open and shows progress in it. An optional
                    // one closes the dialog through onBackPressed, which leaves interceptFlag
                    // alone in that mode, so the download goes on in the background.
                    if (isForce) {
                        showProgressDialog();
                    }else {
                        onBackPressed();
                    }
                    downloadApk();
                }
                // Shown even when a download is already running, so a repeated click still brings
                // up the notification.
                getUpdateNotification().showNotification(mContext, updateItem);
                break;
            case R.id.next_show_bt:
                // Choosing "next time" closes the dialog, then clears the notification and the
                // download flag.
                onBackPressed();
                downOver();
                break;
            default:
                break;
            }
        }
    }
}
