/*
 * Resets a forgotten password in two steps: a verification code is requested for a mobile number,
 * then the number, the code and a new password are submitted together. A successful code request
 * disables the code button and starts a one-second Timer. Its MyTimerTask posts a countdown from
 * 60 to timeHandler, which updates the button text on the main thread and re-enables the button at
 * zero. The timer field is shared by getPhoneCode, the handler and onDestroy, and it is replaced
 * each time a new countdown starts. Server replies go through parse, which turns unreadable data
 * into an empty object so that it falls to the failure branch.
 */
package com.caldanor.travel.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 找回密码界面
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText name_ed;
	private EditText security_code_ed;
	private EditText pwd_ed;

	private TextView get_security_code_TV;

	private TextView login_bt;
	private TextView error_message_tv;
	private ImageView pwd_visiable;
	/**
	 * Starts true, so the first tap on the eye switches the field to hidden password input.
	 */
	private boolean isPwdVisiable = true;// 密码是否可见
	private TextView to_login_bt;

	@Override
	public void initViews(Context context, View root) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("找回密码");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);

		name_ed = (EditText) findViewById(R.id.name_ed);
		security_code_ed = (EditText) findViewById(R.id.security_code_ed);
		pwd_ed = (EditText) findViewById(R.id.password_ed);

		get_security_code_TV = (TextView) findViewById(R.id.get_security_code_TV);

		login_bt = (TextView) findViewById(R.id.login_bt);
		error_message_tv = (TextView) findViewById(R.id.error_message_tv);
		pwd_visiable = (ImageView) findViewById(R.id.pwd_visiable);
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
		findViewById(R.id.pwd_visiable_layout).setOnClickListener(this);
		to_login_bt.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}
	
	@Override
	public int getLayoutId() {
		return R.layout.find_pwd;
	}
	
	
	public static void skipToFindPwdActivity(Context context) {
		Intent intent = new Intent(context, FindPwdActivity.class);
		context.startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_security_code_TV:
			ShowUtils.hideSoftInput(this);
			//检查手机号合法性
			String tel_no_str = name_ed.getText().toString().trim();
			// Only the code request is checked for a valid mobile number; an invalid one shows a
			// format toast and sends nothing.
			if(!CheckUtil.isMobileNO(tel_no_str)){
				ShowUtils.showToast(mContext, R.string.tel_no_format_err_str);
				return;
			}
			
			getPhoneCode(tel_no_str);
			break;
		case  R.id.pwd_visiable_layout:
			changPwdVisiable();
			break;
		case R.id.login_bt:
			// Submits without local checks; empty fields go to the server as empty strings.
			findPwd();
			break;
		case R.id.to_login_bt:
			finish();
			break;
		}
	}
	
	private void changPwdVisiable(){
		if (isPwdVisiable) {
			isPwdVisiable = false;
			pwd_ed.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwd_visiable.setImageResource(R.drawable.pwd_disvisiable);
		} else {
			isPwdVisiable = true;
			pwd_ed.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			pwd_visiable.setImageResource(R.drawable.pwd_visiable);
		}

		// 密码显示和隐藏状态切换后,文本框光标始终位于文本框的第一个字符,用户体验不好,所以这里设置光标位置为密码的最后一位
		Spannable spanText = pwd_ed.getText();
		Selection.setSelection(spanText, spanText.length());
	}
	
	/**
	 * 获取手机验证码
	 * @param phone
	 */
	private void  getPhoneCode(String phone){
		showWaitingDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", phone);
		params.put("nameType", "2");
		params.put("codeType", "2");
		getDataFromServer(Request.Method.POST, ServerUrl.SENDMESSAGE, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request, QBStringDataModel response) {
						JSONObject result = parse(response);
						// The -1 default means a reply that parse could not read, or one without
						// returnCode, counts as a failure and leaves the button enabled.
						if (result.optInt("returnCode", -1) == 0) {
							get_security_code_TV.setEnabled(false);
							// A cancelled java.util.Timer cannot schedule again, so the old one is
							// cancelled and replaced before each countdown; this also stops a
							// countdown still running from an earlier request.
							timer.cancel();
							timer = new Timer();
							// With no initial delay and a one-second period, the button reads 60
							// at once, then 59, 58 and so on, reaching 0 about 60 seconds later.
							timer.schedule(new MyTimerTask(),0,1000);// 60:60s
						} else {
							get_security_code_TV.setEnabled(true);
						}
						// The server's description is shown on both success and failure.
						ShowUtils.showToast(mContext, result.optString("description"));
						hideWaitingDialog();
					}
				}, mErrorListener);
	}

	/**
	 * 验证码代替原密码，提交新密码
	 */
	private void findPwd() {
		showWaitingDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", name_ed.getText().toString().trim());
		params.put("checkcode", security_code_ed.getText().toString().trim());
		// Only the Utils.Md5 form of the trimmed password is sent; the username and code are sent
		// trimmed.
		params.put("password", Utils.Md5(pwd_ed.getText().toString().trim()));
		getDataFromServer(Request.Method.POST, ServerUrl.UPDATEPWD, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request, QBStringDataModel response) {
						hideWaitingDialog();
						JSONObject result = parse(response);
						if (result.optInt("returnCode", -1) == 0) {
							// On success, control passes to the shared success screen; this
							// activity is not finished here.
							SucessActivity.skipToSucessActivityFromFindPwd(mContext);
						} else {
							ShowUtils.showToast(mContext, result.optString("description"));
						}
					}
				}, mErrorListener);
	}

	/**
	 * Turns the reply data into a JSONObject, or into an empty one when the data is not valid
	 * JSON, so callers can use optInt and optString without a try block.
	 */
	private JSONObject parse(QBStringDataModel response) {
		try {
			return new JSONObject(response.getData());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no further messages reach timeHandler after the views are gone.
		timer.cancel();
		super.onDestroy();
	}

	
	/**
	 * Runs on the Timer thread and only posts the current count to timeHandler, which touches the
	 * views on the main thread.
	 */
	class MyTimerTask extends TimerTask {
		int count = 60;

		public MyTimerTask() {
		}

		public MyTimerTask(int count) {
			this.count = count;
		}

		@Override
		public void run() {
			// Keeps a run after 0 from posting a negative count if the timer fires again before
			// the handler cancels it.
			if (count < 0) {
				return;
			}
			Message message = new Message();
			message.what = COUNT_SECOND;
			message.arg1 = count;
			timeHandler.sendMessage(message);
			count--;
		}
	}

	/**
	 * Created at construction, so the first cancel in getPhoneCode and the one in onDestroy always
	 * have a timer to act on.
	 */
	private Timer timer = new Timer();
	/**
	 * Tags countdown messages as message.what so the handler can tell them apart.
	 */
	private final int COUNT_SECOND = 1000;// 倒计时返回

	Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNT_SECOND:

				get_security_code_TV.setText(getString(R.string.get_again_str, msg.arg1));
				
				// At 0 the timer is cancelled, and the button gets its original label back and
				// becomes tappable again; for example, the message with arg1 0 arrives about 60
				// seconds after the request succeeded.
				if (msg.arg1 == 0) {
					timer.cancel();
					get_security_code_TV.setText(getString(R.string.get_security_code_str));
					get_security_code_TV.setEnabled(true);
				}
				break;
			}
		};
	};
}
