/*
 * Backs a list of user comments, one row per CommentItem showing name, release time, star rating
 * and text. getView reuses rows through a ViewHolder kept in the view's tag, then bindView fills
 * the row from the list the caller passed in. That list is held by reference, so the caller's
 * changes show after notifyDataSetChanged. A non-empty tag switches the adapter to a short
 * preview: at most two rows, with a 14-size member name.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.bitmapfun.ImageFetcher;
import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.model.CommentItem;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private List<CommentItem> items = null;

	ImageFetcher imageFetcher;

	private String tag = "";

	public CommentAdapter(BaseActivity context, List<CommentItem> items) {
		mContext = context;
		this.items = items;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Same as the two-argument form, but a non-empty tag turns on the two-row preview.
	 */
	public CommentAdapter(BaseActivity context, List<CommentItem> items, String tag) {
		mContext = context;
		this.items = items;
		this.tag = tag;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	Bitmap defaultBitmap = null;

	@Override
	public int getCount() {
		// The preview cap works like this: with tag "x", five comments give 2 and one comment
		// gives 1; with an empty tag, five comments give 5.
		return TextUtils.isEmpty(tag) || items.size() < 2 ? items.size() : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is nothing to reuse; a recycled row already carries
		// its holder, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(position, convertView, holder);
		return convertView;
	}

	private class ViewHolder {
		public TextView member_name;
		public TextView release_time;
		public RatingBar ratingbar;
		public TextView comment;

		public ViewHolder(View convertView) {
			member_name = (TextView) convertView.findViewById(R.id.member_name);
			release_time = (TextView) convertView.findViewById(R.id.release_time);
			ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			comment = (TextView) convertView.findViewById(R.id.comment);
		}
	}

	private void bindView(int position, View view, ViewHolder holder) {

		CommentItem commentItem = items.get(position);

		holder.member_name.setText(commentItem.getMember_name());
		if (!TextUtils.isEmpty(tag)) {
			holder.member_name.setTextSize(14);
		}
		String starLevel = commentItem.getStar_level();

		String releaseTime = commentItem.getRelease_time();
		// The empty branch clears any time text left by the comment this recycled row showed
		// before.
		if (!TextUtils.isEmpty(releaseTime)) {
			holder.release_time.setText(releaseTime);
		}
		else {
			holder.release_time.setText("");
		}
		// An empty or null star level rates 0; otherwise the string is read as a whole number, so
		// "4" fills four stars.
		holder.ratingbar.setRating(TextUtils.isEmpty(starLevel) ? 0 : Integer.parseInt(commentItem.getStar_level()));
		holder.comment.setText(commentItem.getComment());

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}
}
