/*
 * Plain holder that pairs a Sina account (id, nickname, location, remark, large and HD avatars)
 * with the app's own uid and huid and three int flags. It has getters and setters and no logic.
 */
package com.pribelor.magics.entity;

public class SinaFriendBean {
	private String id;// 新浪用户id
	private String name;// 新浪用户昵称
	private String location;// 所在地
	private String remark;// 备注
	private String avatar_large;// 新浪大图头像
	private String avatar_hd;// 新浪高清头像
	/**
	 * uid and huid are ints, while the Sina id stays a String.
	 */
	private int uid;
	private int huid;
	/**
	 * isFriend, isHatuUser and applyState are ints, not booleans, and the bean does not interpret
	 * their values; each defaults to 0.
	 */
	private int isFriend;

	private int isHatuUser;

	private int applyState;

	public int getApplyState() {
		return applyState;
	}

	public String getAvatar_hd() {
		return avatar_hd;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public int getHuid() {
		return huid;
	}

	public String getId() {
		return id;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public int getIsHatuUser() {
		return isHatuUser;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public int getUid() {
		return uid;
	}

	public void setApplyState(int applyState) {
		this.applyState = applyState;
	}

	public void setAvatar_hd(String avatar_hd) {
		this.avatar_hd = avatar_hd;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public void setHuid(int huid) {
		this.huid = huid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public void setIsHatuUser(int isHatuUser) {
		this.isHatuUser = isHatuUser;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
