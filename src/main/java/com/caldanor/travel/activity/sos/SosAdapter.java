/*
 * Binds a list of SosItem records to rows inflated from sos_list_item, caching a ViewHolder in
 * each row's tag so child lookups happen once per inflated row. getView inflates or reuses a row
 * and delegates to bindView. bindView fills the labelled text fields, reformats the creation
 * timestamp into separate date and time strings, and toggles the read marker. It also installs a
 * click listener that opens the detail screen for that item. The list reference passed in is kept
 * rather than copied, so changes the owner makes to it show up after notifyDataSetChanged.
 */
package com.caldanor.travel.activity.sos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bitmapfun.ImageFetcher;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.BaseFragmentActivity;
import com.caldanor.travel.model.SosItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SosAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Read directly by getCount, getItem and bindView, so its size and contents at call time
	 * decide what is displayed.
	 */
	private List<SosItem> goods = null;
	Bitmap defaultBitmap = null;
	ImageFetcher imageFetcher;

	/**
	 * Same setup as the BaseFragmentActivity overload; the parameter type only decides which
	 * class's getImageFetcher is called.
	 */
	public SosAdapter(BaseActivity context, List<SosItem> goods) {
		this.mContext = context;
		this.goods = goods;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_small);
		imageFetcher = context.getImageFetcher();
	}

	public SosAdapter(BaseFragmentActivity context, List<SosItem> goods) {
		this.mContext = context;
		this.goods = goods;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_small);
		imageFetcher = context.getImageFetcher();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void bindView(int position, View convertView, ViewHolder holder) {
		final SosItem item = goods.get(position);

		// A fresh listener is set on every bind, so a recycled row opens the item it currently
		// shows, captured through the final local.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SosDetailActivity.skipSosDetailActivity(mContext,item.getInt_id(),item.getNorth(),item.getEast());
			}
		});

		holder.name_tv.setText("旅行社：" + item.getDeptName());
		holder.location_tv.setText("位置：" + item.getLocation());
		holder.beizu_tv.setText("备注：" + item.getRemark());

		String time = item.getCreate_time();
		// A null or empty create_time skips this block, so date_tv and time_tv keep whatever text
		// the row view already had.
		if (!TextUtils.isEmpty(time)) {
			// A string such as "yyyy-MM-dd HH:mm:ss" input is split into a yyyy.MM.dd date and an
			// HH:mm time, dropping the seconds.
			SimpleDateFormat sourceFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy.MM.dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

			Date createDate;
			try {
				createDate = sourceFormat.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
				// An unparsable string falls back to the current time, so the row still shows a
				// date and time.
				createDate = new Date();
			}
			String date = dateFormat.format(createDate);
			String timeText = timeFormat.format(createDate);
			holder.date_tv.setText(date);
			holder.time_tv.setText(timeText);
		}

		holder.lianxiren_tv.setText("联系人："+item.getCjlxsPeople());
		holder.tel_tv.setText("电话："+item.getMobile());
		
		// The marker shows only when is_read is exactly the string "1". Any other value, including
		// null, hides it with INVISIBLE, which keeps its layout space.
		if("1".equals(item.getIs_read())){
			holder.isread_iv.setVisibility(View.VISIBLE);
		}else{
			holder.isread_iv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.sos_list_item, null);
			holder = new ViewHolder(convertView);
			// Storing the holder in the tag lets the else branch recover it for recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(position, convertView, holder);
		return convertView;
	}

	/**
	 * Holds references to one row's child views, looked up once when the row is inflated.
	 */
	private class ViewHolder {

		public ImageView isread_iv;
		public TextView name_tv;
		public TextView location_tv;
		public TextView beizu_tv;
		public TextView date_tv;
		public TextView lianxiren_tv;
		public TextView time_tv;
		public TextView tel_tv;
		
		public ViewHolder(View view) {
			isread_iv = (ImageView)view.findViewById(R.id.isread_iv);
			name_tv = (TextView) view.findViewById(R.id.name_tv);
			location_tv = (TextView) view.findViewById(R.id.location_tv);
			beizu_tv = (TextView) view.findViewById(R.id.beizu_tv);
			date_tv = (TextView) view.findViewById(R.id.date_tv);
			lianxiren_tv = (TextView) view.findViewById(R.id.lianxiren_tv);
			time_tv = (TextView) view.findViewById(R.id.time_tv);
			tel_tv = (TextView) view.findViewById(R.id.tel_tv);
		}
	}

}
