/*
 * Shows team travel statistics for one date, either domestic with a China map when isBound is "1"
 * or outbound with a world map, both drawn by JavaScript in a WebView. getTeam posts the date
 * shown in the title bar together with isBound. The reply fills allItems, the totals and two
 * comparison values, and after a fixed delay a list of {name,value} pairs goes to the map page.
 * Picking a date changes the title-bar text, whose TextWatcher calls getTeam again. handleGridView
 * copies allItems into items, the adapter's list, capped at six while the grid is collapsed.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.utils.picket.TimePickerShow;
import com.caldanor.travel.views.MyGridView;
import com.caldanor.travel.views.ScenicAnalyItemView;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicTeamActivity extends BaseActivity implements View.OnClickListener {

	private WebView chartshow_wb1;
	
	private MyGridView gridview;
	private TextView people_num_tv;
	private TextView team_num_tv;
	private TextView handle_tv;
	private TextView team_huanbi_tv;
	private TextView team_huanbi_value_tv;
	private TextView team_tongbi_tv;
	private TextView team_tongbi_value_tv;
	
	private TimePickerShow timePickerShow = null;
	
	/**
	 * "1" selects the domestic map and the place key. Any other value, including null from a
	 * missing extra, selects the outbound map and place_ename.
	 */
	private String isBound = "2";
	private String titleStr = "出境组团";
	private ScrollView scrollView = null;
	
	/**
	 * items backs the grid adapter and holds either all of allItems or its first six. allItems
	 * holds every place from the last successful reply.
	 */
	private ArrayList<DataItem> items = new ArrayList<ScenicTeamActivity.DataItem>();
	private ArrayList<DataItem> allItems = new ArrayList<ScenicTeamActivity.DataItem>();
	
	private ItemAdapter adapter = null;
	
	
	@Override
	public void initViews(Context mContext, View rootView) {
		timePickerShow = new TimePickerShow(this);
		isBound = getIntent().getStringExtra("isBound");
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		// This text is both the date parameter sent by getTeam and the target handed to the date
		// picker.
		titleBar.txtRight.setText(Utils.getTodayDate());
		titleBar.txtRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		chartshow_wb1 = (WebView) findViewById(R.id.chartshow_wb1);

		people_num_tv = (TextView) findViewById(R.id.people_num_tv);
		team_num_tv = (TextView) findViewById(R.id.team_num_tv);
		team_huanbi_tv = (TextView) findViewById(R.id.team_huanbi_tv);
		team_huanbi_value_tv = (TextView) findViewById(R.id.team_huanbi_value_tv);
		team_tongbi_tv = (TextView) findViewById(R.id.team_tongbi_tv);
		team_tongbi_value_tv = (TextView) findViewById(R.id.team_tongbi_value_tv);
		gridview = (MyGridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter = new ItemAdapter());
		handle_tv = (TextView) findViewById(R.id.handle_tv);
		
		chartshow_wb1.getSettings().setAllowFileAccess(true);
		chartshow_wb1.getSettings().setJavaScriptEnabled(true);
		// titleStr chosen here is also passed as the chart title in the map call made by getTeam.
		if ("1".equals(isBound)) {
			chartshow_wb1.loadUrl("file:///android_asset/chinamap.html");
			titleStr = "国内出游";
		} else {
			chartshow_wb1.loadUrl("file:///android_asset/wordmap.html");
			titleStr = "出境组团";
		}
		
		titleBar.setTitle(titleStr);
	}

	@Override
	public void bindListener() {
		
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			
			@Override
			public void onLeftClickListener(View v) {
				onBackPressed();
			}
		});
		titleBar.setOnTitleBarRightClickListener(new TitleBarLayout.OnTitleBarRightClickListener() {
			
			@Override
			public void onRightClickListener(View v) {
				timePickerShow.datePickerAlertDialog(titleBar.txtRight);
			}
		});
		// reload whenever a new date is picked
		titleBar.txtRight.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				getTeam();
			}
		});
		handle_tv.setOnClickListener(this);
	}

	@Override
	public void initData() {
		getTeam();
	}

	@Override
	public int getLayoutId() {
		return R.layout.scenic_team;
	}

	/**
	 * Posts the shown date and is_bound. On returnCode 0 it refreshes the grid, totals,
	 * comparisons and map. Otherwise it shows the reply's description, or a generic server error
	 * if the description is empty.
	 */
	private void getTeam() {
		showWaitingDialog();
		String url = ServerUrl.GETTEAMTJ;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("today", titleBar.txtRight.getText().toString());
		params.put("is_bound", isBound);
		getDataFromServer(Request.Method.POST, url, params, QBStringDataModel.class,
				new Response.Listener<QBStringDataModel>() {

					@Override
					public void onResponse(Request<?> request, QBStringDataModel response) {
						hideWaitingDialog();
						String content = response.getData();
						try {
							JSONObject jsonObject = new JSONObject(content);
							int returnCode = jsonObject.optInt("returnCode");
							if (returnCode == 0) {
								JSONArray jsonArray = jsonObject.optJSONArray("result");
								if (jsonArray == null) {
									jsonArray = new JSONArray();
								}
								int length = jsonArray.length();
								// Domestic replies name places under place and outbound ones under
								// place_ename. Only the map uses this key, because grid items
								// always read place through DataItem.
								String place_key = "";
								if ("1".equals(isBound)) {
									place_key = "place";
								} else {
									place_key = "place_ename";
								}
								final StringBuffer xString = new StringBuffer();
								// Both lists are cleared first so a new date's places replace the
								// previous ones instead of adding to them.
								items.clear();
								allItems.clear();
								for (int i = 0; i < length; i++) {
									JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
									
									if (i == 0) {
										xString.append("[");
									}
									if (i == jsonArray.length()-1) {
										// Each entry becomes {name:...,value:...}. Places A with
										// pnum 12 and B with pnum n/a give
										// [{name:"A",value:12},{name:"B",value:"n/a"}].
										xString.append("{name:" + toJsString(jsonObjectTemp.optString(place_key)) + ",value:"+ toJsNumber(jsonObjectTemp.optString("pnum")) + "}]");
									} else {
										xString.append("{name:" + toJsString(jsonObjectTemp.optString(place_key)) + ",value:"+ toJsNumber(jsonObjectTemp.optString("pnum")) + "},");
									}
									// Gson fills the DataItem fields whose names match keys in
									// this object, namely place, pnum, yesterday_num and
									// yesteryear_today_num.
									DataItem bean = new Gson().fromJson(jsonObjectTemp.toString(), DataItem.class);
									allItems.add(bean);
								}
								// An empty result has no first or last place: it gives [].
								if (length == 0) {
									xString.append("[]");
								}
								handleGridView();
								people_num_tv.setText(jsonObject.optString("today_total_pnum"));
								team_num_tv.setText(jsonObject.optString("today_total_tnum"));
								
								String tongbiValue = jsonObject.optString("yesteryear_today_total_num");
								String huanbiValue = jsonObject.optString("yesterday_total_num");
								Drawable arrow_down = getResources().getDrawable(R.drawable.arrow_down); 
								Drawable arrow_up = getResources().getDrawable(R.drawable.arrow_up); 
								
								// setCompoundDrawables needs bounds already set on the drawable,
								// otherwise the arrows are not drawn.
								arrow_down.setBounds(0, 0, arrow_down.getMinimumWidth(), arrow_down.getMinimumHeight());
								arrow_up.setBounds(0, 0, arrow_up.getMinimumWidth(), arrow_down.getMinimumHeight());
								
								// A comparison containing a plus sign gets the up arrow. Anything
								// else, including an empty string, gets the down arrow.
								if (huanbiValue.contains("+")) {
									team_huanbi_tv.setCompoundDrawables(arrow_up, null, null, null);
								} else {
									team_huanbi_tv.setCompoundDrawables(arrow_down, null, null, null);
								}
								team_huanbi_value_tv.setText(huanbiValue);
								
								if (tongbiValue.contains("+")) {
									team_tongbi_tv.setCompoundDrawables(arrow_up, null, null, null);
								} else {
									team_tongbi_tv.setCompoundDrawables(arrow_down, null, null, null);
								}
								team_tongbi_value_tv.setText(tongbiValue);
								
								
								// give the map page time to load before drawing
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										// Runs once, 3500 ms after the reply, passing the place
										// array and titleStr to the map page.
										chartshow_wb1.loadUrl("javascript:createBarCharto("+ xString.toString() +",'" + titleStr + "')");
									}
								},3500);
								scrollView.scrollTo(0, 0);
							} else {
								String des = jsonObject.optString("description");
								des = TextUtils.isEmpty(des) ? "服务器出错":des;
								ShowUtils.showToast(des);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
							ShowUtils.showToast("服务器出错");
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(Request<?> request, VolleyError error) {
						// Network or server failures show the error and close the waiting dialog.
						Utils.showError(mContext, error);
						hideWaitingDialog();
					}

				});
	}

	private static String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * A value that Double.parseDouble accepts, such as "12" or "3.5", stays a bare number in the
	 * script. Anything else, including an empty string, goes through toJsString and becomes a
	 * quoted string.
	 */
	private static String toJsNumber(String value) {
		try {
			Double.parseDouble(value);
			return value;
		} catch (NumberFormatException e) {
			return toJsString(value);
		}
	}

	// collapsed state shows at most 6 items
	private void handleGridView() {
		// A handle_tv label of 查看全部 means the grid is collapsed: nine places give six items and
		// four give four. Any other label shows every place.
		items.clear();
		if("查看全部".equals(handle_tv.getText().toString())) {
			int length = allItems.size() > 6 ? 6 : allItems.size();
			for (int i = 0; i < length; i++) {
				items.add(allItems.get(i));
			}
		} else {
			items.addAll(allItems);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.handle_tv:
			// The label flips before handleGridView runs, so the rebuild reads the new collapsed
			// or expanded state.
			if("查看全部".equals(handle_tv.getText().toString())) {
				handle_tv.setText("收起");
			} else {
				handle_tv.setText("查看全部");
			}
			handleGridView();
			break;

		default:
			break;
		}
	}
	
	

	/**
	 * isBound is the only extra passed. It picks the map page, the title, the request parameter
	 * and the map's place key.
	 */
	public static void skipToScenicTeamActivity(Context mContext, String isBound) {
		Intent intent = new Intent(mContext, ScenicTeamActivity.class);
		intent.putExtra("isBound", isBound);
		mContext.startActivity(intent);
	}

	/**
	 * Gson target for one place in the reply, and each field name matches a reply key.
	 */
	class DataItem {
		String place = "";
		String pnum = "";
		String yesterday_num = "";
		String yesteryear_today_num = "";
		
	}
	
	class ItemAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are ScenicAnalyItemView instances reused through a ViewHolder stored in the view's
		 * tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = new ScenicAnalyItemView(mContext);
				holder = new ViewHolder((ScenicAnalyItemView) convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			bindView(position,convertView,holder);
			
			return convertView;
		}
		
		private void bindView(int position, View convertView, ViewHolder holder) {
			final DataItem item = items.get(position);
			// The listener is set again on every bind so a recycled row opens the place it now
			// shows, passing the shown date and isBound to GroupListActivity.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GroupListActivity.skipGroupListActivity(mContext, item.place, titleBar.txtRight.getText().toString(), isBound);
				}
			});
			holder.itemView.setTitle(item.place);
			holder.itemView.setValue(item.pnum, item.yesterday_num, item.yesteryear_today_num);
		}

		@Override
		public int getCount() {
			return items.size();
		}
		
		private class ViewHolder{
			
			public ScenicAnalyItemView itemView;
			
			public ViewHolder(ScenicAnalyItemView convertView) {
				itemView = convertView;
			}
		}
		
	}
}
