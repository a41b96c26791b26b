/*
 * Reports JVM heap figures in megabytes.
 */
package com.dratatec.basic.util;

/**
 * 内存统计使用
 */
public class MemoryUtil {
	//当前已分配的堆内存（MB）
	public static float getTotalMemoryMb(){
		return Runtime.getRuntime().totalMemory()/1024.0f/1024;
	}
	//可用内存（MB）
	public static float getAvailableMemoryMb(){
		// Unallocated heap plus free allocated heap. Example: max 256, total 100 and free 20 give
		// 176 MB.
		return 	(Runtime.getRuntime().maxMemory() -Runtime.getRuntime().totalMemory()+Runtime.getRuntime().freeMemory())/1024.0f/1024;
	}
}
