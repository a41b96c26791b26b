/*
 * Plain holder for one praise record: its id, hpic_id, sender_id, praise count and praised value.
 * All five are ints with plain getters and setters and no logic, and each defaults to 0.
 */
package com.pribelor.magics.entity;

public class PraiseListBean {
	private int hpic_id;
	private int id;
	private int praise_num;
	private int praised;
	private int sender_id;

	public int getHpic_id() {
		return hpic_id;
	}

	public int getId() {
		return id;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public int getPraised() {
		return praised;
	}

	public int getSender_id() {
		return sender_id;
	}

	public void setHpic_id(int hpic_id) {
		this.hpic_id = hpic_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public void setSender_id(int sender_id) {
		this.sender_id = sender_id;
	}
}
