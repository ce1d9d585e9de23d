/*
 * Shows a pull-to-refresh list of scenic spots with a weather header, a timed welcome ad image and
 * three bottom filter buttons. Spots come from ScenicDataManager's stored data when it returns
 * any, otherwise from a POST whose reply is saved. Either way, handleScenicData filters them by
 * the star, type and area chosen in ScenicTourisDialog and refills the items list the adapter
 * draws. Every refill, and every onResume, triggers getScenicPNum, which fetches per-spot visitor
 * figures and writes them into those same ScenicItem objects. Image loading through mImageFetcher
 * pauses while the list flings.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.bitmapfun.ImageCache;
import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.login.LoginActivity;
import com.caldanor.travel.model.ScenicItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.AdPictureManager;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.QianbaoMapUtil;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.UiUtils;
import com.caldanor.travel.utils.UpdateManager;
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

public class ScenicListTouristActivity extends BaseActivity implements View.OnClickListener {
	private LayoutInflater mLayoutInflater;
	private PullToRefreshListView pullToRefresh;
	private ListView goodsListView;
	private View headView;
	private View view1, view2, view3;

	private ScenicTourisAdapter goodsAdapter;
	/**
	 * One list instance, shared with goodsAdapter. handleScenicData clears and refills it in place
	 * rather than replacing it, so notifyDataSetChanged sees the new rows and getScenicPNum
	 * updates the very objects being displayed.
	 */
	List<ScenicItem> items = new ArrayList<ScenicItem>();
	private EmptyViewLayout emptyViewLayout = null;

	@Override
	public void initViews(Context context, View view) {
		QianbaoMapUtil.startLocationListener(getApplicationContext());
		UpdateManager updateManager = UpdateManager.getInstance();
		updateManager.checkVersion(true);

		mLayoutInflater = LayoutInflater.from(context);

		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("商品列表");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		// The bar is set up but hidden, so the title that initData later sets from the intent is
		// not visible unless the bar is shown again.
		titleBar.setVisibility(View.GONE);

		view1 = findViewById(R.id.bottom_layout_1);
		view2 = findViewById(R.id.bottom_layout_2);
		view3 = findViewById(R.id.bottom_layout_3);

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pulltorefreshlistview);

		pullToRefresh.setAllowOverScroll(true);
		pullToRefresh.setDirectReset(true);
		pullToRefresh.setScrollingWhileRefreshingEnabled(true);

		LoadingLayoutProxy loadingLayout = pullToRefresh
				.getLoadingLayoutProxy();
		// Labels differ per direction: PULL_FROM_START is the pull-down that reloads the list, and
		// PULL_FROM_END is the pull-up. Both directions share the refreshing label.
		loadingLayout.setPullLabel(
				getString(R.string.pull_to_refresh_pull_label2),
				PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label),
				PullToRefreshBase.Mode.PULL_FROM_START);
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		loadingLayout.setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_label2),
				PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label),
				PullToRefreshBase.Mode.PULL_FROM_END);
		loadingLayout.reset();
		
		goodsListView = pullToRefresh.getRefreshableView();
		emptyViewLayout = (EmptyViewLayout) findViewById(R.id.emptyView);

		// The loaders below switch this view between loading, no-data and load-fail states, and
		// its load-fail button retries getScenics.
		goodsListView.setEmptyView(emptyViewLayout);
		
		// 第一条。天气信息
		headView = LayoutInflater.from(mContext).inflate(R.layout.scenic_list_top,null);
		// The header is added here, before initData calls setAdapter, which older Android versions
		// require for ListView headers. getWeather fills it later.
		goodsListView.addHeaderView(headView);
	}

	@Override
	public void initData() {
		// Created before initWelcomeImg runs, because that method falls back to this fetcher when
		// the ad picture is not cached.
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);

		goodsAdapter = new ScenicTourisAdapter(this, items);
		goodsListView.setAdapter(goodsAdapter);

		// Reads the extra put by skipToGoodsListActivity; it is null if the activity was started
		// without it.
		String titleStr = getIntent().getStringExtra("titleStr");
		titleBar.setTitle(titleStr);
		
		// getScenics may fill the list at once from stored data, while the weather and server list
		// requests answer asynchronously.
		getScenics(true);
		getWeather();
		
		// The ad picture is set, then startCountTime hides the view 2000 ms later, whether or not
		// the picture has finished loading.
		initWelcomeImg();
		startCountTime();
		
		// 联网查询广告图片更新信息
		AdPictureManager.getAdPicturesFromServer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes visitor figures whenever the screen returns. With an empty items list, no
		// request is sent.
		getScenicPNum();
	}

	@Override
	public void bindListener() {
		// BottomListener opens this dialog's pop windows, and its callback reloads the list with
		// the chosen filters.
		scenicDialog = new ScenicTourisDialog(this);
		scenicDialog.setCallBack(scenicCallBack);
		
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
					@Override
					public void onLeftClickListener(View v) {
						finish();
					}
				});

		final PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// A pull-down shows the loading state before reloading, so a later failure or
				// empty result replaces it.
				emptyViewLayout.setState(EmptyViewLayout.state_loading);
				getScenics(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getScenics(false);
			}
		};

		pullToRefresh.setOnRefreshListener(listener);
		pullToRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(final AbsListView view,
					final int scrollState) {
				// 滑动时暂停图片查询
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Image work is held off only during a fling; idle and touch scrolling resume
					// it.
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}
		});

		findViewById(R.id.to_login_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens login with request code 123.
				LoginActivity.skipToLoginActivity(ScenicListTouristActivity.this, 123);
			}
		});
		BottomListener mBottomListener = new BottomListener();
		view1.setOnClickListener(mBottomListener);
		view2.setOnClickListener(mBottomListener);
		view3.setOnClickListener(mBottomListener);

		emptyViewLayout.setButtonClickListener(new EmptyViewLayout.ButtonClickListener() {

			@Override
			public void noDataClickListener(View v) {
			}

			@Override
			public void loadFailClickListener(View v) {
				// A retry from the load-fail state repeats the full load, stored data first.
				getScenics(true);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_list_touris_activity;
	}

	@Override
	public void addWindowFeatures() {
		super.addWindowFeatures();
		// FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), hence the guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	// -----------------------获取天气数据-----------------------
	private void getWeather() {
		String url = "http://wthrcdn.etouch.cn/weather_mini?citykey=101190201";

		HashMap<String, String> params = new HashMap<String, String>();

		// A GET with no parameters. The raw reply text goes to UiUtils.handTianqi together with
		// the header view; a null response is only logged.
		getDataFromServer(Request.Method.GET, url, params,
				QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						if (response == null) {
							LogX.getInstance().e("test", "response==null");
							return;
						}
						String content = response.getData();
						UiUtils.handTianqi(headView, content, mContext);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						// Also stops the refresh indicator, as the list callbacks do.
						pullToRefresh.onRefreshComplete();
						Utils.showError(mContext, error);
					}
				});

	}

	// 获取景区列表
	private void getScenics(final boolean reset) {
        // 优先读取已保存的数据
        List<ScenicItem> itemsTemp = ScenicDataManager.getData();
        // When stored data exists, the server is not asked. Live figures are reset to "0", "0" and
        // empty so that stale counts are not shown until getScenicPNum, reached through
        // handleScenicData, fills them again.
        if (itemsTemp.size()>0){
			for (ScenicItem bean : itemsTemp){
				bean.setTotalpnum("0");
				bean.setComfort("0");
				bean.setTimeperiod("");
			}
			handleScenicData(itemsTemp);
            return;
        }

		
		String url = ServerUrl.SCENIC_LIST_URL2;
		
		HashMap<String, String> params = new HashMap<String, String>();
		getDataFromServer(Request.Method.POST, url, params,
				QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						// Both the dialog and the refresh indicator are cleared before parsing, so
						// a parse failure below cannot leave the pull gesture spinning.
						hideWaitingDialog();
						pullToRefresh.onRefreshComplete();
						String content = response.getData();

						try {
							JSONObject returnJsonObject = new JSONObject(content);
							// optInt yields 0 when returnCode is missing, so a reply without it is
							// treated as success.
							int returnCode = returnJsonObject.optInt("returnCode");

							if (returnCode == 0) {
								JSONObject jsonObject = new JSONObject(content);
								JSONArray jsonArray = jsonObject.optJSONArray("result");
								// A reply without a result array is no list: it is neither kept nor shown.
								if (jsonArray == null) {
									emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
									return;
								}
								List<ScenicItem> itemsTemp = new ArrayList<ScenicItem>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject1 = jsonArray.getJSONObject(i);
									// Each element is mapped onto ScenicItem with Gson. A type
									// mismatch throws JsonSyntaxException, caught below, and then
									// nothing from this reply is saved or shown.
									ScenicItem bean = new Gson().fromJson(jsonObject1.toString(), ScenicItem.class);
									itemsTemp.add(bean);
								}

								// 保存数据
								ScenicDataManager.save(content);
								handleScenicData(itemsTemp);
								
							}else {
								// An empty or missing description falls back to a generic
								// server-error text.
								String des = returnJsonObject.optString("description");
								if (TextUtils.isEmpty(des)){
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
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(Request<?> request,
							VolleyError error) {
						hideWaitingDialog();
						pullToRefresh.onRefreshComplete();
						Utils.showError(mContext, error);
						
						emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
					}
				});
	}

	// 获取景区当前人数等信息
	private void getScenicPNum() {
		// Joins item ids with commas and no trailing comma. For example, ids 3, 7 and 9 give
		// "3,7,9", and a single id 5 gives "5". An empty list leaves "" and skips the request.
		String scenicIds = "";

		for (int i = 0; i < items.size(); i++) {
			if (i == items.size() - 1) {
				scenicIds = scenicIds + items.get(i).getId();
			} else {
				scenicIds = scenicIds + items.get(i).getId() + ",";
			}
		}
		if (!TextUtils.isEmpty(scenicIds)){
			
			// The ids travel in the URL query; the POST body parameters are empty.
			String url = ServerUrl.SCENIC_LIST_DETAIL_URL+"?scenicIds="+scenicIds;
			HashMap<String, String> params = new HashMap<String, String>();
			getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
						@Override
						public void onResponse(Request<?> request, QBStringDataModel response) {
							hideWaitingDialog();
							String content = response.getData();
							try {
								JSONObject returnJsonObject = new JSONObject(content);
								int returnCode = returnJsonObject.optInt("returnCode");
								if (returnCode == 0) {
                                    JSONObject jsonObject = new JSONObject(content);
                                    JSONArray jsonArray = jsonObject.optJSONArray("result");
                                    // A reply without a result array leaves the figures as they are.
                                    if (jsonArray == null) {
                                        return;
                                    }
                                    // An empty result array clears every item's figures. A
                                    // non-empty one only touches items whose id matches, so the
                                    // others keep their previous values.
                                    if (jsonArray.length()<=0){
                                        for (ScenicItem bean : items){
                                            bean.setTotalpnum("0");
                                            bean.setComfort("0");
                                            bean.setTimeperiod("");
                                        }
                                    }
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject1 = jsonArray.getJSONObject(i);
										// getString throws when scenicid is missing. The catch
										// below then skips the rest of the array and the adapter
										// is not notified, though items already updated keep their
										// new figures.
										String scenicid  = jsonObject1.getString("scenicid");

										for (ScenicItem bean : items){
											// Every item is checked, so two items with the same id
											// both receive the entry. Entries whose id matches no
											// item are ignored.
											if (scenicid.equals(bean.getId())){
												bean.setTotalpnum(jsonObject1.optString("totalpnum"));
												bean.setComfort(jsonObject1.optString("comfort"));
												bean.setTimeperiod(jsonObject1.optString("timeperiod"));
											}
										}
									}
									// Reached for every successful reply except one with no result
									// array.
									goodsAdapter.notifyDataSetChanged();
								}else {
									String des = returnJsonObject.optString("description");
									if (TextUtils.isEmpty(des)){
										des = "服务器出错";
									}
									ShowUtils.showToast(des);
									// Sets load-fail even when the list already shows rows, since
									// only the figures request failed.
									emptyViewLayout.setState(EmptyViewLayout.state_load_fail);
								}

							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(Request<?> request, VolleyError error) {
							hideWaitingDialog();
							Utils.showError(mContext, error);
						}
					});
		}
	}
	
	
	/**
	 * All three bottom buttons anchor their pop window on the shared bottom_layout view.
	 */
	class BottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_layout_1:
				scenicDialog.showStarPopWindow(findViewById(R.id.bottom_layout));
				break;
				
            case R.id.bottom_layout_2:
                scenicDialog.showTypePopWindow(findViewById(R.id.bottom_layout));
				break;
            case R.id.bottom_layout_3:
                scenicDialog.showAreaPopWindow(findViewById(R.id.bottom_layout));
                break;
				
			default:
				break;
			}
		}
	}

    /**
     * Stores the three choices before reloading, because handleScenicData reads these fields. With
     * stored data present, the reload filters locally without a request.
     */
    ScenicTourisDialog.ScenicCallBack scenicCallBack = new ScenicTourisDialog.ScenicCallBack() {
        @Override
        public void callBack(String star, String type, String area) {
            ScenicListTouristActivity.this.star = star;
            ScenicListTouristActivity.this.type = type;
            ScenicListTouristActivity.this.area = area;

			getScenics(true);
        }
    };
    ScenicTourisDialog scenicDialog = null;
    private String star = "";//评分
    private String type = "";//类型
    private String area = "";//区域

	/**
	 * The filter runs on the full fetched or stored list each time, so changing a filter can bring
	 * back rows an earlier filter hid.
	 */
	private void handleScenicData(List<ScenicItem> itemsTemp){
		List<ScenicItem> filterData = ScenicDataManager.getFilterData(star, type, area, itemsTemp);

		items.clear();
		items.addAll(filterData);

		// Only the empty case sets a state; a non-empty list leaves the state as it was.
		if (items.size() == 0) {
			emptyViewLayout.setState(EmptyViewLayout.state_no_data);
		}
		notifyAdapter();

		pullToRefresh.onRefreshComplete();
	}
	
	/**
	 * Every refill is followed by a figures request, so a server load takes two round trips before
	 * counts appear.
	 */
	private void notifyAdapter() {
		goodsAdapter.notifyDataSetChanged();
		getScenicPNum();
	}

	/**
	 * The title passed here is what initData reads back under the same "titleStr" key.
	 */
	public static void skipToGoodsListActivity(Context mActivity,
											   String titleStr) {
		Intent intent = new Intent(mActivity, ScenicListTouristActivity.class);
		intent.putExtra("titleStr", titleStr);
		mActivity.startActivity(intent);
	}
	
	@Override
	public void backToTop() {
		// scrollTo resets the view's own scroll offset, and setSelection(0) jumps to the first
		// row, which is the weather header.
		goodsListView.scrollTo(0, 0);
		goodsListView.setSelection(0);
	}
	
	private void startCountTime() {
		// Handler() binds to the looper of the calling thread, so the hide runs there after 2000
		// ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.welcome_img).setVisibility(View.GONE);
			}
		}, 2000);
	}

	private void initWelcomeImg() {
		ImageView imageView = (ImageView) findViewById(R.id.welcome_img);
		String adImgUrl = AdPictureManager.getAdPictureUrl(mContext);
		// With no stored ad URL, the image keeps its layout default. Otherwise the relative path
		// gets PIC_URL in front. A cached bitmap is shown at once; if none is cached, the fetcher
		// loads it asynchronously.
		if (!TextUtils.isEmpty(adImgUrl)) {
			adImgUrl = ServerUrl.PIC_URL + adImgUrl;
			ImageCache cache = ImageCache.getInstance(mContext, null);
			Bitmap bitmap = cache.getBitmapFromCache(getResources(), adImgUrl);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				mImageFetcher.loadImage(adImgUrl, imageView, null);
			}
		}
	}
}
