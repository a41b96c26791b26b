package com.dratatec.basic.common;

public class AppConfig
{
	/** Debug logging (Logger) is written only while this is true. */
	public static boolean IS_DEBUG = false;
	/** True from the client's start until its shutdown. */
	public static boolean CLIENT_START_STATE = false;

	public static void setModeToDebug(boolean debug)
	{
		IS_DEBUG = debug;
	}
}
