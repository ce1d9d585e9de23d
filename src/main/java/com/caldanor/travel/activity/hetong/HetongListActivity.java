/*
 * Lists contracts for the account id held by TravelApplication, one page at a time, and filters
 * them through a slide-in panel of text fields, a date range, two score choices and a type choice.
 * initViews finds the views, and initData then needs goodsListView to attach the adapter, fills
 * the three option lists and makes the first request. Pull-down, pull-up, the search field's Enter
 * key, the panel's OK and reset buttons and the retry button all lead to the same request. The
 * request reads every filter field at call time. On success it replaces or extends hetongItems,
 * the list the adapter shares, and advances pageNum.
 */
package com.caldanor.travel.activity.hetong;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.model.HetongItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.DateUtil;
import com.caldanor.travel.utils.SelectDialog;
import com.caldanor.travel.utils.SelectDialog.BackInterface;
import com.caldanor.travel.utils.SelectDialog.ValueItem;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.utils.picket.TimePickerShow;
import com.caldanor.travel.views.EmptyViewLayout;
import com.caldanor.travel.views.EmptyViewLayout.ButtonClickListener;
import com.caldanor.travel.views.TitleBarLayout;
import com.caldanor.travel.views.TitleBarLayout.LeftAction;
import com.caldanor.travel.views.TitleBarLayout.OnTitleBarLeftClickListener;
import com.caldanor.travel.views.TitleBarLayout.OnTitleBarRightClickListener;
import com.caldanor.travel.views.TitleBarLayout.RightAction;
import com.caldanor.travel.views.pulltorefresh.LoadingLayoutProxy;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshBase;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshBase.Mode;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract list with a slide-in filter panel. Every query goes through getHetongList, which pages
 * results and keeps the pull-to-refresh mode in step with the page count.
 */
public class HetongListActivity extends BaseActivity implements OnClickListener {
	private EmptyViewLayout emptyViewLayout = null;
	/**
	 * Backing list shared with goodsAdapter by reference, so rows change only through clear/addAll
	 * here followed by notifyDataSetChanged.
	 */
	List<HetongItem> hetongItems = new ArrayList<HetongItem>();
	private HetongAdapter goodsAdapter;
	private ListView goodsListView;
	private PullToRefreshListView pullToRefresh;
	private View shuaixuan_layout;
	private TextView ctrq_et, jsrq_et, fz_et1, ok_btn, reset_btn, fz_et2, lylx_tv;
	private EditText mudidi_et, lxsmc_et, lyzdb_et,hth_et,query;
	private TimePickerShow timePickerShow;
	/**
	 * Next page to request, starting at 1. A refresh resets it to 1 before sending, and only a
	 * successful response moves it forward, so a failed pull-up asks for the same page again.
	 */
	private int pageNum = 1;
	private int pageSize = 10;

	@Override
	public void initViews(Context context, View view) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("合同列表");
		titleBar.setLeftAction(LeftAction.BACK);
		titleBar.setRightAction(RightAction.ICON, R.drawable.contr_nav_scr);
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pulltorefreshlistview);

		pullToRefresh.setAllowOverScroll(true);
		pullToRefresh.setDirectReset(true);
		pullToRefresh.setScrollingWhileRefreshingEnabled(true);

		LoadingLayoutProxy loadingLayout = pullToRefresh.getLoadingLayoutProxy();
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label2), Mode.PULL_FROM_START);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), Mode.PULL_FROM_START);
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));

		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label2), Mode.PULL_FROM_END);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), Mode.PULL_FROM_END);
		loadingLayout.reset();

		goodsListView = pullToRefresh.getRefreshableView();
		emptyViewLayout = (EmptyViewLayout) findViewById(R.id.emptyView);
		goodsListView.setEmptyView(emptyViewLayout);
		shuaixuan_layout = findViewById(R.id.shuaixuan_layout);
		mudidi_et = (EditText) findViewById(R.id.mudidi_et);
		lxsmc_et = (EditText) findViewById(R.id.lxsmc_et);
		lyzdb_et = (EditText) findViewById(R.id.lyzdb_et);
		hth_et=(EditText) findViewById(R.id.hth_et);
		query=(EditText) findViewById(R.id.query);
		ctrq_et = (TextView) findViewById(R.id.ctrq_et);
		jsrq_et = (TextView) findViewById(R.id.jsrq_et);
		fz_et1 = (TextView) findViewById(R.id.fz_et1);
		fz_et2 = (TextView) findViewById(R.id.fz_et2);
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		reset_btn = (TextView) findViewById(R.id.reset_btn);
		lylx_tv = (TextView) findViewById(R.id.lylx_tv);

		// Both date fields start empty, and both score fields start as the bare "分" placeholder,
		// which strips to an empty value when sent.
		timePickerShow = new TimePickerShow(this);
		ctrq_et.setText("");
		jsrq_et.setText("");
		fz_et1.setText("分");
		fz_et2.setText("分");
		// Extra set by skipHetongListActivity. When it is non-empty the field is prefilled and
		// locked, so every query stays tied to that value.
		String lxsmc=getIntent().getStringExtra("lxsmc");
		lxsmc_et.setText(lxsmc);
		if(!TextUtils.isEmpty(lxsmc)){
			lxsmc_et.setEnabled(false);
		}
	}

	@Override
	public void initData() {
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
		goodsAdapter = new HetongAdapter(this, hetongItems);
		goodsListView.setAdapter(goodsAdapter);

		ValueItem item = new ValueItem();
		item.value = "1分";
		datas1.add(item);

		item = new ValueItem();
		item.value = "2分";
		datas1.add(item);

		item = new ValueItem();
		item.value = "3分";
		datas1.add(item);

		item = new ValueItem();
		item.value = "4分";
		datas1.add(item);

		item = new ValueItem();
		item.value = "5分";
		datas1.add(item);

		item = new ValueItem();
		item.value = "1分";
		datas2.add(item);

		item = new ValueItem();
		item.value = "2分";
		datas2.add(item);

		item = new ValueItem();
		item.value = "3分";
		datas2.add(item);

		item = new ValueItem();
		item.value = "4分";
		datas2.add(item);

		item = new ValueItem();
		item.value = "5分";
		datas2.add(item);

		item = new ValueItem();
		item.value = "境内游";
		datas3.add(item);

		item = new ValueItem();
		item.value = "境外游";
		datas3.add(item);

		item = new ValueItem();
		item.value = "台湾游";
		datas3.add(item);
		
		item = new ValueItem();
		item.value = "不限";
		datas3.add(item);

		// First load happens here because the adapter must already be attached before rows can be
		// shown.
		getHetongList(true);
	}

	@Override
	public void bindListener() {
		// The inner panel gets a click listener that does nothing so that it consumes touches;
		// otherwise taps inside the panel would fall through to the backdrop's touch listener
		// below and close it.
		findViewById(R.id.shuaixuan_layout_sub).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		ctrq_et.addTextChangedListener(new TimeChangListener());
		jsrq_et.addTextChangedListener(new TimeChangListener());
		fz_et1.addTextChangedListener(new FenChangListener());
		fz_et2.addTextChangedListener(new FenChangListener());
		ok_btn.setOnClickListener(this);
		reset_btn.setOnClickListener(this);
		ctrq_et.setOnClickListener(this);
		jsrq_et.setOnClickListener(this);
		fz_et1.setOnClickListener(this);
		fz_et2.setOnClickListener(this);
		lylx_tv.setOnClickListener(this);
		query.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result=false;
				// Only ACTION_DOWN is handled, so one Enter press sends one request instead of
				// also firing on key-up.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction()==KeyEvent.ACTION_DOWN)) {
					getHetongList(true);
					ShowUtils.hideSoftInput(HetongListActivity.this);
					result=true;
				} 
				return result;
			}
		});
		titleBar.setOnTitleBarLeftClickListener(new OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View v) {
				HetongListActivity.this.onBackPressed();
			}
		});
		titleBar.setOnTitleBarRightClickListener(new OnTitleBarRightClickListener() {

			@Override
			public void onRightClickListener(View v) {
				// The right title icon toggles the filter panel, and closing it also dismisses the
				// keyboard left open by the panel's fields.
				if (shuaixuan_layout.getVisibility() == View.VISIBLE) {
					shuaixuan_layout.setVisibility(View.GONE);
					ShowUtils.hideSoftInput(HetongListActivity.this);
				} else {
					shuaixuan_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		OnRefreshListener2<ListView> listener = new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down sets the empty view to loading so it doesn't keep showing an old
				// no-data or failure state while the first page reloads.
				emptyViewLayout.setState(EmptyViewLayout.state_loading);
				getHetongList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getHetongList(false);
			}
		};
		pullToRefresh.setOnRefreshListener(listener);
		pullToRefresh.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Image loading pauses during a fling and resumes on idle or touch scroll, so rows
				// scrolling past quickly don't start fetches.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		emptyViewLayout.setButtonClickListener(new ButtonClickListener() {

			@Override
			public void noDataClickListener(View v) {

			}

			@Override
			public void loadFailClickListener(View v) {
				// The retry button on the failure view reloads from page 1.
				getHetongList(true);
			}
		});
		shuaixuan_layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that reaches the backdrop hides the panel, and returning true keeps
				// the touch from reaching the list behind it.
				if (shuaixuan_layout.getVisibility() == View.VISIBLE) {
					shuaixuan_layout.setVisibility(View.GONE);
				}
				return true;
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.hetong_list_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ctrq_et:
			// An empty start date is filled with the first day of the month and an empty end date
			// with today before the picker opens. Either setText also fires TimeChangListener.
			if (TextUtils.isEmpty(ctrq_et.getText().toString())) {
				ctrq_et.setText(Utils.getFirstDayofMonth());
			}
			timePickerShow.datePickerAlertDialog(ctrq_et);
			break;
		case R.id.jsrq_et:
			if (TextUtils.isEmpty(jsrq_et.getText().toString())) {
				jsrq_et.setText(Utils.getTodayDate());
			}
			timePickerShow.datePickerAlertDialog(jsrq_et);
			break;
		case R.id.fz_et1:
			SelectDialog d1 = new SelectDialog();
			d1.setBackInterface(new BackInterface() {

				@Override
				public void getValue(ArrayList<ValueItem> values) {
					// The dialog may return an empty list, so only the first returned value is
					// used and an empty result leaves the field as it was.
					if (values.size() >= 1) {
						fz_et1.setText(values.get(0).value);
					}
				}
			});
			d1.showSelectDialog(mContext, datas1, true);
			break;
		case R.id.fz_et2:
			SelectDialog d2 = new SelectDialog();
			d2.setBackInterface(new BackInterface() {

				@Override
				public void getValue(ArrayList<ValueItem> values) {
					if (values.size() >= 1) {
						fz_et2.setText(values.get(0).value);
					}
				}
			});
			d2.showSelectDialog(mContext, datas2, true);
			break;
		case R.id.lylx_tv:
			SelectDialog d3 = new SelectDialog();
			d3.setBackInterface(new BackInterface() {

				@Override
				public void getValue(ArrayList<ValueItem> values) {
					if (values.size() >= 1) {
						lylx_tv.setText(values.get(0).value);
					}
				}
			});
			d3.showSelectDialog(mContext, datas3, true);
			break;
		case R.id.ok_btn:
			// OK closes the panel and reloads from page 1 with the current filters. If a check in
			// getHetongList fails, no request is sent.
			shuaixuan_layout.setVisibility(View.GONE);
			getHetongList(true);
			break;
		case R.id.reset_btn:
			mudidi_et.setText("");
			lxsmc_et.setText("");
			lyzdb_et.setText("");
			hth_et.setText("");
			ctrq_et.setText("");
			jsrq_et.setText("");
			fz_et1.setText("分");
			fz_et2.setText("分");
			lylx_tv.setText("");
			// Reset clears every filter, then puts back the value passed in the intent, because a
			// locked field can't be edited back by the user.
			String lxsmc=getIntent().getStringExtra("lxsmc");
			lxsmc_et.setText(lxsmc);
			getHetongList(true);
			break;
		}
	}

	/**
	 * Warns only. getHetongList runs the same date check and refuses to send the request.
	 */
	class TimeChangListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String startTime = ctrq_et.getText().toString();
			String endTime = jsrq_et.getText().toString();
			if (DateUtil.getDiffDay(startTime, endTime) < 0) {
				ShowUtils.showToast("结束时间不能在出团时间之前");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Option lists for the two score pickers (1分–5分) and the travel-type picker. They are filled
	 * once in initData, and "不限" in the type list means no type filter.
	 */
	ArrayList<ValueItem> datas1 = new ArrayList<ValueItem>();
	ArrayList<ValueItem> datas2 = new ArrayList<ValueItem>();
	ArrayList<ValueItem> datas3 = new ArrayList<ValueItem>();

	/**
	 * Fires on changes to either score field. Like the date warning, it only shows a toast, and
	 * the real gate sits in getHetongList.
	 */
	class FenChangListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (isScoreRangeInverted()) {
				ShowUtils.showToast("最小分值不能大于最大分值");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Whether the minimum score lies above the maximum. "分" alone is the unset placeholder and
	 * strips to an empty string; "3分" gives "3". An unset maximum (0) sets no upper bound, and the
	 * server then filters by the minimum alone.
	 */
	private boolean isScoreRangeInverted() {
		int star_min = Utils.parseStringToInt(fz_et1.getText().toString().replace("分", ""));
		int star_max = Utils.parseStringToInt(fz_et2.getText().toString().replace("分", ""));
		if (star_max == 0) {
			star_max = Integer.MAX_VALUE;
		}
		return star_min > star_max;
	}

	/**
	 * Builds the query from the current field values and requests one page. With isRefresh true it
	 * asks for page 1 and replaces the list; otherwise it asks for pageNum and appends. Both
	 * validation failures end the refresh animation and return before pageNum or the list is
	 * touched.
	 */
	private void getHetongList(boolean isRefresh) {
		String destname = mudidi_et.getText().toString();
		String cjlxs = lxsmc_et.getText().toString();
		String tourist = lyzdb_et.getText().toString();
		String teamNumber=hth_et.getText().toString();
		String startTime = ctrq_et.getText().toString();
		String endTime = jsrq_et.getText().toString();
		if (isScoreRangeInverted()) {
			ShowUtils.showToast("最小分值不能大于最大分值");
			pullToRefresh.onRefreshComplete();
			return;
		}
		if (DateUtil.getDiffDay(startTime, endTime) < 0) {
			ShowUtils.showToast("结束时间不能在出团时间之前");
			pullToRefresh.onRefreshComplete();
			return;
		}
		if (isRefresh) {
			pageNum = 1;
		}
		showWaitingDialog();
		String url = ServerUrl.getContractListByPage;
		HashMap<String, String> data = new HashMap<String, String>();
		// The server takes page numbers starting at 1, matching pageNum's start value.
		data.put("pageIndex", pageNum + "");
		data.put("pageSize", pageSize + "");
		data.put("account_int_id", TravelApplication.getInstance().getUserInfo().getAccount_int_id());
		data.put("destname", destname);
		data.put("cjlxs", cjlxs);
		data.put("tourist", tourist);
		data.put("contractCode",query.getText().toString());
		data.put("startTime", startTime);
		data.put("endTime", endTime);
		// Score bounds are sent with the suffix stripped, so "3分" sends "3" and the bare
		// placeholder sends an empty value.
		data.put("star_min", fz_et1.getText().toString().replace("分", ""));
		data.put("star_max", fz_et2.getText().toString().replace("分", ""));
		// Both "不限" and an empty, never-chosen type send an empty contractType.
		data.put("contractType", "不限".equals(lylx_tv.getText().toString()) ? "" : lylx_tv.getText().toString());
		data.put("teamNumber", teamNumber);
		getDataFromServer(Request.Method.GET, url, data, QBStringDataModel.class, new Listener<QBStringDataModel>() {

			@Override
			public void onResponse(Request<?> request, QBStringDataModel response) {
				hideWaitingDialog();
				pullToRefresh.onRefreshComplete();
				String content = response.getData();
				JSONObject jsonObject;
				try {
					JSONObject returnJsonObject = new JSONObject(content);
					int returnCode = returnJsonObject.optInt("returnCode");
					// A returnCode of 1 is the only success case. Each list entry is turned into a
					// HetongItem with Gson before anything in hetongItems changes.
					if (returnCode == 1) {
						JSONArray jsonArray = returnJsonObject.optJSONObject("result").optJSONArray("list");
						List<HetongItem> itemsTemp = new ArrayList<HetongItem>();
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							HetongItem bean = new Gson().fromJson(jsonObject.toString(), HetongItem.class);
							itemsTemp.add(bean);
						}
						// Worked example with pages = 3. A refresh sets pageNum to 2, which is not
						// greater than 3, so mode is BOTH. Pull-up requests page 2 and moves to 3,
						// still BOTH. The next request gets page 3 and moves to 4, and 4 > 3 sets
						// PULL_FROM_START, turning pull-up off.
						pageNum++;
						if (isRefresh) {// 如果是刷新，pageNum置为2(下一页)
							pageNum = 2;
						}
						int pages = returnJsonObject.optJSONObject("result").optInt("pages");
						if (pageNum > pages) {
							pullToRefresh.setMode(Mode.PULL_FROM_START);
						} else {
							pullToRefresh.setMode(Mode.BOTH);
						}
						// Clearing happens only after a successful response, so a failed refresh
						// leaves the old rows on screen.
						if (isRefresh) {
							hetongItems.clear();
						}
						hetongItems.addAll(itemsTemp);
						// The no-data state is set only when the list is empty after merging, so
						// an empty later page leaves earlier rows showing.
						if (hetongItems.size() == 0) {
							emptyViewLayout.setState(EmptyViewLayout.state_no_data);
						}
						goodsAdapter.notifyDataSetChanged();
						pullToRefresh.onRefreshComplete();
					} else {
						// Any other returnCode shows the server's description, or a fixed message
						// when it is blank, and leaves the list unchanged.
						String des = returnJsonObject.optString("description");
						des = TextUtils.isEmpty(des) ? "服务器出错" : des;
						ShowUtils.showToast(des);
						emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
				} catch (JSONException e) {
					e.printStackTrace();
					emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
				}
			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(Request<?> request, VolleyError error) {
				// Network or HTTP errors end the refresh, report the error and show the failure
				// state. pageNum is not advanced.
				pullToRefresh.onRefreshComplete();
				hideWaitingDialog();
				Utils.showError(mContext, error);
				emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
			}
		});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			pullToRefresh.onRefreshComplete();
		}
	};
	
	/**
	 * Entry point for callers. A non-empty lxsmc prefills and locks that filter, while null or
	 * empty leaves it editable.
	 */
	public static void skipHetongListActivity(Context mContext, String lxsmc) {
		Intent intent = new Intent(mContext, HetongListActivity.class);
		intent.putExtra("lxsmc", lxsmc);
		mContext.startActivity(intent);
	}
}
