/*
 * Shows one help request in two stages. initViews shows the position passed in the Intent straight
 * away, and initData then fetches the full record by int_id and fills the text fields. The Intent
 * keys are the same ones MessageReceiver writes, so a notification tap and skipSosDetailActivity
 * open the same screen. The server's position replaces the Intent's only when the record carries a
 * north key.
 */
package com.caldanor.travel.activity.sos;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.push.MessageReceiver;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One help request: agency, place, note, contact, phone, time and its position. The position is
 * shown as text; no map is drawn. Opening it clears that request's notification.
 */
public class SosDetailActivity extends BaseActivity {

	private TextView lxs_tv;
	private TextView weizhi_tv;
	private TextView beizhu_tv;
	private TextView lianxiren_tv;
	private TextView lianxiren_tel_tv;
	private TextView time_tv;
	private TextView location_tv;
	private String int_id;

	/**
	 * All three values travel as strings; a null north or east shows as an empty field.
	 */
	public static void skipSosDetailActivity(Context context, String int_id, String north, String east) {
		Intent intent = new Intent(context, SosDetailActivity.class);
		intent.putExtra("urgent_help_int_id", int_id);
		intent.putExtra("north", north);
		intent.putExtra("east", east);
		context.startActivity(intent);
	}

	@Override
	public void initViews(Context context, View root) {
		int_id = getIntent().getStringExtra("urgent_help_int_id");
		// The request id is the tag MessageReceiver posted under, so only that request's
		// notification is removed.
		MessageReceiver.cancelNotificaton(int_id);
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("救助详情");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);

		lxs_tv = (TextView) findViewById(R.id.lxs_tv);
		weizhi_tv = (TextView) findViewById(R.id.weizhi_tv);
		beizhu_tv = (TextView) findViewById(R.id.beizhu_tv);
		lianxiren_tv = (TextView) findViewById(R.id.lianxiren_tv);
		lianxiren_tel_tv = (TextView) findViewById(R.id.lianxiren_tel_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		location_tv = (TextView) findViewById(R.id.location_tv);
		showPosition(getIntent().getStringExtra("north"), getIntent().getStringExtra("east"));
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public void initData() {
		getDetail();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_signin_map;
	}

	// north is the latitude, east the longitude
	private void showPosition(String north, String east) {
		// Null parts become empty: north 30.5 with a null east gives the latitude label with 30.5,
		// four spaces, and an empty longitude label.
		location_tv.setText("纬度：" + (north == null ? "" : north) + "    经度：" + (east == null ? "" : east));
	}

	private void getDetail() {
		showWaitingDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("int_id", int_id);
		getDataFromServer(Request.Method.GET, ServerUrl.getUrgentHelpDetail, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> requestId, QBStringDataModel response) {
						hideWaitingDialog();
						try {
							JSONObject returnJsonObject = new JSONObject(response.getData());
							// Any returnCode other than 1 counts as failure, including a missing
							// code, since optInt gives 0; the server's description is shown, or a
							// generic message when it is empty.
							if (returnJsonObject.optInt("returnCode") != 1) {
								String des = returnJsonObject.optString("description");
								ShowUtils.showToast(TextUtils.isEmpty(des) ? "服务器出错" : des);
								return;
							}
							JSONObject result = returnJsonObject.optJSONObject("result");
							// A success without a result object leaves the fields as they were.
							if (result == null) {
								return;
							}
							// optString gives an empty string for a missing key, so a missing
							// field shows only its label.
							lxs_tv.setText("旅行社：" + result.optString("deptName"));
							weizhi_tv.setText("位置：" + result.optString("location"));
							beizhu_tv.setText("备注：" + result.optString("remark"));
							lianxiren_tv.setText("联系人：" + result.optString("cjlxsPeople"));
							lianxiren_tel_tv.setText("电话：" + result.optString("mobile"));
							time_tv.setText("时间：" + result.optString("create_time"));
							// east is read only together with north; a record that has north but
							// no east clears the longitude.
							if (result.has("north")) {
								showPosition(result.optString("north"), result.optString("east"));
							}
						} catch (JSONException e) {
							// A body that is not JSON is only logged; the waiting dialog was
							// already hidden.
							e.printStackTrace();
						}
					}
				}, mErrorListener);
	}
}
