/*
 * TimerTask that carries a name, set at construction and read back through getName.
 */
package com.dratatec.basic;

import java.util.TimerTask;

public abstract class NamedTimerTask extends TimerTask
{
	private String name;
	protected NamedTimerTask(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return this.name;
	}

}
