/*
 * Runs the contract home screen. initViews wires the scan, query, contract, analysis and guide
 * entries to their screens and looks up the count text views. On every onResume, getDetail
 * requests this month's contract counts for the logged-in account. The response handler checks
 * returnCode and either shows a toast or fills the monthly total, the yearly total, today's date,
 * the three category counts and each category's share. The shares come from getFormatValue, taken
 * against the sum of the three categories. The views must be found in initViews before any
 * response arrives, since the handler writes to them directly.
 */
package com.caldanor.travel.activity.hetong;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.BaseFragment;
import com.caldanor.travel.activity.daoyou.DaoyouListActivity;
import com.caldanor.travel.activity.not.BaseHtmlActivity;
import com.caldanor.travel.activity.scan.CaptureActivity;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.utils.ShowUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HetongFragment extends BaseFragment {
	
	/**
	 * Each category has a count view and a *2 view that holds its percentage share.
	 */
	private TextView count_tv, count_tv2, date_tv, count2_tv, guowei_count_tv, guowei_count_tv2, guonei_count_tv, guonei_count_tv2, taiwan_count_tv, taiwan_count_tv2;

	@Override
	public void initViews(Context ctx, View view) {
		
		/*扫描*/
		view.findViewById(R.id.saomiao_ib).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CaptureActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		
		/*查询*/
		view.findViewById(R.id.query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HetongListActivity.skipHetongListActivity(mContext, "");
			}
		});
		
		count_tv = (TextView) view.findViewById(R.id.count_tv);
		count_tv2 = (TextView) view.findViewById(R.id.count_tv2);
		date_tv = (TextView) view.findViewById(R.id.date_tv);
		count2_tv = (TextView) view.findViewById(R.id.count2_tv);
		
		guowei_count_tv = (TextView) view.findViewById(R.id.guowei_count_tv);
		guowei_count_tv2 = (TextView) view.findViewById(R.id.guowei_count_tv2);
		guonei_count_tv = (TextView) view.findViewById(R.id.guonei_count_tv);
		guonei_count_tv2 = (TextView) view.findViewById(R.id.guonei_count_tv2);
		taiwan_count_tv = (TextView) view.findViewById(R.id.taiwan_count_tv);
		taiwan_count_tv2 = (TextView) view.findViewById(R.id.taiwan_count_tv2);
		
		/*合同*/
		view.findViewById(R.id.hetong_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The query button and this panel both open the contract list with the same empty
				// argument.
				HetongListActivity.skipHetongListActivity(mContext, "");
			}
		});
		
		/*分析*/
		view.findViewById(R.id.fenxi_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = ServerUrl.web_html_url;
				Intent intent = new Intent(mContext,BaseHtmlActivity.class);
				// Unlike the detail link in the adapter, this page is opened with a userAgent
				// extra set to true.
				intent.putExtra("userAgent", true);
				intent.putExtra("url", url);
				mContext.startActivity(intent);
			}
		});
		
		/*导游*/
		view.findViewById(R.id.daoyou_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DaoyouListActivity.skipActivity(mContext, "");
			}
		});
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.hetong_fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here refreshes the counts each time the fragment comes back from one of the
		// screens it opens, and the waiting dialog is shown each time.
		getDetail();
	}
	
	private void getDetail() {
		showWaitingDialog();
		
		String url = ServerUrl.getMonthContractCount;
		HashMap<String, String> params = new HashMap<String, String>();
		// A logged-in user is required, since getUserInfo() is dereferenced directly.
		params.put("account_int_id",TravelApplication.getInstance().getUserInfo().getAccount_int_id());
		getDataFromServer(Request.Method.GET, url, params, QBStringDataModel.class, new Response.Listener<QBStringDataModel>() {
			@Override
			public void onResponse(Request<?> request, QBStringDataModel response) {
				
				// The dialog is hidden before parsing, so it goes away even if parsing throws.
				hideWaitingDialog();
				String content = response.getData();
				LogX.getInstance().e("test", content);
				JSONObject returnJsonObject = null;
				try {
					returnJsonObject = new JSONObject(content);
					// Any returnCode other than 1 is a failure, and a missing code also fails
					// because optInt returns 0. The server's description is toasted, or 服务器出错 when
					// that is blank.
					if(returnJsonObject.optInt("returnCode") != 1) {
						String des = returnJsonObject.optString("description");
						if(TextUtils.isEmpty(des)) {
							des = "服务器出错";
						}
						ShowUtils.showToast(des);
					} else {
						
						JSONObject returnJson = returnJsonObject.optJSONObject("result");
						// A missing count key reads as 0 through optInt.
						int all = returnJson.optInt("all");
						int cjy = returnJson.optInt("cjy");
						int jny = returnJson.optInt("jny");
						int twy = returnJson.optInt("twy");
						// all2 is computed from the three categories rather than taken from "all".
						// For example, cjy 2, jny 5 and twy 3 give 10, so the shares are 20.00%,
						// 50.00% and 30.00%.
						int all2 = cjy + jny + twy;
						count_tv.setText(all + "");
						// The yearly total is result.year_count.all shown as a raw string. A
						// missing key shows an empty string.
						count_tv2.setText(returnJsonObject.optJSONObject("result").optJSONObject("year_count").optString("all"));
						
						// The date shown is the device's current date in its default time zone,
						// not a value from the server.
						SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
						String dateStr = f.format(System.currentTimeMillis());
						date_tv.setText(dateStr);
						count2_tv.setText(all2 + "");
						guowei_count_tv.setText(cjy + "");
						guonei_count_tv.setText(jny + "");
						taiwan_count_tv.setText(twy + "");
						
						guowei_count_tv2.setText(getFormatValue(cjy, all2));
						guonei_count_tv2.setText(getFormatValue(jny, all2));
						taiwan_count_tv2.setText(getFormatValue(twy, all2));
					}
				} catch (JsonSyntaxException e) {
					// A parse error is only printed, and the views keep whatever they showed
					// before.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, mErrorListener);
	}
	
	/**
	 * Gives value as a percentage of totalValue with two decimals. For example, 1 of 8 gives 12.5,
	 * which is formatted as "12.50%". Any exception falls back to the same "0.00%" as a zero
	 * total.
	 */
	private String getFormatValue(int value, int totalValue) {
		try{
			DecimalFormat df = new DecimalFormat("0.00");
			// The share keeps its fraction: 1 of 3 gives 33.33%. A zero total returns 0.00%.
			if (totalValue == 0) {
				return "0.00%";
			}
			// 100f makes the arithmetic float, so the fraction is not lost to integer division.
			float value2 = value * 100f / totalValue;
			String s = df.format(value2);
			return s+"%";
		}catch(Exception e){
			e.printStackTrace();
			return "0.00%";
		}
	}

}
