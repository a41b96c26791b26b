/*
 * Holds one service user, read from a server JSON object by the second constructor or filled
 * through setters, and stored as a DbEntity row. Only the fields marked @Column are table columns;
 * the password, token, privacy and SNS fields, background image and group list live in the object
 * alone. The constructor decrypts the password with TripleDesCipher, so getPassword returns plain
 * text or null.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.utils.CryptoException;
import com.pribelor.magics.utils.TripleDesCipher;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user of the service: the logged-in one (saved locally as JSON of these fields) or one of a
 * user list (hot users, group members).
 */
public class UserInfoBean extends DbEntity {
	@Column
	private String id;
	@Column
	private String huid;
	/**
	 * Plain text; the server sends it 3DES-encrypted.
	 */
	private String passwd;
	private String accessToken;
	@Column
	private String userName;
	@Column
	private String userIcon;
	@Column
	private String gender;
	@Column
	private String mark;
	/**
	 * Stored as an integer column that defaults to 0 when no value is written.
	 */
	@Column(type = "integer", defaultValue = "0")
	private int applyState;
	private int momentPrivacy;
	private int isPasswordReset;
	private String bindSnsType;
	private String profileBackgroundImage;
	private List<String> friendImGroups;

	public UserInfoBean() {
	}

	/**
	 * Reads a user object of the server's answers (login, register, SNS login, user lists).
	 */
	public UserInfoBean(JSONObject json) {
		id = json.optString("id");
		huid = json.optString("huid");
		// A null fallback, unlike the empty string the other reads get, lets a missing "passwd"
		// key be told apart; missing, empty or undecryptable values all leave passwd null, and a
		// decryption failure is only logged.
		String encrypted = json.optString("passwd", null);
		if (encrypted != null && encrypted.length() > 0) {
			try {
				passwd = TripleDesCipher.decrypt(encrypted);
			} catch (CryptoException e) {
				e.printStackTrace();
			}
		}
		// Missing keys here read as empty strings or 0, never as null.
		accessToken = json.optString("access_token");
		userName = json.optString("name");
		userIcon = json.optString("avatar");
		gender = json.optString("gender");
		mark = json.optString("mark");
		applyState = json.optInt("apply_state");
		momentPrivacy = json.optInt("moment_privacy");
		isPasswordReset = json.optInt("is_password_reset");
		bindSnsType = json.optString("bind_sns_type");
		profileBackgroundImage = json.optString("profile_background_image");
		// When "list_imGroup" is absent or not an array, friendImGroups stays null instead of
		// becoming an empty list, so readers must check for null; otherwise each entry is kept in
		// order as a string.
		JSONArray groups = json.optJSONArray("list_imGroup");
		if (groups != null) {
			friendImGroups = new ArrayList<String>();
			for (int i = 0; i < groups.length(); i++) {
				friendImGroups.add(groups.optString(i));
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The id under which the user is known to the chat server and in the per-user tables.
	 */
	public String getUserId() {
		// Returns the same value as getId; the two differ only in name.
		return id;
	}

	public String getHuId() {
		return huid;
	}

	public String getPassword() {
		return passwd;
	}

	public void setPassword(String password) {
		this.passwd = password;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMark() {
		return mark;
	}

	public int getApplyState() {
		return applyState;
	}

	public void setApplyState(int applyState) {
		this.applyState = applyState;
	}

	public int getMomentPrivacy() {
		return momentPrivacy;
	}

	public void setMomentPrivacy(int momentPrivacy) {
		this.momentPrivacy = momentPrivacy;
	}

	public int getIsPasswordReset() {
		return isPasswordReset;
	}

	public String getBindSnsType() {
		return bindSnsType;
	}

	public void setBindSnsType(String bindSnsType) {
		this.bindSnsType = bindSnsType;
	}

	public String getProfileBackgroundImage() {
		return profileBackgroundImage;
	}

	public void setProfileBackgroundImage(String profileBackgroundImage) {
		this.profileBackgroundImage = profileBackgroundImage;
	}

	public List<String> getFriendImGroups() {
		return friendImGroups;
	}

	public void setFriendImGroups(List<String> friendImGroups) {
		this.friendImGroups = friendImGroups;
	}
}
