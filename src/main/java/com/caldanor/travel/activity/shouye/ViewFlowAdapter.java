/*
 * Feeds a ViewFlow carousel with ad images. The constructor seeds one placeholder item through
 * setData, and later setData calls replace the list. Each setData call tells the ViewFlow how many
 * real items exist, jumps it to a far-out start position, and turns auto-play on only when there
 * is more than one item. getCount reports an effectively endless length, and getView maps any
 * position back onto the list with a modulo, so the carousel appears to wrap. setImageFetcher must
 * be called before the first getView, because getView loads every image through it.
 */
package com.caldanor.travel.activity.shouye;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bitmapfun.ImageFetcher;
import com.caldanor.travel.R;
import com.caldanor.travel.model.AdItem;
import com.caldanor.travel.views.viewflow.ViewFlow;

import java.util.ArrayList;

public class ViewFlowAdapter extends BaseAdapter {

	ArrayList<AdItem> mList;
	/**
	 * Static and overwritten by setData with the list size, so all adapter instances share it.
	 * MAX_VIEW is computed once at class load from the initial value 1, giving 1000, and does not
	 * follow later changes.
	 */
	public static int DEFAULT_AMOUNT = 1;
	public static final int MAX_VIEW = DEFAULT_AMOUNT * 1000;
	/**
	 * Interval handed to ViewFlow.setTimeSpan whenever auto-play is started.
	 */
	public static final int AUTO_PALY_FLOW = 5000;
	Context context;
	ViewFlow viewFlow;
	Bitmap defaultBitmap = null;
	ImageFetcher mImageFetcher;

	public ViewFlowAdapter(Context context, ViewFlow viewFlow) {
		this.context = context;
		this.viewFlow = viewFlow;
		initdefault();
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_bananer);
	}

	public void initdefault() {
		mList = new ArrayList<AdItem>();
		AdItem item = new AdItem();
		item.setAdType(AdItem.adType_0);
		mList.add(item);
		// Routing the placeholder through setData gives the ViewFlow a count of one and disables
		// scrolling until real data arrives.
		setData(mList);
	}

	public void setImageFetcher(ImageFetcher mImageFetcher) {
		this.mImageFetcher = mImageFetcher;
	}

	public void setData(ArrayList<AdItem> data) {
		// Null or empty input leaves the previous list and ViewFlow state untouched, so mList
		// never becomes empty through this method.
		if (data == null || data.size() <= 0) {
			return;
		}
		mList = data;
		int size = mList.size();
		DEFAULT_AMOUNT = size;
		viewFlow.setDataCount(data.size());
		// Starting at size*1000 leaves room to scroll backward. For example, 4 items start at
		// position 4000, and 4000 % 4 = 0 shows item 0 first.
		viewFlow.setSelection(DEFAULT_AMOUNT * 1000);
		// Stopping first means that with a single item no timer is left running from an earlier
		// data set.
		viewFlow.stopAutoFlowTimer();
		if (size > 1) {
			viewFlow.setCanScroll(true);
			viewFlow.setTimeSpan(AUTO_PALY_FLOW);
			viewFlow.startAutoFlowTimer();// 启动自动播放
		} else {
			viewFlow.setCanScroll(false);
		}
	}

	public int getDataCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getCount() {
		// Exactly one item gives a count of 1. Otherwise Integer.MAX_VALUE positions are exposed,
		// and getView folds each one back into the list.
		return mList.size() != 1 ? Integer.MAX_VALUE : 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			imageView.setLayoutParams(lp);
		} else {
			imageView = (ImageView) convertView;
		}
		// For example, position 4001 with 4 items gives 4001 % 4 = 1, the second ad.
		AdItem item = mList.get(position % mList.size());

		mImageFetcher.loadImage(item.getAdPicUrl(), imageView, defaultBitmap);
		// Replaces any tag a recycled view carried, so the tag always matches the ad currently
		// shown.
		imageView.setTag(item);

		return imageView;
	}
}
