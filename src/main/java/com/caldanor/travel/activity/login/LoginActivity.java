/*
 * Signs a user in with a name and password, remembers the credentials for next time, and returns
 * to the caller with whether the user is a manager. A user already marked as logged in is
 * forwarded straight to the main or settings screen, and the activity finishes with the stored
 * flag. On a successful login, the reply's result object fills the application's current user. The
 * deptId value then decides the manager flag and whether the main screen opens, and push
 * registration starts. The result Intent carries "isManager" for callers that used
 * skipToLoginActivity with a request code.
 */
package com.caldanor.travel.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.main.MainFragmentActivity;
import com.caldanor.travel.activity.scenic.ScenicListTouristActivity;
import com.caldanor.travel.model.UserInfo;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.push.PushManager;
import com.caldanor.travel.utils.JsonUtil;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.utils.sharedPreference.UserShareedpreference;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录 界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText name_ed;
	private EditText password_ed;

	private UserShareedpreference userSharedpreference;
	private UserInfo userInfo;

	@Override
	public void initViews(Context context, View root) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("登录");
		titleBar.setLeftText("返回");

		name_ed = (EditText) findViewById(R.id.name_ed);
		password_ed = (EditText) findViewById(R.id.password_ed);
		// Runs during view setup, so an already logged-in user never sees the form; the result
		// still carries the stored manager flag.
		if (TravelApplication.isLogin) {
			if (TravelApplication.isManager) {
				MainFragmentActivity.skipToMainFragmentActivity(mContext);
			} else {
				SettingActivity.skipToSettingActivity(mContext);
			}
			Intent data = new Intent();
			data.putExtra("isManager", TravelApplication.isManager);
			setResult(RESULT_OK, data);
			finish();
		}

	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View view) {
				onBackPressed();
			}
		});
		findViewById(R.id.go_to_register_bt).setOnClickListener(this);
		findViewById(R.id.forget_pwd_bt).setOnClickListener(this);
		findViewById(R.id.login_bt).setOnClickListener(this);
	}

	@Override
	public void initData() {
		userSharedpreference = new UserShareedpreference(mContext);
		// Prefills both fields from the saved credentials, which login stores after each success.
		name_ed.setText(userSharedpreference.getUserName());
		password_ed.setText(userSharedpreference.getPassword());
	}

	@Override
	public int getLayoutId() {
		return R.layout.login;
	}

	/**
	 * Started for a result, so the caller receives RESULT_OK with the isManager extra when login
	 * succeeds or the user was already logged in.
	 */
	public static void skipToLoginActivity(Activity context, int requestCode) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt:
			// Fields are sent as typed, without trimming or empty checks.
			String username = name_ed.getText().toString();
			String password = password_ed.getText().toString();
			login(username, password);
			break;
		case R.id.go_to_register_bt:
			RegisterActivity.skipToRegisterActivity(mContext);
			break;
		case R.id.forget_pwd_bt:
			FindPwdActivity.skipToFindPwdActivity(mContext);
			break;
		}
	}

	private void login(final String username, final String password) {
		showWaitingDialog();
		String url = ServerUrl.LOGIN_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		// The server receives only the Utils.Md5 form of the password, while the plain text is
		// what gets saved locally on success.
		params.put("password", Utils.Md5(password));
		params.put("phone_type", "2");
		
		// 设置推送方式
		String phone_small_type;
		// Utils.getPhoneType is compared exactly with "HUAWEI"; that case sends small_phone_type
		// "1" and sets push_way 3, and any other value sends "0" with push_way 2. Both happen
		// before the request goes out, whatever its outcome.
		if ("HUAWEI".equals(Utils.getPhoneType())) {
			phone_small_type = "1";
			PushManager.push_way = 3;
		} else {
			phone_small_type = "0";	
			PushManager.push_way = 2;
		}
		params.put("small_phone_type", phone_small_type);
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
			@Override
			public void onResponse(Request<?> request, QBStringDataModel response) {
				hideWaitingDialog();
				String content = response.getData();
				try {
					JSONObject jsonObjectRoot = new JSONObject(content);
					// A missing returnCode reads as 0 and is handled as success.
					int returnCode = jsonObjectRoot.optInt("returnCode");
					JSONObject jsonObject = jsonObjectRoot.optJSONObject("result");
					if (returnCode == 0) {
						TravelApplication.isLogin = true;
						// Credentials are saved only after the server accepts them, so initData
						// can refill the form next time.
						userSharedpreference.savePassword(password);
						userSharedpreference.saveUserName(username);
						try {
							userInfo = (UserInfo) JsonUtil.parseJsonToBean(jsonObject, UserInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						TravelApplication.getInstance().setCurrUserId(userInfo.getInt_id());
						TravelApplication.getInstance().setUserInfo(userInfo);

						// 判断是否是经理
						String depId = jsonObject.optString("deptId");
						// A user counts as a manager when deptId is present and not "0". For
						// example, "12" opens the main screen and yields true, while "" or "0"
						// yields false and only closes this screen.
						boolean isManager = true;
						if (!TextUtils.isEmpty(depId) && !"0".equals(depId)) {
							MainFragmentActivity.skipToMainFragmentActivity(mContext);
						} else {
							isManager = false;
						}

						// Uses the push_way chosen in login before the request was sent.
						PushManager.registerPush();
						TravelApplication.isManager = isManager;
						Intent data = new Intent();
						data.putExtra("isManager", isManager);
						setResult(RESULT_OK, data);
						LoginActivity.this.finish();
					} else {
						// On a non-zero code, the server's description is shown and the form stays
						// open for another try.
						ShowUtils.showToast(jsonObjectRoot.optString("description"));
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable content gets a generic server-error toast, while a
					// JsonSyntaxException is only printed.
					ShowUtils.showToast("服务器出错");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(Request<?> request, VolleyError error) {
				// Network errors also hide the waiting dialog, so the form becomes usable again.
				Utils.showError(mContext, error);
				hideWaitingDialog();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 从设置页进入时返回景区列表
		if ("settingfragment".equals(getIntent().getStringExtra("from"))) {
			Intent intent = new Intent(mContext, ScenicListTouristActivity.class);
			startActivity(intent);
		}
		finish();
	}

}
