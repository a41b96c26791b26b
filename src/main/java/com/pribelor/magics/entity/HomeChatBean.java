/*
 * Holds a name, a number and a selection flag. None of its fields carry @Column annotations,
 * although it extends DbEntity.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.db.DbEntity;

public class HomeChatBean extends DbEntity {
	private String name;
	private int number;
	private boolean isSelected;

	
	public String getName() {
		return name;
	}
	public int getNumber() {
		return number;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public HomeChatBean(){
	}
	/**
	 * Sets name and number and explicitly starts the entry unselected.
	 */
	public HomeChatBean(String name, int number) {
		this.name = name;
		this.number = number;
		this.isSelected=false;
	}
}
