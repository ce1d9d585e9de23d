/*
 * Loads a list of scenic spots into a pull-to-refresh list whose header shows weather, filters it
 * by star, type and area, and then fills each spot's live visitor figures from a second request.
 * initViews must run before initData, which binds an adapter to the shared ScenicItems list and
 * starts the list and weather requests. getScenics takes items from the ScenicDataManager cache or
 * the server and hands them to handleScenicData. handleScenicData replaces the list contents and
 * calls notifyAdapter, which always triggers getScenicPNum. getScenicPNum edits the shown items in
 * place, and onResume calls it again.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseFragment;
import com.caldanor.travel.activity.BaseFragmentActivity;
import com.caldanor.travel.model.ScenicItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.UiUtils;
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

public class ScenicListFragment extends BaseFragment implements View.OnClickListener{
	private EmptyViewLayout emptyViewLayout = null;
	private PullToRefreshListView pullToRefresh;
	private ListView goodsListView;
	private ScenicTourisAdapter goodsAdapter;
	/**
	 * Backing list shared with the adapter; it is refilled with clear and addAll, never
	 * reassigned, so the adapter keeps seeing the same instance.
	 */
	List<ScenicItem> ScenicItems = new ArrayList<ScenicItem>();
	
	private LayoutInflater mLayoutInflater = null;
	
	private View headView;

    /**
     * Filter criteria passed to ScenicDataManager.getFilterData; they start empty and nothing in
     * this class changes them.
     */
    private String star = "";
    private String type = "";
    private String area = "";
	
	@Override
	public void initViews(Context mContext, View v) {
		mLayoutInflater = LayoutInflater.from(mContext);
	
		titleBar = (TitleBarLayout) v
				.findViewById(R.id.top_bar_view);
		
		titleBar.setVisibility(View.GONE);

		pullToRefresh = (PullToRefreshListView) v
				.findViewById(R.id.pulltorefreshlistview);
		pullToRefresh.setAllowOverScroll(true);
		pullToRefresh.setDirectReset(true);
		pullToRefresh.setScrollingWhileRefreshingEnabled(true);
		
		LoadingLayoutProxy loadingLayout = pullToRefresh.getLoadingLayoutProxy();
		// Pull-from-start and pull-from-end get their own pull labels, while the release label
		// text and the refreshing label are shared.
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label2), PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label2),PullToRefreshBase.Mode.PULL_FROM_END);
	    loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label), PullToRefreshBase.Mode.PULL_FROM_END);
	    
	    loadingLayout.reset();
	    
	    goodsListView = pullToRefresh.getRefreshableView();
	    
	    emptyViewLayout = (EmptyViewLayout) v.findViewById(R.id.emptyView);
	    // The ListView shows emptyViewLayout whenever the adapter has no items; the header alone
	    // does not count as content.
	    goodsListView.setEmptyView(emptyViewLayout);
	    
	    headView =  LayoutInflater.from(mContext).inflate(R.layout.scenic_list_top, null);
	    
	    // The header is added here, before initData calls setAdapter; on older platform versions
	    // adding a header after setAdapter throws.
	    goodsListView.addHeaderView(headView);
	    
	}
	
	/**
	 * Any message sent here only stops the refresh indicator.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pullToRefresh.onRefreshComplete();
		}
	};
	
	@Override
	public void initData() {
		super.initData();

		// The adapter holds a reference to ScenicItems, so later in-place changes only need
		// notifyDataSetChanged.
		goodsAdapter=new ScenicTourisAdapter((BaseFragmentActivity)getActivity(), ScenicItems);
		goodsListView.setAdapter(goodsAdapter);
		
		// The list and weather requests run independently, and their responses may arrive in
		// either order.
		getScenics(true);
		
		getWeather();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes visitor figures for whatever is listed now; with an empty list the request
		// carries no ids.
		getScenicPNum();
	}

	@Override
	public void bindListener() {

		PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down shows the loading state and reloads both the list and the weather.
				emptyViewLayout.setState(EmptyViewLayout.state_loading);
				getScenics(true);
				getWeather();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getScenics(false);
			}
		};
		pullToRefresh.setOnRefreshListener(listener);

		pullToRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Image loading pauses only while flinging and resumes on idle or touch scrolling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		emptyViewLayout.setButtonClickListener(new EmptyViewLayout.ButtonClickListener() {
			
			@Override
			public void noDataClickListener(View v) {
				
			}
			
			@Override
			public void loadFailClickListener(View v) {
				// Retrying from the failed state reloads only the list, not the weather.
				getScenics(true);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_list_touris_fragment;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	
	private void getWeather(){
		// Fixed GET endpoint with no extra parameters; the reply text is passed on unparsed.
		String url = "http://wthrcdn.etouch.cn/weather_mini?citykey=101190201";
		HashMap<String, String> params = new HashMap<String, String>();
		getDataFromServer(Request.Method.GET, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {

					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						String content = response.getData();
						// UiUtils.handTianqi writes the weather content into the list header view.
						UiUtils.handTianqi(headView, content, mContext);
					}
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						pullToRefresh.onRefreshComplete();
						Utils.showError(mContext, error);
					}
				});
	}
	
	private void getScenics(boolean isRefresh) {
		
        // A non-empty cache means no network request is made, so a pull-down reuses cached items.
        List<ScenicItem> itemsTemp = ScenicDataManager.getData();
		// Use cached scenic data when available, resetting the live visitor figures
		if(itemsTemp.size()>0){
			 for(ScenicItem item :itemsTemp){
				 // The cleared figures stay blank until getScenicPNum, reached through
				 // handleScenicData, fills them again.
				 item.setTotalpnum("0");
				 item.setComfort("0");
				 item.setTimeperiod("");
			 }
			 // handleScenicData also ends the refresh indicator, so returning here leaves nothing
			 // pending.
			 handleScenicData(itemsTemp);
			 return;
		}
		
		
		String url = ServerUrl.SCENIC_LIST_URL2;
		HashMap<String, String> params = new HashMap<String, String>();
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {

					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						// The refresh is completed before parsing, so the spinner also stops when
						// parsing throws. Those exceptions are logged and show the failed state.
						pullToRefresh.onRefreshComplete();
						
						String content = response.getData();
						 try {
							JSONObject returnJsonObject =new JSONObject(content);
							// optInt yields 0 when returnCode is absent, so a reply without it is
							// treated as success.
							int returnCode= returnJsonObject.optInt("returnCode");
							if(returnCode==0){
								JSONArray jsonArray = new JSONObject(content).optJSONArray("result");
								// A reply without a result array is no list: it is neither kept nor shown.
								if(jsonArray==null){
									emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
									return;
								}
								
								List<ScenicItem> itemsTemp = new ArrayList<ScenicItem>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);

									// Each element is turned back into a string and mapped to
									// ScenicItem by Gson.
									Gson gson = new Gson();
									ScenicItem bean = gson
											.fromJson(jsonObject.toString(),ScenicItem.class);
									itemsTemp.add(bean);
								}
								
								// The raw reply is cached only after every element parsed; a parse
								// exception jumps past this, leaving the cache as it was.
								ScenicDataManager.save(content);
								handleScenicData(itemsTemp);
								
							}else{
								String des= returnJsonObject.optString("description");
								// A missing or empty description falls back to a fixed message.
								if(TextUtils.isEmpty(des)){des="服务器出错";}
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
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						pullToRefresh.onRefreshComplete();
						Utils.showError(mContext, error);
						emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
					}
				});
	}
	
	private void getScenicPNum() {
		
		String scenicIds = "";
		// Joins ids with commas and no trailing comma: ids 3, 7 and 9 give "3,7,9".
		for (int i = 0; i < ScenicItems.size(); i++) {
			 if(i==ScenicItems.size()-1){
				 scenicIds += ScenicItems.get(i).getId();
			 }else{
				 scenicIds += ScenicItems.get(i).getId()+",";
			 }
		}
		
		// The ids travel in the query string, while the POST body parameters stay empty.
		String url =ServerUrl.SCENIC_LIST_DETAIL_URL+ "?scenicIds=" + scenicIds;
		
		HashMap<String, String> params = new HashMap<String, String>();
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {

					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						hideWaitingDialog();
						
						String content = response.getData();
						
						try {
							JSONArray jsonArray = new JSONObject(content).optJSONArray("result");
							// A reply without a result array leaves the figures as they are.
							if(jsonArray==null){
								return;
							}
						
							// An empty result array resets every item to zero visitors, zero
							// comfort and a blank period.
							if(jsonArray.length()<=0){
								for (ScenicItem item : ScenicItems) {
									item.setTotalpnum("0");
									item.setComfort("0");
									item.setTimeperiod("");
								}
							}
							
							// Each reply entry updates the items whose id equals its scenicid;
							// items with no entry keep their previous figures. For example, a
							// reply holding only scenicid "7" changes only item "7". A missing
							// scenicid makes getString throw, which skips the remaining entries
							// and the redraw.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String scenicid = jsonObject.getString("scenicid");
								
								for (ScenicItem bean: ScenicItems) {
									if(scenicid.equals(bean.getId())){
										bean.setTotalpnum(jsonObject.optString("totalpnum"));
										bean.setComfort(jsonObject.optString("comfort"));
										bean.setTimeperiod(jsonObject.optString("timeperiod"));
									}
								}
								
							}
							
							// Items were changed in place, so only a redraw is needed.
							goodsAdapter.notifyDataSetChanged();
							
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
						// On failure the figures are left unchanged and only the error is shown.
						hideWaitingDialog();
						Utils.showError(mContext, error);
					}
				});
	}
	
	private void handleScenicData(List<ScenicItem> itemsTemp){
		
		// The filter runs on every new batch, cached or fetched, before it replaces the shown
		// list.
		List<ScenicItem> filterData =ScenicDataManager.getFilterData(star,type,area,itemsTemp);
		ScenicItems.clear();
		ScenicItems.addAll(filterData);
		notifyAdapter();
		// Ends the refresh indicator for both the cached path and the server path.
		pullToRefresh.onRefreshComplete();
	}
	
	
	private void notifyAdapter(){
		goodsAdapter.notifyDataSetChanged();
		// Every list change is followed by a visitor-figure request for the new ids.
		getScenicPNum();
	}
	
}
