/*
 * Shows one guide's details, fetched with the "int_id" extra that skipActivity puts into the
 * Intent. initViews cancels a notification keyed by the "urgent_help_int_id" extra and binds the
 * title bar and nine text views; initData calls getDetail, which sends a GET request to
 * ServerUrl.guideGetDetail behind a waiting dialog. The response's data string is parsed as JSON:
 * a returnCode other than 1 shows the server's description, or a fallback message, as a toast;
 * otherwise "result" is mapped by Gson into a DaoyouItem whose fields fill the views. Parse errors
 * show the fallback toast, and network errors go to the inherited mErrorListener.
 */
package com.caldanor.travel.activity.daoyou;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.model.DaoyouItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.push.MessageReceiver;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DaoyouDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView xingming_tv;
	private TextView tel_tv;
	private TextView sex_tv;
	private TextView dengji_tv;
	private TextView lxs_tv;
	private TextView gzxz_tv;
	private TextView xueli_tv;
	private TextView csrq_tv;
	private TextView dyzh_tv;
	/**
	 * Starts as an empty item and is replaced by the item parsed from each successful response.
	 */
	DaoyouItem bean = new DaoyouItem();

	@Override
	public void initViews(Context mContext, View rootView) {
		// This uses a different key from the "int_id" read by getDetail; skipActivity sets only
		// "int_id", so this extra is present only when some other launcher adds it.
		MessageReceiver.cancelNotificaton(getIntent().getStringExtra("urgent_help_int_id"));
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("人员详情");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);

		xingming_tv = (TextView) findViewById(R.id.xingming_tv);
		tel_tv = (TextView) findViewById(R.id.tel_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		dengji_tv = (TextView) findViewById(R.id.dengji_tv);
		lxs_tv = (TextView) findViewById(R.id.lxs_tv);
		gzxz_tv = (TextView) findViewById(R.id.gzxz_tv);
		xueli_tv = (TextView) findViewById(R.id.xueli_tv);
		csrq_tv = (TextView) findViewById(R.id.csrq_tv);
		dyzh_tv = (TextView) findViewById(R.id.dyzh_tv);

	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View view) {
				onBackPressed();
			}
		});
		// Clicks on this layout are routed to onClick.
		findViewById(R.id.hetongbianhao_layout).setOnClickListener(this);
	}

	@Override
	public void initData() {
		getDetail();
	}

	@Override
	public int getLayoutId() {
		return R.layout.daoyou_detail_activity;
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	/**
	 * int_id is the only value getDetail reads from the Intent, so it identifies which guide is
	 * loaded.
	 */
	public static void skipActivity(Context context, String int_id) {
		Intent intent = new Intent(context, DaoyouDetailActivity.class);
		intent.putExtra("int_id", int_id);
		context.startActivity(intent);
	}

	private void getDetail() {
		// The success handler hides this dialog as its first step, before any parsing that might
		// fail.
		showWaitingDialog();
		String url = ServerUrl.guideGetDetail;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("int_id", getIntent().getStringExtra("int_id"));
		getDataFromServer(Request.Method.GET, url, params, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
			@Override
			public void onResponse(Request<?> requestId, QBStringDataModel response) {
				hideWaitingDialog();
				String content = response.getData();
				try {
					JSONObject returnJsonObject = new JSONObject(content);
					// optInt returns 0 when returnCode is missing, so a reply without a code is
					// treated as a failure.
					if (!(returnJsonObject.optInt("returnCode") == 1)) {
						// 失败
						String des = returnJsonObject.optString("description");
						// optString returns an empty string for a missing key, so both a missing
						// and an empty description fall back to the default message.
						if (TextUtils.isEmpty(des)) {
							des = "服务器出错";
						}
						ShowUtils.showToast(des);
						return;
					}

					// Gson maps the keys of the result object onto DaoyouItem's fields; keys with
					// no matching field are ignored.
					bean = new Gson().fromJson(returnJsonObject.optJSONObject("result").toString(), DaoyouItem.class);

					xingming_tv.setText(bean.getName());
					tel_tv.setText(bean.getTel());
					sex_tv.setText(bean.getGender());
					dengji_tv.setText(bean.getLevel_name());
					lxs_tv.setText(bean.getLxs_jc());
					gzxz_tv.setText(bean.getJob_type());

					// These three fields appear only on this screen; the list rows show just the
					// six fields above.
					xueli_tv.setText(bean.getEducation());
					csrq_tv.setText(bean.getBorn_date());
					dyzh_tv.setText(bean.getGuide_no());

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ShowUtils.showToast("服务器出错");
				} catch (JSONException e) {
					e.printStackTrace();
					ShowUtils.showToast("服务器出错");
				}
			}
		}, mErrorListener);
	}

}
