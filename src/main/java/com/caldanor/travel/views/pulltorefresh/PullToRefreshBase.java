package com.caldanor.travel.views.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.travel.R;

/**
 * A vertical LinearLayout holding a header label, the refreshable view and a footer label. Pulling
 * down at the top (start) or up at the bottom (end) of the refreshable view shows the label of
 * that end; releasing past the threshold starts a refresh and calls the listener.
 * The labels sit outside the refreshable view, so list positions are not shifted.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private LoadingLayoutProxy mLoadingLayoutProxy;
	private OnRefreshListener2<T> mOnRefreshListener;
	private Mode mMode;
	// the end being pulled (PULL_FROM_START or PULL_FROM_END), null when there is no pull
	private Mode mPullingEnd;
	private boolean mRefreshing = false;
	private boolean mScrollingWhileRefreshingEnabled = false;
	private float mInitialY;
	private int mTouchSlop;
	private int mPadding;
	private int mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.BOTH.ordinal())];
		a.recycle();

		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPadding = (int) (12 * density);
		mThreshold = (int) (80 * density);

		mHeaderView = createLabel(context);
		mFooterView = createLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mHeaderView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mLoadingLayoutProxy = new LoadingLayoutProxy(mHeaderView, mFooterView);
		mLoadingLayoutProxy.setPullLabel(context.getString(R.string.pull_to_refresh_pull_label2), Mode.PULL_FROM_START);
		mLoadingLayoutProxy.setPullLabel(context.getString(R.string.pull_to_refresh_from_bottom_pull_label2), Mode.PULL_FROM_END);
		mLoadingLayoutProxy.setReleaseLabel(context.getString(R.string.pull_to_refresh_release_label), Mode.BOTH);
		mLoadingLayoutProxy.setRefreshingLabel(context.getString(R.string.pull_to_refresh_refreshing_label));
		mLoadingLayoutProxy.reset();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(mPadding, mPadding, mPadding, mPadding);
		label.setTextColor(0xff888888);
		label.setVisibility(View.GONE);
		return label;
	}

	/**
	 * Children declared in XML go into the refreshable view (the content of a ScrollView).
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setAllowOverScroll(boolean allow) {
		mRefreshableView.setOverScrollMode(allow ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
	}

	/**
	 * The labels are hidden at once on completion in any case; there is no reset animation.
	 */
	public void setDirectReset(boolean directReset) {
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshingEnabled = enabled;
	}

	/**
	 * Ends the refresh and hides the labels. Does nothing when no refresh is running.
	 */
	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderView.setVisibility(View.GONE);
			mFooterView.setVisibility(View.GONE);
			mLoadingLayoutProxy.reset();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialY = ev.getY();
			mPullingEnd = null;
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && startPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return mRefreshing && !mScrollingWhileRefreshingEnabled;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mPullingEnd = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullingEnd != null || startPull(ev)) {
				int distance = (int) Math.abs(ev.getY() - mInitialY);
				int extra = Math.min(distance / 2, mThreshold);
				if (mPullingEnd == Mode.PULL_FROM_START) {
					mHeaderView.setPadding(mPadding, mPadding + extra, mPadding, mPadding);
				} else {
					mFooterView.setPadding(mPadding, mPadding, mPadding, mPadding + extra);
				}
				mLoadingLayoutProxy.onPull(mPullingEnd, distance > mThreshold);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullingEnd != null) {
				Mode end = mPullingEnd;
				mPullingEnd = null;
				mHeaderView.setPadding(mPadding, mPadding, mPadding, mPadding);
				mFooterView.setPadding(mPadding, mPadding, mPadding, mPadding);
				if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getY() - mInitialY) > mThreshold) {
					startRefresh(end);
				} else {
					mHeaderView.setVisibility(View.GONE);
					mFooterView.setVisibility(View.GONE);
				}
			}
		}
		return true;
	}

	/**
	 * Starts a pull when the finger has moved past the touch slop towards an end that the mode
	 * permits and the refreshable view is scrolled to that end.
	 */
	private boolean startPull(MotionEvent ev) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		float dy = ev.getY() - mInitialY;
		if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mPullingEnd = Mode.PULL_FROM_START;
			mHeaderView.setVisibility(View.VISIBLE);
		} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mPullingEnd = Mode.PULL_FROM_END;
			mFooterView.setVisibility(View.VISIBLE);
		}
		return mPullingEnd != null;
	}

	private void startRefresh(Mode end) {
		mRefreshing = true;
		mLoadingLayoutProxy.onRefreshing(end);
		if (mOnRefreshListener != null) {
			if (end == Mode.PULL_FROM_START) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}
}
