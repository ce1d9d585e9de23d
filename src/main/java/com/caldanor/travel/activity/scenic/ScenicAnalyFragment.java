/*
 * Shows a visitor-analysis screen with three summary rows and four WebView charts, all driven by
 * the date text at the right of the title bar. Every fetch posts that date as "today" through
 * getDataFromServer. Summary replies go straight into a ScenicAnalyItemView. Chart replies become
 * a JavaScript call string that is posted to mHandler with a what code of 0 to 3, matching
 * chartshow_wb0 to chartshow_wb3. The handler runs the script only after that WebView's
 * onPageFinished has set its ready flag, and otherwise re-posts it every second. Changing the date
 * reloads all seven data sets, and pulling down reloads the four charts.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseFragment;
import com.caldanor.travel.activity.not.BaseHtmlActivity;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.utils.picket.TimePickerShow;
import com.caldanor.travel.views.ScenicAnalyItemView;
import com.caldanor.travel.views.TitleBarLayout;
import com.caldanor.travel.views.pulltorefresh.LoadingLayoutProxy;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshBase;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshScrollView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客分析
 */
public class ScenicAnalyFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Each digit in these WebView names matches the msg.what code that mHandler uses for that
	 * chart, and also the ready flag and progress bar with the same digit.
	 */
	private WebView chartshow_wb0,chartshow_wb1;
	private WebView chartshow_wb2;
	private WebView chartshow_wb3;
	private ScenicAnalyItemView guoneiyouView;
	private ScenicAnalyItemView chujingyouView;
	private ScenicAnalyItemView totalyouView;
	/**
	 * Kept so that bindListener can find the clickable layouts after initViews has run.
	 */
	View root;

	private PullToRefreshScrollView pullToRefresh;
	private ProgressBar progress0,progress1;
	private ProgressBar progress2;
	private ProgressBar progress3;
	private TimePickerShow timePickerShow;
	/**
	 * Each WebView's onPageFinished sets its flag, and mHandler reads it. The flags start false,
	 * so scripts posted before a page has loaded are held back and retried. Nothing in the shown
	 * code sets a flag back to false.
	 */
	private boolean isWebViewReady1 = false;
	private boolean isWebViewReady2 = false;
	private boolean isWebViewReady3 = false;
	private boolean isWebViewReady0 = false;
	private int delayTime = 1000;
	/**
	 * Finds the views and starts loading the chart pages. bindListener and every fetch use the
	 * titleBar, root, WebViews and progress bars assigned here, so this method must run before
	 * them.
	 */
	@Override
	public void initViews(Context context, View root) {
		titleBar = (TitleBarLayout) root.findViewById(R.id.top_bar_view);
		titleBar.setTitle("游客分析");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.GONE);
		// The date shown here is the only source of the "today" parameter for every request. The
		// watcher added later in bindListener reloads everything when this text changes.
		titleBar.txtRight.setText(Utils.getTodayDate());
		titleBar.txtRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		// 对HUAWEI的优化处理
		if ("HUAWEI".equals(android.os.Build.MANUFACTURER)) {
			delayTime = 3000;
		}

		pullToRefresh = (PullToRefreshScrollView) root
				.findViewById(R.id.pulltorefreshlistview);
		pullToRefresh.setAllowOverScroll(true);
		pullToRefresh.setDirectReset(true);
		pullToRefresh.setScrollingWhileRefreshingEnabled(true);
		// Only pull-from-start is enabled, so only onPullDownToRefresh has work to do. The
		// PULL_FROM_END labels set below belong to a mode that is not active here.
		pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		LoadingLayoutProxy loadingLayout = pullToRefresh
				.getLoadingLayoutProxy();
		loadingLayout.setPullLabel(
				getString(R.string.pull_to_refresh_pull_label2),
				PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label),
				PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout
				.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));

		loadingLayout.setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_label2),
				PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label),
				PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.reset();
		this.root = root;
		chujingyouView = (ScenicAnalyItemView) root
				.findViewById(R.id.chujingyou_v);
		guoneiyouView = (ScenicAnalyItemView) root
				.findViewById(R.id.guoneiyou_v);
		totalyouView = (ScenicAnalyItemView) root
				.findViewById(R.id.jinrikeliu_v);

		chartshow_wb1 = (WebView) root.findViewById(R.id.chartshow_wb1);
		chartshow_wb2 = (WebView) root.findViewById(R.id.chartshow_wb2);
		chartshow_wb3 = (WebView) root.findViewById(R.id.chartshow_wb3);
		chartshow_wb0 = (WebView) root.findViewById(R.id.chartshow_wb0);

		progress1 = (ProgressBar) root.findViewById(R.id.progressbar1);
		progress2 = (ProgressBar) root.findViewById(R.id.progressbar2);
		progress3 = (ProgressBar) root.findViewById(R.id.progressbar3);
		progress0 = (ProgressBar) root.findViewById(R.id.progressbar0);

		// File access and JavaScript are turned on so each bundled asset page can load and later
		// run the javascript: calls sent through mHandler. wb1 and wb0 load the same page and
		// differ only in the data and title passed to createBarCharto.
		chartshow_wb1.getSettings().setAllowFileAccess(true);
		chartshow_wb1.getSettings().setJavaScriptEnabled(true);
		// loadUrl returns before the page has finished loading. The ready flag is set later in
		// onPageFinished, which is why chart data goes through mHandler instead of being injected
		// straight away.
		chartshow_wb1.loadUrl("file:///android_asset/test.html");
		
		chartshow_wb2.getSettings().setAllowFileAccess(true);
		chartshow_wb2.getSettings().setJavaScriptEnabled(true);
		chartshow_wb2.loadUrl("file:///android_asset/china_city.html");
		
		chartshow_wb3.getSettings().setAllowFileAccess(true);
		chartshow_wb3.getSettings().setJavaScriptEnabled(true);
		chartshow_wb3.loadUrl("file:///android_asset/tourism/table.html");
		
		chartshow_wb0.getSettings().setAllowFileAccess(true);
		chartshow_wb0.getSettings().setJavaScriptEnabled(true);
		chartshow_wb0.loadUrl("file:///android_asset/test.html");

		// The title bar's right action opens this picker and hands it txtRight as its target.
		timePickerShow = new TimePickerShow(getActivity());
	}

	/**
	 * The three summary rows are requested every time. On devices not made by HUAWEI, the four
	 * charts are also fetched here. On HUAWEI devices onResume fetches the charts instead, so they
	 * reload on every resume there.
	 */
	@Override
	public void initData() {
		super.initData();
		chujingyouView.setTitle("出境游客");
		guoneiyouView.setTitle("国内出游");
		totalyouView.setTitle("今日客流");
		getOutBound();
		getInBound();
		getToday();
		// Skipping these calls on HUAWEI avoids a second set of chart requests, because onResume
		// issues the same four calls on those devices.
		if (!"HUAWEI".equals(android.os.Build.MANUFACTURER)) {
			// 首次加载才出现数据
			getOutBunds();
			getInBunds();
			getRealTimeScenicOrder();
			getStarHotelArr();
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_analy;
	}

	/**
	 * For each category, the chart container and the summary row open the same team screen. "2" is
	 * passed for the outbound items and "1" for the domestic ones.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.chartshow_wb1_layout:
			case R.id.chujingyou_v:
				ScenicTeamActivity.skipToScenicTeamActivity(mContext, "2");
				break;
			case R.id.chartshow_wb2_layout:
			case R.id.guoneiyou_v:
				ScenicTeamActivity.skipToScenicTeamActivity(mContext, "1");
				break;
			case R.id.jinrikeliu_v:
				String url_jinri = ServerUrl.yesterdayVisitors_html_url ;
				Intent intent_jinri = new Intent(mContext, BaseHtmlActivity.class);
				// Both html launches pass the same extras to BaseHtmlActivity. The only difference
				// is actionbar_isshow, which is true for today's flow and false for the hotel
				// page.
				intent_jinri.putExtra("userAgent", true);
				intent_jinri.putExtra("url", url_jinri);
				intent_jinri.putExtra("actionbar_isshow", true);
				mContext.startActivity(intent_jinri);
				break;
			case R.id.chartshow_wb0_layout:
				// A random number is appended as the "a" query value, so each launch requests a
				// different URL.
				String url = ServerUrl.hoteldata_html_url2 +"?a="+Math.random();
				Intent intent = new Intent(mContext, BaseHtmlActivity.class);
				intent.putExtra("userAgent", true);
				intent.putExtra("url", url);
				intent.putExtra("actionbar_isshow", false);
				mContext.startActivity(intent);
				break;
		}
	}

	/**
	 * Wires clicks, the page-finished flags, pull-to-refresh and the date watcher. It reads
	 * titleBar, root and the WebViews, so initViews must have run first.
	 */
	@Override
	public void bindListener() {
		super.bindListener();
		titleBar.setOnTitleBarRightClickListener(new TitleBarLayout.OnTitleBarRightClickListener() {
			@Override
			public void onRightClickListener(View view) {
				timePickerShow
						.datePickerAlertDialog(titleBar.txtRight);
			}
		});
		root.findViewById(R.id.chartshow_wb1_layout).setOnClickListener(this);
		root.findViewById(R.id.chujingyou_v).setOnClickListener(this);
		root.findViewById(R.id.chartshow_wb2_layout).setOnClickListener(this);
		root.findViewById(R.id.guoneiyou_v).setOnClickListener(this);
		root.findViewById(R.id.chartshow_wb0_layout).setOnClickListener(this);
		root.findViewById(R.id.jinrikeliu_v).setOnClickListener(this);
		chartshow_wb1.setOnClickListener(this);
		// 出境国家游客数
		chartshow_wb1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// From now on, mHandler runs pending what-1 scripts on this WebView instead of
				// re-posting them.
				isWebViewReady1 = true;
				super.onPageFinished(view, url);
			}
		});
		// 国内各城市游客数
		chartshow_wb2.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Lets what-2 scripts from getInBunds reach this page.
				isWebViewReady2 = true;
				super.onPageFinished(view, url);
			}
		});
		chartshow_wb3.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Lets the what-3 setContent script from getRealTimeScenicOrder reach the table
				// page.
				isWebViewReady3 = true;
				super.onPageFinished(view, url);
			}
		});
		chartshow_wb0.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Lets what-0 scripts from getStarHotelArr reach this page.
				isWebViewReady0 = true;
				super.onPageFinished(view, url);
			}
		});
		// Pull-down reloads only the four charts, not the three summary rows. Each chart reply or
		// error calls onRefreshComplete, so the refresh indicator ends at the first reply that
		// arrives.
		PullToRefreshBase.OnRefreshListener2<ScrollView> listener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

				getOutBunds();
				getInBunds();
				getRealTimeScenicOrder();
				getStarHotelArr();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}

		};
		pullToRefresh.setOnRefreshListener(listener);

		// afterTextChanged runs after any edit to txtRight and reloads all seven data sets with
		// the new date. The other two callbacks are empty because only the final text is used.
		titleBar.txtRight.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				getOutBound();
				getInBound();
				getToday();
				getOutBunds();
				getInBunds();
				getRealTimeScenicOrder();
				getStarHotelArr();
			}
		});
	}

	/**
	 * 出境游人数
	 */
	private void getOutBound() {
		// Fills the outbound row with three values: today, the same day yesterday and the same day
		// last year. optString turns missing keys into empty strings. Unlike getToday, this method
		// does not check returnCode.
		String url = ServerUrl.OUTBOUNDTOTALPNUM_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("today", titleBar.txtRight.getText().toString());
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						// If the data is not a JSON object, JSONException is caught and printed,
						// and the row keeps its previous values.
						String content = response.getData();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							chujingyouView
									.setValue(
											jsonObject.optString("today_num"),
											jsonObject
													.optString("yesterday_today_num"),
											jsonObject
													.optString("yesteryear_today_num"));

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						// On a network or server error the row is left unchanged and
						// Utils.showError reports the error.
						Utils.showError(mContext, error);
					}
				});
	}

	/**
	 * 国内出游客数
	 */
	private void getInBound() {
		// Works like getOutBound but uses the domestic endpoint and fills guoneiyouView.
		String url = ServerUrl.INBOUNDTOTALPNUM_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("today", titleBar.txtRight.getText().toString());
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						String content = response.getData();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							guoneiyouView.setValue(
									jsonObject.optString("today_num"),
									jsonObject.optString("yesterday_today_num"),
									jsonObject
											.optString("yesteryear_today_num"));

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						Utils.showError(mContext, error);
					}
				});
	}

	/**
	 * 今日客流
	 */
	private void getToday() {
		// Like getOutBound, but it checks returnCode first and recolours the row before filling
		// it.
		String url = ServerUrl.GETTODAYPNUM_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("today", titleBar.txtRight.getText().toString());
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						String content = response.getData();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							int returnCode = jsonObject.optInt("returnCode");
							// A missing returnCode reads as 0 through optInt and counts as
							// success. A non-zero code shows the server's description as a toast,
							// or the default text when that description is missing or empty.
							if (returnCode != 0) {
								String des = jsonObject.optString("description");
								if (TextUtils.isEmpty(des)) {
									des = "服务器出错";
								}
								ShowUtils.showToast(des);
							} else {
								// The colour is set again on every successful reply, before the
								// values are written.
								totalyouView.setValueColor("#00a0e9");
								totalyouView.setValue(
										jsonObject.optString("today_num"),
										jsonObject
												.optString("yesterday_today_num"),
										jsonObject
												.optString("yesteryear_today_num"));
							}

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						Utils.showError(mContext, error);
					}
				});
	}

	/**
	 * 出境各国游客数量
	 */
	private void getOutBunds() {
		// The progress bar is shown at the start. It is hidden only in mHandler, once the chart
		// script has been passed to the WebView.
		progress1.setVisibility(View.VISIBLE);
		String url = ServerUrl.OUTBOUNDTOTALPNUMBYCOUNTRY_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("today", titleBar.txtRight.getText().toString());
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						// Ends the pull indicator before parsing, so it stops even if the content
						// then fails to parse.
						pullToRefresh.onRefreshComplete();
						String content = response.getData();
						try {
							JSONObject object = new JSONObject(content);
							int returnCode = object.optInt("returnCode");
							// A missing returnCode reads as 0 through optInt, so it counts as
							// success here too.
							if (returnCode == 0) {

								JSONArray jsonArray = new JSONObject(content)
										.optJSONArray("result");
								// A missing result, or one that is not an array, becomes an empty
								// array, which is drawn as an empty chart.
								if (jsonArray == null) {
									jsonArray = new JSONArray();
								}

								// Builds two matching JavaScript array literals: escaped country
								// names in quotes, and counts passed through jsNumber. For
								// example,
								// [{"country":"A","pnum":"12"},{"country":"B","pnum":"x"}] gives
								// ['A','B'] and [12,null].
								StringBuffer xString = new StringBuffer();
								StringBuffer yString = new StringBuffer();
								for (int i = 0; i < jsonArray.length(); i++) {
									// The opening bracket is added at the first item and the
									// closing bracket at the last. A single item such as
									// {"country":"A","pnum":"3"} therefore gets both brackets in
									// one pass: ['A'] and [3].
									if (i == 0) {
										xString.append("[");
										yString.append("[");
									}
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									if (i == jsonArray.length() - 1) {
										xString.append("'"
												+ escapeJs(jsonObject
														.optString("country"))
												+ "']");
										yString.append(jsNumber(jsonObject
												.optString("pnum")) + "]");
									} else {
										xString.append("'"
												+ escapeJs(jsonObject
														.optString("country"))
												+ "',");
										yString.append(jsNumber(jsonObject
												.optString("pnum")) + ",");
									}
								}
								// An empty result has no first or last item: it gives [] for both.
								if (jsonArray.length() == 0) {
									xString.append("[]");
									yString.append("[]");
								}

								// what 1 sends the script to chartshow_wb1. The first attempt
								// comes after one second, and mHandler keeps retrying every second
								// until that page is ready.
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								// With the example above, the script is
								// javascript:createBarCharto(['A','B'], [12,null],'出境游客人数');
								msg.obj = "javascript:createBarCharto("
										+ xString.toString() + ", "
										+ yString.toString() + ",'出境游客人数');";
								mHandler.sendMessageDelayed(msg, 1000L);

							} else {
								ShowUtils.showToast("服务器出错");
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						Utils.showError(mContext, error);
						pullToRefresh.onRefreshComplete();
					}
				});
	}

	/**
	 * 星级酒店入住人数分析
	 */
	private void getStarHotelArr() {
		// Follows the same steps as getOutBunds, reading data_name and people_num, and sends its
		// script with what 0 to chartshow_wb0.
		progress0.setVisibility(View.VISIBLE);
		String url = ServerUrl.getStarHotelArr;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("today", titleBar.txtRight.getText().toString());
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						pullToRefresh.onRefreshComplete();
						String content = response.getData();
						try {
							JSONObject object = new JSONObject(content);
							int returnCode = object.optInt("returnCode");
							if (returnCode == 0) {

								JSONArray jsonArray = new JSONObject(content)
										.optJSONArray("result");
								if (jsonArray == null) {
									jsonArray = new JSONArray();
								}

								StringBuffer xString = new StringBuffer();
								StringBuffer yString = new StringBuffer();
								for (int i = 0; i < jsonArray.length(); i++) {
									if (i == 0) {
										xString.append("[");
										yString.append("[");
									}
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									if (i == jsonArray.length() - 1) {
										xString.append("'"
														+ escapeJs(jsonObject.optString("data_name"))
														+ "']");
										yString.append(jsNumber(jsonObject.optString("people_num")) + "]");
									} else {
										xString.append("'"
												+ escapeJs(jsonObject
														.optString("data_name"))
												+ "',");
										yString.append(jsNumber(jsonObject
												.optString("people_num")) + ",");
									}
								}
								// An empty result has no first or last item: it gives [] for both.
								if (jsonArray.length() == 0) {
									xString.append("[]");
									yString.append("[]");
								}

								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.obj = "javascript:createBarCharto("
										+ xString.toString() + ", "
										+ yString.toString() + ",'星级酒店住宿人数');";
								// wb0 shares its page with wb1. Only this what code and the title
								// argument set the two charts apart.
								mHandler.sendMessageDelayed(msg, 1000L);

							} else {
								ShowUtils.showToast("服务器出错");
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						Utils.showError(mContext, error);
						pullToRefresh.onRefreshComplete();
					}
				});
	}

	/**
	 * 国内各城市游客数量
	 */
	private void getInBunds() {
		// Follows the same steps as getOutBunds, reading city and pnum, and sends its script with
		// what 2 to chartshow_wb2.
		progress2.setVisibility(View.VISIBLE);
		String url = ServerUrl.INBOUNDTOTALPNUMBYCOUNTRY_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("today", titleBar.txtRight.getText().toString());
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						pullToRefresh.onRefreshComplete();
						String content = response.getData();
						try {
							JSONObject object = new JSONObject(content);
							int returnCode = object.optInt("returnCode");
							if (returnCode == 0) {

								JSONArray jsonArray = new JSONObject(content)
										.optJSONArray("result");
								if (jsonArray == null) {
									jsonArray = new JSONArray();
								}
								StringBuffer xString = new StringBuffer();
								StringBuffer yString = new StringBuffer();

								for (int i = 0; i < jsonArray.length(); i++) {
									if (i == 0) {
										xString.append("[");
										yString.append("[");
									}
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									if (i == jsonArray.length() - 1) {
										xString.append("'"
												+ escapeJs(jsonObject.optString("city"))
												+ "']");
										yString.append(jsNumber(jsonObject
												.optString("pnum")) + "]");
									} else {
										xString.append("'"
												+ escapeJs(jsonObject.optString("city"))
												+ "',");
										yString.append(jsNumber(jsonObject
												.optString("pnum")) + ",");
									}
								}
								// An empty result has no first or last item: it gives [] for both.
								if (jsonArray.length() == 0) {
									xString.append("[]");
									yString.append("[]");
								}

								Message msg = mHandler.obtainMessage();
								msg.what = 2;
								msg.obj = "javascript:createBarCharto("
										+ xString.toString() + ", "
										+ yString.toString() + ",'国内游客人数');";
								mHandler.sendMessageDelayed(msg, 1000L);

							} else {
								ShowUtils.showToast("服务器出错");
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						Utils.showError(mContext, error);
						pullToRefresh.onRefreshComplete();
					}
				});
	}

	/**
	 * 获取实时景点线路
	 */
	private void getRealTimeScenicOrder() {
		// Instead of arrays, this sends resultList as a single escaped JavaScript string to
		// setContent on chartshow_wb3, using what 3. A missing resultList becomes setContent('').
		progress3.setVisibility(View.VISIBLE);
		String url = ServerUrl.GETREALTIMESCENICORDER;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("today", titleBar.txtRight.getText().toString());
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						pullToRefresh.onRefreshComplete();
						String content = response.getData();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							int returnCode = jsonObject.optInt("returnCode");
							if (returnCode != 0) {
								ShowUtils.showToast("服务器出错");
							} else {
								String resultList = jsonObject
										.optString("resultList");
								Message msg = mHandler.obtainMessage();
								msg.what = 3;
								// The value must stay inside single quotes, so escapeJs is
								// applied. For example, It's becomes setContent('It\'s').
								msg.obj = "javascript:setContent('" + escapeJs(resultList)
										+ "');";
								mHandler.sendMessageDelayed(msg, 1000L);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						Utils.showError(mContext, error);
						pullToRefresh.onRefreshComplete();
					}
				});
	}

	/**
	 * 转义后放入 JS 单引号字符串中
	 */
	private static String escapeJs(String value) {
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, a'b\c becomes a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 转为 JS 数值字面量，非数值时为 null
	 */
	private static String jsNumber(String value) {
		// Double.valueOf accepts forms such as " 1e3 " once trimmed, and numberToString then gives
		// 1000, while 12.0 gives 12. Text that is not a number, including a missing key read
		// through optString, throws NumberFormatException. NaN and Infinity parse, but
		// numberToString rejects them with JSONException. Both cases give the literal null.
		try {
			return JSONObject.numberToString(Double.valueOf(value.trim()));
		} catch (NumberFormatException e) {
			return "null";
		} catch (JSONException e) {
			return "null";
		}
	}

	/**
	 * This Handler is created without a Looper argument, so it uses the Looper of the thread that
	 * builds the fragment. It runs every chart script: each what code picks a WebView, a ready
	 * flag and a progress bar, and any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String jsContent = (String) msg.obj;
			switch (msg.what) {
				case 0:
					// A loadUrl with a javascript: URL runs the script in the loaded page. Until
					// the page is ready, the message is passed to sendRelay to be tried again
					// later.
					if (isWebViewReady0) {
						chartshow_wb0.loadUrl(jsContent);
						progress0.setVisibility(View.GONE);
					} else {
						sendRelay(msg);
					}
					break;
				case 1:
					if (isWebViewReady1) {
						chartshow_wb1.loadUrl(jsContent);
						progress1.setVisibility(View.GONE);
					} else {
						sendRelay(msg);
					}
					break;
				case 2:
					if (isWebViewReady2) {
						chartshow_wb2.loadUrl(jsContent);
						progress2.setVisibility(View.GONE);
					} else {
						sendRelay(msg);
					}
					break;
				case 3:
					if (isWebViewReady3) {
						chartshow_wb3.loadUrl(jsContent);
						progress3.setVisibility(View.GONE);
					} else {
						sendRelay(msg);
					}
					break;
			}
		};
	};

	/**
	 * On HUAWEI devices the four charts are fetched on every resume, including the first, in place
	 * of the calls skipped in initData.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if ("HUAWEI".equals(android.os.Build.MANUFACTURER)) {
			getOutBunds();
			getInBunds();
			getRealTimeScenicOrder();
			getStarHotelArr();
		}
	}

	/**
	 * Copies what and obj into a new message instead of re-sending msg, because the Looper
	 * recycles msg after handleMessage returns. The retry repeats once a second with no limit
	 * until the ready flag is set, and each attempt is logged.
	 */
	private void sendRelay(Message msg) {
		LogX.getInstance().e("test", msg.what + "还未加载好,游客分析页面");
		Message msgTemp = mHandler.obtainMessage();
		msgTemp.what = msg.what;
		msgTemp.obj = msg.obj;
		mHandler.sendMessageDelayed(msgTemp, 1000);
	}
}
