/*
 * Database-mapped record for a scene type with names, an image, a description, mark, preset, type
 * and vtime, plus three fields that have no @Column annotation. The accessors only read and assign
 * fields.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.db.Column;
import com.dratatec.basic.db.DbEntity;

public class ArSceneTypeBean extends DbEntity {

	private int channelId;
	@Column
	private String description;
	@Column
	private String en_name;
	/**
	 * id, mark, parent_id, preset, search_count and type are integer columns with no defaultValue,
	 * unlike the other beans, which declare 0.
	 */
	@Column(type = "integer")
	private int id;
	@Column
	private String image;
	@Column(type = "integer")
	private int mark;
	@Column
	private String name;
	/**
	 * isNew is read through isNew() and written through setNew(), following boolean accessor
	 * naming rather than getIsNew.
	 */
	private boolean isNew;
	@Column(type = "integer")
	private int parent_id;
	@Column(type = "integer")
	private int preset;
	@Column(type = "integer")
	private int search_count;
	private String toId;
	@Column(type = "integer")
	private int type;
	/**
	 * vtime is a long field on a column that declares no type.
	 */
	@Column
	private long vtime;

	public int getChannelId() {
		return channelId;
	}

	public String getDescription() {
		return description;
	}

	public String getEn_name() {
		return en_name;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public int getMark() {
		return mark;
	}

	public String getName() {
		return name;
	}

	public int getParent_id() {
		return parent_id;
	}

	public int getPreset() {
		return preset;
	}

	public int getSearch_count() {
		return search_count;
	}

	public String getToId() {
		return toId;
	}

	public int getType() {
		return type;
	}

	public long getVtime() {
		return vtime;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public void setPreset(int preset) {
		this.preset = preset;
	}

	public void setSearch_count(int search_count) {
		this.search_count = search_count;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVtime(long vtime) {
		this.vtime = vtime;
	}
}
