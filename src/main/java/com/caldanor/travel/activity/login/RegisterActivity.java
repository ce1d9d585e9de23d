/*
 * Drives a two-step phone registration on one screen. Step 1 shows the phone and verification-code
 * inputs, and step 2 shows the password inputs; the step field chooses which layout initLayout
 * shows and what the shared button and Back do. Requesting a code posts the phone number to the
 * server, and on success a TimerTask on a background Timer counts 60 down to 0. Each value is
 * posted to timeHandler, which updates the request button and finally re-enables it on the
 * handler's thread. Step 2 re-checks the phone and compares both passwords, then posts phone,
 * hashed password and code to the register endpoint, closing the screen on success.
 */
package com.caldanor.travel.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.CheckUtil;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView get_security_code_TV, login_bt, to_login_bt,
			error_message_tv1, error_message_tv2;
	private EditText name_ed, pwd_ed1, pwd_ed2, security_code_ed;
	private View step1_layout, step2_layout;

	/**
	 * Current step, 1 or 2. Only onClick and onBackPressed change it, and each change is followed
	 * by initLayout.
	 */
	private int step = 1;

	/**
	 * Replaced after each cancel because a cancelled java.util.Timer cannot schedule new tasks;
	 * onDestroy cancels whichever instance is current.
	 */
	private Timer timer = new Timer();

	/**
	 * Message code for countdown ticks, compared against msg.what in timeHandler; it is an
	 * identifier, not a duration.
	 */
	private final int COUNT_SECOND = 1000;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity;
	 * ticks sent from the timer thread arrive here and touch views on that thread.
	 */
	Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == COUNT_SECOND) {
				get_security_code_TV.setText(getString(
						R.string.get_again_str, msg.arg1));
				// An arg1 of 0 is the last tick, so the timer is stopped and the button text and
				// enabled state are restored. With the default task starting at 60 and ticking
				// every 1000 ms, this happens about 60 seconds after the first tick.
				if (msg.arg1 == 0) {
					timer.cancel();
					get_security_code_TV
							.setText(getString(R.string.get_security_code_str));
					get_security_code_TV.setEnabled(true);
				}

			}
		}
	};

	@Override
	public void initViews(Context context, View root) {
		// 标题栏信息
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("手机验证");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		// 框架信息
		step1_layout = findViewById(R.id.step1_layout);
		step2_layout = findViewById(R.id.step2_layout);
		
		// 输入信息
		name_ed = (EditText) findViewById(R.id.name_ed);
		pwd_ed1 = (EditText) findViewById(R.id.pwd_et1);
		pwd_ed2 = (EditText) findViewById(R.id.pwd_et2);
		security_code_ed = (EditText) findViewById(R.id.security_code_ed);
		// 跳转信息
		get_security_code_TV = (TextView) findViewById(R.id.get_security_code_TV);
		login_bt = (TextView) findViewById(R.id.login_bt);
		error_message_tv1 = (TextView) findViewById(R.id.error_message_tv1);
		error_message_tv2 = (TextView) findViewById(R.id.error_message_tv2);
		to_login_bt = (TextView) findViewById(R.id.to_login_bt);
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {

			@Override
			public void onLeftClickListener(View view) {
				onBackPressed();
			}
		});
		get_security_code_TV.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		to_login_bt.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.register;
	}
	
	
	public static void skipToRegisterActivity(Context context){
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.get_security_code_TV:
			// 获取验证码
			ShowUtils.hideSoftInput(this);
			String tel_no_str = name_ed.getText().toString().trim();
			boolean tempFlag = CheckUtil.isMobileNO(tel_no_str);

			// An invalid number stops here, with no request sent and no countdown started.
			if (!tempFlag) {
				ShowUtils.showToast(mContext, R.string.tel_no_format_err_str);
				break;
			}

			getPhoneCode(tel_no_str);
			break;
		case R.id.login_bt:
			// Step 1 only checks that some code was typed; the code is not sent to the server
			// until register runs in step 2.
			if(step == 1){
				String phoneCode = security_code_ed.getText().toString().trim();
				if(TextUtils.isEmpty(phoneCode)){
					ShowUtils.showToast(mContext, "验证码不能为空");
					break;
				}else{
					// 第一步，检查验证码已填写
					step = 2;
					initLayout();
				}
			}else{
				// 第二步，提交注册
				ShowUtils.hideSoftInput(this);
				// The phone field is read and validated again because it can still be edited after
				// the code was requested.
				tel_no_str = name_ed.getText().toString().trim();
				tempFlag = CheckUtil.isMobileNO(tel_no_str);

				if (!tempFlag) {
					ShowUtils.showToast(mContext, R.string.tel_no_format_err_str);
					break;
				}

				String pwd_str1 = pwd_ed1.getText().toString().trim();
				if (TextUtils.isEmpty(pwd_str1)) {
					ShowUtils.showToast(mContext, "密码不能为空");
					break;
				}

				String pwd_str2 = pwd_ed2.getText().toString().trim();
				if (TextUtils.isEmpty(pwd_str2)) {
					ShowUtils.showToast(mContext, "密码不能为空");
					break;
				}
				// Both fields were trimmed before this comparison, so entries that differ only in
				// leading or trailing spaces count as equal.
				if (!pwd_str1.equals(pwd_str2)) {
					ShowUtils.showToast(mContext, "您输入的密码不一致");
					break;
				}
				// The code is sent as typed, without trimming.
				String phoneCode = security_code_ed.getText().toString();
				register(tel_no_str, pwd_str1, phoneCode);
			}
			break;
		case R.id.to_login_bt:
			finish();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// In step 2, Back returns to step 1 instead of leaving; the typed phone and code stay in
		// their fields because only visibility changes.
		if(step == 2){
			step = 1;
			initLayout();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Shows exactly one of the two step layouts and sets the matching title. It reads step, so
	 * callers set step first.
	 */
	private void initLayout(){
		if(step == 1){
			step1_layout.setVisibility(View.VISIBLE);
			step2_layout.setVisibility(View.GONE);
			titleBar.setTitle("手机验证");
		}else{
			step1_layout.setVisibility(View.GONE);
			step2_layout.setVisibility(View.VISIBLE);
			titleBar.setTitle("设置密码");
		}
		
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param phone
	 */
	private void getPhoneCode(String phone) {
		showWaitingDialog();
		String url = ServerUrl.SENDMESSAGE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);

		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {

					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						hideWaitingDialog();
						String content = response.getData();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// optInt returns 0 when returnCode is missing or not numeric, so such
							// a reply takes the success branch.
							int returnCode = jsonObject.optInt("returnCode");
							String des = jsonObject.optString("descrpition");
							if (returnCode == 0) {
								// Disabled before the countdown starts so that repeated taps
								// cannot send a second request; the handler re-enables it when the
								// count reaches 0.
								get_security_code_TV.setEnabled(false);
								// The old timer is cancelled first so that a previous countdown
								// cannot keep posting ticks alongside the new one.
								timer.cancel();
								timer = new Timer();
								timer.schedule(new MyTimerTask(), 0, 1000);
								ShowUtils.showToast(mContext, des);
							} else {
								if (TextUtils.isEmpty(des)) {
									des = "服务器出错";
								}
								ShowUtils.showToast(des);
								// On a refusal the button stays usable so the user can retry at
								// once.
								get_security_code_TV.setEnabled(true);
							}

						} catch (JSONException e) {
							// A body that is not JSON only prints the trace. The dialog is already
							// hidden and the button state is left unchanged.
							e.printStackTrace();
						}

					}
				}, mErrorListener);

	}

	private void register(String phone, String pwd, String phoneCode) {
		showWaitingDialog();
		String url = ServerUrl.REGISTER;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// The password goes through Utils.Md5 before it is placed in the request parameters.
		params.put("pwd", Utils.Md5(pwd));
		params.put("checkcode", phoneCode);
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {

					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						hideWaitingDialog();
						String content = response.getData();
						try {
							JSONObject jsonObject = new JSONObject(content);
							int returnCode = jsonObject.optInt("returnCode");
							String des = jsonObject.optString("descrpition");
							if (returnCode == 0) {
								ShowUtils.showToast(mContext, des);
								// On success this screen closes, returning to whichever activity
								// started it.
								finish();
							} else {
								if (TextUtils.isEmpty(des)) {
									des = "服务器出错";
								}
								ShowUtils.showToast(des);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, mErrorListener);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so that no further ticks are posted once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Source of the countdown: each run posts the current count and then decrements it, from count
	 * down to 0 inclusive, and later runs do nothing. For example, the default 60 posts 60, 59,
	 * down to 0, which is 61 messages.
	 */
	class MyTimerTask extends TimerTask {

		int count = 60;

		public MyTimerTask() {
		}

		/**
		 * Allows a different starting count; getPhoneCode uses the no-argument constructor, so the
		 * countdown starts at 60.
		 */
		public MyTimerTask(int count) {
			this.count = count;
		}

		@Override
		public void run() {
			if (count >= 0) {
				Message message = new Message();
				message.what = COUNT_SECOND;
				message.arg1 = count;

				timeHandler.sendMessage(message);
				count--;
			}
		}

	}

}
