/*
 * Mutable holder for a latitude, a longitude and an address string, kept in public fields that the
 * accessors read and write directly. Static ints give the map mode codes 0 to 5, each value used
 * once, plus a final LOCATION value of 100. The mode codes are not final, so any code can reassign
 * them.
 */
package com.caldanor.travel.model;

public class QianbaoLocation {
	/*
	 * 纬度
	 */
	public double latitude;
	/*
	 * 经度
	 */
	public double longitude;
	/*
	 * 地址
	 */
	public String addStr;
	/*
	 * 获取当前位置时返回信息
	 */
	public static final int LOCATION = 100;
	/*
	 * 展示当前位置信息
	 */
	public static int SHOW_LOCATION_MODE = 0;
	/*
	 * 显示自己的位置
	 */
	public static int SHOW_ME_LOCATION_MODE = 4;
	/*
	 * 展示朋友当前位置
	 */
	public static int SHOW_FRIEND_LOCATION_MODE = 5;
	/*
	 * 获取当前位置模式
	 */
	public static int GET_LOCATION_MODE = 1;
	/*
	 * 地图模式错误
	 */
	public static int LOCATION_MODE_ERROR = 2;
	/*
	 * 展示商家位置
	 */
	public static int SHOW_SHOP_LOCATION_MODE = 3;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddStr() {
		return addStr;
	}

	public void setAddStr(String addStr) {
		this.addStr = addStr;
	}

	/**
	 * Leaves the coordinates at 0.0 and addStr null.
	 */
	public QianbaoLocation() {
	}

	/**
	 * Prefixes the output with QianbaoMap, not the class name.
	 */
	@Override
	public String toString() {
		return "QianbaoMap [latitude=" + latitude + ", longitude=" + longitude
				+ ", addStr=" + addStr + "]";
	}

	public QianbaoLocation(double latitude, double longitude, String addStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addStr = addStr;
	}

}
