package com.caldanor.travel.utils.picket;

/**
 * The simple Array wheel adapter
 */
public class AlertWheelAdapter implements WheelAdapter {

	/** The wheel items */
	private String[] alertStr = null;

	/**
	 * Constructor
	 */
	public AlertWheelAdapter(String[] alertStr) {
		this.alertStr = alertStr;
	}
	
	@Override
	public String getItem(int index) {
		// An out-of-range index returns null instead of throwing.
		if (index >= 0 && index < getItemsCount()) {
			return alertStr[index];
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return alertStr.length;
	}

	@Override
	public int getMaximumLength() {
		// The length of the longest item.
		int maxLength = 0;
		for (String item : alertStr) {
			maxLength = Math.max(maxLength, item.length());
		}
		return maxLength;
	}
}
