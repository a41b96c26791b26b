package com.dratatec.basic.bean;

/** A contact of the address book. */
public class ContactBean
{
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
