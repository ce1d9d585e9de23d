/*
 * Adapts a ScrollView to the pull-to-refresh base and reports whether it is scrolled fully to the
 * top or to the bottom of its content.
 */
package com.caldanor.travel.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		// must not keep the id of this layout, or both would save their state under it
		scrollView.setId(View.NO_ID);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View content = scrollView.getChildAt(0);
		// With no child there is nothing to scroll, so the end counts as reached; content 1000
		// high in a view 600 high reaches it once scrollY is 400.
		return content == null || scrollView.getScrollY() >= content.getHeight() - scrollView.getHeight();
	}
}
