package com.caldanor.travel.utils.picket;

/**
 * Wheel scrolling listener interface.
 * 
 * The onScrollingStarted() method is called when the wheel view was start scroll
 * 
 * The onScrollingFinished() method is called when the wheel view was finished scroll
 */
public interface OnWheelScrollListener {
    
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
 	 * Callback method to be invoked when scrolling has ended.
 	 * @param wheel the wheel view whose state has changed.
 	 */
    void onScrollingFinished(WheelView wheel);
}
