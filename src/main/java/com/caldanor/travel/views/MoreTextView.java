/*
 * A TextView that, once laid out, cuts text too long for its line limit to a prefix ending in
 * "...", and shows a separate more view found by id in its parent. Clicking that view lifts the
 * line limit and restores the full text. setText always remembers the uncut text, and it only cuts
 * after onGlobalLayout has seen a nonzero width. onGlobalLayout does this once and then removes
 * itself as a listener.
 */
package com.caldanor.travel.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.caldanor.travel.R;

/**
 * 带[展开更多]文本的TextView
 */
public class MoreTextView extends TextView implements ViewTreeObserver.OnGlobalLayoutListener {
	/** 为[更多]预留的字符宽度个数 */
	protected int moreLength;
	/** [更多]按钮的view id */
	private int moreViewId;

	// 是否已完成布局，完成后setText才会截取文本
	protected boolean onGlobalLayout;

	private int maxLines;

	// 截取前的完整文本，展开时重新显示
	private CharSequence fullText;

	public MoreTextView(Context context) {
		this(context, null);
	}

	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray mTArray = context.obtainStyledAttributes(attrs,R.styleable.MoreTextView);
		// Defaults are two characters reserved for the more label, and no more view (id 0) when
		// the attribute is absent.
		this.moreLength = mTArray.getInt(R.styleable.MoreTextView_moreLength, 2);
		this.moreViewId = mTArray.getResourceId(R.styleable.MoreTextView_moreViewId, 0);
		//回收TypedArray
		mTArray.recycle();
		init();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Saved before any cutting, so expanding or changing moreLength always starts from the
		// complete text.
		fullText = text;
		if (onGlobalLayout && width > 0 && !TextUtils.isEmpty(text))
			super.setText(formatContent(text, width), type);
		else
			super.setText(text, type);
	}

	@Override
	public void setMaxLines(int maxlines) {
		this.maxLines = maxlines;
		super.setMaxLines(maxlines);
	}

	/** 我们的Init方法 */
	public void init() {
		// 给控件添加Viewtree窗口的监听器
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	protected int getMaxLines2() {
		return maxLines == 0 ? Integer.MAX_VALUE : maxLines;
	}

	/**
	 * 排除[展开]所剩余的文本长度
	 * 
	 * @param content
	 * @param contentWidth
	 * @return
	 */
	protected CharSequence formatContent(CharSequence content,int contentWidth) {
		// 构建mPaint
		Paint mPaint = getPaint();
		CharSequence text = content;
		String more = "爱";
		// [更多]所占的宽度
		float moreWidth = (int) mPaint.measureText(more) * moreLength;
		// 算出content的width
		float textWidth = (int) mPaint.measureText(content.toString());
		// 内容宽度与TextView宽度之比，即所需行数
		float measureRate = textWidth / contentWidth;
		//如果在最大行数内不能完整显示出来
		if (measureRate > getMaxLines2()) {
			//减去[更多]之后可用的宽度
			float spaceLength = getMaxLines2() * contentWidth - moreWidth;
			//每次多取两个字，找到超出可用宽度的位置
			for (int i = 0; i < content.toString().length(); i++) {
				String subContent = content.toString().substring(0, 2);
				subContent = content.toString().substring(0, (i + 1) * 2);
				//获取要显示字串的宽度
				float after = mPaint.measureText(subContent);
				// On the first two-character step that crosses the space, the text drops back to
				// the previous step's 2*i characters and gets an ellipsis.
				if (after > spaceLength) {
					subContent = content.toString().substring(0, i * 2);
					text = subContent + "...";
					setMoreViewVisibility(View.VISIBLE);
					break;
				}
			}
		} else {
			setMoreViewVisibility(View.GONE);
		}
		return text;
	}

	public void setMoreViewVisibility(int visibility) {
		// Nothing happens without a more view id or before the view has a parent.
		if (moreViewId > 0 && getParent() != null) {
			View moreview = ((ViewGroup) getParent()).findViewById(moreViewId);
			if (moreview != null) {
				if (visibility != moreview.getVisibility()) {
					moreview.setVisibility(visibility);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		int width = this.getWidth();
		// A layout pass without width or text is skipped, and the listener stays registered for
		// the next pass.
		if (width != 0 && !TextUtils.isEmpty(getText())) {
			onGlobalLayout = true;
			setText(getText());
			// removeOnGlobalLayoutListener exists from API 16; older versions need the deprecated
			// name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			View moreview = ((ViewGroup) getParent()).findViewById(moreViewId);
			if (moreview != null) {
				moreview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setMaxLines(Integer.MAX_VALUE);
							setText(fullText);
						}
					});
			}
		}
	}

	/**
	 * 设置为[更多]预留的字符宽度个数并刷新文本
	 * 
	 * @param moreLength
	 */
	public void setMoreLength(int moreLength) {
		this.moreLength = moreLength;
		// Cuts the remembered full text again using the new reserve.
		setText(fullText);
	}
}
