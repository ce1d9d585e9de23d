/*
 * Shows one scenic spot's visitor figures for today as a bar chart and a pie chart, each drawn by
 * JavaScript inside a local HTML page, with a list of per-origin counts below them. initViews
 * loads the same asset page into both WebViews, bindListener sets a ready flag when each page
 * finishes, and initData sends the request and binds the list adapter. The response handler turns
 * "hourlist" into array literals for the bar chart and "fromlist" into name/value objects for the
 * pie chart, refilling customsList as it goes. Each chart call is posted to mHandler, which runs
 * it only once the matching WebView is ready and otherwise re-posts it a second later.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.model.CustomFromItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.MyListView;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.TitleBarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日客流量报表
 */
public class ScenicTodayCountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Written by each WebView's onPageFinished and read by mHandler, so a chart script is never
	 * loaded into a page that has not finished.
	 */
	private boolean isWebViewReady1 = false;
	private boolean isWebViewReady2 = false;
	private WebView chartshow_wb1;
	private WebView chartshow_wb2;
	private String titleStr = "今日客流量";
	private ScrollView scrollView = null;
	private ProgressBar progressbar1;
	private ProgressBar progressbar2;
	private MyListView listview;
	private int preCount = 10;
	/**
	 * The adapter and the response handler share this one list, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<CustomFromItem> customsList = new ArrayList<CustomFromItem>();
	private CustomFromAdapter customAdapter;

	@Override
	public void initViews(Context mContext, View contentView) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		chartshow_wb1 = (WebView) findViewById(R.id.chartshow_wb1);
		chartshow_wb2 = (WebView) findViewById(R.id.chartshow_wb2);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		progressbar2 = (ProgressBar) findViewById(R.id.progressbar2);
		listview = (MyListView) findViewById(R.id.list_view);
		chartshow_wb1.getSettings().setAllowFileAccess(true);
		chartshow_wb1.getSettings().setJavaScriptEnabled(true);
		// Both views load the same page; which chart each shows depends only on the JavaScript
		// function later called in it.
		chartshow_wb1.loadUrl("file:///android_asset/scenic_today_count.html");
		chartshow_wb2.getSettings().setAllowFileAccess(true);
		chartshow_wb2.getSettings().setJavaScriptEnabled(true);
		chartshow_wb2.loadUrl("file:///android_asset/scenic_today_count.html");

		titleStr = getIntent().getStringExtra("scenicName");
		titleBar.setTitle(titleStr);
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {

			@Override
			public void onLeftClickListener(View view) {
				ScenicTodayCountActivity.this.onBackPressed();
			}
		});

		chartshow_wb1.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				isWebViewReady1 = true;
				super.onPageFinished(view, url);
			};
		});

		chartshow_wb2.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				isWebViewReady2 = true;
				super.onPageFinished(view, url);
			};
		});
	}

	@Override
	public void initData() {
		// The request is sent before the adapter exists, but the adapter is bound to the same
		// customsList that the response handler fills.
		getTodayData();
		customAdapter = new CustomFromAdapter(this, customsList);
		listview.setAdapter(customAdapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_today_count_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * The extra keys must match those read back in initViews and getTodayData.
	 */
	public static void skipToScenicTodayCountActivity(Context mContext, String scenicName, String scenicId, String today_num, String cur_num) {
		Intent intent = new Intent(mContext, ScenicTodayCountActivity.class);
		intent.putExtra("scenicName", scenicName);
		intent.putExtra("scenicId", scenicId);
		intent.putExtra("today_num", today_num);
		intent.putExtra("cur_num", cur_num);
		mContext.startActivity(intent);
	}

	/**
	 * what 1 targets the bar chart view and what 2 the pie chart view; obj is a "javascript:" URL,
	 * and loading it runs the script in the page and hides that view's spinner.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String jsContent = (String) msg.obj;
			switch (msg.what) {
			case 1:
				if (isWebViewReady1) {
					chartshow_wb1.loadUrl(jsContent);
					progressbar1.setVisibility(View.GONE);
				} else {
					sendRelay(msg);
				}
				break;
			case 2:
				if (isWebViewReady2) {
					chartshow_wb2.loadUrl(jsContent);
					progressbar2.setVisibility(View.GONE);
				} else {
					sendRelay(msg);
				}
				break;
			}
		}
	};

	/**
	 * 从服务器获取今日客流量报表
	 */
	private void getTodayData() {
		String url = ServerUrl.getTodayFlowFromProv_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		// The request body is scenicId plus today's date as yyyy-MM-dd.
		params.put("scenicId", getIntent().getStringExtra("scenicId"));
		// 获取当前日期
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		params.put("today", df.format(date));
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
			@Override
			public void onResponse(Request<?> request, QBStringDataModel response) {
				String content = response.getData();
				try {
					JSONObject returnJsonObject = new JSONObject(content);
					// optInt gives 0 when returnCode is missing, so a missing code is treated as
					// success.
					int returnCode = returnJsonObject.optInt("returnCode");
					if (returnCode != 0) {
						ShowUtils.showToast("服务器出错");
						return;
					}

					// ==================柱状图数据==========================
					JSONArray jsonArray = new JSONObject(content).optJSONArray("hourlist");
					if (jsonArray == null) {
						jsonArray = new JSONArray();
					}
					StringBuffer xString = new StringBuffer();
					StringBuffer yString = new StringBuffer();
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						if (i == 0) {
							xString.append("[");
							yString.append("[");
						}
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String htime = jsonObject.optString("htime");
						if (!TextUtils.isEmpty(htime)) {
							// An empty htime gets no suffix and becomes the empty literal ''.
							htime += ":00";
						}
						if (i == length - 1) {
							xString.append(toJsString(htime) + "]");
							yString.append(jsonObject.optInt("pnum") + "]");
						} else {
							xString.append(toJsString(htime) + ",");
							yString.append(jsonObject.optInt("pnum") + ",");
						}
					}
					// An empty list has no first or last entry: it gives [] for both.
					if (length == 0) {
						xString.append("[]");
						yString.append("[]");
					}

					// ==================餅形圖顯示==========================
					customsList.clear();
					int maxValueTemp = 0;
					StringBuffer xString2 = new StringBuffer();
					StringBuffer yString2 = new StringBuffer();
					jsonArray = new JSONObject(content).optJSONArray("fromlist");
					if (jsonArray == null) {
						jsonArray = new JSONArray();
					}
					length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String prov_name = jsonObject.optString("prov_name");
						String total_pnum = jsonObject.optString("total_pnum");
						String rate = jsonObject.optString("rate");

						// The count is parsed only to track the largest value; the list row keeps
						// the original text.
						float curValue = Utils.parseStringToFloat(total_pnum);
						// 客流量custom数据
						CustomFromItem item = new CustomFromItem();
						item.setProv_name(prov_name);
						item.setTotal_pnum(total_pnum + "人");
						item.setRate(rate);
						customsList.add(item);

						// 饼状图数据
						total_pnum = rate.replace("%", "");
						// Keeps the largest count seen, truncated to int, for the chart's scale
						// argument.
						maxValueTemp = (int) (maxValueTemp < curValue ? curValue : maxValueTemp);
						if (i == 0) {
							xString2.append("[");
							yString2.append("[");
						}
						if (i == length - 1) {
							xString2.append("{value:" + Utils.parseStringToFloat(total_pnum) + ", name:" + toJsString(prov_name) + "}]");
							yString2.append(toJsString(prov_name) + "]");
						} else {
							xString2.append("{value:" + Utils.parseStringToFloat(total_pnum) + ", name:" + toJsString(prov_name) + "},");
							yString2.append(toJsString(prov_name) + ",");
						}
					}
					if (length == 0) {
						xString2.append("[]");
						yString2.append("[]");
					}
					// The result is inserted into the script unquoted, so it must be valid
					// JavaScript text.
					String maxValue = Utils.handleMaxValue(maxValueTemp);
					customAdapter.notifyDataSetChanged();

					// 柱状图显示
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = "javascript:createBarCharto(" + xString.toString() + ", " + yString.toString() + ",'今日客流量');";
					mHandler.sendMessageDelayed(msg, 1000);

					// 餅形圖顯示
					Message msg2 = mHandler.obtainMessage();
					msg2.what = 2;
					// The chart title is the same date sent in the request, followed by 旅游热度.
					msg2.obj = "javascript:createMapCharto(" + xString2.toString() + ",'" + df.format(date) + "旅游热度'," + maxValue + ");";
					mHandler.sendMessageDelayed(msg2, 1000);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, mErrorListener);
	}

	/**
	 * A fresh copy is queued because the message being handled is recycled by the Looper once
	 * handleMessage returns; with no retry count, this repeats every second until the ready flag
	 * is set.
	 */
	private void sendRelay(Message msg) {
		LogX.getInstance().e("test", msg.what + "还未加载好,游客分析页面");
		Message msgTemp = mHandler.obtainMessage();
		msgTemp.what = msg.what;
		msgTemp.obj = msg.obj;
		mHandler.sendMessageDelayed(msgTemp, 1000);
	}

	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder("'");
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
					sb.append(c);
				} else {
					String hex = Integer.toHexString(c);
					// A char is at most 0xFFFF, so hex has one to four digits and the zero padding
					// is never negative.
					sb.append("\\u").append("0000".substring(hex.length())).append(hex);
				}
			}
		}
		return sb.append("'").toString();
	}
}
