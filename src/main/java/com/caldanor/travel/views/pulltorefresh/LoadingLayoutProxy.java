package com.caldanor.travel.views.pulltorefresh;

import android.widget.TextView;

/**
 * Holds the labels of the header (pull from start) and footer (pull from end) of a
 * PullToRefreshBase. The refreshing label is shared by both ends.
 */
public class LoadingLayoutProxy {
	private final TextView headerView;
	private final TextView footerView;
	private CharSequence startPullLabel;
	private CharSequence startReleaseLabel;
	private CharSequence endPullLabel;
	private CharSequence endReleaseLabel;
	private CharSequence refreshingLabel;

	LoadingLayoutProxy(TextView headerView, TextView footerView) {
		this.headerView = headerView;
		this.footerView = footerView;
	}

	public void setPullLabel(CharSequence label, PullToRefreshBase.Mode mode) {
		if (mode.permitsPullFromStart()) {
			startPullLabel = label;
		}
		if (mode.permitsPullFromEnd()) {
			endPullLabel = label;
		}
	}

	public void setReleaseLabel(CharSequence label, PullToRefreshBase.Mode mode) {
		if (mode.permitsPullFromStart()) {
			startReleaseLabel = label;
		}
		if (mode.permitsPullFromEnd()) {
			endReleaseLabel = label;
		}
	}

	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
	}

	/**
	 * Puts the pull labels back on the header and footer.
	 */
	public void reset() {
		headerView.setText(startPullLabel);
		footerView.setText(endPullLabel);
	}

	void onPull(PullToRefreshBase.Mode end, boolean release) {
		if (end == PullToRefreshBase.Mode.PULL_FROM_START) {
			headerView.setText(release ? startReleaseLabel : startPullLabel);
		} else {
			footerView.setText(release ? endReleaseLabel : endPullLabel);
		}
	}

	void onRefreshing(PullToRefreshBase.Mode end) {
		(end == PullToRefreshBase.Mode.PULL_FROM_START ? headerView : footerView).setText(refreshingLabel);
	}
}
