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
		// Returns the item count, not the length of the longest item.
		return alertStr.length;
	}
}
