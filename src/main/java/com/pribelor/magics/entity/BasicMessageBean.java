/*
 * Shared base for message records. It maps sender, recipient, text, media size and links, praise
 * counts, location and video fields to columns, and it derives a sort time from two stored times.
 * Subclasses add their own columns and per-user table names.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.db.Column;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.util.StringUtils;

public class BasicMessageBean extends DbEntity {
	
	public BasicMessageBean() {
		
	}
	
	/**
	 * Fills only the sender id, name and avatar. Every other field keeps its initializer, so
	 * lbsLongitude stays "0" and lbsCity stays empty, never null.
	 */
	public BasicMessageBean(String fromId, String fromName, String fromAvatar) {
		this.fromId = fromId;
		this.fromName = fromName;
		this.fromAvatar = fromAvatar;
	}

	@Column
	protected String arText;

	protected String attrTag;

	/**
	 * 创建时间
	 */
	@Column
	protected String createTime;

	@Column
	protected String gender;

	@Column(type = "integer")
	protected int height;

	@Column
	protected String huid;

	@Column
	protected String id;

	/**
	 * moveTop is a long field on a float column defaulting to 0, and getOrderTime compares it
	 * against createTime.
	 */
	@Column(type = "float", defaultValue = "0")
	protected long moveTop;

	@Column
	protected String msgId;

	@Column(type = "integer", defaultValue = "0")
	protected int praise_num;

	@Column(type = "integer", defaultValue = "0")
	protected int praised;

	@Column
	protected String source_sound_name;

	/**
	 * 文字
	 */
	@Column
	protected String text;

	/**
	 * textTop is a String column whose default is the text 0.40 rather than a number.
	 */
	@Column(defaultValue = "0.40")
	protected String textTop;

	@Column
	protected String toId;

	@Column
	protected String url;

	@Column
	protected String uuid;

	@Column(type = "integer")
	protected int width;

	// 经纬度
	@Column
	protected String lbsLongitude = "0";

	// 经纬度
	@Column
	protected String lbsLatitude = "0";

	// 城市
	@Column
	protected String lbsCity = "";

	// 区域
	@Column
	protected String lbsDistrict = "";
	
	/**
	 * These sender fields are the only ones the three-argument constructor sets, and
	 * ChatHistoryBean copies them when summarising a message.
	 */
	@Column protected String fromId;
	@Column protected String fromName;
	@Column protected String fromAvatar;

	/**
	 * A video message's video link and its preview picture.
	 */
	@Column
	protected String videoPath;
	/**
	 * ChatMessageBean's copy constructor copies neither videoPath nor videoThumbUrl, so a copy
	 * loses both.
	 */
	@Column
	protected String videoThumbUrl;
	
	public String getArText() {
		return arText;
	}

	public String getAttrTag() {
		return attrTag;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getFromAvatar() {
		return fromAvatar;
	}

	public String getFromId() {
		return fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public String getGender() {
		return gender;
	}

	public int getHeight() {
		return height;
	}

	public String getHuid() {
		return huid;
	}

	public String getId() {
		return id;
	}

	public String getLbsCity() {
		return lbsCity;
	}

	public String getLbsDistrict() {
		return lbsDistrict;
	}

	public String getLbsLatitude() {
		return lbsLatitude;
	}

	public String getLbsLongitude() {
		return lbsLongitude;
	}

	public long getMoveTop() {
		return moveTop;
	}

	public String getMsgId() {
		return msgId;
	}

	/**
	 * Picks the later of two times. createTime is parsed as a long, with 0L passed as the fallback
	 * for text that does not parse, and compared with moveTop; ties go to moveTop. For example,
	 * createTime "1500" with moveTop 2000 gives "2000", while createTime "3000" returns the stored
	 * text "3000" unchanged.
	 */
	public String getOrderTime() {
		if (StringUtils.parseLong(createTime, 0L) > moveTop) {
			return createTime;
		} else {
			// The long is turned into its decimal string so that both branches return a String.
			return "" + moveTop;
		}
	}

	public int getPraise_num() {
		return praise_num;
	}

	public int getPraised() {
		return praised;
	}

	public String getSource_sound_name() {
		return source_sound_name;
	}

	public String getText() {
		return text;
	}

	public String getTextTop() {
		return textTop;
	}

	public String getToId() {
		return toId;
	}

	public String getUrl() {
		return url;
	}

	public String getUuid() {
		return uuid;
	}

	public int getWidth() {
		return width;
	}

	public void setArText(String arText) {
		this.arText = arText;
	}

	public void setAttrTag(String attrTag) {
		this.attrTag = attrTag;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setFromAvatar(String fromAvatar) {
		this.fromAvatar = fromAvatar;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setHuid(String huid) {
		this.huid = huid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLbsCity(String lbsCity) {
		this.lbsCity = lbsCity;
	}

	public void setLbsDistrict(String lbsDistrict) {
		this.lbsDistrict = lbsDistrict;
	}

	public void setLbsLatitude(String lbsLatitude) {
		this.lbsLatitude = lbsLatitude;
	}

	public void setLbsLongitude(String lbsLongitude) {
		this.lbsLongitude = lbsLongitude;
	}

	public void setMoveTop(long moveTop) {
		this.moveTop = moveTop;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public void setSource_sound_name(String source_sound_name) {
		this.source_sound_name = source_sound_name;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextTop(String textTop) {
		this.textTop = textTop;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Setters store values as given, with no checks on width, height or counts.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoThumbUrl() {
		return videoThumbUrl;
	}

	public void setVideoThumbUrl(String videoThumbUrl) {
		this.videoThumbUrl = videoThumbUrl;
	}
}
