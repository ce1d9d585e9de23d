/*
 * Read-only contract record whose status and evaluation codes are strings. They must be compared
 * as text such as 3, not as numbers, and a missing code reads as empty and so matches no status.
 */
package com.caldanor.travel.model;

/**
 * 合同信息，由 Gson 按字段名填充。
 * contractStatus：1待盖章 2已变更 3已签约 4待签约 5已归档；is_eval：1已评价 0未评价。
 */
public class HetongItem {

	private String int_id="";
	private String contractCode="";
	private String contractName="";
	private String cjlxs="";
	private String teamName="";
	private String contractStatus="";
	private String is_eval="";
	private String star="";

	public String getInt_id() {
		return int_id;
	}
	public String getContractCode() {
		return contractCode;
	}
	public String getContractName() {
		return contractName;
	}
	public String getCjlxs() {
		return cjlxs;
	}
	public String getTeamName() {
		return teamName;
	}
	public String getContractStatus() {
		return contractStatus;
	}
	public String getIs_eval() {
		return is_eval;
	}
	public String getStar() {
		return star;
	}
}
