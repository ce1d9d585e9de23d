/*
 * Serializable record of one scenic area with thirty string fields, each starting empty so getters
 * return "" until set. Most accessors pass values straight through. Two derive their result:
 * getIntroduction returns the stored text with a fixed list of exact HTML tags and entities
 * deleted, and getLevel maps a numeric code to a rating label while leaving the stored code in
 * place. Default serialization writes the raw fields, so a serialized item keeps the original
 * markup and the level code, not the label.
 */
package com.caldanor.travel.model;

import com.caldanor.travel.utils.Utils;

import java.io.Serializable;

public class ScenicItem implements Serializable {

	/**
	 * Exposed through getId and setId rather than through accessors named after the field.
	 */
	private String scenicid = "";// 景区ID
	private String title = "";
	private String thumb = "";// 宣传缩略图
	private String url = "";// 图片url
	private String description = "";// 简介
	private String inputtime = "";// 入库时间
	private String updatetime = "";// 更新时间
	private String nativeplace = "";// 地域
	/**
	 * Holds a numeric code as text; getLevel turns it into a label, while setLevel stores whatever
	 * it is given.
	 */
	private String level = "";// 星级
	private String address = "";// 景区地址
	/**
	 * One unparsed string; nothing here splits it into latitude and longitude.
	 */
	private String coordinate = "";// 景区坐标
	private String project_theme = "";// 项目主题
	private String topic_type = "";// 主题类型
	private String tel = "";// 电话
	private String fax = "";// 传真
	private String csqq = "";// QQ
	private String open_time = "";// 开放时间
	private String adult_ticket = "";// 门票价格
	private String play_time = "";// 游览时间
	private String recommended_season = "";// 推荐季节
	private String official_website = "";// 官方网站
	private String booking_website = "";// 预约信息
	private String pic_name = "";// 宣传图
	private String trafficdesc = "";// 附近交通
	private String radius = "";// 附近范围
	private String totalpnum = "";// 接待能力
	private String comfort = "";// 舒适度
	/**
	 * Stored raw with its markup. Only getIntroduction strips tags, so the serialized form keeps
	 * the original HTML.
	 */
	private String introduction = "";// 主要景点介绍
	private String sort = "";// 排序
	private String timeperiod = "";// 最佳旅游时间段

	public String getIntroduction() {
		// Works on a local copy, so the stored text keeps its markup and every call repeats all
		// the replacements. A null introduction makes the first replace throw
		// NullPointerException.
		String intro = introduction;
		// Only these exact spellings are removed. A tag with different attributes, spacing or
		// letter case stays in the text. Entities are deleted, not decoded, so "A&nbsp;B" becomes
		// "AB".
		intro = intro.replace("<p>", "");
		// Each replace is one literal pass with no regex, so tags with attributes need their own
		// lines: "<p>" does not match "<p class=...>". For example, "<p class=\"p0\">Hi</p>" loses
		// "</p>" here and its opening tag further down, leaving "Hi".
		intro = intro.replace("</p>", "");
		intro = intro.replace("&nbsp;", "");
		intro = intro.replace("&ldquo;", "");
		intro = intro.replace("&rdquo;", "");
		intro = intro.replace("<br />", "");
		intro = intro.replace("&quot;", "");
		intro = intro.replace("&mdash;", "");
		intro = intro.replace("&middot;", "");
		intro = intro.replace("<span>", "");
		intro = intro.replace("</span>", "");
		intro = intro.replace("&hellip;", "");
		intro = intro.replace("</div>", "");
		intro = intro.replace("<div class=\"articleBody\">", "");
		intro = intro.replace("<b>", "");
		intro = intro.replace("</b>", "");
		intro = intro.replace("<span style=\"font-size:small;\">", "");
		intro = intro.replace("<span style=\"font-size: small\">", "");
		intro = intro.replace("<p class=\"text-p text-desc-p\">", "");
		intro = intro.replace("<strong>", "");
		intro = intro.replace("</strong>", "");
		intro = intro.replace("<span style=\"font-family:mceinline;\">", "");
		// The two literals join into one exact tag, including the space between the attributes.
		intro = intro.replace("<span mce_style=\"font-size: small;\" " +
				"style=\"font-size: small\">", "");
		// Font names and quotes in these style strings must match the source text character for
		// character, or the tag is left in place.
		intro = intro.replace("<span style=\"font-family:'宋体';font-size:10.5pt;\">", "");
		intro = intro.replace("<p class=\"p0\">", "");
		intro = intro.replace("<span style=\"font-family:'黑体';font-size:10.5pt;\">", "");
		intro = intro.replace("<p style=\"text-indent:84pt;\" class=\"p0\">", "");
		intro = intro.replace("<p style=\"text-indent:21pt;\" class=\"p0\">", "");
		intro = intro.replace("<span style=\"font-family:'Times New Roman';" +
				"font-size:16pt;font-weight:bold;\">", "");
		intro = intro.replace("<span style=\"font-family:'宋体';" +
				"font-size:16pt;font-weight:bold;\">", "");
		intro = intro.replace("<div class=\"scene-desc-dialog\"" +
				" id=\"J_scene-desc-all\">", "");
		return intro;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getTimeperiod() {
		return timeperiod;
	}

	public void setTimeperiod(String timeperiod) {
		this.timeperiod = timeperiod;
	}

	public String getTotalpnum() {
		return totalpnum;
	}

	public void setTotalpnum(String totalpnum) {
		this.totalpnum = totalpnum;
	}

	public String getComfort() {
		return comfort;
	}

	public void setComfort(String comfort) {
		this.comfort = comfort;
	}

	/**
	 * Under JavaBeans naming, this pair forms a property called id, not scenicid.
	 */
	public String getId() {
		return scenicid;
	}

	public void setId(String scenicid) {
		this.scenicid = scenicid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInputtime() {
		return inputtime;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getNativeplace() {
		return nativeplace;
	}

	public void setNativeplace(String nativeplace) {
		this.nativeplace = nativeplace;
	}

	/**
	 * Returns the label of the stored level code and keeps the code itself, so later reads and
	 * serialization still see the code. Codes 1 to 9 map to labels; any other result falls to
	 * default and is returned unchanged.
	 */
	public String getLevel() {
		String code = this.level;
		// The branch depends on what Utils.parseStringToInt returns for the stored text, and only
		// results 1 to 9 replace it. If it returns 6, the label is "4星" and the field goes back to
		// its code.
		switch (Utils.parseStringToInt(this.level)) {
		case 1:
			this.level = "5A";
			break;
		case 2:
			this.level = "4A";
			break;
		case 3:
			this.level = "3A";
			break;
		case 4:
			this.level = "2A";
			break;
		case 5:
			this.level = "5星";
			break;
		case 6:
			this.level = "4星";
			break;
		case 7:
			this.level = "3星";
			break;
		case 8:
			this.level = "2星";
			break;
		case 9:
			this.level = "其他";
			break;
		// Any other result, such as 0 or 10, leaves the stored text as the label.
		default:
			break;
		}
		// Restoring the code makes repeated calls return the same label. Without it, a second call
		// would parse a label such as "4A" instead of the code.
		String label = this.level;
		this.level = code;
		return label;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public String getProject_theme() {
		return project_theme;
	}

	public void setProject_theme(String project_theme) {
		this.project_theme = project_theme;
	}

	public String getTopic_type() {
		return topic_type;
	}

	public void setTopic_type(String topic_type) {
		this.topic_type = topic_type;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getCsqq() {
		return csqq;
	}

	public void setCsqq(String csqq) {
		this.csqq = csqq;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public String getAdult_ticket() {// 门票
		return adult_ticket;
	}

	public void setAdult_ticket(String adult_ticket) {// 门票
		this.adult_ticket = adult_ticket;
	}

	public String getPlay_time() {// 游览时间
		return play_time;
	}

	public void setPlay_time(String play_time) {// 游览时间
		this.play_time = play_time;
	}

	public String getRecommended_season() {
		return recommended_season;
	}

	public void setRecommended_season(String recommended_season) {
		this.recommended_season = recommended_season;
	}

	public String getOfficial_website() {
		return official_website;
	}

	public void setOfficial_website(String official_website) {
		this.official_website = official_website;
	}

	public String getBooking_website() {
		return booking_website;
	}

	public void setBooking_website(String booking_website) {
		this.booking_website = booking_website;
	}

	public String getPic_name() {
		return pic_name;
	}

	public void setPic_name(String pic_name) {
		this.pic_name = pic_name;
	}

	public String getTrafficdesc() {
		return trafficdesc;
	}

	public void setTrafficdesc(String trafficdesc) {
		this.trafficdesc = trafficdesc;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}
}
