/*
 * Draws a row of page dots for a pager. onSwitched stores the shown index and the item count and
 * asks for a redraw. onMeasure sizes the view from that count, and onDraw centres the dots and
 * fills the current one.
 */
package com.caldanor.travel.views.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per banner item; the shown one is filled white, the others half transparent.
 */
public class CircleFlowIndicator extends View implements ViewFlow.FlowIndicator {
	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private int current = 0;
	private int count = 1;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp turned into pixels, so it is 8 px at density 2.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		activePaint.setColor(0xffffffff);
		inactivePaint.setColor(0x80ffffff);
	}

	@Override
	public void onSwitched(int current, int count) {
		this.current = current;
		this.count = count;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 3 radii per dot; 5 dots at radius 8 ask for 120 px plus padding, though only
		// 112 px of that is drawn.
		int width = (int) (count * 3 * radius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A single item draws nothing, but the view still keeps the space it measured.
		if (count <= 1) {
			return;
		}
		// dots are 2 radius wide with 1 radius between them, centred
		float x = (getWidth() - (count * 3 - 1) * radius) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * 3 * radius, y, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
