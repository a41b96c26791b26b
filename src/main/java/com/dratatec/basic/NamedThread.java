/*
 * Thread that carries a task name; ExitThread uses it as its key into BasicService.tasks.
 */
package com.dratatec.basic;

abstract class NamedThread extends Thread
{
	public String name;
	NamedThread(String name)
	{
		this.name = name;
	}
}
