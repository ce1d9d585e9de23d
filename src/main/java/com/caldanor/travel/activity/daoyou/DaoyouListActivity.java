/*
 * Lists guides page by page in a pull-to-refresh list. Pulling down reloads page 1, pulling up
 * appends the next page, and the empty view's retry button reloads. getDaoyouList sends pageIndex
 * and pageSize; on returnCode 1 it parses result.list into DaoyouItems, advances pageNum and
 * compares it with result.pages, switching the pull mode so that pull-up is offered only while
 * pages remain. daoyouItems is the same list the DaoyouAdapter holds, so the handler clears it or
 * appends to it and then notifies the adapter. Image loading is paused while the list flings, and
 * tapping a row opens DaoyouDetailActivity with that item's int_id.
 */
package com.caldanor.travel.activity.daoyou;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.model.DaoyouItem;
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

public class DaoyouListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView pullToRefresh;
	private ListView goodsListView;
	private DaoyouAdapter goodsAdapter;
	private EmptyViewLayout emptyViewLayout = null;
	/**
	 * This same instance is handed to DaoyouAdapter; change it only on the UI thread, then call
	 * notifyDataSetChanged.
	 */
	List<DaoyouItem> daoyouItems = new ArrayList<DaoyouItem>();
	/**
	 * 1-based number of the next page to request; each successful load moves it forward by one.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Ends the pull-to-refresh animation whatever message it receives.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			pullToRefresh.onRefreshComplete();
		}
	};

	@Override
	public void initViews(Context mContext, View rootView) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("导游人员列表");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		titleBar.setRightAction(TitleBarLayout.RightAction.GONE, R.drawable.contr_nav_scr);

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pulltorefreshlistview);
		pullToRefresh.setAllowOverScroll(true);
		pullToRefresh.setDirectReset(true);
		pullToRefresh.setScrollingWhileRefreshingEnabled(true);
		LoadingLayoutProxy loadingLayout = pullToRefresh.getLoadingLayoutProxy();
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label2),
				PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label),
				PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label2),
				PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label),
				PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.reset();

		goodsListView = pullToRefresh.getRefreshableView();
		emptyViewLayout = (EmptyViewLayout) findViewById(R.id.emptyView);
		// The ListView shows this view whenever the adapter has no rows, so the state set on it
		// decides what an empty list displays.
		goodsListView.setEmptyView(emptyViewLayout);

	}

	@Override
	public void initData() {
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
		goodsAdapter = new DaoyouAdapter(this, daoyouItems);
		goodsListView.setAdapter(goodsAdapter);
		// The first load is a refresh, so it starts at page 1 and replaces the list.
		getDaoyouList(true);
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View view) {
				onBackPressed();
			}
		});
		PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载中
				emptyViewLayout.setState(EmptyViewLayout.state_loading);
				// Setting the loading state first means an empty list shows progress rather than a
				// stale no-data or failure message while the request runs.
				getDaoyouList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getDaoyouList(false);
			}

		};
		pullToRefresh.setOnRefreshListener(listener);

		pullToRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Pausing while flinging stops image work from competing with scrolling; any
					// other scroll state resumes it.
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		emptyViewLayout.setButtonClickListener(new EmptyViewLayout.ButtonClickListener() {

			@Override
			public void noDataClickListener(View view) {

			}

			@Override
			public void loadFailClickListener(View view) {
				getDaoyouList(true);
			}
		});

		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes daoyouItems, the same list the adapter draws its rows from.
				DaoyouDetailActivity.skipActivity(mContext, daoyouItems.get(position).getInt_id());
			}
		});

	}

	@Override
	public int getLayoutId() {
		return R.layout.daoyou_list_activity;
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	private void getDaoyouList(final boolean isRefresh) {
		// A refresh restarts at page 1; a load-more uses pageNum as the last successful load left
		// it, which already points at the next page.
		if (isRefresh) {
			pageNum = 1;
		}
		showWaitingDialog();
		String url = ServerUrl.getGuideList;
		HashMap<String, String> params = new HashMap<String, String>();
		// Both values are sent as decimal strings, for example pageIndex "1" and pageSize "10".
		params.put("pageIndex", pageNum + "");
		params.put("pageSize", pageSize + "");

		getDataFromServer(Request.Method.GET, url, params, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
			@Override
			public void onResponse(Request<?> requestId, QBStringDataModel response) {
				hideWaitingDialog();
				// The refresh animation ends before parsing, so it stops on the failure paths as
				// well.
				pullToRefresh.onRefreshComplete();
				String content = response.getData();
				try {
					JSONObject returnJsonObject = new JSONObject(content);
					if (returnJsonObject.optInt("returnCode") == 1) {
						// 解析数据
						JSONArray jsonArray = returnJsonObject.optJSONObject("result").optJSONArray("list");
						List<DaoyouItem> itemsTemp = new ArrayList<DaoyouItem>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// getJSONObject throws JSONException if an element is not an object;
							// the catch below then shows the load-fail state.
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							DaoyouItem bean = new Gson().fromJson(jsonObject.toString(), DaoyouItem.class);
							itemsTemp.add(bean);
						}
						// After a refresh pageNum is 2 either way; after loading page 2 with
						// pull-up it becomes 3.
						pageNum++;
						if (isRefresh) {
							pageNum = 2;
						}
						// 得到总页数
						int totalPages = returnJsonObject.optJSONObject("result").optInt("pages");
						if (pageNum > totalPages) {
							pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// The old rows are cleared only after a successful refresh, so a failed
						// refresh keeps them on screen.
						if (isRefresh) {
							daoyouItems.clear();
						}
						daoyouItems.addAll(itemsTemp);
						// The no-data state matters only when the list is empty, because otherwise
						// the ListView hides the empty view.
						if (daoyouItems.size() == 0) {
							// 数据为空
							emptyViewLayout.setState(EmptyViewLayout.state_no_data);
						}
						goodsAdapter.notifyDataSetChanged();
						pullToRefresh.onRefreshComplete();

					} else {
						// 失败
						String des = returnJsonObject.optString("description");
						if (TextUtils.isEmpty(des)) {
							des = "服务器出错";
						}
						ShowUtils.showToast(des);
						// pageNum is not advanced on failure, so the next pull-up asks for the
						// same page again.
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
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(Request<?> requestId, VolleyError error) {
				// A network error shows the failure state of the empty view, and its retry button
				// calls getDaoyouList(true).
				pullToRefresh.onRefreshComplete();
				hideWaitingDialog();
				Utils.showError(mContext, error);
				emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
			}
		});
	}

	/**
	 * Starts the list screen with the given value stored under the "lxsmc" extra.
	 */
	public static void skipActivity(Context mContext, String lxsmc) {
		Intent intent = new Intent(mContext, DaoyouListActivity.class);
		intent.putExtra("lxsmc", lxsmc);
		mContext.startActivity(intent);
	}

}
