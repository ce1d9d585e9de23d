/*
 * Fills a list of scenic spots, each row showing a thumbnail, title, level and a comfort rating as
 * an icon and a label. Clicking a row opens either the user detail screen or the ordinary detail
 * screen, depending on whether the user is a manager and on their role. The two constructors do
 * the same work for the two base activity types, each taking that activity's ImageFetcher. getView
 * inflates a row only when none is recycled and keeps its view lookups in a ViewHolder tag;
 * bindView then sets every view on each call, because a recycled row still shows the previous
 * item.
 */
package com.caldanor.travel.activity.scenic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bitmapfun.ImageFetcher;
import com.android.bitmapfun.RecyclingImageView;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.BaseFragmentActivity;
import com.caldanor.travel.model.ScenicItem;
import com.caldanor.travel.model.UserInfo;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * 景区列表适配器
 */
public class ScenicTourisAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list is read on every getCount and getItem call, so it must not shrink below a
	 * position the list still asks for.
	 */
	private List<ScenicItem> goods = null;
	private LayoutInflater mInflater;
	Bitmap defaultBitmap = null;
	ImageFetcher imageFetcher;

	public ScenicTourisAdapter(BaseActivity context, List<ScenicItem> goods) {
		this.mContext = context;
		this.goods = goods;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Decoded once per adapter and passed to every loadImage call.
		this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_small);
		imageFetcher = context.getImageFetcher();
	}

	public ScenicTourisAdapter(BaseFragmentActivity context, List<ScenicItem> goods) {
		this.mContext = context;
		this.goods = goods;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_small);
		imageFetcher = context.getImageFetcher();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list is reordered.
		return position;
	}

	/**
	 * Holds each row's child views, looked up once when the row is inflated.
	 */
	private class ViewHolder {
		public RecyclingImageView imageView;
		public TextView scenic_name_tv;
		public TextView scenic_level_tv;
		public TextView comfort_txt_tv;
		public ImageView comfort_img;

		public ViewHolder(View convertView) {
			imageView = (RecyclingImageView) convertView.findViewById(R.id.task_img);
			scenic_name_tv = (TextView) convertView.findViewById(R.id.scenic_name_tv);
			scenic_level_tv = (TextView) convertView.findViewById(R.id.scenic_level_tv);
			comfort_txt_tv = (TextView) convertView.findViewById(R.id.comfort_txt_tv);
			comfort_img = (ImageView) convertView.findViewById(R.id.comfort_img);
		}
	}

	private void bindView(int position, View convertView, ViewHolder holder) {
		final ScenicItem item = goods.get(position);
		imageFetcher.loadImage(ServerUrl.PIC_URL + item.getThumb(), holder.imageView, defaultBitmap);

		int comfort = Utils.parseStringToInt(item.getComfort());
		// A new listener is set on every bind, replacing the one for the row's previous item, so a
		// click always opens the item now shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For managers, role 1 may open the user detail of any scenic spot. Role 2 may
				// open it only when the item id is one of the comma-joined ids of the stored scenicid.
				// Any other role, and any non-manager, gets the ordinary detail page.
				if (TravelApplication.isManager) {
					UserInfo userInfo = TravelApplication.getInstance().getUserInfo();
					int role_id = userInfo.getRole_id();
					if (1 == role_id) {
						ScenicDetailUserActivity.skipToScenicDetailUserActivity(mContext, item);
					} else if (2 == role_id) {
						String scenicId = userInfo.getScenicid();
						// Ids must match exactly after splitting on commas: "3,17" lets id "17"
						// through but not "1" or " 17".
						if (Arrays.asList(scenicId.split(",")).contains(item.getId())) {
							ScenicDetailUserActivity.skipToScenicDetailUserActivity(mContext, item);
						} else {
							ShowUtils.showToast("您没有权限查看此景区的数据");
						}
					} else {
						ScenicDetailActivity.skipToScenicDetailActivity(mContext, item);
					}
				} else {
					ScenicDetailActivity.skipToScenicDetailActivity(mContext, item);
				}
			}
		});

		// Any comfort outside 1 to 5, including 0, keeps these "舒适" defaults; within the range
		// comfort n uses comfort_n and person_(6-n), so 1 is the most crowded.
		int comfortStrId = R.drawable.comfort_5;
		int comfortImgId = R.drawable.person_1;
		String comfortStr = "舒适";
		switch (comfort) {
		case 1:
			comfortStrId = R.drawable.comfort_1;
			comfortStr = "拥挤";
			comfortImgId = R.drawable.person_5;
			break;
		case 2:
			comfortStrId = R.drawable.comfort_2;
			comfortStr = "较为拥挤";
			comfortImgId = R.drawable.person_4;
			break;
		case 3:
			comfortStrId = R.drawable.comfort_3;
			comfortStr = "一般";
			comfortImgId = R.drawable.person_3;
			break;
		case 4:
			comfortStrId = R.drawable.comfort_4;
			comfortStr = "较为舒适";
			comfortImgId = R.drawable.person_2;
			break;
		case 5:
			comfortStrId = R.drawable.comfort_5;
			comfortStr = "舒适";
			comfortImgId = R.drawable.person_1;
			break;
		default:
			break;
		}

		Drawable comfortDra = mContext.getResources().getDrawable(comfortStrId);
		// 这一步必须要做,否则不会显示.
		comfortDra.setBounds(0, 0, comfortDra.getMinimumWidth(), comfortDra.getMinimumHeight());
		holder.comfort_img.setImageResource(comfortImgId);
		holder.comfort_txt_tv.setText(comfortStr);
		holder.comfort_txt_tv.setCompoundDrawables(null, comfortDra, null, null);

		holder.scenic_name_tv.setText(item.getTitle());
		String levelStr = item.getLevel();
		// Level "0" hides the label; other levels containing "A" gain a suffix, so "5A" shows as
		// "5A景区".
		if ("0".equals(levelStr)) {
			holder.scenic_level_tv.setVisibility(View.GONE);
			holder.scenic_level_tv.setText("其他");
		} else {
			// 复用的条目可能之前被隐藏
			holder.scenic_level_tv.setVisibility(View.VISIBLE);
			if (levelStr.contains("A")) {
				levelStr = levelStr + "景区";
			}
		}
		holder.scenic_level_tv.setText(levelStr);
		// Comfort 0 means no data, so the no-data label replaces the comfort layout; both branches
		// set both views because rows are reused.
		if (comfort == 0) {
			convertView.findViewById(R.id.comfort_no_data_tv).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.comfort_layout).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.comfort_no_data_tv).setVisibility(View.GONE);
			convertView.findViewById(R.id.comfort_layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.scenic_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(position, convertView, holder);

		return convertView;
	}

}
