/*
 * Shows a visitor dashboard for one scenic spot. It has a picture carousel, six visitor counts, a
 * comfort face and two chart WebViews, and three POST requests fill them. initViews reads the
 * ScenicItem passed under "data", finds the views, loads two local HTML pages and fires the three
 * requests. bindListener refires them whenever the date text in the title bar changes. Chart
 * results reach the WebViews as "javascript:" URLs sent through mHandler, which requeues each one
 * every second until that page's onPageFinished has set its ready flag. initData needs scenicItem
 * and viewFlowAdapter, which initViews sets.
 */
package com.caldanor.travel.activity.scenic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.shouye.ViewFlowAdapter;
import com.caldanor.travel.model.AdItem;
import com.caldanor.travel.model.ScenicItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.utils.picket.TimePickerShow;
import com.caldanor.travel.views.LayersLayout;
import com.caldanor.travel.views.TitleBarLayout;
import com.caldanor.travel.views.viewflow.CircleFlowIndicator;
import com.caldanor.travel.views.viewflow.ViewFlow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppressed because getSWYKPM and getSNYKPM build SimpleDateFormat without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class ScenicDetailUserActivity extends BaseActivity implements
		View.OnClickListener {
	private ViewFlow viewFlow;
	private LayersLayout layersLayout;
	CircleFlowIndicator indic;
	private ViewFlowAdapter viewFlowAdapter;

	/**
	 * Filled from the getScenicTj response keys total_pnum, today_pnum, yesterday_pnum,
	 * today_teamnum, today_teampnum and web_pnum, in field order.
	 */
	private TextView all_num;
	private TextView today_num;
	private TextView yestoday_num;
	private TextView today_team_num;
	private TextView team_user_count_num;
	private TextView net_user_num;
	/**
	 * Opens a date dialog that writes into titleBar.txtRight, and the TextWatcher on that text
	 * reloads all three requests.
	 */
	private TimePickerShow timePickerShow;
	private TextView scenic_name_tv;
	/**
	 * After each getScenicTj response, at most one of these faces is visible and its parent
	 * selected.
	 */
	private ImageView level_angry, level_sad, level_neutral, level_smiley,
			level_happy;
	private WebView chartshow_wb1, chartshow_wb2;
	private ProgressBar progressbar1, progressbar2;
	/**
	 * Taken from scenicItem in initViews, sent as "scenicId" in every request and passed on to
	 * each detail screen in onClick.
	 */
	private String scenic_id;
	private ScenicItem scenicItem = null;

	/**
	 * Set only by each WebView's onPageFinished and never cleared, so once a page has loaded,
	 * later chart messages for it go straight through.
	 */
	private boolean isWebViewReady1 = false;
	private boolean isWebViewReady2 = false;
	/**
	 * Runs on the thread that builds the activity. what 1 targets chartshow_wb1 and what 2 targets
	 * chartshow_wb2, and obj holds the javascript: URL. Other what values are ignored.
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
					// A page that is not loaded yet gets the script again one second later through
					// a new message, because msg itself is still being dispatched.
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

	@Override
	public void initViews(Context context, View root) {
		// Precondition: the "data" extra must hold a ScenicItem, or the getId call below throws a
		// NullPointerException.
		scenicItem = (ScenicItem) getIntent().getSerializableExtra("data");
		scenic_id = scenicItem.getId();
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle(scenicItem.getTitle());
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		// This date text is shown to the user and is also the "today" parameter of getScenicTj.
		titleBar.txtRight.setText(Utils.getTodayDate());
		titleBar.txtRight
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);

		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		layersLayout = (LayersLayout) findViewById(R.id.layerslayout);
		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlowAdapter = new ViewFlowAdapter(this, viewFlow);

		viewFlow.setFlowIndicator(indic);
		viewFlow.setSelection(viewFlowAdapter.MAX_VIEW);
		viewFlow.setCanScroll(false);
		viewFlow.setDataCount(ViewFlowAdapter.DEFAULT_AMOUNT);
		viewFlow.setTimeSpan(5000);
		viewFlow.startAutoFlowTimer();
		layersLayout.setView(viewFlow);
		all_num = (TextView) findViewById(R.id.all_num);
		today_num = (TextView) findViewById(R.id.today_num);
		yestoday_num = (TextView) findViewById(R.id.yestoday_num);
		today_team_num = (TextView) findViewById(R.id.today_team_num);
		team_user_count_num = (TextView) findViewById(R.id.team_user_count_num);
		net_user_num = (TextView) findViewById(R.id.net_user_num);
		level_angry = (ImageView) findViewById(R.id.level_angry);
		level_sad = (ImageView) findViewById(R.id.level_sad);
		level_neutral = (ImageView) findViewById(R.id.level_neutral);
		level_smiley = (ImageView) findViewById(R.id.level_smiley);
		level_happy = (ImageView) findViewById(R.id.level_happy);
		chartshow_wb1 = (WebView) findViewById(R.id.chartshow_wb1);
		chartshow_wb2 = (WebView) findViewById(R.id.chartshow_wb2);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		progressbar2 = (ProgressBar) findViewById(R.id.progressbar2);
		scenic_name_tv = (TextView) findViewById(R.id.scenic_name_tv);
		timePickerShow = new TimePickerShow(this);
		// The second layout is shown only for scenic id "514" and hidden for every other id.
		if ("514".equals(scenic_id)) {
			findViewById(R.id.layout2).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout2).setVisibility(View.GONE);
		}

		// 设置可以访问文件
		chartshow_wb1.getSettings().setAllowFileAccess(true);
		// 设置支持javascript脚本
		chartshow_wb1.getSettings().setJavaScriptEnabled(true);
		// 加载需要显示的网页
		chartshow_wb1.loadUrl("file:///android_asset/tourism/map.html");

		// 设置可以访问文件
		chartshow_wb2.getSettings().setAllowFileAccess(true);
		// 设置支持javascript脚本
		chartshow_wb2.getSettings().setJavaScriptEnabled(true);
		// 加载需要显示的网页
		chartshow_wb2.loadUrl("file:///android_asset/tourism/map2.html");
		// The three requests run at the same time, each showing the waiting dialog and hiding it
		// when its own response or error arrives. Their completion order is not fixed.
		getScenicTj();
		getSWYKPM();
		getSNYKPM();
	}

	/**
	 * Posts the scenic id and the title bar date. The response data is parsed as JSON, and
	 * optString turns a missing count into an empty string.
	 */
	private void getScenicTj() {
		showWaitingDialog();
		String url = ServerUrl.GETFLOWANDCOMFORT;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scenicId", scenic_id);
		params.put("today", titleBar.txtRight.getText().toString());
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						hideWaitingDialog();
						String content = response.getData();
						try {
							JSONObject jsonObject = new JSONObject(content);

							all_num.setText(jsonObject.optString("total_pnum"));
							today_num.setText(jsonObject
									.optString("today_pnum"));
							yestoday_num.setText(jsonObject
									.optString("yesterday_pnum"));
							today_team_num.setText(jsonObject
									.optString("today_teamnum"));
							team_user_count_num.setText(jsonObject
									.optString("today_teampnum"));
							net_user_num.setText(jsonObject
									.optString("web_pnum"));
							// The face of the previous answer is hidden first, so only this one shows.
							for (ImageView face : new ImageView[] { level_angry, level_sad,
									level_neutral, level_smiley, level_happy }) {
								// Every face is reset first, so a value outside "1" to "5", or a
								// missing "comfort" key, leaves all faces hidden.
								face.setVisibility(View.INVISIBLE);
								((View) face.getParent()).setSelected(false);
							}
							// getString throws JSONException when "comfort" is absent. The counts
							// set above stay, and the catch below only prints the trace.
							String comfort = jsonObject.getString("comfort");
							// 1:愤怒,2:伤心,3:一般,4:微笑,5:开心
							if (comfort.equals("1")) {
								level_angry.setVisibility(View.VISIBLE);
								((View) level_angry.getParent())
										.setSelected(true);
							} else if (comfort.equals("2")) {
								level_sad.setVisibility(View.VISIBLE);
								((View) level_sad.getParent()).setSelected(true);
							} else if (comfort.equals("3")) {
								level_neutral.setVisibility(View.VISIBLE);
								((View) level_neutral.getParent())
										.setSelected(true);
							} else if (comfort.equals("4")) {
								level_smiley.setVisibility(View.VISIBLE);
								((View) level_smiley.getParent())
										.setSelected(true);
							} else if (comfort.equals("5")) {
								level_happy.setVisibility(View.VISIBLE);
								((View) level_happy.getParent())
										.setSelected(true);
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
						// On a network or server error the counts and faces keep their previous
						// values.
						Utils.showError(mContext, error);
						hideWaitingDialog();
					}
				});
	}

	/**
	 * Sends the device's current date in yyyy-MM-dd form, not the title bar date, so a date change
	 * reruns this request with the same "today".
	 */
	private void getSWYKPM() {
		showWaitingDialog();
		String url = ServerUrl.GETSWYKPM;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scenicId", scenic_id);
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		params.put("today", sdf.format(date));
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						hideWaitingDialog();
						String content = response.getData();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Missing keys become empty strings, which toJsString turns into ''.
							String data1 = jsonObject.optString("data1");
							String data2 = jsonObject.optString("data2");
							String data3 = jsonObject.optString("data3");
							// 下述表示向Webview中加载数据：
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							// Example: data1 "ab", data2 "12" and data3 "7" give
							// javascript:setChart_china('ab', '12','7'); for map.html.
							msg.obj = "javascript:setChart_china" + "("
									+ toJsString(data1) + ", "
									+ toJsString(data2) + ","
									+ toJsString(data3) + ");";
							// The first attempt waits one second, and the handler then retries
							// until chartshow_wb1 is ready.
							mHandler.sendMessageDelayed(msg, 1000);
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
						hideWaitingDialog();
					}
				});
	}

	/**
	 * Mirrors getSWYKPM, but the result goes to chartshow_wb2 (what 2) as a setProv call built
	 * from the keys data1, data2 and total.
	 */
	private void getSNYKPM() {
		showWaitingDialog();
		String url = ServerUrl.getSNYKPM;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scenicId", scenic_id);
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		params.put("today", sdf.format(date));
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						hideWaitingDialog();
						String content = response.getData();
						try {
							JSONObject jsonObject = new JSONObject(content);
							String data1 = jsonObject.optString("data1");
							String data2 = jsonObject.optString("data2");
							String total = jsonObject.optString("total");
							// 下述表示向Webview中加载数据：
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							msg.obj = "javascript:setProv" + "("
									+ toJsString(data1) + ", "
									+ toJsString(data2) + ","
									+ toJsString(total) + ");";
							mHandler.sendMessageDelayed(msg, 1000);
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
						hideWaitingDialog();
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
		
		titleBar.setOnTitleBarRightClickListener(new TitleBarLayout.OnTitleBarRightClickListener() {
			
			@Override
			public void onRightClickListener(View view) {
				// The picker writes its choice into txtRight, which fires the TextWatcher below.
				timePickerShow.datePickerAlertDialog(titleBar.txtRight);
			}
		});
		
		findViewById(R.id.all_num_layout).setOnClickListener(this);
		findViewById(R.id.today_num_layout).setOnClickListener(this);
		findViewById(R.id.yestoday_num_layout).setOnClickListener(this);
		findViewById(R.id.today_team_num_layout).setOnClickListener(this);
		findViewById(R.id.team_user_count_num_layout).setOnClickListener(this);
		findViewById(R.id.net_user_num_layout).setOnClickListener(this);
		
		// Any change to txtRight, including one made by the picker, reruns all three requests.
		// Only afterTextChanged does anything.
		titleBar.txtRight.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				getScenicTj();
				getSWYKPM();
				getSNYKPM();
			}
		});
		// This flag is the only thing that lets mHandler deliver what 1, and the same holds for
		// the second WebView and what 2.
		chartshow_wb1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isWebViewReady1 = true;
			}
		});
		chartshow_wb2.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isWebViewReady2 = true;
			}
		});
	}

	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append("\\u").append(
						Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return sb.append('\'').toString();
	}

	/**
	 * Logs the retry and posts a copy with the same what and obj one second later. The loop
	 * continues until the ready flag is set or onDestroy removes the messages.
	 */
	private void sendRelay(Message msg) {
		LogX.getInstance().e("test", msg.what + "还未加载好,游客分析页面");
		Message msgTemp = mHandler.obtainMessage();
		msgTemp.what = msg.what;
		msgTemp.obj = msg.obj;
		mHandler.sendMessageDelayed(msgTemp, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending chart messages stops the retry loop, so no script is sent to a
		// destroyed WebView.
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	@Override
	public void initData() {
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
		ArrayList<AdItem> list = new ArrayList<AdItem>();
		String pic_name = scenicItem.getPic_name();
		// pic_name is a comma-separated list of file names, and each becomes one AdItem at PIC_URL
		// + "/pic_name/" + name. Example: "a.jpg,b.jpg" gives two items. An empty pic_name still
		// gives one item with an empty name, and a null one throws.
		String[] urls = pic_name.split(",");
		for (String url : urls) {
			AdItem adItem = new AdItem();
			adItem.setAdType(AdItem.adType_0);
			adItem.setAdPicUrl(ServerUrl.PIC_URL + "/pic_name/" + url);
			list.add(adItem);
		}
		indic.requestLayout();
		viewFlowAdapter.setImageFetcher(mImageFetcher);
		viewFlowAdapter.setData(list);
		viewFlow.setAdapter(viewFlowAdapter);
		// Example: two pictures give selection 40.
		viewFlow.setSelection(list.size() * 20);
		scenic_name_tv.setText(scenicItem.getTitle());
	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_detail_user_activity;
	}

	@Override
	public void onClick(View v) {
		// All six rows pass the same four values: title, id, today's count text and total count
		// text. Both team rows open ScenicTeamCountActivity.
		switch (v.getId()) {
		// 累计游客量
		case R.id.all_num_layout:
			ScenicCurCountActivity.skipToScenicCurCountActivity(mContext,
					scenicItem.getTitle(), scenic_id, today_num.getText()
							.toString(), all_num.getText().toString());
			break;
		// 当日游客量
		case R.id.today_num_layout:
			ScenicTodayCountActivity.skipToScenicTodayCountActivity(mContext,
					scenicItem.getTitle(), scenic_id, today_num.getText()
							.toString(), all_num.getText().toString());
			break;
		// 昨日游客量
		case R.id.yestoday_num_layout:
			ScenicYestodayCountActivity.skipToScenicYestodayCountActivity(
					mContext, scenicItem.getTitle(), scenic_id, today_num
							.getText().toString(), all_num.getText().toString());
			break;
		// 当日团队
		case R.id.today_team_num_layout:
			ScenicTeamCountActivity.skipToScenicTeamCountActivity(mContext,
					scenicItem.getTitle(), scenic_id, today_num.getText()
							.toString(), all_num.getText().toString());
			break;
		// 当日团队游客
		case R.id.team_user_count_num_layout:
			ScenicTeamCountActivity.skipToScenicTeamCountActivity(mContext,
					scenicItem.getTitle(), scenic_id, today_num.getText()
							.toString(), all_num.getText().toString());
			break;
		// 网上预约
		case R.id.net_user_num_layout:
			ScenicNetCountActivity.skipToScenicNetCountActivity(mContext,
					scenicItem.getTitle(), scenic_id, today_num.getText()
							.toString(), all_num.getText().toString());
			break;
		}
	}

	/**
	 * Puts the item under "data", the key initViews reads, so a caller must pass a non-null
	 * ScenicItem.
	 */
	public static void skipToScenicDetailUserActivity(Context context,
			ScenicItem scenicItem) {
		Intent intent = new Intent(context, ScenicDetailUserActivity.class);
		intent.putExtra("data", scenicItem);
		context.startActivity(intent);
	}
}
