/*
 * Shows live visitor flow for one scenic spot: counts for today and for the current moment taken
 * from the intent, a list of visitors' home provinces, and two charts drawn by local HTML pages in
 * WebViews. skipToScenicCurCountActivity packs the name, id and both counts into the intent.
 * getCurData posts the scenic id, fills customsList, and turns the "result" array into JavaScript
 * array literals, one set for a flow-line chart and one for a pie chart. It sends each script to
 * mHandler as a delayed message. The handler runs a script only once its WebView's onPageFinished
 * has set the matching ready flag; until then, sendRelay re-queues the script.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicCurCountActivity extends BaseActivity implements
		View.OnClickListener {
	private ProgressBar progressbar1, progressbar2;
	private MyListView listview;
	private CustomFromAdapter customAdapter;
	private WebView chartshow_wb1, chartshow_wb2;
	/**
	 * Set in onPageFinished and read in mHandler, both on the main thread; they guard against
	 * calling chart functions before the page has defined them.
	 */
	private boolean isWebViewReady1 = false, isWebViewReady2 = false;
	private String titleStr = "实时客流量";
	private ScrollView scrollView = null;
	private TextView today_num_tv, cur_num_tv;
	private int delayTime = 1200;
	/**
	 * The pie names only entries at indices below preCount - 1, that is 0 through 8; later entries
	 * are summed into one '其他' slice.
	 */
	private int preCount = 10;
	private List<CustomFromItem> customsList = new ArrayList<CustomFromItem>();
	/**
	 * Message what 1 targets the flow chart and what 2 targets the pie; obj is the javascript: URL
	 * to load, and the spinner is hidden once it runs.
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
			default:
				break;
			}
		}
	};

	@Override
	public void initViews(Context context, View mContentView) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		chartshow_wb1 = (WebView) findViewById(R.id.chartshow_wb1);
		chartshow_wb2 = (WebView) findViewById(R.id.chartshow_wb2);
		today_num_tv = (TextView) findViewById(R.id.today_num_tv);
		cur_num_tv = (TextView) findViewById(R.id.cur_num_tv);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		progressbar2 = (ProgressBar) findViewById(R.id.progressbar2);
		listview = (MyListView) findViewById(R.id.list_view);
		// 初始化webview1
		chartshow_wb1.getSettings().setAllowFileAccess(true);
		// JavaScript must be on, because the handler loads javascript: URLs that call
		// createBarCharto, and this page has to define that function.
		chartshow_wb1.getSettings().setJavaScriptEnabled(true);
		chartshow_wb1.loadUrl("file:///android_asset/scenic_cur_count1.html");

		// 初始化webview2
		chartshow_wb2.getSettings().setAllowFileAccess(true);
		chartshow_wb2.getSettings().setJavaScriptEnabled(true);
		chartshow_wb2.loadUrl("file:///android_asset/scenic_cur_count2.html");
		// The scenic name from the intent replaces the default title.
		titleStr = getIntent().getStringExtra("scenicName");
		titleBar.setTitle(titleStr);
	}

	@Override
	public void initData() {
		// The reply comes back later through Volley on the main thread, after the adapter below
		// has been set, which the callback's notifyDataSetChanged needs.
		getCurData();
		cur_num_tv.setText(getIntent().getStringExtra("cur_num"));
		today_num_tv.setText(getIntent().getStringExtra("today_num"));
		customAdapter = new CustomFromAdapter(this, customsList);
		listview.setAdapter(customAdapter);
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View mLeftView) {
				onBackPressed();
			}
		});
		chartshow_wb1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				isWebViewReady1 = true;
				super.onPageFinished(view, url);
			}
		});

		chartshow_wb2.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				isWebViewReady2 = true;
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_cur_count_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public static void skipToScenicCurCountActivity(Context mContext,
			String scenicName, String scenicId, String today_num, String cur_num) {
		Intent intent = new Intent(mContext, ScenicCurCountActivity.class);
		intent.putExtra("scenicName", scenicName);
		intent.putExtra("scenicId", scenicId);
		intent.putExtra("today_num", today_num);
		intent.putExtra("cur_num", cur_num);
		mContext.startActivity(intent);
	}

	private void getCurData() {
		String url = ServerUrl.getCurrentFlowFromCity_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		// The id sent is the one packed by skipToScenicCurCountActivity.
		params.put("scenicId", getIntent().getStringExtra("scenicId"));
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						String content = response.getData();
						try {
							JSONObject returnJsonObject = new JSONObject(
									content);
							int resultCode = returnJsonObject
									.optInt("returnCode");
							if (resultCode == 0) {
								JSONObject jsonObjectRoot = new JSONObject(
										content);
								JSONArray jsonArray = jsonObjectRoot
										.optJSONArray("result");
								// A reply without a result array is treated as empty, so both
								// charts get [] arrays.
								if (jsonArray == null) {
									jsonArray = new JSONArray();
								}
								// xString collects the flow lines, each a pair from a province to
								// the fixed '无锡' end point; yString collects the origin points
								// with their rate values.
								StringBuffer xString = new StringBuffer();
								StringBuffer yString = new StringBuffer();
								int length = jsonArray.length();
								// The arrays are closed on the last entry, which '未知' never reaches, so a
								// trailing '未知' entry is dropped first.
								if (length > 0 && "未知".equals(jsonArray.getJSONObject(length - 1).optString("province"))) {
									length--;
								}
								StringBuffer xString2 = new StringBuffer();
								StringBuffer yString2 = new StringBuffer();
								// count gathers pnum for entries from index 9 onward, which end up
								// in the '其他' slice.
								int preCount1 = preCount - 1, count = 0;
								int maxValueTemp = 0, curValue = 0;
								for (int i = 0; i < length; i++) {
									if (i == 0) {
										xString.append("[");
										yString.append("[");
									}

									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String province = jsonObject
											.optString("province");
									String pnum = jsonObject.optString("pnum");
									String rate = jsonObject.optString("rate");
									curValue = Utils.parseStringToInt(pnum);
									// A rate such as "12.5%" becomes "12.5" before toJsNumber
									// turns it into a number literal.
									String rateValue = rate.replace("%", "");
									// The maximum is taken before the '未知' check, so an
									// unknown-origin count that is not the dropped trailing one
									// still affects the axis tick.
									if (maxValueTemp < curValue) {
										maxValueTemp = curValue;
									}
									if (!"未知".equals(province)) {
										// The last entry closes both arrays. With 江苏 at 60% and 浙江
										// at 40%, xString ends as
										// [[{name:"江苏",value:60},{name:'无锡'}],[{name:"浙江",value:40},{name:'无锡'}]].
										if (i == length - 1) {
											String flowLine = "[{name:"
													+ toJsString(province)
													+ ",value:"
													+ toJsNumber(rateValue)
													+ "},{name:'无锡'}]]";
											xString.append(flowLine);
											String originPoint = "{name:"
													+ toJsString(province) + ",value:"
													+ toJsNumber(rateValue) + "}]";
											yString.append(originPoint);
										} else {
											String flowLine = "[{name:"
													+ toJsString(province)
													+ ",value:"
													+ toJsNumber(rateValue)
													+ "},{name:'无锡'}],";
											xString.append(flowLine);

											String originPoint = "{name:"
													+ toJsString(province) + ",value:"
													+ toJsNumber(rateValue) + "},";
											yString.append(originPoint);
										}

										// 客流量组成列表
										CustomFromItem item = new CustomFromItem();
										item.setProv_name(province);
										item.setTotal_pnum(pnum + "人");
										item.setRate(rate);
										customsList.add(item);

										// 客流地分析
										// The pie opens at its first shown entry, which is not index 0
										// when a '未知' entry leads.
										if (xString2.length() == 0) {
											xString2.append("[");
											yString2.append("[");
										}
										if (!"未知".equals(province)) {
											if (i == length - 1) {// 最后一个
												// The last entry closes the pie. With 12 entries,
												// indices 0 to 8 are named slices, and the pnum
												// values at 9, 10 and 11 add up to the closing '其他'
												// slice; with fewer than 10 entries, the last entry
												// is itself named.
												if (i < preCount1) {
													String pieItem = "{value:"
															+ toJsNumber(pnum)
															+ ", name:"
															+ toJsString(province) + "}"
															+ "]";
													xString2.append(pieItem);
													yString2.append(toJsString(province) + "]");
												} else {
													count = count
															+ Utils.parseStringToInt(pnum);
													String pieItem = "{value:"
															+ count
															+ ", name:'其他'}]";
													xString2.append(pieItem);
													yString2.append("'其他']");
												}
											} else {
												if (i < preCount1) {
													String pieItem = "{value:"
															+ toJsNumber(pnum)
															+ ", name:"
															+ toJsString(province) + "}"
															+ ",";
													xString2.append(pieItem);
													yString2.append(toJsString(province) + ",");
												} else {
													// Middle entries past the named range add only to
													// count and append nothing.
													count = count
															+ Utils.parseStringToInt(pnum);
												}
											}
										}
									}
								}
								// An empty result has no first or last item: it gives [] for all four.
								if (length == 0) {
									xString.append("[]");
									yString.append("[]");
									xString2.append("[]");
									yString2.append("[]");
								}
								// The list rows were added to the same list the adapter holds, so
								// notifying is enough to show them.
								customAdapter.notifyDataSetChanged();
								// The largest pnum seen goes through Utils.handleMaxValue and
								// becomes the fourth argument, the axis tick, of the flow chart.
								String tick = Utils
										.handleMaxValue(maxValueTemp);
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								msg.obj = "javascript:createBarCharto("
										+ xString.toString() + ", "
										+ yString.toString() + ",'实时客流量',"
										+ tick + ");";
								// After one second the handler checks the ready flag, and if the
								// page has not finished, sendRelay tries again every second.
								mHandler.sendMessageDelayed(msg, 1000);

								Message msg2 = mHandler.obtainMessage();
								msg2.what = 2;
								// The pie reuses createBarCharto, with three arguments and no
								// tick.
								msg2.obj = "javascript:createBarCharto("
										+ xString2.toString() + ", "
										+ yString2.toString() + ",'实时客流量组成"
										+ "');";
								mHandler.sendMessageDelayed(msg2, 1000);
							} else {
								ShowUtils.showToast("服务器出错");
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
							ShowUtils.showToast("服务器出错");
							progressbar1.setVisibility(View.GONE);
							progressbar2.setVisibility(View.GONE);
						}
					}
				}, mErrorListener);
	}

	private static String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	/**
	 * Turns numeric text into a JavaScript number literal: " 12.50 " gives "12.5" and "60" gives
	 * "60". Text that does not parse, and NaN or infinity, which numberToString rejects, give "0".
	 */
	private static String toJsNumber(String value) {
		try {
			return JSONObject.numberToString(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return "0";
		} catch (JSONException e) {
			return "0";
		}
	}

	/**
	 * A new Message is obtained because the one being handled is still in use by the Handler; the
	 * copy keeps what and obj and is posted again after one second, with no limit on retries.
	 */
	private void sendRelay(Message msg) {
		LogX.getInstance().e("test", msg.what + "还未加载好,游客分析页面");
		Message msgTemp = mHandler.obtainMessage();
		msgTemp.what = msg.what;
		msgTemp.obj = msg.obj;
		mHandler.sendMessageDelayed(msgTemp, 1000);
	}
}
