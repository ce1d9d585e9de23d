/*
 * Turns a list of DaoyouItem into rows of daoyou_list_item, copying six text fields of each item
 * into its row. getView reuses recycled rows through a ViewHolder stored as the view's tag, so the
 * views are looked up only when a row is first inflated. The constructor keeps the caller's list
 * itself rather than a copy, so the owning activity changes that list and then calls
 * notifyDataSetChanged to refresh the rows.
 */
package com.caldanor.travel.activity.daoyou;

import android.content.Context;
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
import com.caldanor.travel.model.DaoyouItem;

import java.util.List;

public class DaoyouAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shares the caller's list, so getCount and getItem always follow whatever the owner has put
	 * into it.
	 */
	private List<DaoyouItem> goods = null;

	ImageFetcher imageFetcher;
	Bitmap defaultBitmap = null;

	/**
	 * constructor description
	 *
	 * @param bActivity
	 *            上下文**
	 * @param infos
	 *            数据**
	 */
	public DaoyouAdapter(BaseActivity bActivity, List<DaoyouItem> infos) {
		mContext = bActivity;
		this.goods = infos;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		defaultBitmap = BitmapFactory.decodeResource(bActivity.getResources(), R.drawable.default_small);
		imageFetcher = bActivity.getImageFetcher();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position; it is not a stable id from the item.
		return position;
	}

	private void bindView(int position, View view, ViewHolder holder) {
		// bindView sets every field on each call, so a recycled row never keeps text from the item
		// it showed before.
		DaoyouItem item = goods.get(position);
		holder.xingming_tv.setText(item.getName());
		holder.tel_tv.setText(item.getTel());
		holder.sex_tv.setText(item.getGender());
		holder.dengji_tv.setText(item.getLevel_name());
		holder.lxs_tv.setText(item.getLxs_jc());
		holder.gzxz_tv.setText(item.getJob_type());
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.daoyou_list_item, null);
			holder = new ViewHolder(convertView);
			// Storing the holder as the tag lets a recycled convertView skip all six findViewById
			// calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(position, convertView, holder);
		return convertView;
	}

	private class ViewHolder {
		public TextView xingming_tv;
		public TextView tel_tv;
		public TextView sex_tv;
		public TextView dengji_tv;
		public TextView lxs_tv;
		public TextView gzxz_tv;

		/**
		 * Runs once per inflated row; after that the holder is read back from the view's tag.
		 */
		public ViewHolder(View view) {
			xingming_tv = (TextView) view.findViewById(R.id.xingming_tv);
			tel_tv = (TextView) view.findViewById(R.id.tel_tv);
			sex_tv = (TextView) view.findViewById(R.id.sex_tv);
			dengji_tv = (TextView) view.findViewById(R.id.dengji_tv);
			lxs_tv = (TextView) view.findViewById(R.id.lxs_tv);
			gzxz_tv = (TextView) view.findViewById(R.id.gzxz_tv);
		}
	}

}
