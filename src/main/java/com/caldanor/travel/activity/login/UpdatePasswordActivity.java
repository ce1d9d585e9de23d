/*
 * Lets a logged-in user change their password. confirmNewPwd validates the three inputs against
 * the locally stored password and a set of format rules, and only when every check passes does
 * updatePwd send MD5 hashes of the old and new passwords to the server. The server's JSON reply
 * decides the outcome; on success the new plain password is written back to the local user
 * preferences, so later checks compare against it, and the screen closes. userSharedpreference is
 * created in initViews and must exist before the button handler runs.
 */
package com.caldanor.travel.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.MD5Util;
import com.caldanor.travel.utils.SharedPreferencesManager;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.utils.sharedPreference.UserShareedpreference;
import com.caldanor.travel.views.TitleBarLayout;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码.
 * 
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private UserShareedpreference userSharedpreference = null;

    private EditText old_pwd;// 原始密码
    private EditText new_pwd;// 新密码
    private EditText confirm_pwd;// 确定密码

    private String currPassword;// 当前登录密码
    /**
     * Holds the server's description text from the last failed reply; it is shown instead of the
     * generic failure message when non-empty.
     */
    private String description;// 失败时提示的消息
    private String returnCode;


    private String oldPassword;// 原始密码
    private String newPassword;// 新密码
    private String confirmPassword;// 确定密码

    private Button confirm_btn;// 确定按钮

    @Override
    public int getLayoutId() {
        // Window features take effect only if requested before the content view is set, so this
        // relies on getLayoutId being called before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.update_pwd;
    }

    @Override
    public void initViews(Context mContext, View containView) {
        initHead();
        userSharedpreference = new UserShareedpreference(this);
        old_pwd = (EditText) findViewById(R.id.old_pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        confirm_pwd = (EditText) findViewById(R.id.confirm_pwd);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(this);
    }

    private void initHead() {
        titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
        //设置标题的文字
        titleBar.setTitle(R.string.update_pwd);
        //显示后退按钮
        titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
    }

    @Override
    public void bindListener() {
        titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
            @Override
            public void onLeftClickListener(View view) {
                UpdatePasswordActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:
                confirmNewPwd();
                break;
        }
    }

    /***
     * 修改密码
     */

    private void confirmNewPwd() {
        currPassword = userSharedpreference.getPassword();
        currPassword = (new UserShareedpreference(mContext)).getPassword();

        // 获取输入框数据
        oldPassword = old_pwd.getText().toString().trim();
        // All three inputs are trimmed, so leading or trailing spaces are never part of the
        // compared or sent password; the checks below run in order and only the first failing one
        // shows a toast.
        newPassword = new_pwd.getText().toString().trim();
        confirmPassword = confirm_pwd.getText().toString().trim();
        // 验证数据
        if (TextUtils.isEmpty(oldPassword)) {
            ShowUtils.showToast("请输入原密码");
        } else if (!currPassword.equals(oldPassword)) {
            // Reached when the old password is non-empty but differs from the locally saved value,
            // compared exactly as plain text.
            ShowUtils.showToast("密码不正确，请确认原密码");
        } else if (TextUtils.isEmpty(newPassword)) {
            ShowUtils.showToast("请输入新密码");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ShowUtils.showToast("请输入确认密码");
        } else if (!newPassword.equals(confirmPassword)) {
            ShowUtils.showToast("新密码与确认密码不一致，请重新输入");
        } else if (!(newPassword.length() >= 6 && newPassword.length() <= 20)) {
            // Length bounds are inclusive: a six-character entry such as abc123 passes, while five
            // or twenty-one characters fail.
            ShowUtils.showToast("密码必须由长度为6~20位的字母和数字组成");
        } else if (!Utils.isHasLetter(newPassword)) {
            // Letter and digit presence are checked after length, so a too-short input reports
            // length first.
            ShowUtils.showToast("密码中要包含字母");
        } else if (!Utils.isHasDigit(newPassword)) {
            ShowUtils.showToast("密码中要包含数字");
        } else {
            updatePwd();
        }

    }

    /***
     * 调用服务器接口更改密码
     */

    private void updatePwd() {
        // The waiting dialog shown here is hidden on the success, server-failure and JSONException
        // paths below.
        showWaitingDialog();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("username", userSharedpreference.getUserName());
        try {
            // Only hashed values are sent; the plain newPassword field is kept for saving locally
            // after success.
            paramMap.put("old_password", MD5Util.Md5(oldPassword));
            paramMap.put("password", MD5Util.Md5(newPassword));
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        String url = ServerUrl.UPDATEPWD;
        getDataFromServer(Request.Method.POST, url, paramMap, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
            @Override
            public void onResponse(Request<?> request, QBStringDataModel response) {
                // The response body is a JSON string wrapped by QBStringDataModel and parsed here
                // by hand.
                String content = response.getData();
                JSONObject jsonObjectRoot;
                try {
                    jsonObjectRoot = new JSONObject(content);
                    // optInt yields 0 when returnCode is absent or not numeric, and 0 is the
                    // success value checked below.
                    int returnCode = jsonObjectRoot.optInt("returnCode");
                    jsonObjectRoot.optJSONObject("result");
                    // 修改成功时 returnCode = 0
                    if (returnCode == 0) {
                        // 隐藏loadingDialog
                        hideWaitingDialog();
                        // Saving the new password keeps the local copy in step with the server,
                        // since confirmNewPwd validates the old password against it.
                        ShowUtils.showToast("修改密码成功");
                        //保存密码到本地SharedPreferences
                        userSharedpreference.savePassword(newPassword);
                        UpdatePasswordActivity.this.finish();
                    } else {
                        hideWaitingDialog();
                        // A non-empty server description is shown verbatim; otherwise a generic
                        // retry message is used.
                        description = jsonObjectRoot.optString("description");
                        if (!TextUtils.isEmpty(description)) {
                            Toast.makeText(getBaseContext(),
                                    description, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getBaseContext(),
                                    "修改密码失败请重试！", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JsonSyntaxException e2) {
                    e2.printStackTrace();
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    // Unparseable JSON is treated as a failure: the dialog is hidden and the user
                    // is asked to retry.
                    hideWaitingDialog();
                    ShowUtils.showToast("修改密码失败请重试！");
                }

            }
        }, mErrorListener);
    }

    /***
     * 注销登录
     */
    void logout() {
        // Clears the stored login flag and opens LoginActivity; this activity itself is not
        // finished here.
        SharedPreferencesManager sharedPreferences = new SharedPreferencesManager(mContext);
        // 清除登录标志
        sharedPreferences.writeIsLogined(false);
        startActivity(new Intent(this, LoginActivity.class));
    }

}
