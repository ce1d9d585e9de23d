/*
 * onMeasure measures every visible child and then runs arrange without placing anything to get the
 * content height and the widest row. onLayout runs the same arrange with placing on, so both
 * passes break rows at the same points as long as the width matches. arrange also leaves the
 * widest row in usedWidth, which onMeasure reads right afterwards.
 */
package com.caldanor.travel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Children keep their margins, so LinearLayout.LayoutParams work as well.
 */
public class FlowLayout extends ViewGroup {
	// gap between two rows
	private int verticalSpacing;
	/**
	 * Width of the widest row from the last arrange call, children's margins included and padding
	 * excluded.
	 */
	private int usedWidth;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		verticalSpacing = (int) (10 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = Integer.MAX_VALUE;
		// With an unspecified width nothing wraps, and all children share one row.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// No width is counted as used, so each child may take up to the full available
				// width.
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
		}
		int height = arrange(maxWidth, false) + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an EXACTLY width override usedWidth and caps it under AT_MOST.
		setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually assigned; if it differs from the measured width, rows may break
		// at other points than in onMeasure.
		arrange(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * Walks the children row by row; places them when layout is true. Returns the content height.
	 */
	private int arrange(int maxWidth, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Wraps only when the row already holds a child, so a child wider than maxWidth sits
			// alone on its own row; e.g. maxWidth 300 with widths 120, 120 and 120 gives rows of
			// 240 and 120.
			if (x > 0 && x + width > maxWidth) {
				x = 0;
				// The next row starts below the tallest child of the current one, plus the row
				// gap.
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x + lp.leftMargin;
				int top = getPaddingTop() + y + lp.topMargin;
				// Margins move the child but are not part of its laid-out bounds.
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			x += width;
			usedWidth = Math.max(usedWidth, x);
			rowHeight = Math.max(rowHeight, height);
		}
		// Content height is the rows plus the gaps between them, e.g. rows 40 and 50 high with a
		// 20 px gap give 110; no visible children give 0.
		return y + rowHeight;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// arrange casts every child's params to MarginLayoutParams, so only those are accepted.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		// Plain params keep only the width and height, with zero margins.
		return new MarginLayoutParams(p);
	}
}
