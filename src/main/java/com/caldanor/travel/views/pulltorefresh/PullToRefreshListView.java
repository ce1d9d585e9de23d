/*
 * Adapts a ListView to the pull-to-refresh base. It builds the list that the base wraps and tells
 * the base whether the list rests at its top or bottom edge, where a pull may start. The adapter,
 * empty-view and scroll-listener setters hand their argument to that list.
 */
package com.caldanor.travel.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// must not keep the id of this layout, or both would save their state under it
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// A list with no child views counts as being at its top, so a pull works before any rows
		// have loaded.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// Ready only when row 0 is shown and its top edge has not scrolled above the top padding;
		// with padding 8, a row top of 8 is ready and a row top of 3 is not.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int childCount = listView.getChildCount();
		if (childCount == 0) {
			return true;
		}
		// The last adapter row must be visible and its bottom must not reach below the bottom
		// padding, so a row cut off at the bottom does not count yet.
		return listView.getLastVisiblePosition() >= listView.getCount() - 1
				&& listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
