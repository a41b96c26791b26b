/*
 * Callback that receives a message code and its payload object.
 */
package com.dratatec.basic.util;

public interface MessageListener {

	void onMessage(int what, Object object);
}
