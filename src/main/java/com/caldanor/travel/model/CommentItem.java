/*
 * Read-only comment holder in which every field starts as an empty string, so any key the parser
 * leaves unset reads as empty rather than null.
 */
package com.caldanor.travel.model;

/**
 * 景点评论，由 JsonUtil 按字段名填充。star_level 为整数文本。
 */
public class CommentItem {

	private String member_name="";
	private String star_level="";
	private String release_time="";
	private String comment="";

	public String getMember_name() {
		return member_name;
	}
	public String getStar_level() {
		return star_level;
	}
	public String getRelease_time() {
		return release_time;
	}
	public String getComment() {
		return comment;
	}
}
