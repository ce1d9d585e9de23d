/*
 * Shows two bar charts of visitor counts for one scenic spot, each drawn by JavaScript in its own
 * WebView that loads the same local chart page. getData posts the scenic id and a week or month
 * flag to the server. It turns the reply's linelist and autolist arrays into JavaScript array
 * literals and queues one chart call per WebView on mHandler. The handler runs a call only after
 * that WebView's onPageFinished has set its ready flag, and until then sendRelay requeues it every
 * second. The title-bar text opens a week/month menu that repeats the request with the chosen
 * flag.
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
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicNetCountActivity extends BaseActivity implements View.OnClickListener {

	private WebView chartshow_wb1;	//线上完成旅客数据网页展示
	private WebView chartshow_wb2;	//自助售票完成旅客数据网页展示
	private ProgressBar progressbar1;
	private ProgressBar progressbar2;
	/**
	 * Set true by the matching WebViewClient in bindListener and never set back to false here, so
	 * after the first page load every later chart call runs without waiting.
	 */
	private boolean isWebViewReady1 = false;	//chartshow_wb1是否以及加载完成的标识
	private boolean isWebViewReady2 = false;	//chartshow_wb2是否以及加载完成的标识
	private String titleStr = "网购票游客分析";
	private ScrollView scrollView = null;
	private int delayTime = 1200;
	private int preCount = 10;
	
	private TextView rightTV = null;
	
	@Override
	public void initViews(Context context, View rootView) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		chartshow_wb1 = (WebView) findViewById(R.id.chartshow_wb1);
		chartshow_wb2 = (WebView) findViewById(R.id.chartshow_wb2);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		progressbar2 = (ProgressBar) findViewById(R.id.progressbar2);
		// JavaScript must be on because each chart is drawn by a javascript: URL passed to
		// loadUrl, and file access lets the page load from the app's assets.
		chartshow_wb1.getSettings().setAllowFileAccess(true);
		chartshow_wb1.getSettings().setJavaScriptEnabled(true);
		chartshow_wb1.loadUrl("file:///android_asset/scenic_net_count.html");
		
		chartshow_wb2.getSettings().setAllowFileAccess(true);
		chartshow_wb2.getSettings().setJavaScriptEnabled(true);
		chartshow_wb2.loadUrl("file:///android_asset/scenic_net_count.html");
		
		// Read from the scenicName extra set by skipToScenicNetCountActivity, replacing the
		// default title.
		titleStr = getIntent().getStringExtra("scenicName");
		
		titleBar.setTitle(titleStr);
		titleBar.setRightAction(TitleBarLayout.RightAction.TEXT, R.string.app_name);
		rightTV = titleBar.txtRight;
		// Starts as week to match the week request that initData makes.
		rightTV.setText("周");
		Drawable drawable= context.getResources().getDrawable(R.drawable.address_spinner);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its natural size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightTV.setCompoundDrawables(null, null, drawable, null);
		rightTV.setCompoundDrawablePadding(Utils.dpToPixel(mContext, 8));
		titleBar.setOnTitleBarRightClickListener(new TitleBarLayout.OnTitleBarRightClickListener() {
			
			@Override
			public void onRightClickListener(View v) {
				showDialog();
			}
		});
	}

	/**
	 * Shows the week/month menu as a dialog at the top of the window, just below the title bar.
	 * Each choice relabels the right text, requests data with its flag and shows both progress
	 * bars, which the handler hides as each chart call runs.
	 */
	private void showDialog() {
		final AlertDialog ab = new AlertDialog.Builder(this, R.style.BankListDialog).create();
		// Window attributes and the custom content view are applied after show(), so the custom
		// layout replaces the content AlertDialog sets up when shown.
		ab.show();
		Window window = ab.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		lp.x = 600;
		lp.y = titleBar.getHeight();
		window.setAttributes(lp);
		window.setContentView(R.layout.week_year_dialog);
		window.findViewById(R.id.week_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ab.dismiss();
				rightTV.setText("周");	
				getData("week");
				progressbar1.setVisibility(View.VISIBLE);
				progressbar2.setVisibility(View.VISIBLE);
			}
		});
		window.findViewById(R.id.month_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ab.dismiss();
				rightTV.setText("月");		
				getData("month");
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
		
		// Each client marks its own WebView ready when the chart page finishes loading, and
		// mHandler checks these flags before sending a chart call.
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
		getData("week");
	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_net_count_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	
	/**
	 * Starts this screen: scenicName becomes the title and scenicId is sent with every getData
	 * request.
	 */
	public static void skipToScenicNetCountActivity(Context mContext, String scenicName, String scenicId, String today_num, String cur_num) {
		Intent intent = new Intent(mContext, ScenicNetCountActivity.class);
		intent.putExtra("scenicName", scenicName);
		intent.putExtra("scenicId", scenicId);
		intent.putExtra("today_num", today_num);
		intent.putExtra("cur_num", cur_num);
		mContext.startActivity(intent);
	}

	
	/**
	 * Posts scenicId and the week or month flag. On returnCode 0 it queues one chart call for each
	 * WebView, and on any other code it only shows a toast. The waiting dialog shown here is
	 * hidden as soon as a reply arrives.
	 */
	private void getData(String flag) {
		showWaitingDialog();
		String url = ServerUrl.getWebTicketInfo_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scenicId", getIntent().getStringExtra("scenicId"));
		params.put("flag", flag);
		
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {

					@Override
					public void onResponse(Request<?> request, QBStringDataModel response) {
						hideWaitingDialog();
						String content = response.getData();
						try {
							JSONObject returnJsonObject = new JSONObject(content);
							int returnCode = returnJsonObject.optInt("returnCode");
							if (returnCode == 0) {
								// A missing linelist counts as empty. Each entry adds its
								// thisdate, quoted by toJsString, to the x array and its webcount
								// to the y array, with optInt giving 0 for a missing count. Two
								// entries d1/3 and d2/5 give ["d1","d2"] and [3,5].
								JSONArray jsonArray = new JSONObject(content).optJSONArray("linelist");
								if (jsonArray == null) {
									jsonArray = new JSONArray();
								}
								StringBuffer xString = new StringBuffer();
								StringBuffer yString = new StringBuffer();
								int length = jsonArray.length();
								StringBuffer xString2 = new StringBuffer();
								StringBuffer yString2 = new StringBuffer();
								for (int i = 0; i < length; i++) {
									if (i == 0) {
										xString.append("[");
										yString.append("[");
									}
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									if (i == length-1) {
										xString.append(toJsString(jsonObject.optString("thisdate")) + "]");
										yString.append(jsonObject.optInt("webcount") + "]");
									} else {
										xString.append(toJsString(jsonObject.optString("thisdate")) + ",");
										yString.append(jsonObject.optInt("webcount") + ",");
									}
								}
								// An empty list has no first or last entry: it gives [] for both.
								if (length == 0) {
									xString.append("[]");
									yString.append("[]");
								}
								
								// Built the same way as linelist, but it reads zzjcount for the
								// second chart.
								JSONArray jsonArray2 = new JSONObject(content).optJSONArray("autolist");
								if (jsonArray2 == null) {
									jsonArray2 = new JSONArray();
								}
								length = jsonArray2.length();
								for (int i = 0; i < length; i++) {
									if (i == 0) {
										xString2.append("[");
										yString2.append("[");
									}
									JSONObject jsonObject = jsonArray2.getJSONObject(i);
									
									if (i == length-1) {
										xString2.append(toJsString(jsonObject.optString("thisdate")) + "]");
										yString2.append(jsonObject.optInt("zzjcount") + "]");
									} else {
										xString2.append(toJsString(jsonObject.optString("thisdate")) + ",");
										yString2.append(jsonObject.optInt("zzjcount") + ",");
									}
								}
								if (length == 0) {
									xString2.append("[]");
									yString2.append("[]");
								}
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								// what 1 is for chartshow_wb1 and what 2 for chartshow_wb2. Both
								// calls are posted after one second and then wait in mHandler
								// until their page is ready.
								msg.obj = "javascript:createBarCharto("+xString.toString()+", " + yString.toString() + ",'线上购票游客');";
								mHandler.sendMessageDelayed(msg, 1000);
								
								Message msg2 = mHandler.obtainMessage();
								msg2.what = 2;
								msg2.obj = "javascript:createBarCharto("+xString2.toString()+", " + yString2.toString() + ",'自助售票取票游客');";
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
						}
					}

				}, mErrorListener);
	}
	
	

	/**
	 * Created with the activity on the main thread, so the WebView and ProgressBar calls made here
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
	
		@Override
		public void handleMessage(android.os.Message msg) {
			String jsContent = (String) msg.obj;
			switch (msg.what) {
			case 1:
				// A progress bar is hidden only when its chart call actually runs. If the page is
				// not ready yet, the call is requeued instead.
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
		};
	};
	
	

	private static String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	// the page is not loaded yet, so post the same message again later
	private void sendRelay(Message msg) {
		LogX.getInstance().e("test", msg.what+"还未加载好,游客分析页面");
		// A fresh message is needed because the one being handled is recycled after handleMessage
		// returns. Its what and obj are copied so the retry goes to the same WebView one second
		// later.
		Message msgTemp = mHandler.obtainMessage();
		msgTemp.what = msg.what;
		msgTemp.obj = msg.obj;
		mHandler.sendMessageDelayed(msgTemp, 1000);
	}
}
