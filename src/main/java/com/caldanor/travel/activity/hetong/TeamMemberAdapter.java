/*
 * Fills a list with one row per team member, showing name, sex and contact number. It reads from
 * the List passed to the constructor without copying it, so the caller's changes appear after
 * notifyDataSetChanged. Row views are recycled, with their TextViews cached in a ViewHolder stored
 * as the view's tag.
 */
package com.caldanor.travel.activity.hetong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.travel.R;
import com.caldanor.travel.model.TeamMemberItem;

import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	private List<TeamMemberItem> goods = null;

	public TeamMemberAdapter(Context context, List<TeamMemberItem> goods) {
		this.mContext = context;
		this.goods = goods;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every field is set on each bind, because a recycled row would otherwise keep the previous
	 * member's text. A tourismRep of exactly "1" appends the representative label to the name.
	 */
	private void bindView(final int position, View view, final ViewHolder viewHolder) {
		final TeamMemberItem item = goods.get(position);
		viewHolder.name_tv.setText(item.getName());
		if("1".equals(item.getTourismRep())){
			viewHolder.name_tv.setText(item.getName()+"(游客代表)");
		}
		viewHolder.sex_tv.setText(item.getSex());
		viewHolder.tel_tv.setText(item.getContactNum());
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		// A new row is inflated only when no recycled view is offered. Otherwise the holder saved
		// in its tag is reused, skipping findViewById.
		if (view == null) {
			view = mInflater.inflate(R.layout.team_member_list_item, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		bindView(position, view, viewHolder);
		return view;
	}

	private class ViewHolder {
		public TextView name_tv;
		public TextView sex_tv;
		public TextView tel_tv;

		public ViewHolder(View view) {
			name_tv = ((TextView)view.findViewById(R.id.name_tv));
			sex_tv = ((TextView)view.findViewById(R.id.sex_tv));
			tel_tv=(TextView)view.findViewById(R.id.tel_tv);
		}
	}
}
