/*
 * Holds one image URL, preset to a fixed default until setUrl replaces it.
 */
package com.caldanor.travel.model;

public class GoodsItem {
	private String url = "http://img.17ugo.com/images/201505/goods_img/36971_P_1431469814733.jpg";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
