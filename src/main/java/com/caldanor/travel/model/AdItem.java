/*
 * Holds one ad entry as a type code, content and picture URL, all strings starting empty. Six
 * static fields name codes "0" to "5", but setAdType stores any string without checking it against
 * them.
 */
package com.caldanor.travel.model;

public class AdItem {
	public static String adType_0 = "0";
	public static String adType_1 = "1";
	public static String adType_2 = "2";
	public static String adType_3 = "3";
	public static String adType_4 = "4";
	public static String adType_5 = "5";

	private String adType = "";
	private String adContent = "";
	private String adPicUrl = "";

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdContent() {
		return adContent;
	}

	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}

	public String getAdPicUrl() {
		return adPicUrl;
	}

	public void setAdPicUrl(String adPicUrl) {
		this.adPicUrl = adPicUrl;
	}

}
