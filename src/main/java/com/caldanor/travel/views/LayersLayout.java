/*
 * A LinearLayout that decides, per gesture, whether touches go to a ViewFlow set through setView
 * or to its own children. onInterceptTouchEvent records the down point and marks the gesture
 * horizontal once it moves sideways more than vertically and by over 10 pixels while the ViewFlow
 * can scroll. A release within 5 pixels horizontally counts as a tap on the ViewFlow. onTouchEvent
 * forwards wide moves, releases and cancels to the ViewFlow. Both checks apply only while the
 * static ViewFlow.onTouch flag is set.
 */
package com.caldanor.travel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.caldanor.travel.utils.LogX;
import com.caldanor.travel.views.viewflow.ViewFlow;

/**
 * 
 * <p>Title: LayersLayout<／p >
 */
public class LayersLayout extends LinearLayout {
	boolean onHorizontal = false;
	public boolean onVertical = false;
	float downX = 0, downY = 0;
	
	private ViewFlow	viewFlow;
	public LayersLayout(Context context) {
		super(context);
	}
	
	public LayersLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setView(ViewFlow viewFlow){
		this.viewFlow = viewFlow;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Starts true, so a gesture judged horizontal stays intercepted and its later events come
		// to onTouchEvent.
		boolean result = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onHorizontal = false;
			onVertical = false;
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			onHorizontal = false;
			onVertical = false;
			break;
		default:
			break;
		}

		// For example, a down at (100,50) and a current point of (120,55) give distanceX 20 and
		// distanceY 5, which passes the horizontal test below.
		float distanceX = Math.abs(ev.getX() - downX), distanceY = Math.abs(ev.getY() - downY);
		if (ViewFlow.onTouch) {
			if (viewFlow.isCanScroll()) {
				if ((Math.abs(distanceY) < Math.abs(distanceX)) && distanceX > 10) {
					onHorizontal = true;
				}
			}
			if (!onHorizontal) {
				// 抬起时几乎没有移动，视为点击
				if (ev.getAction() == MotionEvent.ACTION_UP && distanceX < 5) {
					viewFlow.onItemClick();
					ViewFlow.onTouch = false;
				} else {
					result = super.onInterceptTouchEvent(ev);
				}
			}
		} else {
			result = super.onInterceptTouchEvent(ev);
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		float distanceX = Math.abs(event.getX() - downX), distanceY = Math.abs(event.getY() - downY);
		if (ViewFlow.onTouch) {
			// Forwards the event to the ViewFlow when the move is wider than tall, and always on
			// up or cancel; otherwise the layout handles it normally.
			if (Math.abs(distanceY) < Math.abs(distanceX)
					|| MotionEvent.ACTION_UP == event.getAction()
					|| MotionEvent.ACTION_CANCEL == event.getAction()) {
				LogX.getInstance().e("test", "LayersLayout----onTouchEvent");
				result = viewFlow.onTouchEvent(event);
			} else {
				result = super.onTouchEvent(event);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
}
