/*
 * Shows one scenic spot's detail page. The spot comes from the launching intent, and it fills a
 * picture banner, an expandable description, price, play time, opening hours and address, then
 * loads the spot's comments from the server. initData reads scenicItem and the adapters that
 * initViews creates, so it needs initViews to have run first. The spot's id is the one key shared
 * by the comment request and by the comment screens reached from the "more" link and the title
 * bar's right button. Tapping the address hands the spot's coordinates to an external map app as a
 * driving-directions intent.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bitmapfun.ImageFetcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.not.BaseHtmlActivity;
import com.caldanor.travel.activity.shouye.ViewFlowAdapter;
import com.caldanor.travel.model.AdItem;
import com.caldanor.travel.model.CommentItem;
import com.caldanor.travel.model.QianbaoLocation;
import com.caldanor.travel.model.ScenicItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.JsonUtil;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.MyListView;
import com.caldanor.travel.utils.QianbaoMapUtil;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.LayersLayout;
import com.caldanor.travel.views.MoreTextViewAutoSplit;
import com.caldanor.travel.views.TitleBarLayout;
import com.caldanor.travel.views.viewflow.CircleFlowIndicator;
import com.caldanor.travel.views.viewflow.ViewFlow;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicDetailActivity extends BaseActivity implements View.OnClickListener {
	private ViewFlow viewFlow;
	private LayersLayout layersLayout;
	CircleFlowIndicator indic;
	private ViewFlowAdapter viewFlowAdapter;
	private MoreTextViewAutoSplit scenic_des_TV;
	private TextView scenic_des_detail_btn;
	/**
	 * Holds the spot whose fields feed every text on the page and every banner picture; it is set
	 * once in initViews.
	 */
	private ScenicItem scenicItem = null;
	private TextView comment_list;
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private TextView price_tv;
	private TextView time_tv;
	private TextView open_time_tv;
	private TextView address_tv;
	private TextView scenic_name_tv;
	private TextView more_comment;
	private String productId = "";

	private MyListView comments_list;// 评论列表
	private CommentAdapter commentAdapter;
	/**
	 * Shared with commentAdapter by reference, so getList refills this same list in place rather
	 * than replacing it.
	 */
	private List<CommentItem> commentsList = new ArrayList<CommentItem>();// 评论的集合

	private  String tag = "ScenicDetailActivity";

	/**
	 * Sent as the comment request's key and passed as the "scenic_id" extra to both comment
	 * screens.
	 */
	private String scenic_id;//景点id

	@Override
	public void initViews(Context context, View root) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("景点详情");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		titleBar.setRightAction(TitleBarLayout.RightAction.TEXT,
				R.string.comments);
		String actionStr = getIntent().getAction();
		// On a VIEW intent only productId is read, from the "args" query parameter. scenicItem and
		// scenic_id come from an empty item on this path, so the page shows no spot data.
		if (Intent.ACTION_VIEW.equals(actionStr)) {
			productId = getIntent().getData().getQueryParameter("args");
			scenicItem = new ScenicItem();
			scenic_id = scenicItem.getId();
		} else {
			productId = getIntent().getStringExtra("productId");
			// Any launch that is not a VIEW intent must carry a ScenicItem under "data", as
			// skipToScenicDetailActivity does; without it the getId call below fails.
			scenicItem = (ScenicItem) getIntent().getSerializableExtra("data");
			scenic_id = scenicItem.getId();
		}
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		layersLayout = (LayersLayout) findViewById(R.id.layerslayout);
		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlowAdapter = new ViewFlowAdapter(this, viewFlow);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setSelection(ViewFlowAdapter.MAX_VIEW);
		viewFlow.setCanScroll(false);
		viewFlow.setDataCount(ViewFlowAdapter.DEFAULT_AMOUNT);
		viewFlow.setTimeSpan(5000L);
		viewFlow.startAutoFlowTimer();

		layersLayout.setView(viewFlow);

		scenic_des_TV = (MoreTextViewAutoSplit) findViewById(R.id.scenic_des_tv);
		scenic_des_detail_btn = (TextView) findViewById(R.id.scenic_des_detail_btn);
		price_tv = (TextView) findViewById(R.id.price_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		open_time_tv = (TextView) findViewById(R.id.open_time_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		scenic_name_tv = (TextView) findViewById(R.id.scenic_name_tv);
		more_comment = (TextView) findViewById(R.id.more_comment);
		more_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens CommentsListActivity for the same spot, keyed by scenic_id.
				Intent intent = new Intent(ScenicDetailActivity.this,CommentsListActivity.class);
				intent.putExtra("scenic_id", scenic_id);
				startActivity(intent);
			}

		});


		comment_list = (TextView) findViewById(R.id.comment_list);
		comments_list = (MyListView) findViewById(R.id.comments_list);

		commentAdapter = new CommentAdapter(this,commentsList,tag);
		comments_list.setAdapter(commentAdapter);

		// Requests comments as soon as the views exist; the response fills the list
		// asynchronously.
		getList(true);
	}

	/**
	 * 获取评论列表数据
	 */
	private void getList( boolean isRefresh) {
		// Posts scenic_id to the comment-list URL, then parses the response's data string as JSON
		// with the comments under "result".
		String url = ServerUrl.GETSCENICCOMMENTLIST;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scenic_id", scenic_id);

		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {
					@Override
					public void onResponse(Request<?> request,
							QBStringDataModel response) {
						// Clearing first makes a repeated call replace the shown comments instead
						// of appending to them.
						commentsList.clear();
						String content = response.getData();
						try {
							JSONObject jsonObjectRoot = new JSONObject(content);
							jsonObjectRoot.optInt("returnCode");
							JSONArray jsonArray = jsonObjectRoot
									.optJSONArray("result");

							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									CommentItem bean = new CommentItem();
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// If one entry fails to map, the empty CommentItem made above
									// is still added, so the row count always equals the array
									// length.
									try {
										bean = (CommentItem) JsonUtil.parseJsonToBean(
												jsonObject, CommentItem.class);
									} catch (Exception e) {
										e.printStackTrace();
									}
									commentsList.add(bean);
								}
								commentAdapter.notifyDataSetChanged();
								more_comment.setVisibility(View.VISIBLE);
							}else{
								ShowUtils.showToast("暂时没有评论");
								comments_list.setVisibility(View.GONE);
								more_comment.setVisibility(View.GONE);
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
						// On a network error, the list and its visibility stay as they were.
						Utils.showError(mContext,error);
					}
				});
	}



	@Override
	public void bindListener() {
		scenic_des_detail_btn.setOnClickListener(this);
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View v) {
				onBackPressed();
			}
		});
		titleBar.setOnTitleBarRightClickListener(new TitleBarLayout.OnTitleBarRightClickListener() {
			@Override
			public void onRightClickListener(View v) {


				// Passes scenic_id to ScenicCommentActivity.
				Intent intent = new Intent(ScenicDetailActivity.this,ScenicCommentActivity.class);
				intent.putExtra("scenic_id", scenic_id);
				startActivity(intent);
			}
		});
		new ZhicaiOnClickListener();
		comment_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
			}

		});

		address_tv.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The fetcher gets a cache and is handed to the banner adapter before any data is set.
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);

		ArrayList<AdItem> list = new ArrayList<AdItem>();

		// pic_name is a comma-separated list of file names: "a.jpg,b.jpg" yields two banner items
		// with URLs PIC_URL + "/pic_name/a.jpg" and PIC_URL + "/pic_name/b.jpg".
		String [] urls  = scenicItem.getPic_name().split(",");
		for (String url : urls) {
			AdItem adItem = new AdItem();
			adItem.setAdType(AdItem.adType_0);
			adItem.setAdPicUrl(ServerUrl.PIC_URL + "/pic_name/" +url);
			list.add(adItem);

		}


		indic.requestLayout();
		
		viewFlowAdapter.setImageFetcher(mImageFetcher);

		viewFlowAdapter.setData(list);

		viewFlow.setAdapter(viewFlowAdapter);
		
		// The start position is a multiple of the picture count: three pictures give position 60.
		viewFlow.setSelection(list.size()*20);

		scenic_des_TV.setMoreTextContent(scenicItem.getIntroduction());
		scenic_des_TV.getText().toString();

		titleBar.setTitle(scenicItem.getTitle());
		// The adult ticket price is shown with the currency sign after the number.
		price_tv.setText(scenicItem.getAdult_ticket()+"￥");
		// play_time is divided by 60 with integer division and shown as a one-hour range: "150"
		// gives 2, so the text reads 2 to 3 hours.
		int playTime = Utils.parseStringToInt(scenicItem.getPlay_time());
		int value = playTime/60;

		time_tv.setText( (value) + "小时-"+(value+1) +"小时");

		open_time_tv.setText(scenicItem.getOpen_time());

		address_tv.setText( scenicItem.getAddress());
		scenic_name_tv.setText(scenicItem.getTitle());

	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_detail_activity;
	}

	/**
	 * 跳转到景点详情界面
	 */
	public static void skipToScenicDetailActivity(Context context,ScenicItem scenicItem) {
		Intent intent = new Intent(context, ScenicDetailActivity.class);
		intent.putExtra("data",scenicItem);

		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scenic_des_detail_btn:
			// The button's own text holds the state: "收起" means the text is expanded now, so a tap
			// collapses it to three lines; any other text expands it to unlimited lines.
			String btnText = scenic_des_detail_btn.getText().toString();
			if ("收起".equals(btnText)) {
				scenic_des_TV.setMaxLines(3);
				scenic_des_detail_btn.setText("更多");
				scenic_des_TV.setMoreTextContent(scenicItem.getIntroduction());
			} else {
				scenic_des_TV.setMaxLines(Integer.MAX_VALUE);
				scenic_des_detail_btn.setText("收起");
				scenic_des_TV.setMoreTextContent(scenicItem.getIntroduction());
				scenic_des_TV.setMoreViewVisibility(View.VISIBLE);
			}

			break;

		case R.id.address_tv:

			// Directions are only attempted when this package appears among the installed
			// packages; otherwise a toast asks the user to install the map app and the click ends
			// here.
			String target ="com.baidu.BaiduMap";
			PackageManager mPackageManager = getPackageManager() ;
			List<PackageInfo> mListPackageInfo = mPackageManager.getInstalledPackages( 0 ) ;
			List<String> mListPackageName = new ArrayList<String>() ;
			if (mListPackageInfo != null) {
				for ( int i = 0 ; i < mListPackageInfo . size () ; i ++) {
					String mPackgName = mListPackageInfo . get ( i ) .packageName ;
					mListPackageName . add ( mPackgName ) ;

				}

			}

			boolean isHave = mListPackageName.contains(target);

			if(!isHave){
				ShowUtils.showToast("请先安装百度地图");
				return;
			}

			// With no location fix, the origin latitude and longitude stay blank in the URI below.
			QianbaoLocation location = QianbaoMapUtil.getLocation(mContext);
			String startLat = "";
			String startLng = "";
			if (location != null) {

				LogX.getInstance().e("test", "lat:"+location.latitude+"--lng:"+location.getLongitude());

				startLat = location.latitude+"";
				startLng = location.longitude+"";
			}

			try {
				String coorStr = scenicItem.getCoordinate();
				// coordinate is stored as "lng|lat"
				String[] strs = coorStr.split("\\|");
				String lat = strs[1];
				String lng = strs[0];


				// Intent.getIntent parses an intent: URI. It asks for driving directions from the
				// current position to the spot, labels the destination with the spot's address,
				// and pins the scheme and target package. A malformed URI only prints its stack
				// trace.
				Intent intent =  Intent.getIntent("intent://map/direction?" +
						"origin=latlng:" + startLat + "," + startLng + "|name:当前位置"
						+"&destination=latlng:"
						+lat+","
						+lng+"|"
						+scenicItem.getAddress()
						+"&mode=driving&" +
						"src=示例机构|示例应用#Intent;" +
						"scheme=bdapp;" +
						"package=com.baidu.BaiduMap;" +
						"end") ;
				startActivity(intent); //启动调用
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				// A coordinate without its "lng|lat" pair, or an empty one, gives no destination.
				ShowUtils.showToast("该景区暂无坐标信息");
			}

			default:
				break;
			}
	}

	/**
	 * Opens BaseHtmlActivity with its local url string as the "url" extra.
	 */
	class ZhicaiOnClickListener  implements View.OnClickListener{
		@Override
		public void onClick(View v){
			String url = "";  
			Intent intent=new Intent(mContext, BaseHtmlActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

}
