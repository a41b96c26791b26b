package com.pribelor.magics.entity;

import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

/**
 * A photo the user picked recently, kept by its file path.
 */
public class OftenPhotoBean extends DbEntity {
	@Column
	private String path;

	public OftenPhotoBean() {
	}

	public OftenPhotoBean(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
