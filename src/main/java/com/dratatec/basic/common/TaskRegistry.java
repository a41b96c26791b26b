package com.dratatec.basic.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Image loads in progress, by task name; a task leaves it when its result is handled.
 */
public class TaskRegistry
{
	public static final Map<String, Object> loadingTasks = Collections.synchronizedMap(new HashMap<String, Object>());
}
