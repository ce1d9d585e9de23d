package com.caldanor.travel.views.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager over an adapter. Only the current page and its two neighbours exist as child
 * views, so the banner adapter may report Integer.MAX_VALUE items; the indicator shows
 * position % dataCount.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Set when a touch starts on a ViewFlow; read and cleared by the parent LayersLayout to decide
	 * whether it takes over horizontal drags.
	 */
	public static boolean onTouch = false;

	public interface FlowIndicator {
		/**
		 * @param current the shown item, already taken modulo count
		 * @param count the number of real items
		 */
		public void onSwitched(int current, int count);
	}

	private Adapter mAdapter;
	private int mCurrent = 0;
	// adapter position of the first child view
	private int mFirst = 0;
	private int mDataCount = 1;
	private FlowIndicator mIndicator;
	private boolean mCanScroll = false;
	private long mTimeSpan = 3000;
	private boolean mDragging = false;
	private float mLastX;
	private Scroller mScroller;
	private Handler mHandler = new Handler();
	private List<View> mRecycledViews = new ArrayList<View>();

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	// moves the content along the running slide, one step per frame
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				mHandler.postDelayed(this, 16);
			}
		}
	};

	private Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mDragging && mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
				snapTo(mCurrent + 1);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		notifyIndicator();
	}

	public void setDataCount(int count) {
		mDataCount = Math.max(1, count);
		notifyIndicator();
	}

	public boolean isCanScroll() {
		return mCanScroll;
	}

	public void setCanScroll(boolean canScroll) {
		mCanScroll = canScroll;
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	public void stopAutoFlowTimer() {
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAutoFlowTimer();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		resetViews();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent - mFirst);
	}

	/**
	 * Shows the given position at once. May be called before setAdapter; the position is kept.
	 */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mCurrent = position;
		resetViews();
	}

	/**
	 * Clicks the current page (called by LayersLayout on a tap).
	 */
	public void onItemClick() {
		View view = getSelectedView();
		if (view != null) {
			performItemClick(view, mCurrent, mAdapter.getItemId(mCurrent));
		}
	}

	/**
	 * Rebuilds the child views for the current page and its neighbours, reusing the old ones.
	 */
	private void resetViews() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycledViews.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter != null && mAdapter.getCount() > 0) {
			int count = mAdapter.getCount();
			mCurrent = Math.max(0, Math.min(mCurrent, count - 1));
			mFirst = Math.max(0, mCurrent - 1);
			int last = Math.min(count - 1, mCurrent + 1);
			for (int position = mFirst; position <= last; position++) {
				View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(0);
				View child = mAdapter.getView(position, convertView, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		mRecycledViews.clear();
		notifyIndicator();
		requestLayout();
		invalidate();
	}

	private void notifyIndicator() {
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrent % mDataCount, mDataCount);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * The current page sits at x = 0, its neighbours one width to the left and right; dragging
	 * scrolls this view.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (mFirst + i - mCurrent) * width;
			child.layout(left, 0, left + width, child.getMeasuredHeight());
		}
	}

	/**
	 * Makes position the current page at once and lets the content slide from where it is now.
	 */
	private void snapTo(int position) {
		int startX = getScrollX() - (position - mCurrent) * getWidth();
		mCurrent = position;
		resetViews();
		scrollTo(startX, 0);
		mScroller.startScroll(startX, 0, -startX, 0, 400);
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.post(mScrollRunnable);
	}

	/**
	 * Also receives events forwarded by LayersLayout, so a drag may begin with a move that was
	 * never preceded by a down here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouch = true;
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mCanScroll) {
				break;
			}
			if (!mDragging) {
				mDragging = true;
				mScroller.forceFinished(true);
				mLastX = ev.getX();
			}
			int width = getWidth();
			int scrollX = getScrollX() + (int) (mLastX - ev.getX());
			scrollX = Math.max(scrollX, (mFirst - mCurrent) * width);
			scrollX = Math.min(scrollX, (mFirst + getChildCount() - 1 - mCurrent) * width);
			scrollTo(scrollX, 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				onTouch = false;
			}
			if (mDragging) {
				mDragging = false;
				int offset = getScrollX();
				if (offset > getWidth() / 4 && getChildCount() > mCurrent - mFirst + 1) {
					snapTo(mCurrent + 1);
				} else if (offset < -getWidth() / 4 && mCurrent > mFirst) {
					snapTo(mCurrent - 1);
				} else {
					snapTo(mCurrent);
				}
			}
			break;
		}
		return true;
	}
}
