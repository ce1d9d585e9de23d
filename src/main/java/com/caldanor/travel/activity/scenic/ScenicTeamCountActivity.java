/*
 * Shows a scenic spot's team statistics as three charts, drawn by JavaScript in local asset pages
 * inside WebViews, plus a per-province list. getTodayData posts the scenic id and a period flag
 * ("week" at start, "week" or "month" from the title-bar dialog). It turns the JSON reply into
 * JavaScript array literals and a list of CustomFromItem, then queues one chart call per WebView
 * on mHandler. The handler runs each call only after that WebView's onPageFinished has set its
 * ready flag, reposting it every second until then, and hides the matching progress bar once it
 * runs. The ready flags and customsList are shared between the WebView clients, the network
 * callback and the handler.
 */
package com.caldanor.travel.activity.scenic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class ScenicTeamCountActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Index 0 shows the daily team-count bar chart, 1 the tourist-count chart and 2 the province
	 * map; each pairs with the progress bar of the same index and with the ready flag one number
	 * higher (wb0 with isWebViewReady1, and so on).
	 */
	private WebView chartshow_wb0, chartshow_wb1, chartshow_wb2;
	private ProgressBar progressbar0,progressbar1,progressbar2;
	/**
	 * Set in onPageFinished and never cleared, so after a first load any later refetch runs its
	 * charts on the first handler delivery.
	 */
	private boolean isWebViewReady1 = false;
	private boolean isWebViewReady2 = false;
	private boolean isWebViewReady3 = false;
	private MyListView listview;
	private CustomFromAdapter customAdapter;
	private String titleStr = "今日团队分析";
	private ScrollView scrollView = null;
	private int delayTime = 1200;
	private int preCount = 10;
	private List<CustomFromItem> customsList = new ArrayList<>();
	private TextView rightTV = null;

	@Override
	public void initViews(Context context, View root) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		chartshow_wb0 = (WebView) findViewById(R.id.chartshow_wb0);
		chartshow_wb1 = (WebView) findViewById(R.id.chartshow_wb1);
		chartshow_wb2 = (WebView) findViewById(R.id.chartshow_wb2);
		progressbar0 = (ProgressBar) findViewById(R.id.progressbar0);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		progressbar2 = (ProgressBar) findViewById(R.id.progressbar2);
		listview = (MyListView) findViewById(R.id.list_view);

		chartshow_wb0.getSettings().setAllowFileAccess(true);
		chartshow_wb0.getSettings().setJavaScriptEnabled(true);
		chartshow_wb0
				.loadUrl("file:///android_asset/scenic_team_zhuxingtu.html");

		chartshow_wb1.getSettings().setAllowFileAccess(true);
		chartshow_wb1.getSettings().setJavaScriptEnabled(true);
		chartshow_wb1.loadUrl("file:///android_asset/scenic_team_count.html");

		chartshow_wb2.getSettings().setAllowFileAccess(true);
		chartshow_wb2.getSettings().setJavaScriptEnabled(true);
		chartshow_wb2.loadUrl("file:///android_asset/scenic_team_count.html");
		// The scenic name from the launching intent replaces the default title; it is null if the
		// extra was absent.
		titleStr = getIntent().getStringExtra("scenicName");
		titleBar.setTitle(titleStr);
		
		titleBar.setRightAction(TitleBarLayout.RightAction.TEXT, R.string.app_name);
		rightTV = titleBar.txtRight;
		// The label starts as the weekly period because initData fetches "week" first.
		rightTV.setText("周");
		Drawable drawable = context.getResources().getDrawable(R.drawable.address_spinner);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightTV.setCompoundDrawables(null, null, drawable, null);
		rightTV.setCompoundDrawablePadding(Utils.dpToPixel(mContext, 8));
		titleBar.setOnTitleBarRightClickListener(new TitleBarLayout.OnTitleBarRightClickListener() {
			
			@Override
			public void onRightClickListener(View view) {
				showDialog();
			}
		});
	}
	
	/**
	 * Pops a week/month picker; picking one relabels the title-bar text, refetches with that flag
	 * and shows all three progress bars again until the handler redraws each chart.
	 */
	private void showDialog(){
		final AlertDialog ab = new AlertDialog.Builder(this,R.style.BankListDialog).create();
		ab.show();
		Window window = ab.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		lp.x = 600; // 新位置X坐标
		// Offsetting by the title bar's height places the top-gravity dialog directly under the
		// bar instead of over it.
		lp.y = titleBar.getHeight(); // 新位置Y坐标
		window.setAttributes(lp);
		// The layout is set after show(), and the click targets below are looked up in the window
		// that now holds it.
		window.setContentView(R.layout.week_year_dialog);
		window.findViewById(R.id.week_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ab.dismiss();
				rightTV.setText("周");
				getTodayData("week");
				progressbar0.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.VISIBLE);
				progressbar2.setVisibility(View.VISIBLE);
			}
		});
		window.findViewById(R.id.month_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ab.dismiss();
				rightTV.setText("月");
				getTodayData("month");
				progressbar0.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.VISIBLE);
				progressbar2.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View view) {
				onBackPressed();
			}
		});
		// These three clients flip the ready flags that the handler polls; a chart script run
		// before its page has finished loading may find no chart function to call.
		chartshow_wb0.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				isWebViewReady1 = true;
				super.onPageFinished(view, url);
			}
			
		});
		chartshow_wb1.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				isWebViewReady2 = true;
				super.onPageFinished(view, url);
			}
			
		});
		chartshow_wb2.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				isWebViewReady3 = true;
				super.onPageFinished(view, url);
			}
			
		});
	}

	@Override
	public void initData() {
		// The first fetch uses the weekly period, matching the initial label set in initViews.
		getTodayData("week");
		customAdapter = new CustomFromAdapter(this, customsList);
		listview.setAdapter(customAdapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_team_count_activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Starts this screen; the scenic id extra is what getTodayData posts, and the scenic name
	 * becomes the title.
	 */
	public static void skipToScenicTeamCountActivity(Context mContext, String scenicName, String scenicId, String today_num, String cur_num) {
		Intent intent = new Intent(mContext, ScenicTeamCountActivity.class);
		intent.putExtra("scenicName", scenicName);
		intent.putExtra("scenicId", scenicId);
		intent.putExtra("today_num", today_num);
		intent.putExtra("cur_num", cur_num);
		mContext.startActivity(intent);
	}

	/**
	 * Fetches statistics for the period in flag and builds the three chart scripts from the reply;
	 * a waiting dialog covers the request and is hidden first thing in the response.
	 */
	private void getTodayData(String flag) {
		
		showWaitingDialog();
		String url = ServerUrl.getTeamNumFromProv_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scenicId", getIntent().getStringExtra("scenicId"));
		params.put("flag",flag);
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						hideWaitingDialog();
						String content = response.getData();
						try {
							JSONObject returnJsonObject = new JSONObject(
									content);
							// optInt gives 0 when the key is missing, so a reply without
							// returnCode also counts as success.
							if (returnJsonObject.optInt("returnCode") == 0) {
								JSONArray jsonArray0 = new JSONObject(content)
										.optJSONArray("teamNumlist");
								if (jsonArray0 == null) {
									jsonArray0 = new JSONArray();
								}
								StringBuffer xString0 = new StringBuffer();
								StringBuffer yString0 = new StringBuffer();
								int length = jsonArray0.length();
								// The bar chart always gets at least six bars; missing ones are
								// filled with a zero count and an empty date. For example two
								// entries (d1, 3) and (d2, 5) give x ["d1","d2","","","",""] and y
								// [3,5,0,0,0,0].
								if (length < 6) {
									// 如果返回的数据少于6个,则添加新数据
									for (int i = 0; i < 6 - length; i++) {
										jsonArray0.put(new JSONObject(
												"{'teamnum': 0,'tj_date': ''}"));
									}
								}
								// Each list is written as a JavaScript array literal: "[" before
								// the first element, "," after every other one, "]" after the
								// last; the padding above means this loop always has elements.
								for (int i = 0; i < jsonArray0.length(); i++) {
									// 柱行图表
									if (i == 0) {
										xString0.append("[");
										yString0.append("[");
									}
									JSONObject jsonObject = jsonArray0
											.getJSONObject(i);
									if (i == jsonArray0.length() - 1) {

										xString0.append(jsString(jsonObject
														.optString("tj_date"))
												+ "]");
										yString0.append(jsNumber(jsonObject
												.optString("teamnum")) + "]");
									} else {
										xString0.append(jsString(jsonObject
														.optString("tj_date"))
												+ ",");
										yString0.append(jsNumber(jsonObject
												.optString("teamnum")) + ",");
									}
								}
								// Everything from here down, including the province list and all
								// three chart calls, runs only when tourNumlist is present;
								// without it nothing is redrawn and the progress bars stay
								// visible.
								JSONArray jsonArray = new JSONObject(content)
										.optJSONArray("tourNumlist");
								StringBuffer xString = new StringBuffer();
								StringBuffer yString = new StringBuffer();
								if (jsonArray != null) {

									int length1 = jsonArray.length();
									StringBuffer xString2 = new StringBuffer();
									StringBuffer yString2 = new StringBuffer();
									for (int i = 0; i < length1; i++) {
										if (i == 0) {
											xString.append("[");
											yString.append("[");
										}
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										if (i == length1 - 1) {

											xString.append(jsString(jsonObject
															.optString("tj_date"))
													+ "]");
											// optInt turns a missing or non-numeric totalpnum into
											// 0, so this axis never gets the empty element that
											// jsNumber can produce.
											yString.append(jsonObject
													.optInt("totalpnum")
													+ "]");
										} else {
											xString.append(jsString(jsonObject
															.optString("tj_date"))
													+ ",");
											yString.append(jsonObject
													.optInt("totalpnum") + ",");
										}
									}
									// An empty list has no first or last entry: it gives [] for both.
									if (length1 == 0) {
										xString.append("[]");
										yString.append("[]");
									}

									// 地图图表
									customsList.clear();
									// Tracks the largest province total, starting from 0, so an
									// empty provlist or all-negative totals give 0.
									int maxValueTemp = 0;
									JSONArray jsonArray2 = new JSONObject(
											content).optJSONArray("provlist");
									if (jsonArray2 == null) {
										jsonArray2 = new JSONArray();
									}
									int length2 = jsonArray2.length();
									for (int i = 0; i < length2; i++) {
										JSONObject jsonObject = jsonArray2
												.getJSONObject(i);

										CustomFromItem item = new CustomFromItem();
										// Strips that character everywhere in the name; the
										// stripped name is used both for the list row and for the
										// map entry.
										String province = jsonObject.optString(
												"province").replace("省", "");
										int totalPnum = Utils
												.parseStringToInt(jsonObject
														.optString("totalpnum"));
										String rate = jsonObject
												.optString("rate");
										
										item.setProv_name(province);
										item.setTotal_pnum(totalPnum+ "人");
										item.setRate(rate);
										customsList.add(item);
										float curValue = totalPnum;
										String rateValue = rate.replace("%", "");
										// Running maximum: totals 120, 80 and 300 leave
										// maxValueTemp at 300, which Utils.handleMaxValue turns
										// into the map chart's last argument.
										maxValueTemp = (int) (maxValueTemp < curValue ? curValue
												: maxValueTemp);

										// Map entries are object literals {value: rate, name:
										// "province"}, the rate having its percent sign removed,
										// so "12.5%" becomes value 12.5.
										if (i == 0) {
											xString2.append("[");
											yString2.append("[");
										}
										if (i == length2 - 1) {

											xString2.append("{value:"
													+ jsNumber(rateValue) + ", name:"
													+ jsString(province) + "}]");
											yString2.append(jsString(province)
													+ "]");
										} else {
											xString2.append("{value:"
													+ jsNumber(rateValue) + ", name:"
													+ jsString(province) + "},");
											yString2.append(jsString(province)
													+ ",");
										}

									}
									if (length2 == 0) {
										xString2.append("[]");
										yString2.append("[]");
									}
									String maxValue = Utils
											.handleMaxValue(maxValueTemp);
									// The adapter built in initData over customsList redraws the
									// rows refilled above.
									customAdapter.notifyDataSetChanged();
									Message msg = mHandler.obtainMessage();
									msg.what = 1;
									msg.obj = "javascript:createBarCharto("
											+ xString0.toString() + ", "
											+ yString0.toString()
											+ ",'团队数量日柱形图');";
									// Each chart call is posted one second later; the handler then
									// checks whether that WebView's page has finished loading.
									mHandler.sendMessageDelayed(msg, 1000);

									Message msg2 = mHandler.obtainMessage();
									msg2.what = 2;
									msg2.obj = "javascript:createBarCharto("
											+ xString.toString() + ", "
											+ yString.toString()
											+ ",'团队游客量曲线图');";
									mHandler.sendMessageDelayed(msg2, 1000);

									Message msg3 = mHandler.obtainMessage();
									msg3.what = 3;
									msg3.obj = "javascript:createMapCharto("
											+ xString2.toString() + ",'"
											+ "旅游热度',"
											+ maxValue + ");";
									mHandler.sendMessageDelayed(msg3, 1000);
								}
							} else {
								// A nonzero returnCode only shows a toast; the progress bars stay
								// visible.
								ShowUtils.showToast("服务器出错");
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							hideWaitingDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							hideWaitingDialog();
							ShowUtils.showToast("服务器出错");
							// A malformed reply hides all three progress bars so the screen stops
							// showing loading.
							progressbar0.setVisibility(View.GONE);
							progressbar1.setVisibility(View.GONE);
							progressbar2.setVisibility(View.GONE);
						}
					}
				}, mErrorListener);
	}

	/**
	 * Created on the thread that builds the activity, so its WebView and progress-bar calls run on
	 * the UI thread. msg.what 1, 2 and 3 pick the WebView, and obj holds the javascript: URL to
	 * load.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String jsContent = (String) msg.obj;
			switch (msg.what) {
			case 1:
				if (isWebViewReady1) {
					chartshow_wb0.loadUrl(jsContent);
					progressbar0.setVisibility(View.GONE);
				} else {
					// Not ready yet, so it tries again in a second; there is no retry limit, so a
					// page that never finishes keeps its message cycling.
					sendRelay(msg);
				}
				break;
			case 2:
				if (isWebViewReady2) {
					chartshow_wb1.loadUrl(jsContent);
					progressbar1.setVisibility(View.GONE);
				} else {
					sendRelay(msg);
				}
				break;
			case 3:
				if (isWebViewReady3) {
					chartshow_wb2.loadUrl(jsContent);
					progressbar2.setVisibility(View.GONE);
				} else {
					sendRelay(msg);
				}
				break;
			}
		};
	};

	private static String jsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	/**
	 * Turns a numeric string into a JavaScript number literal; Android's numberToString writes
	 * whole values without a fraction, so "3.0" gives 3. Text that is not a number, such as an
	 * empty string, and NaN or infinity, which numberToString rejects, give "", leaving an empty
	 * slot in the array, as in [3,,5].
	 */
	private static String jsNumber(String value) {
		try {
			return JSONObject.numberToString(Double.valueOf(value));
		} catch (NumberFormatException | JSONException e) {
			return "";
		}
	}

	/**
	 * The message being handled is recycled once handleMessage returns, so a fresh message copies
	 * what and obj instead of resending the same instance.
	 */
	private void sendRelay(Message msg) {
		LogX.getInstance().e("test",
				msg.what + "还未加载好,游客分析页面");
		Message msgTemp = mHandler.obtainMessage();
		msgTemp.what = msg.what;
		msgTemp.obj = msg.obj;
		mHandler.sendMessageDelayed(msgTemp, 1000);
	}
}
