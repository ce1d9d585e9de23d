/*
 * A title bar with left, middle and right slots. initViews inflates the title bar layout into this
 * view and caches its children. bindListener forwards clicks on the left or right text and icon to
 * the registered listeners, and registers this view for global layout callbacks. The setters
 * switch each slot's visibility and content, and setMidViewAlign sizes the middle title or custom
 * view so it stays centred between the side slots. Widths are known only after layout, so
 * onGlobalLayout records the bar width in mWidth and reruns the sizing whenever that width
 * changes.
 */
package com.caldanor.travel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.travel.R;
import com.caldanor.travel.activity.InitViews;

/**
 * 标题栏
 */
public class TitleBarLayout extends LinearLayout implements InitViews,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Either listener may stay null, because the click handlers check for null before calling.
	 */
	OnTitleBarLeftClickListener mOnTitleBarLeftClickListener = null;
	OnTitleBarRightClickListener mOnTitleBarRightClickListener = null;

	FrameLayout mRoot = null;
	ImageView imageLeft = null;
	ImageView imageRight = null;
	TextView txtMiddle = null;
	TextView txtLeft = null;
	public TextView txtRight = null;
	LinearLayout customView = null;

	/**
	 * This holds the last nonzero measured width of the bar; while it is 0, setMidViewAlign does
	 * nothing.
	 */
	int mWidth = 0;

	String mTitleText = "";

	String mLeftText = "";

	/**
	 * setMidViewAlign reads this to decide whether the left text or the left icon sets the
	 * reserved left width.
	 */
	LeftAction leftAction = LeftAction.BACK;

	public TitleBarLayout(Context context) {
		super(context);
		// In the layout editor isInEditMode is true, so nothing is inflated there.
		if (!isInEditMode()) {
			this.initViews(context, null);
		}
	}

	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor calls bindListener, so click forwarding and width tracking exist
		// only for bars built through it, such as those inflated from XML.
		if (!isInEditMode()) {
			this.initViews(context, null);
			this.bindListener();
		}
	}

	public void setOnTitleBarLeftClickListener(
			OnTitleBarLeftClickListener onTitleBarLeftClickListener) {
		this.mOnTitleBarLeftClickListener = onTitleBarLeftClickListener;
	}

	public void setOnTitleBarRightClickListener(
			OnTitleBarRightClickListener onTitleBarRightClickListener) {
		this.mOnTitleBarRightClickListener = onTitleBarRightClickListener;
	}

	@Override
	public void initViews(Context context, View root) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// Inflating with this view as root attaches the layout's views directly under this
		// LinearLayout.
		layoutInflater.inflate(this.getLayoutId(), this);

		mRoot = (FrameLayout) this.findViewById(R.id.title_bar_layout);
		imageLeft = (ImageView) this.findViewById(R.id.title_bar_left_icon);
		imageRight = (ImageView) this.findViewById(R.id.title_bar_right_icon);
		txtMiddle = (TextView) this.findViewById(R.id.title_bar_middle);
		txtLeft = (TextView) this.findViewById(R.id.title_bar_left_text);
		txtRight = (TextView) this.findViewById(R.id.title_bar_right_text);
		customView = (LinearLayout) this
				.findViewById(R.id.title_bar_custom_layout);
	}

	@Override
	public void bindListener() {
		txtLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnTitleBarLeftClickListener != null) {
					mOnTitleBarLeftClickListener.onLeftClickListener(v);
				}
			}
		});
		imageLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnTitleBarLeftClickListener != null) {
					mOnTitleBarLeftClickListener.onLeftClickListener(v);
				}
			}
		});
		txtRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnTitleBarRightClickListener != null) {
					mOnTitleBarRightClickListener.onRightClickListener(v);
				}
			}
		});
		imageRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnTitleBarRightClickListener != null) {
					mOnTitleBarRightClickListener.onRightClickListener(v);
				}
			}
		});
		// This registration is what fills mWidth after the first layout pass; see onGlobalLayout.
		this.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.title_bar;
	}

	public TextView getTitleTextView() {
		return this.txtMiddle;
	}

	public TextView getLeftTextView() {
		return this.txtLeft;
	}

	public TextView getRightTextView() {
		return this.txtRight;
	}

	/**
	 * 设置标题的文字
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.mTitleText = title;
		// Sizing runs with the side views as they currently are; before the first layout it is
		// skipped because mWidth is still 0.
		setMidViewAlign();
		txtMiddle.setText(title);
		txtMiddle.setVisibility(View.VISIBLE);
		// A text title and a custom middle view are exclusive, so setting text clears and hides
		// the custom container.
		customView.removeAllViews();
		customView.setVisibility(View.GONE);
	}

	/**
	 * 设置标题的文字
	 * 
	 * @param resId
	 */
	public void setTitle(int resId) {
		// A negative id hides the title but keeps its previous text.
		if (resId < 0) {
			txtMiddle.setVisibility(View.GONE);
		} else {
			setTitle(getResources().getString(resId));
		}
	}

	/**
	 * 设置左边TextView的文字
	 * 
	 * @param left
	 */
	public void setLeftText(String left) {
		if (left != null && left.length() >= 0) {
			txtLeft.setText(left);
			txtLeft.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置左边TextView的文字
	 * 
	 * @param resId
	 */
	public void setLeftText(int resId) {
		// A negative id hides the left text but keeps its previous content.
		if (resId < 0) {
			txtLeft.setVisibility(View.GONE);
		} else {
			setLeftText(getResources().getString(resId));
		}
	}

	public enum LeftAction {
		BACK, TOGGLE, GONE
	}

	public enum RightAction {
		TEXT, ICON, GONE
	}

	/**
	 * 设置左边显示内容
	 * 
	 * @param action
	 */
	public void setLeftAction(LeftAction action) {
		this.leftAction = action;
		// BACK shows the icon and the text and resets the text to the fixed label. TOGGLE shows
		// only the icon and leaves the text as it was. GONE hides both.
		if (LeftAction.BACK == action) {
			imageLeft.setVisibility(View.VISIBLE);
			txtLeft.setVisibility(View.VISIBLE);
			this.txtLeft.setText("返回");
		} else if (LeftAction.TOGGLE == action) {
			imageLeft.setVisibility(View.VISIBLE);
		} else {
			imageLeft.setVisibility(View.GONE);
			txtLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置布局
	 * 
	 * @param rightAction
	 * @param resId
	 */
	public void setRightAction(RightAction rightAction, int resId) {
		// -1 as the background id means no background is applied, because backgrounds are set only
		// for ids above 0.
		setRightAction(rightAction, -1, resId);
	}

	/**
	 * 设置布局
	 * 
	 * @param rightAction
	 * @param bgResId
	 * @param resId
	 */
	public void setRightAction(RightAction rightAction, int bgResId, int resId) {
		// A non-positive content id hides both right views whatever the action. With TEXT, resId
		// is read as a string resource; with ICON, it is read as a drawable.
		if (resId <= 0) {
			txtRight.setVisibility(View.GONE);
			imageRight.setVisibility(View.GONE);
		} else if (RightAction.ICON == rightAction) {
			txtRight.setVisibility(View.GONE);
			imageRight.setVisibility(View.VISIBLE);
			imageRight.setImageResource(resId);
			if (bgResId > 0)
				imageRight.setBackgroundResource(bgResId);
		} else if (RightAction.TEXT == rightAction) {
			txtRight.setVisibility(View.VISIBLE);
			imageRight.setVisibility(View.GONE);
			txtRight.setText(resId);
			if (bgResId > 0)
				txtRight.setBackgroundResource(bgResId);
		} else {
			txtRight.setVisibility(View.GONE);
			imageRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置布局
	 * 
	 * @param title
	 * @param leftAction
	 * @param rightAction
	 * @param resId
	 */
	public void setTitleBarAction(int title, LeftAction leftAction,
			RightAction rightAction, int resId) {
		setTitleBarAction(title, leftAction, rightAction, -1, resId);
	}

	/**
	 * 设置布局
	 * 
	 * @param title
	 * @param leftAction
	 * @param rightAction
	 * @param bgResId
	 * @param resId
	 */
	public void setTitleBarAction(int title, LeftAction leftAction,
			RightAction rightAction, int bgResId, int resId) {
		// setTitle runs setMidViewAlign before the left and right actions are applied, so the
		// middle width reflects the side views as they were before this call.
		setTitle(title);
		setLeftAction(leftAction);
		setRightAction(rightAction, bgResId, resId);
	}

	/**
	 * 移除原有布局并设置新的布局
	 * 
	 * @param view
	 */
	public void setMidCustomView(View view) {
		if (view != null) {
			// Passing the view already shown only requests a redraw, so repeated calls do not
			// remove and re-add it.
			if (customView.getChildCount() > 0
					&& customView.getChildAt(0) == view) {
				invalidate();
				return;
			}
			customView.removeAllViews();
			// Clearing the text title and hiding txtMiddle makes setMidViewAlign size the custom
			// container instead of the text.
			this.mTitleText = "";
			txtMiddle.setVisibility(View.GONE);
			customView.setVisibility(View.VISIBLE);
			customView.addView(view);
			setMidViewAlign();
			invalidate();
		}
	}

	public void setRightTextEnabled(boolean enable) {
		txtRight.setEnabled(enable);
	}

	/**
	 * 设置中间内容居中
	 */
	public void setMidViewAlign() {
		if (mWidth > 0) {

			FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) imageLeft
					.getLayoutParams();
			// The reserved left width starts as the icon plus its margins; for BACK, the text
			// view's width and margins are used instead.
			int leftWidth = imageLeft.getWidth() + leftParams.leftMargin
					+ leftParams.rightMargin;
			if (LeftAction.BACK == leftAction) {
				leftParams = (FrameLayout.LayoutParams) txtLeft
						.getLayoutParams();
				leftWidth = txtLeft.getWidth() + leftParams.leftMargin
						+ leftParams.rightMargin;
			}

			int rightWidth = 0;
			// On the right only the right margin counts, and visible text takes precedence over a
			// visible icon.
			if (txtRight.getVisibility() == View.VISIBLE) {
				FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) txtRight
						.getLayoutParams();
				rightWidth = txtRight.getWidth() + rightParams.rightMargin;
			} else if (imageRight.getVisibility() == View.VISIBLE) {
				FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) imageRight
						.getLayoutParams();
				rightWidth = imageRight.getWidth() + rightParams.rightMargin;
			}

			// The wider side is reserved on both ends so the middle stays centred. Example: mWidth
			// 1080, no padding, left 200 and right 150 give width 200 and midWidth 1080 - 400 =
			// 680.
			int width = Math.max(leftWidth, rightWidth);
			int midWidth = mWidth - this.getPaddingLeft()
					- this.getPaddingRight() - width * 2;

			// When the side views leave no room, the middle keeps its last width.
			if (midWidth < 0) {
				return;
			}
			if (txtMiddle.getVisibility() == View.VISIBLE) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) txtMiddle
						.getLayoutParams();
				params.width = midWidth;
				txtMiddle.setLayoutParams(params);
			} else if (customView.getVisibility() == View.VISIBLE
					&& customView.getChildCount() > 0) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) customView
						.getLayoutParams();
				params.width = midWidth;
				customView.setLayoutParams(params);
			}

		}
	}

	@Override
	public synchronized void onGlobalLayout() {
		int tmpW = getWidth();
		// Zero and unchanged widths are skipped. setLayoutParams in setMidViewAlign triggers
		// another layout pass, and without the change check every pass would resize again.
		if (tmpW != 0 && tmpW != mWidth) {
			mWidth = tmpW;
			setMidViewAlign();
		}

	}

	/**
	 * The callback receives the clicked left view, either the text or the icon.
	 */
	public interface OnTitleBarLeftClickListener {
		void onLeftClickListener(View view);
	}

	public interface OnTitleBarRightClickListener {
		void onRightClickListener(View view);
	}
}
