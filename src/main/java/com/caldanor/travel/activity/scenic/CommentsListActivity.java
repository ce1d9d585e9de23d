/*
 * Shows every comment on one scenic spot in a pull-to-refresh list. initViews wires a
 * CommentAdapter over the commentsList field and starts the first load. getList posts the scenic
 * id to the server and, on each answer, empties commentsList and refills it from the JSON "result"
 * array, so the activity and the adapter share that one collection. Pull-down, pull-up and the
 * buttons in the no-data and load-failed empty views all call getList again.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.model.CommentItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.JsonUtil;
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

public class CommentsListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView comments_list;
	private CommentAdapter commentAdapter;
	private List<CommentItem> commentsList = new ArrayList<CommentItem>();
	private EmptyViewLayout emptyViewLayout = null;
	private String scenic_id;

	@Override
	public void initViews(final Context context, View view) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("所有评论");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		comments_list = (PullToRefreshListView) findViewById(R.id.comments_list);
		comments_list.setAllowOverScroll(true);
		comments_list.setDirectReset(true);
		comments_list.setScrollingWhileRefreshingEnabled(true);
		// The adapter holds this same list object, which is why getList only has to change
		// commentsList and notify.
		commentAdapter = new CommentAdapter(this, commentsList);
		comments_list.setAdapter(commentAdapter);

		emptyViewLayout = (EmptyViewLayout) findViewById(R.id.emptyView);
		comments_list.setEmptyView(emptyViewLayout);

		// The activity has to be started with a "scenic_id" extra, and every request sends that
		// value.
		scenic_id = getIntent().getExtras().getString("scenic_id");

		LoadingLayoutProxy loadingLayout = comments_list.getLoadingLayoutProxy();
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label2), PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label2), PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_END);
		// Pull and release labels are set separately for the top and bottom ends, then reset
		// applies them before the first load.
		loadingLayout.reset();
		getList(true);
	}

	/**
	 * isRefresh matters only when the request fails: true puts the empty view into its load-failed
	 * state. Either way, a successful answer replaces the whole list, since the request carries
	 * only scenic_id and no page or offset.
	 */
	private void getList(final boolean isRefresh) {
		String url = ServerUrl.GETSCENICCOMMENTLIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scenic_id", scenic_id);
		Response.Listener<QBStringDataModel> listener = new Response.Listener<QBStringDataModel>() {

			@Override
			public void onResponse(Request<?> request, QBStringDataModel response) {
				// The refresh indicator is stopped before any parsing, so it also ends when the
				// answer turns out unreadable.
				comments_list.onRefreshComplete();
				commentsList.clear();
				// The adapter hears of the cleared list at once, so an empty answer leaves no stale rows.
				commentAdapter.notifyDataSetChanged();
				String content = response.getData();
				try {
					JSONObject jsonObjectRoot = new JSONObject(content);
					int code = jsonObjectRoot.optInt("returnCode");
					JSONArray jsonArray = jsonObjectRoot.optJSONArray("result");
					// A reply without a result array lists no comments.
					if (jsonArray == null) {
						jsonArray = new JSONArray();
					}
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// This blank item is what gets added when parseJsonToBean throws, so
							// the row count always equals the array length.
							CommentItem bean = new CommentItem();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							try {
								bean = (CommentItem) JsonUtil.parseJsonToBean(jsonObject, CommentItem.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							commentsList.add(bean);
						}
						commentAdapter.notifyDataSetChanged();
					}
					else {
						// An empty result switches the empty view to its no-data state, and that
						// state's button reloads from the start.
						emptyViewLayout.setState(EmptyViewLayout.state_no_data);
						TextView noDataButton = emptyViewLayout.getButton(EmptyViewLayout.state_no_data);
						noDataButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								getList(true);
							}
						});
					}
				} catch (JsonSyntaxException e) {
					// On unreadable JSON the list stays cleared from above, and the empty view
					// keeps whatever state it had.
					e.printStackTrace();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(Request<?> request, VolleyError error) {
				comments_list.onRefreshComplete();
				Utils.showError(mContext, error);
				if (isRefresh)
					emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
				// The retry button is wired even when isRefresh is false and the failed state was
				// not shown; a tap always reloads with a full refresh.
				TextView loadFail = emptyViewLayout.getButton(EmptyViewLayout.state_load_fail);
				loadFail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getList(true);
					}
				});
			}
		};
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class, listener, errorListener);

	}

	@Override
	public void initData() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_commentslist;
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View v) {
				CommentsListActivity.this.onBackPressed();
			}
		});
		PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The empty view switches to loading before the full reload starts.
				emptyViewLayout.setState(EmptyViewLayout.state_loading);
				getList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up runs the same full reload; false only keeps a failure from putting the
				// empty view into its load-failed state.
				getList(false);

			}
		};

		comments_list.setOnRefreshListener(listener);
		// 设置scroll监听
		comments_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View arg0) {
	}
}
