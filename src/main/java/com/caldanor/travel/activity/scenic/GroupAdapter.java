/*
 * Lists tour groups, one row per GroupItem with name, head count, route, start and arrival times
 * and the travel agency. getView reuses rows through a ViewHolder stored in the view's tag, and
 * bindView fills the row and attaches two taps. A tap on the row opens a web page for the group,
 * and a tap on the count area opens the group's member list. The item list is the caller's own,
 * held by reference, so the caller appends to it and calls notifyDataSetChanged to show new
 * groups.
 */
package com.caldanor.travel.activity.scenic;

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
import com.caldanor.travel.activity.hetong.XinxiMemberListActivity;
import com.caldanor.travel.activity.not.BaseHtmlActivity;
import com.caldanor.travel.model.GroupItem;
import com.caldanor.travel.net.ServerUrl;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	Bitmap defaultBitmap = null;

	public GroupAdapter(BaseActivity context, List<GroupItem> items) {
		mContext = context;
		this.items = items;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		imageFetcher = context.getImageFetcher();
	}

	private List<GroupItem> items = null;

	ImageFetcher imageFetcher;

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	private class ViewHolder {
		public TextView group_name_tv;
		public TextView count_tv;
		public TextView from_tv;
		public TextView to_tv;
		public TextView start_time_tv;
		public TextView arrive_time_tv;
		public TextView travel_from_tv;
		public View count_layout;

		public ViewHolder(View convertView) {
			group_name_tv = (TextView) convertView.findViewById(R.id.group_name_tv);
			count_tv = (TextView) convertView.findViewById(R.id.count_tv);
			from_tv = (TextView) convertView.findViewById(R.id.from_tv);
			to_tv = (TextView) convertView.findViewById(R.id.to_tv);
			start_time_tv = (TextView) convertView.findViewById(R.id.start_time_tv);
			arrive_time_tv = (TextView) convertView.findViewById(R.id.arrive_time_tv);
			travel_from_tv = (TextView) convertView.findViewById(R.id.travel_from_tv);
			count_layout = convertView.findViewById(R.id.count_layout);
		}
	}

	private void bindView(int position, View view, ViewHolder holder) {

		// The item is final so both click listeners keep the group bound at this position. A
		// recycled row gets new listeners on its next bind, so its taps follow the group it now
		// shows.
		final GroupItem item = items.get(position);

		holder.group_name_tv.setText(item.getTeamname());
		holder.arrive_time_tv.setText(item.getEndtime());
		holder.count_tv.setText(item.getPnum());
		holder.from_tv.setText(item.getStartplace());
		holder.to_tv.setText(item.getDestname());
		holder.start_time_tv.setText(item.getStarttime());
		holder.travel_from_tv.setText(item.getLxsname());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page address is XINGCHENG_URL with the group's int_id appended, and the
				// group name becomes the page title.
				String url = ServerUrl.XINGCHENG_URL + item.getInt_id();
				Intent intent = new Intent(mContext, BaseHtmlActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", item.getTeamname());
				mContext.startActivity(intent);
			}
		});
		// The count area has its own listener, so a tap there opens the member list instead of the
		// row's web page.
		holder.count_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XinxiMemberListActivity.skipToXinxiMemberListActivity(mContext, item.getInt_id());
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation happens only for a row with nothing to reuse; recycled rows keep their holder
		// and skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(position, convertView, holder);
		return convertView;
	}
}
