/*
 * role_id is a primitive int, so a missing key leaves 0, which is neither role 1 nor role 2; the
 * string fields start empty.
 */
package com.caldanor.travel.model;

/**
 * 登录用户信息，由 JsonUtil 按字段名填充。
 * role_id：1 可查看全部景区统计，2 只能查看 scenicid 中的景区。
 */
public class UserInfo {

	private String int_id="";
	private String account_int_id="";
	private int role_id;
	private String scenicid="";

	public String getInt_id() {
		return int_id;
	}
	public String getAccount_int_id() {
		return account_int_id;
	}
	public int getRole_id() {
		return role_id;
	}
	public String getScenicid() {
		return scenicid;
	}
}
