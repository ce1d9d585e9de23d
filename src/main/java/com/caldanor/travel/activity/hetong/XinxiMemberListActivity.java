/*
 * Shows the members tied to one contract in a pull-to-refresh list, loading them from the server
 * each time the screen resumes and on every pull. The caller passes the contract id as the
 * "teamReportId" extra through skipToXinxiMemberListActivity, and getDatas sends it as
 * contract_id. The items list is created once and handed to the adapter, so each reply replaces
 * its contents in place and then notifies the adapter. The empty view stands in for an empty list
 * and also reports the loading, no-data and failure states.
 */
package com.caldanor.travel.activity.hetong;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.scenic.ScenicDataManager;
import com.caldanor.travel.model.TeamMemberItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.views.EmptyViewLayout;
import com.caldanor.travel.views.TitleBarLayout;
import com.caldanor.travel.views.pulltorefresh.LoadingLayoutProxy;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshBase;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员列表
 */
public class XinxiMemberListActivity extends BaseActivity implements View.OnClickListener {

	private TeamMemberAdapter goodsAdapter;
	private PullToRefreshListView pullToRefresh;
	private ListView goodsListView;
	// 空数据界面按钮
	private EmptyViewLayout emptyViewLayout = null;
	/**
	 * Shared with goodsAdapter, which was built on this same instance; replace its contents rather
	 * than reassigning the field, or the adapter keeps showing the old list.
	 */
	List<TeamMemberItem> items = new ArrayList<TeamMemberItem>();
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			pullToRefresh.onRefreshComplete();
		}
	};

	@Override
	public void initViews(Context context, View root) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("成员列表");
		
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pulltorefreshlistview);
		pullToRefresh.setAllowOverScroll(true);
		pullToRefresh.setDirectReset(true);
		pullToRefresh.setScrollingWhileRefreshingEnabled(true);
		@SuppressWarnings("deprecation")
		LoadingLayoutProxy loadingLayout = pullToRefresh.getLoadingLayoutProxy();
		// Labels are set per mode, so pulling down from the top and pulling up from the bottom
		// each get their own prompt.
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label2), PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label2), PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.reset();

		goodsListView = pullToRefresh.getRefreshableView();
		emptyViewLayout = (EmptyViewLayout) findViewById(R.id.emptyView);
		// The list shows emptyViewLayout whenever the adapter has no rows, so the loading, no-data
		// and failure states set below are only visible while items is empty.
		goodsListView.setEmptyView(emptyViewLayout);
	}

	@Override
	public void initData() {
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
		goodsAdapter = new TeamMemberAdapter(mContext, items);
		// Relies on goodsListView being assigned in initViews, so initViews has to run first.
		goodsListView.setAdapter(goodsAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from another screen shows fresh members.
		getDatas(true);
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View view) {
				finish();
			}
		});
		PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Set before the request so an empty list shows the loading state until the reply
				// arrives.
				emptyViewLayout.setState(EmptyViewLayout.state_loading);
			getDatas(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sends the same request as a pull down; because a successful reply clears items
				// before adding, pulling up reloads the whole list rather than appending a page.
				getDatas(false);
			}
		};
		pullToRefresh.setOnRefreshListener(listener);
		pullToRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Image loading is paused only during a fling and resumed for touch scrolling or
				// idle, so fast scrolls don't start fetches for rows that fly past.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.member_list_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		}
	}

	private void getDatas(final boolean isRefresh) {
		String url = ServerUrl.getTouristListByContract;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contract_id", getIntent().getStringExtra("teamReportId"));
		getDataFromServer(Request.Method.GET, url, params, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
			@Override
			public void onResponse(Request<?> request, QBStringDataModel response) {
				// Called first so the pull indicator stops whatever the reply holds.
				pullToRefresh.onRefreshComplete();
				String content = response.getData();
				try {
					JSONObject returnJsonObject = new JSONObject(content);
					// optInt yields 0 when returnCode is absent, so a reply without that key takes
					// the success path.
					int returnCode = returnJsonObject.optInt("returnCode");
					if (returnCode == 0) {
						// 获取result
						JSONArray jsonArray = new JSONObject(content).optJSONArray("result");
						// A success with no result array lists no members.
						if (jsonArray == null) {
							jsonArray = new JSONArray();
						}
						// Members are collected here first, so if any element fails to parse, the
						// exception skips the update and the displayed items stay as they were.
						List<TeamMemberItem> itemsTemp = new ArrayList<TeamMemberItem>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							// A malformed element makes Gson throw JsonSyntaxException, which is
							// handled below by showing the failure state.
							TeamMemberItem bean = new Gson().fromJson(jsonObject.toString(), TeamMemberItem.class);
							itemsTemp.add(bean);
						}

						if (itemsTemp.size() > 0) {
							items.clear();
							items.addAll(itemsTemp);
						} else {
							// An empty result clears the old rows and shows the no-data state; for
							// example, a reply of {"returnCode":0,"result":[]} ends with zero rows
							// and the no-data view.
							items.clear();
							emptyViewLayout.setState(EmptyViewLayout.state_no_data);
						}
						goodsAdapter.notifyDataSetChanged();
					} else {
						// A blank or missing description falls back to a generic server-error
						// toast; existing rows are kept, and the failure state only shows if the
						// list is already empty.
						String des = returnJsonObject.optString("description");
						if (TextUtils.isEmpty(des)) {
							des = "服务器出错";
						}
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
		}, mErrorListener);
	}
	
	/**
	 * Starts this screen for one contract; teamReportId becomes the contract_id of every request
	 * the screen makes.
	 */
	public static void skipToXinxiMemberListActivity(Context context, String teamReportId) {
		Intent intent = new Intent(context, XinxiMemberListActivity.class);
		intent.putExtra("teamReportId", teamReportId);
		context.startActivity(intent);
	}
}
