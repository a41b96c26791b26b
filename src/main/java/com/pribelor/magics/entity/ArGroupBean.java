/*
 * Database-mapped record for a group entry with a name in two forms, an image, a description, a
 * score, a search count and a parent id. Its accessors only read and assign fields, and unlike the
 * chat beans it defines no per-user table name.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.db.Column;
import com.dratatec.basic.db.DbEntity;

public class ArGroupBean extends DbEntity {

	/**
	 * category_id is the only integer column with a default of 0. click is an integer column with
	 * no default, and every other column except orderTime is plain text.
	 */
	@Column(type = "integer", defaultValue = "0")
	private int category_id;
	@Column(type = "integer")
	private int click;
	@Column
	private String ctime;
	@Column
	private String description;
	@Column
	private String en_name;
	/**
	 * gold, score and search_count hold numeric-looking values as Strings, so callers must parse
	 * them before doing arithmetic.
	 */
	@Column
	private String gold;
	@Column
	private String hasCopyright;
	@Column
	private String id;
	@Column
	private String image;
	@Column
	private String mark;
	@Column
	private String name;
	/**
	 * orderTime is the one float column here, defaulting to 0, and it is backed by a long field.
	 */
	@Column(type = "float", defaultValue = "0")
	private long orderTime;
	@Column
	private String parent_id;
	@Column
	private String score;
	@Column
	private String search_count;

	public int getCategory_id() {
		return category_id;
	}

	public int getClick() {
		return click;
	}

	public String getCtime() {
		return ctime;
	}

	public String getDescription() {
		return description;
	}

	public String getEn_name() {
		return en_name;
	}

	public String getGold() {
		return gold;
	}

	public String getHasCopyright() {
		return hasCopyright;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getMark() {
		return mark;
	}

	public String getName() {
		return name;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public String getParent_id() {
		return parent_id;
	}

	public String getScore() {
		return score;
	}

	public String getSearch_count() {
		return search_count;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public void setHasCopyright(String hasCopyright) {
		this.hasCopyright = hasCopyright;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Like every setter here, this stores the value without validation.
	 */
	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setSearch_count(String search_count) {
		this.search_count = search_count;
	}

}
