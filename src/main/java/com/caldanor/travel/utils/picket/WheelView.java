/*
 * Custom view that draws a vertical wheel of adapter strings and turns vertical drags into
 * selection changes. Only the current index and a pixel drag offset are stored: onDraw paints the
 * neighbouring rows at multiples of the row height around the centre, shifted by the offset, and
 * onTouchEvent moves the index one step each time the offset passes half a row. Every index change
 * goes through setCurrentItem, which wraps or clamps the index and notifies the changing
 * listeners.
 */
package com.caldanor.travel.utils.picket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the current item is drawn in the middle between two lines, dragging
 * up or down moves one item per item height.
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem = 0;
	/**
	 * Five rows fit in the measured height; the middle one is the selection.
	 */
	private final int visibleItems = 5;
	private boolean cyclic = false;
	private int itemHeight;
	// how far the items are dragged from their rest position, in pixels
	private int scrollOffset = 0;
	private float lastY;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// A row height of 40 dp, e.g. 80 px at density 2.0.
		itemHeight = (int) (40 * density);
		textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xffcccccc);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		// Keeps the index inside a shorter new adapter without notifying listeners; an empty
		// adapter sets it to 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are clamped otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// With 12 items on a cyclic wheel, -1 gives 11 and 13 gives 1, and the double modulo keeps
		// negative results positive; on a non-cyclic wheel -1 gives 0 and 13 gives 11.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners fire only on a real change and after currentItem is updated, so getCurrentItem
		// inside a listener already returns the new value.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows plus vertical padding, and a width of three row heights; resolveSize
		// lets an exact or smaller parent size win.
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(itemHeight * 3, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Two lines one row height apart frame the selected row.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		// Shift that centres text vertically on a y coordinate, because drawText takes the
		// baseline and ascent is negative.
		float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
		// Draws one extra row above and below the visible five (i from -3 to 3), so rows sliding
		// in during a drag are already painted.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// A cyclic wheel draws wrapped neighbours, so December shows above January; a
				// non-cyclic one leaves the slots past either end empty.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(i == 0 ? 0xff333333 : 0xffaaaaaa);
			canvas.drawText(adapter.getItem(index), centerX, centerY + i * itemHeight + scrollOffset + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops parents such as a ScrollView from taking the drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Accumulates finger movement; the value is positive while the finger moves down.
			scrollOffset += (int) (event.getY() - lastY);
			lastY = event.getY();
			int last = adapter.getItemsCount() - 1;
			// dragging down shows earlier items, dragging up later ones
			while (scrollOffset > itemHeight / 2) {
				// At the first item of a non-cyclic wheel the offset is capped at half a row, so
				// the list cannot be pulled any further.
				if (!cyclic && currentItem == 0) {
					scrollOffset = itemHeight / 2;
					break;
				}
				// E.g. with 80 px rows, a 50 px drag selects the previous item and leaves the
				// offset at -30, so the text stays under the finger.
				setCurrentItem(currentItem - 1);
				scrollOffset -= itemHeight;
			}
			while (scrollOffset < -itemHeight / 2) {
				if (!cyclic && currentItem == last) {
					scrollOffset = -itemHeight / 2;
					break;
				}
				setCurrentItem(currentItem + 1);
				scrollOffset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the offset snaps back to 0 without animation, leaving the selected item
			// centred.
			scrollOffset = 0;
			invalidate();
			break;
		}
		// Returns true for every action once an adapter is set, so the view keeps receiving the
		// move and up events.
		return true;
	}
}
