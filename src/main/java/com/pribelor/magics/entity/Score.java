/*
 * Holds one ranking row as plain fields written and read through its accessors; the score is kept
 * as text, so any arithmetic or numeric ordering needs a parse first.
 */
package com.pribelor.magics.entity;

/**
 * A row of a game's score ranking.
 */
public class Score {
	private String id;
	private String uid;
	private String userName;
	private String avatar;
	private String score;
	/**
	 * Creation time as a long, exposed through getcTime and setcTime.
	 */
	private long cTime;


	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public long getcTime() {
		return cTime;
	}

	public void setcTime(long cTime) {
		this.cTime = cTime;
	}
}
