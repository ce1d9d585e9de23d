/*
 * Lists the tour groups for one destination on one date, loaded from the server into a
 * GroupAdapter. Callers start it through skipGroupListActivity, whose destname, today and isBound
 * extras become the request parameters in getTeams. initViews builds the list and empty view, and
 * initData creates the image fetcher and adapter and sends the first request. Each successful
 * answer appends its groups to the items list that the adapter reads. A waiting dialog covers each
 * request and is hidden on both success and failure.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.model.GroupItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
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
 * 参团活动
 * 
 */
public class GroupListActivity extends BaseActivity {

	private PullToRefreshListView pullToRefresh;
	private ListView listView;

	private GroupAdapter adapter;
	private EmptyViewLayout emptyViewLayout = null;
	/**
	 * The default "2" lasts only until initViews, which reads the "isBound" extra of the grid the
	 * list was opened from.
	 */
	private String isBound = "2";

	@Override
	public void initViews(Context context, View view) {
		// getStringExtra gives null when the caller sent no "isBound", and that null is then what
		// gets posted as is_bound.
		isBound = getIntent().getStringExtra("isBound");
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pulltorefreshlistview);
		pullToRefresh.setAllowOverScroll(true);
		pullToRefresh.setDirectReset(true);
		pullToRefresh.setScrollingWhileRefreshingEnabled(true);
		LoadingLayoutProxy loadingLayout = pullToRefresh.getLoadingLayoutProxy();
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label2), PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label2), PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.reset();
		listView = pullToRefresh.getRefreshableView();
		emptyViewLayout = (EmptyViewLayout) findViewById(R.id.emptyView);
		// The empty view is attached to the inner ListView, so it stands in for the list while the
		// adapter has no groups.
		listView.setEmptyView(emptyViewLayout);

		// The list starts with its mode set to DISABLED, after the loading labels above have been
		// configured.
		pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View v) {
				GroupListActivity.this.onBackPressed();
			}
		});
		PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// getTeams never clears items, so a pull-down appends the server's groups again
				// after those already listed.
				emptyViewLayout.setState(EmptyViewLayout.state_loading);
				getTeams();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		};

		pullToRefresh.setOnRefreshListener(listener);
		// 设置scroll监听
		pullToRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 快速滑动时暂停加载图片
				if (scrollState == SCROLL_STATE_FLING)
					mImageFetcher.setPauseWork(true);
				else
					mImageFetcher.setPauseWork(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void initData() {
		// The fetcher and its cache are made before the adapter, whose constructor asks this
		// activity for its image fetcher. The adapter is attached to the listView that initViews
		// created.
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
		adapter = new GroupAdapter(this, items);
		listView.setAdapter(adapter);
		getTeams();
	}

	@Override
	public int getLayoutId() {
		return R.layout.group_list_activity;
	}

	/**
	 * Entry point from a destination grid: its place, date and isBound.
	 */
	public static void skipGroupListActivity(Context mContext, String destname, String today, String isBound) {
		// These extra keys are the ones initViews and getTeams read back.
		Intent intent = new Intent(mContext, GroupListActivity.class);
		intent.putExtra("destname", destname);
		intent.putExtra("today", today);
		intent.putExtra("isBound", isBound);
		mContext.startActivity(intent);
	}

	/**
	 * This list is shared with GroupAdapter by reference, and getTeams only ever appends to it.
	 */
	List<GroupItem> items = new ArrayList<GroupItem>();

	/**
	 * 获取团队列表
	 */
	private void getTeams() {
		showWaitingDialog();
		String url = ServerUrl.GETTEAMLIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("today", getIntent().getStringExtra("today"));
		params.put("is_bound", isBound);
		// startplace is always sent empty, so only the date, the bound flag and the destination
		// narrow the list.
		params.put("startplace", "");
		params.put("destname", getIntent().getStringExtra("destname"));
		Response.Listener<QBStringDataModel> listener = new Response.Listener<QBStringDataModel>() {

			@Override
			public void onResponse(Request<?> request, QBStringDataModel response) {
				hideWaitingDialog();
				String content = response.getData();
				try {
					JSONObject jsonObject = new JSONObject(content);
					int code = jsonObject.optInt("returnCode");
					// optInt yields 0 when returnCode is missing, so a reply without a code is
					// also read as success.
					if (code == 0) {
						// 请求成功
						JSONArray jsonArray = jsonObject.optJSONArray("result");
						// A success without a result array lists no groups.
						if (jsonArray == null) {
							jsonArray = new JSONArray();
						}
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
							// Each group is mapped by Gson from the element's JSON text. A mapping
							// error jumps to the JsonSyntaxException branch below.
							GroupItem item = new Gson().fromJson(jsonObjectTemp.toString(), GroupItem.class);
							items.add(item);
						}

						adapter.notifyDataSetChanged();
					}
					else {
						// A failure shows the server's description, or a fixed fallback when it is
						// empty or missing, and leaves the list unchanged.
						String des = jsonObject.optString("description");
						if (TextUtils.isEmpty(des)) {
							des = "服务器出错";
						}
						ShowUtils.showToast(des);
						return;
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					// The groups read before the bad one are already in the list.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// This branch skips the notify, so groups appended before a non-object element
					// appear only at the adapter's next refresh.
					e.printStackTrace();
					return;
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(Request<?> request, VolleyError error) {
				// The dialog is hidden here too, so a failed request does not leave it on screen.
				Utils.showError(mContext, error);
				hideWaitingDialog();
			}
		};
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class, listener, errorListener);
	}
}
