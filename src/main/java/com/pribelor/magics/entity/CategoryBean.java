/*
 * Database-mapped record of a category with an item count, a cover image, a tag id and a title.
 * The accessors only read and assign the four columns, and count and tag_id are integer columns
 * without defaults.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.db.Column;
import com.dratatec.basic.db.DbEntity;

public class CategoryBean extends DbEntity {

	@Column(type = "integer")
	private int count;
	@Column
	private String cover_image;
	@Column(type = "integer")
	private int tag_id;
	@Column
	private String title;

	public int getCount() {
		return count;
	}

	public String getCover_image() {
		return cover_image;
	}

	public int getTag_id() {
		return tag_id;
	}

	public String getTitle() {
		return title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCover_image(String cover_image) {
		this.cover_image = cover_image;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
