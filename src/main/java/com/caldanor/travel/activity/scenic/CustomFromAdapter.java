/*
 * Binds each CustomFromItem to a row of three text views and shows the item's fields as given,
 * with no formatting. Rows are recycled: a fresh row gets a ViewHolder stored in its tag, and a
 * reused row reads it back, so findViewById runs only once per row view.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.model.CustomFromItem;

import java.util.List;

/**
 * Visitor-origin rows: place, head count and share. Keeps the caller's list, which the caller
 * refills before notifyDataSetChanged.
 */
public class CustomFromAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private List<CustomFromItem> customs = null;

	public CustomFromAdapter(BaseActivity context, List<CustomFromItem> customs) {
		this.customs = customs;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		return customs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public int getCount() {
		return customs.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			// With a null parent, the row root's layout_ attributes are not applied from a parent;
			// the list supplies its own.
			view = mInflater.inflate(R.layout.custom_list_item, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		CustomFromItem item = customs.get(position);
		viewHolder.provice_name_tv.setText(item.getProv_name());
		viewHolder.ren_tv.setText(item.getTotal_pnum());
		viewHolder.rate_tv.setText(item.getRate());
		return view;
	}

	private class ViewHolder {
		public TextView provice_name_tv;
		public TextView ren_tv;
		public TextView rate_tv;

		public ViewHolder(View view) {
			provice_name_tv = (TextView) view.findViewById(R.id.provice_name_tv);
			ren_tv = (TextView) view.findViewById(R.id.ren_tv);
			rate_tv = (TextView) view.findViewById(R.id.rate_tv);
		}
	}
}
