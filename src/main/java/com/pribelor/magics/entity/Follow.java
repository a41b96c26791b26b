package com.pribelor.magics.entity;

/**
 * A followed account of the user's microblog, offered for an invitation.
 */
public class Follow {
	private String uid;
	private String screeName;
	private String icon;


	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getScreeName() {
		return screeName;
	}

	public void setScreeName(String screeName) {
		this.screeName = screeName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
