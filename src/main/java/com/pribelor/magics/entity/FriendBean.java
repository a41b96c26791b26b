/*
 * Represents a friend of the logged-in user as a row of a per-user table, with profile, alias,
 * pinyin and usage-frequency columns. It also holds a sort name, a check flag and an unread count,
 * which have no @Column annotation and are set by callers. getFriendName chooses between alias and
 * name for display.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

public class FriendBean extends DbEntity {
	@Column
	private String name;
	@Column
	private String avatar;
	@Column(type = "integer")
	private int star;
	@Column(type = "integer")
	private int level;
	@Column
	private String description;
	@Column(type = "integer", defaultValue = "0")
	private int state = 0;
	@Column
	private String alias;
	@Column
	private String id;
	@Column
	private String huid;
	/**
	 * pinyin starts as an empty string in the object, not null.
	 */
	@Column
	private String pinyin = "";
	@Column(type = "integer", defaultValue = "0")
	private int frequency = 0;
	@Column(type = "integer")
	private int gender;
	@Column
	private String profileBackgroundImage;

	public String getAlias() {
		return alias;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDescription() {
		return description;
	}

	public int getFrequency() {
		return frequency;
	}

	/**
	 * Returns the alias when it is non-null and non-empty, and the name otherwise. For example,
	 * alias "" with name "abc" returns "abc". If neither has been set, the result is null.
	 */
	public String getFriendName() {
		if (getAlias() == null || "".equals(getAlias())) {
			return getName();
		} else {
			return getAlias();
		}
	}

	public int getGender() {
		return gender;
	}

	public String getProfileBackgroundImage() {
		return profileBackgroundImage;
	}

	public String getHuid() {
		return huid;
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public int getStar() {
		return star;
	}

	public int getState() {
		return state;
	}

	/**
	 * Gives FRIEND_TABLE_42 for user id 42, and falls back to FRIEND_TABLE_default when no user is
	 * logged in.
	 */
	public static String getTableNameToUser(Context context) {
		String userId = "default";
		if (PribeLorApplication.getUser(context) != null) {
			userId = PribeLorApplication.getUser(context).getUserId();
		}
		return "FRIEND_TABLE_" + userId;
	}

	public static String getTableNameToUser() {
		return getTableNameToUser(PribeLorApplication.getInstance());
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setHuid(String huid) {
		this.huid = huid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setState(int state) {
		this.state = state;
	}

	private String sortName;;

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	private boolean isCheck;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public FriendBean() {
	}

	/**
	 * Sets only name, sort name and star; every other field keeps its default, such as empty
	 * pinyin and state 0.
	 */
	public FriendBean(String name, String sortName, int star) {
		this.name = name;
		this.star = star;
		this.sortName = sortName;
	}

	private int unreadNumber;

	public int getUnreadNumber() {
		return unreadNumber;
	}

	public void setUnreadNumber(int unreadNumber) {
		this.unreadNumber = unreadNumber;
	}

}
