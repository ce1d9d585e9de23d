/*
 * Shows a paged list of SOS records in a pull-to-refresh list. initViews wires the title bar, pull
 * labels and empty view. initData and bindListener use the views assigned there, so initViews must
 * run first. initData creates the adapter over the shared sosItems list and loads page 1.
 * bindListener maps pull-down and the empty view's retry button to a reload from page 1, and
 * pull-up to the next page. getSosList sends a GET with page index, page size and account id,
 * parses the JSON reply into SosItem objects, replaces or extends sosItems, and notifies the
 * adapter; pageNum carries the next page between calls.
 */
package com.caldanor.travel.activity.sos;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.BaseFragment;
import com.caldanor.travel.activity.BaseFragmentActivity;
import com.caldanor.travel.model.SosItem;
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

public class SosListFragment extends BaseFragment implements
		View.OnClickListener {

	private PullToRefreshListView pullToRefresh;
	private ListView goodsListView;
	private SosAdapter goodsAdapter;

	private EmptyViewLayout emptyViewLayout = null;
	/**
	 * Handed by reference to the adapter, so clearing and adding here changes what the list shows
	 * once notifyDataSetChanged runs.
	 */
	List<SosItem> sosItems = new ArrayList<SosItem>();
	
	/**
	 * Next 1-based page to request; a refresh resets it to 1 before sending.
	 */
	private int pageNum = 1;
	private int pageSize = 10;

	@Override
	public void initViews(Context mContext, View mRoot) {
		titleBar = (TitleBarLayout) mRoot.findViewById(R.id.top_bar_view);
		titleBar.setTitle("SOS");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.GONE);

		pullToRefresh = (PullToRefreshListView) mRoot
				.findViewById(R.id.pulltorefreshlistview);
		pullToRefresh.setAllowOverScroll(true);
		pullToRefresh.setDirectReset(true);
		pullToRefresh.setScrollingWhileRefreshingEnabled(true);
		LoadingLayoutProxy loadingLayout = pullToRefresh
				.getLoadingLayoutProxy();

		// Labels are set separately for the top pull, which reloads, and the bottom pull, which
		// loads the next page.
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

		goodsListView = pullToRefresh.getRefreshableView();

		emptyViewLayout = (EmptyViewLayout) mRoot.findViewById(R.id.emptyView);
		// The ListView shows this layout whenever the adapter has no rows. Its loading, no-data or
		// failed state is set by getSosList and the pull-down listener.
		goodsListView.setEmptyView(emptyViewLayout);
	}

	@Override
	public void initData() {
		super.initData();
		goodsAdapter = new SosAdapter((BaseFragmentActivity)getActivity(),
				sosItems);
		// The adapter is attached before the first request so the response handler can notify it.
		goodsListView.setAdapter(goodsAdapter);
		getSosList(true);
	}

	@Override
	public void bindListener() {
		PullToRefreshBase.OnRefreshListener2<ListView> callback = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Only a pull-down resets the empty view to loading; a pull-up leaves its state as
				// it was.
				emptyViewLayout.setState(EmptyViewLayout.state_loading);
				// 下拉刷新
				getSosList(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				getSosList(false);

			}
		};
		pullToRefresh.setOnRefreshListener(callback);

		pullToRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause image loading only while the list is flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
		
		emptyViewLayout.setButtonClickListener(new EmptyViewLayout.ButtonClickListener() {
			
			@Override
			public void noDataClickListener(View v) {
			}
			
			@Override
			public void loadFailClickListener(View v) {
				// Retrying after a failure restarts from page 1 and replaces the list.
				getSosList(true);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.sos_list_fragment;
	}

	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so clicks on this listener do nothing.
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * With isRefresh true, page 1 is fetched and replaces the list. With false, pageNum is fetched
	 * and its rows are appended.
	 */
	private void getSosList(final boolean isRefresh) {
		if (isRefresh) {
			pageNum = 1;
		}
		String url = ServerUrl.getUrgentHelpListByPage;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", pageNum+"");
		params.put("pageSize", pageSize+"");
		// Reads the account id from the application's current user info, which has to be set when
		// this runs.
		params.put("account_int_id", TravelApplication.getInstance().getUserInfo().getAccount_int_id());
		

		getDataFromServer(Request.Method.GET, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						// Called before any parsing, so the refresh indicator also stops when
						// returnCode reports an error or the body fails to parse.
						pullToRefresh.onRefreshComplete();
						String content = response.getData();
						try {
							JSONObject returnJsonObject = new JSONObject(
									content);
							int returnCode = returnJsonObject
									.optInt("returnCode");
							// A returnCode of 1 means success. Any other value, including a
							// missing field for which optInt yields 0, takes the error branch.
							if (returnCode == 1) {

								JSONArray jsonArray = returnJsonObject
										.optJSONObject("result").optJSONArray(
												"list");
								List<SosItem> itemsTemp = new ArrayList<SosItem>();

								// Rows are collected in itemsTemp first. If any element fails to
								// parse, nothing from this page reaches sosItems.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									// A Gson mapping failure throws JsonSyntaxException, which is
									// caught below and shown as a load failure.
									SosItem bean = new Gson().fromJson(
											jsonObject.toString(),
											SosItem.class);
									itemsTemp.add(bean);
								}
								// Trace: a refresh sends page 1 and leaves pageNum at 2; a
								// following pull-up sends 2 and leaves 3. For a refresh, the
								// increment is overridden to 2, which gives the same value.
								pageNum++;
								if (isRefresh) {
									pageNum = 2;
								}
								if (isRefresh) {
									sosItems.clear();
								}
								sosItems.addAll(itemsTemp);
								// Only an empty combined list switches to no-data, which matches
								// when the ListView actually shows the empty view.
								if (sosItems.size() == 0) {
									emptyViewLayout.setState(EmptyViewLayout.state_no_data);
								}

								goodsAdapter.notifyDataSetChanged();
								pullToRefresh.onRefreshComplete();
							} else {
								String des = returnJsonObject
										.optString("description");
								if (TextUtils.isEmpty(des)) {
									// Fallback toast text used when the server gives no
									// description.
									des = "服务器出错";
								}
								ShowUtils.showToast(des);
								// Existing rows stay in sosItems, so this failed state is visible
								// only when the list is empty.
								emptyViewLayout
										.setState(EmptyViewLayout.state_load_fail);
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
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						// On network or HTTP failure pageNum is not advanced, so the next pull-up
						// asks for the same page again.
						pullToRefresh.onRefreshComplete();
						Utils.showError(mContext, error);
						emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
					}
				});
	}

	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			pullToRefresh.onRefreshComplete();
		};
	};
}
