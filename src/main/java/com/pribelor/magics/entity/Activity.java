/*
 * Serializable bean for one activity's fields; id, mark and ctime have setters but no getters.
 */
package com.pribelor.magics.entity;

import java.io.Serializable;

/**
 * An activity (event) of the older service.
 */
public class Activity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String image;
	private String description;
	private String tags;
	private int mark;
	private long ctime;


	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
}
