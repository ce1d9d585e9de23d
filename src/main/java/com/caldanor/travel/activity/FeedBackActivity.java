/*
 * Lets the user type feedback of up to 200 characters and post it to the server. Submission starts
 * from the title bar's right action or the options menu item; both reach submitFeedBack, which
 * rejects blank text, reads the app version and hands off to sendFeedback while showing the
 * waiting dialog. The server's JSON reply decides whether the screen closes, and its description
 * is shown as a toast. The title-bar back action, the hardware back key and the home item all ask
 * for confirmation through a prompt dialog when the text box is not empty.
 */
package com.caldanor.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.SharedPreferencesManager;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.MyPromptDialog;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the input LengthFilter and the counter text, so changing it changes both.
     */
    int feedback_max_length = 200;
    EditText edittext;
    Button submit;
    TextView surplus;
    private final int UPLOAD_USER_FEEDBACK = 0;
    private RelativeLayout barItem;
    private ImageView back;

    private TextView title, right;
    /**
     * Runs from initViews, before bindListener attaches the click listeners to titleBar.
     */
    private void initHead() {
        titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
        titleBar.setTitle("意见反馈");
        titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
        titleBar.setRightAction(TitleBarLayout.RightAction.TEXT, R.string.submit_str);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 0 is the one onOptionsItemSelected maps to submitFeedBack.
        MenuItem add = menu.add(0, 0, 0, "提交");
        MenuItemCompat.setShowAsAction(add, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {

            case 0:
                submitFeedBack();
                break;
            // The home item leaves the same way as the back key: hide the keyboard, then ask for
            // confirmation only if text was typed.
            case android.R.id.home:
                ShowUtils.hideSoftInput(this);
                if (!TextUtils.isEmpty(edittext.getText())) {
                    showDialog();
                } else {
                    finish();
                }
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void initViews(Context context, View root) {
        initHead();
        edittext = (EditText) findViewById(R.id.feedback_input_et);
        // The filter blocks input past feedback_max_length, so the counter tops out at 200/200.
        InputFilter[] filters = {new InputFilter.LengthFilter(feedback_max_length)};
        edittext.setFilters(filters);
        surplus = (TextView) findViewById(R.id.feedback_input_surplus_length);
        // Starts at "0/200" before any typing; afterTextChanged keeps it current.
        surplus.setText("0/" + feedback_max_length);
    }

    @Override
    public void bindListener() {
        titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
            @Override
            public void onLeftClickListener(View v) {
                onBackPressed();
            }
        });
        titleBar.setOnTitleBarRightClickListener(new TitleBarLayout.OnTitleBarRightClickListener() {
            @Override
            public void onRightClickListener(View v) {
                submitFeedBack();
            }
        });
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the typed length over the limit; for example, 37 characters give "37/200".
                surplus.setText(s.length() + "/" + feedback_max_length);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // A back key-down with text present is consumed here (ret stays true), so the activity
        // stays open while the dialog asks; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(edittext.getText())) {
                showDialog();
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Confirm finishes the activity; cancel and the back key on the dialog do nothing, so editing
     * continues.
     */
    private void showDialog() {
        MyPromptDialog mpd = new MyPromptDialog(mContext);
        mpd.setButtonVisiableModel(MyPromptDialog.BOTH_BUTTON_VISIABLE);
        mpd.setTitle("提示");
        mpd.setConfirmButtonText("放弃");
        mpd.setCancelButtonText("取消");
        mpd.setMsg("是否放弃反馈？");
        mpd.setClickListener(new MyPromptDialog.ClickListener() {
            @Override
            public void confirmButtonClick(View v) {
                finish();
            }

            @Override
            public void cancelButtonClick(View v) {

            }

            @Override
            public void backKeyClick(DialogInterface i) {

            }
        });
        mpd.showDialog();
    }

    @Override
    public void initData() {


    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_feedback;
    }

    private void sendFeedback(String userid, String content, String pf, String version) {
        String url = ServerUrl.ADDFEEDBACK;
        // The body carries an empty title and picurl, the typed content, and the member id taken
        // from TravelApplication.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", "");
        params.put("content", content);
        params.put("member_id", TravelApplication.getInstance().getCurrUserId());
        params.put("picurl", "");

        getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
                    @Override
                    public void onResponse(Request<?> request, QBStringDataModel response) {
                        hideWaitingDialog();
                        // getData holds a JSON string, which is parsed here.
                        String content = response.getData();
                        try {
                            JSONObject returnJsonObject = new JSONObject(content);
                            // getString throws JSONException if either key is absent. The error is
                            // then logged and told by a toast; the dialog is already hidden.
                            String returnCode = returnJsonObject.getString("returnCode");
                            String description = returnJsonObject.getString("descrpition");
                            // Only returnCode "0" closes the screen; the description is toasted
                            // either way, even after finish.
                            if (returnCode.equals("0")) {
                                finish();
                            }
                            ShowUtils.showToast(description);

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowUtils.showToast("服务器出错");
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Same handling as the inherited mErrorListener: hide the dialog, then show
                    // the error.
                    @Override
                    public void onErrorResponse(Request<?> request, VolleyError error) {
                        hideWaitingDialog();
                        Utils.showError(mContext, error);
                    }
                });
    }

    @Override
    public void onClick(View v) {
    }

    private void submitFeedBack() {
        ShowUtils.hideSoftInput(this);
        String feedback_content = edittext.getText().toString();

        // Whitespace-only text is rejected too: "   " trims to length 0.
        if (feedback_content == null || "".equals(feedback_content)
                || feedback_content.trim().length() <= 0) {
            ShowUtils.showToast("内容不能为空");
        } else {
            PackageManager pm;
            pm = getPackageManager();
            PackageInfo packinfo;
            try {
                // If the package lookup fails, the exception is only printed, and neither the
                // request nor the dialog happens.
                packinfo = pm.getPackageInfo(getPackageName(), 0);
                sendFeedback(
                        new SharedPreferencesManager(mContext).readUserId(),
                        feedback_content, "android", packinfo.versionName);
                // Shown after the request is queued; both response listeners hide it again.
                showWaitingDialog();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        ShowUtils.hideSoftInput(this);
        // The title bar's left action also arrives here through onBackPressed.
        if (!TextUtils.isEmpty(edittext.getText())) {
            showDialog();
        } else {
            finish();
        }
    }

}
