/*
 * Database-mapped record of profile fields (avatar, name, gender, level, gold, exp, friend flag)
 * plus totals of activity messages and praises. getTableNameToUser builds a table name for these
 * rows that is separate for each current user. The getters and setters only read and assign
 * fields.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.app.PribeLorApplication;
import com.dratatec.basic.db.Column;
import com.dratatec.basic.db.DbEntity;

public class ActivitiesListTopBean extends DbEntity {

	@Column
	private String avatar;
	@Column
	private String binded_sns_type;
	/**
	 * Declared as a float column with a default of 0, while the Java field is a long.
	 */
	@Column(type = "float", defaultValue = "0")
	private long ctime;
	@Column
	private String description;
	@Column(type = "integer", defaultValue = "0")
	private int encrypted;
	@Column(type = "integer", defaultValue = "0")
	private int exp;
	@Column(type = "integer", defaultValue = "0")
	private int gender;
	@Column(type = "integer", defaultValue = "0")
	private int gold;
	@Column(type = "integer", defaultValue = "0")
	private int huid;
	/**
	 * The id is an integer column here, while ArGroupBean keeps its id as a String.
	 */
	@Column(type = "integer", defaultValue = "0")
	private int id;
	@Column(type = "integer", defaultValue = "0")
	private int isFriend;
	@Column(type = "integer", defaultValue = "0")
	private int is_passwd_reset;
	@Column(type = "integer", defaultValue = "0")
	private int level;
	@Column(type = "integer", defaultValue = "0")
	private int mark;
	@Column
	private String name;
	@Column(type = "integer", defaultValue = "0")
	private int total_activity_hmsg_num;
	@Column(type = "integer", defaultValue = "0")
	private int total_activity_praise_num;
	/**
	 * vtime is a String column with no type or default, unlike the numeric ctime.
	 */
	@Column
	private String vtime;

	/**
	 * Appends the current user's id to a fixed prefix, so user id 42 gives
	 * ACTIVITIES_LIST_TOP_TABLE_42. getUserId is called directly on the result of getUser, so a
	 * current user must exist when this runs.
	 */
	public static String getTableNameToUser() {
		return "ACTIVITIES_LIST_TOP_TABLE_" + (PribeLorApplication.getUser(PribeLorApplication.getInstance()).getUserId());
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBinded_sns_type() {
		return binded_sns_type;
	}

	public long getCtime() {
		return ctime;
	}

	public String getDescription() {
		return description;
	}

	public int getEncrypted() {
		return encrypted;
	}

	public int getExp() {
		return exp;
	}

	public int getGender() {
		return gender;
	}

	public int getGold() {
		return gold;
	}

	public int getHuid() {
		return huid;
	}

	public int getId() {
		return id;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public int getIs_passwd_reset() {
		return is_passwd_reset;
	}

	public int getLevel() {
		return level;
	}

	public int getMark() {
		return mark;
	}

	public String getName() {
		return name;
	}

	public int getTotal_activity_hmsg_num() {
		return total_activity_hmsg_num;
	}

	public int getTotal_activity_praise_num() {
		return total_activity_praise_num;
	}

	public String getVtime() {
		return vtime;
	}

	/**
	 * Setters assign directly with no checks, so nulls, empty strings and negative counts are all
	 * stored as given.
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBinded_sns_type(String binded_sns_type) {
		this.binded_sns_type = binded_sns_type;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEncrypted(int encrypted) {
		this.encrypted = encrypted;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public void setHuid(int huid) {
		this.huid = huid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public void setIs_passwd_reset(int is_passwd_reset) {
		this.is_passwd_reset = is_passwd_reset;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTotal_activity_hmsg_num(int total_activity_hmsg_num) {
		this.total_activity_hmsg_num = total_activity_hmsg_num;
	}

	public void setTotal_activity_praise_num(int total_activity_praise_num) {
		this.total_activity_praise_num = total_activity_praise_num;
	}

	public void setVtime(String vtime) {
		this.vtime = vtime;
	}

}
