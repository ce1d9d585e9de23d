package com.caldanor.travel.model;

/**
 * One row of a visitor-origin list. Built in code, never parsed: total_pnum already carries the
 * "人" suffix and rate the "%" sign.
 */
public class CustomFromItem {

	private String prov_name = "";
	private String total_pnum = "";
	private String rate = "";

	public String getProv_name() {
		return prov_name;
	}
	public void setProv_name(String prov_name) {
		this.prov_name = prov_name;
	}
	public String getTotal_pnum() {
		return total_pnum;
	}
	public void setTotal_pnum(String total_pnum) {
		this.total_pnum = total_pnum;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
}
