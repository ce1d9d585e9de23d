/*
 * Shows contract items as list rows, and tapping a row opens the contract's detail page in
 * BaseHtmlActivity. getView either inflates a new row or reuses a recycled one. The row's
 * ViewHolder is cached in the view tag. bindView then fills the row from the item at that
 * position. That fill sets the code, name, lxs and team texts, a status label mapped from a code,
 * and either the star rating or a not-rated label.
 */
package com.caldanor.travel.activity.hetong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.bitmapfun.ImageFetcher;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.not.BaseHtmlActivity;
import com.caldanor.travel.model.HetongItem;
import com.caldanor.travel.net.ServerUrl;

import java.util.List;

public class HetongAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The caller's list is held by reference, not copied. getCount, getItem and bindView all read
	 * it by position.
	 */
	private List<HetongItem> goods = null;
	
	Bitmap defaultBitmap = null;
	ImageFetcher imageFetcher;
	
	public HetongAdapter(BaseActivity context, List<HetongItem> goods) {
		mContext = context;
		this.goods = goods;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_small);
		imageFetcher = context.getImageFetcher();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id names the same item only while the list order
		// is unchanged.
		return position;
	}

	/**
	 * Holds the row's text views so that findViewById runs once per inflated row, not on every
	 * bind.
	 */
	private class ViewHolder {
		public TextView hetongbianhao_tv;//合同编号
		public TextView hetongmingchen_tv;//合同名称
		public TextView lxs_tv;
		public TextView team_name_tv;//团队名称
		public TextView qianyue_tv;//签约
		public TextView pingjia_tv;//评价
		
		public ViewHolder(View view) {
			this.hetongbianhao_tv = (TextView) view.findViewById(R.id.hetongbianhao_tv);
			this.hetongmingchen_tv = (TextView) view.findViewById(R.id.hetongmingchen_tv);
			this.lxs_tv = (TextView) view.findViewById(R.id.lxs_tv);
			this.team_name_tv = (TextView) view.findViewById(R.id.team_name_tv);
			this.qianyue_tv = (TextView) view.findViewById(R.id.qianyue_tv);
			this.pingjia_tv = (TextView) view.findViewById(R.id.pingjia_tv);
		}
	}

	private void bindView(int position, View view, ViewHolder holder) {
		final HetongItem item = this.goods.get(position);
		
		// A new listener is set on every bind, replacing the one left by the row's previous item.
		// Without this, a recycled row would open the old contract.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The item is captured as final, so the click uses the item bound here. For
				// example, int id 42 gives hetong_detail_html_url + "?contractId=42".
				String url = ServerUrl.hetong_detail_html_url + "?" + "contractId=" + item.getInt_id();
				Intent intent = new Intent(mContext, BaseHtmlActivity.class);
				intent.putExtra("url", url);
				mContext.startActivity(intent);
			}
		});
		
		holder.hetongbianhao_tv.setText(item.getContractCode());
		holder.hetongmingchen_tv.setText(item.getContractName());
		holder.lxs_tv.setText(item.getCjlxs());
		holder.team_name_tv.setText(item.getTeamName());
		
		//合同状态（1待盖章，2已变更，4待签约，3已签约,5已归档）
		String status = "";
		// Codes are compared as strings. Any other value, null included, leaves the label empty.
		if("1".equals(item.getContractStatus())) {
			status = "待盖章";
		} else if("2".equals(item.getContractStatus())) {
			status = "已变更";
		} else if("4".equals(item.getContractStatus())) {
			status = "待签约";
		} else if("3".equals(item.getContractStatus())) {
			status = "已签约";
		} else if("5".equals(item.getContractStatus())) {
			status = "已归档";
		}
		holder.qianyue_tv.setText(status);
		
		
		/*是否参与评价(1是,0否) */
		if("1".equals(item.getIs_eval())) {
			holder.pingjia_tv.setText(item.getStar() + "分");
		} else {
			holder.pingjia_tv.setText("未评价");
		}
	}

	@Override
	public int getCount() {
		return this.goods.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle, so a row is inflated and tagged
		// with a new holder. Otherwise the holder is read back from the tag, which holds because
		// every row passed back here was made by this method.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hetong_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		this.bindView(position, convertView, viewHolder);
		return convertView;
	}
}
