/*
 * Bean for one AR item's id, name, image, vtime and download state; image can be read but has no
 * setter.
 */
package com.pribelor.magics.entity;

/**
 * An AR item of the AR rankings; state 0 = not downloaded, 3 = downloaded.
 */
public class ArItem {
	private String id;
	private String name;
	private String image;
	private String vtime;
	private int state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public String getVtime() {
		return vtime;
	}

	public void setVtime(String vtime) {
		this.vtime = vtime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
