/*
 * The time bounds are plain longs that default to 0, so an item whose times were never set has the
 * window 0 to 0 and never matches the current time in AdPictureManager.
 */
package com.caldanor.travel.model;

/**
 * 启动页广告图片。picUrl 为相对 ServerUrl.PIC_URL 的路径，startTime、endTime 为毫秒时间，
 * 界定图片的展示时段。
 */
public class StartPagePicItem {

	private String picUrl="";
	private long startTime;
	private long endTime;

	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
