package com.pribelor.magics.entity;

/**
 * An AR tag (category) with its AR items.
 */
public class ArRoot {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
