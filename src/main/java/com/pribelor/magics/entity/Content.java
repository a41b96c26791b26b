/*
 * Holds three independent strings, each set and read only through its own setter and getter;
 * nothing is validated or defaulted, so unset values stay null.
 */
package com.pribelor.magics.entity;

public class Content {
	private String bigName;
	private String smallBname;
	private String smllAName;
	public String getBigName() {
		return bigName;
	}
	public void setBigName(String bigName) {
		this.bigName = bigName;
	}
	public String getSmllAName() {
		return smllAName;
	}
	public void setSmllAName(String smllAName) {
		this.smllAName = smllAName;
	}
	public String getSmallBname() {
		return smallBname;
	}
	public void setSmallBname(String smallBname) {
		this.smallBname = smallBname;
	}
}
