/*
 * Shows a scenic spot's visitor flow trend and where its visitors come from by province. initViews
 * loads one local chart page into two WebViews, and bindListener marks each one ready when its
 * page finishes loading. getTodayData posts the spot id with a week or month flag, builds
 * JavaScript chart calls from the reply and fills the province list. It then queues the calls on
 * mHandler, which runs each call only once its WebView is ready and otherwise retries every second
 * through sendRelay. The title bar's right text opens a dialog that switches between week and
 * month and requests the data again.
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

/**
 * 景区客流趋势及游客来源页面
 */
public class ScenicYestodayCountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each bar stays visible until mHandler delivers its chart's script, or until a JSONException
	 * in the response hides both.
	 */
	private ProgressBar progressbar1;
	private ProgressBar progressbar2;
	private WebView chartshow_wb1;
	private WebView chartshow_wb2;
	private MyListView listview;
	private CustomFromAdapter customAdapter;
	/**
	 * Set by each WebView's onPageFinished; mHandler reads these flags to decide whether to run
	 * the chart script now or retry later.
	 */
	private boolean isWebViewReady1 = false;
	private boolean isWebViewReady2 = false;
	private String titleStr = "客流趋势";
	private ScrollView scrollView = null;
	private int delayTime = 1200;
	private int preCount = 10;
	/**
	 * Shared with customAdapter: each response clears and refills this list, then notifies the
	 * adapter.
	 */
	private List<CustomFromItem> customsList = new ArrayList<CustomFromItem>();
	/**
	 * Shows the current period, "周" for week or "月" for month.
	 */
	private TextView rightTV = null;

	@Override
	public void initViews(Context context, View v) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		chartshow_wb1 = (WebView) findViewById(R.id.chartshow_wb1);
		chartshow_wb2 = (WebView) findViewById(R.id.chartshow_wb2);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		progressbar2 = (ProgressBar) findViewById(R.id.progressbar2);
		listview = (MyListView) findViewById(R.id.list_view);

		// JavaScript is enabled because the charts are drawn by loading javascript: URLs that call
		// functions in this asset page.
		chartshow_wb1.getSettings().setAllowFileAccess(true);
		chartshow_wb1.getSettings().setJavaScriptEnabled(true);
		chartshow_wb1.loadUrl("file:///android_asset/scenic_today_count.html");

		chartshow_wb2.getSettings().setAllowFileAccess(true);
		chartshow_wb2.getSettings().setJavaScriptEnabled(true);
		chartshow_wb2.loadUrl("file:///android_asset/scenic_today_count.html");

		// Replaces the default title with the "scenicName" extra set by
		// skipToScenicYestodayCountActivity.
		titleStr = getIntent().getStringExtra("scenicName");
		titleBar.setTitle(titleStr);
		titleBar.setRightAction(TitleBarLayout.RightAction.TEXT, R.string.app_name);
		rightTV = titleBar.txtRight;
		// Starts on "周" to match the "week" request made in initData.
		rightTV.setText("周");
		// setCompoundDrawables does not size the drawable, so bounds are set from its minimum size
		// first.
		Drawable drawable = context.getResources().getDrawable(R.drawable.address_spinner);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rightTV.setCompoundDrawables(null, null, drawable, null);
		rightTV.setCompoundDrawablePadding(Utils.dpToPixel(mContext, 8));

		titleBar.setOnTitleBarRightClickListener(new TitleBarLayout.OnTitleBarRightClickListener() {
			@Override
			public void onRightClickListener(View v) {
				showDialog();
			}
		});
	}

	private void showDialog() {
		final AlertDialog ab = new AlertDialog.Builder(this, R.style.BankListDialog).create();
		// The dialog is shown before its window is changed, and setContentView then swaps in the
		// week/month layout.
		ab.show();
		Window window = ab.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		lp.x = 600;
		// Places the dialog just below the title bar, since the window gravity is TOP.
		lp.y = titleBar.getHeight();
		window.setAttributes(lp);
		window.setContentView(R.layout.week_year_dialog);
		// Each option dismisses the dialog, updates the label, requests data for its period, and
		// shows both progress bars until the new charts arrive.
		window.findViewById(R.id.week_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ab.dismiss();
				rightTV.setText("周");
				getTodayData("week");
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
				progressbar1.setVisibility(View.VISIBLE);
				progressbar2.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View v) {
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
	public void initData() {
		// The first load always asks for a week of data.
		getTodayData("week");
		customAdapter = new CustomFromAdapter(this, customsList);
		listview.setAdapter(customAdapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_yestoday_count_activity;
	}

	/**
	 * 跳到当前的Activity
	 */
	public static void skipToScenicYestodayCountActivity(Context mContext, String scenicName, String scenicId,
			String today_num, String cur_num) {
		// Of these four extras, only scenicName and scenicId are read in this class.
		Intent intent = new Intent(mContext, ScenicYestodayCountActivity.class);
		intent.putExtra("scenicName", scenicName);
		intent.putExtra("scenicId", scenicId);
		intent.putExtra("today_num", today_num);
		intent.putExtra("cur_num", cur_num);

		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}

	// 转义放入 JavaScript 单引号字符串中的文本
	private static String escapeJs(String s) {
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, a'b becomes a\'b.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	private void getTodayData(String flag) {
		// The dialog is hidden at the start of the response handler.
		showWaitingDialog();
		String url = ServerUrl.getFlowFromProv_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scenicId", getIntent().getStringExtra("scenicId"));// 景区id
		params.put("flag", flag);// week表示一周,month表示一个月
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
			@Override
			public void onResponse(Request<?> request, QBStringDataModel response) {
				hideWaitingDialog();
				String content = response.getData();
				try {
					JSONObject returnJsonObject = new JSONObject(content);
					// optInt gives 0 when returnCode is missing, so a reply without it is treated
					// as success.
					int returnCode = returnJsonObject.optInt("returnCode");
					if (returnCode == 0) {
						JSONArray jsonArray = new JSONObject(content).optJSONArray("dayflowlist");
						// A missing dayflowlist becomes an empty array, so the bar chart gets []
						// and [].
						if (jsonArray == null) {
							jsonArray = new JSONArray();
						}

						StringBuffer xString = new StringBuffer();
						StringBuffer yString = new StringBuffer();
						int length = jsonArray.length();
						// Builds JS array literals. Dates d1, d2 with counts 5, 7 give ['d1','d2']
						// and [5,7]. An empty list gives [] for both, after the loop.
						for (int i = 0; i < length; i++) {
							if (i == 0) {
								xString.append("[");
								yString.append("[");
							}
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (i == (length - 1)) {
								xString.append("'" + escapeJs(jsonObject.optString("tj_date")) + "']");
								yString.append(jsonObject.optInt("totalpnum") + "]");
							} else {
								xString.append("'" + escapeJs(jsonObject.optString("tj_date")) + "',");
								yString.append(jsonObject.optInt("totalpnum") + ",");
							}
						}
						if (length == 0) {
							xString.append("[]");
							yString.append("[]");
						}

						StringBuffer xString2 = new StringBuffer();
						StringBuffer yString2 = new StringBuffer();
						int maxValueTemp = 0;

						// The list is cleared before it is refilled, so switching period replaces
						// the rows instead of adding to them.
						customsList.clear();
						JSONArray jsonArray2 = new JSONObject(content).optJSONArray("provlist");
						if (jsonArray2 == null) {
							jsonArray2 = new JSONArray();
						}
						length = jsonArray2.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject = jsonArray2.getJSONObject(i);
							CustomFromItem item = new CustomFromItem();
							String prov_name = jsonObject.optString("prov_name");
							String total_pnum = jsonObject.optString("total_pnum");
							String rate = jsonObject.optString("rate");
							item.setProv_name(prov_name);
							// The list row shows the count with a "人" suffix, while curValue below
							// parses the raw count.
							item.setTotal_pnum(total_pnum + "人");
							item.setRate(rate);

							customsList.add(item);

							float curValue = Utils.parseStringToFloat(total_pnum);
							// total_pnum is reused to hold the map value: the rate with its "%"
							// removed, parsed and turned back into text. For example, "12.5%" is
							// parsed from "12.5".
							total_pnum = String.valueOf(Utils.parseStringToFloat(rate.replace("%", "")));
							// Keeps the largest visitor count so far, truncated to int, as the
							// input to the map's maximum value.
							maxValueTemp = (int) (maxValueTemp < curValue ? curValue : maxValueTemp);
							String jsProvName = escapeJs(prov_name);
							if (i == 0) {
								xString2.append("[");
								yString2.append("[");
							}
							if (i == (length - 1)) {
								// Each province becomes an object literal such as {value:12.5,
								// name:'X'}, and the last one closes the array.
								xString2.append("{value:" + total_pnum + ", name:'" + jsProvName + "'}]");
								yString2.append("'" + jsProvName + "']");
							} else {
								xString2.append("{value:" + total_pnum + ", name:'" + jsProvName + "'},");
								yString2.append("'" + jsProvName + "',");
							}
						}
						if (length == 0) {
							xString2.append("[]");
							yString2.append("[]");
						}
						// 处理地图最大值
						String maxValue = Utils.handleMaxValue(maxValueTemp);

						customAdapter.notifyDataSetChanged();

						// Message 1 carries the bar chart call for chartshow_wb1, and message 2
						// carries the map call for chartshow_wb2. Both are delayed by 1000 ms, and
						// mHandler checks readiness when they arrive.
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = "javascript:createBarCharto(" + xString.toString() + ", "
								+ yString.toString() + ",'客流量');";
						mHandler.sendMessageDelayed(msg, 1000);

						Message msg2 = mHandler.obtainMessage();
						msg2.what = 2;
						// The map call gets the province objects, the label '旅游热度' and the
						// computed maximum value.
						msg2.obj = "javascript:createMapCharto(" + xString2.toString() + ",'" + "旅游热度', "
								+ maxValue + ");";
						mHandler.sendMessageDelayed(msg2, 1000);
					} else {
						ShowUtils.showToast("服务器出错");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					hideWaitingDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					hideWaitingDialog();
					ShowUtils.showToast("服务器出错");
					progressbar1.setVisibility(View.GONE);
					progressbar2.setVisibility(View.GONE);
				}

			}
		}, mErrorListener);
	}

	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity. The
	 * WebView loadUrl calls therefore happen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String jsContent = (String) msg.obj;
			switch (msg.what) {
			case 1:
				if (isWebViewReady1) {
					chartshow_wb1.loadUrl(jsContent);
					progressbar1.setVisibility(View.GONE);
				} else {
					// The page has not finished loading yet, so the same script is rescheduled.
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

	// 页面未加载完成时延迟重发消息
	private void sendRelay(Message msg) {
		LogX.getInstance().e("test", msg.what + "还未加载好,游客分析页面");
		Message msgTemp = mHandler.obtainMessage();
		msgTemp.what = msg.what;
		msgTemp.obj = msg.obj;
		// Retries every 1000 ms with no limit until the matching isWebViewReady flag becomes true.
		mHandler.sendMessageDelayed(msgTemp, 1000);

	}

}
