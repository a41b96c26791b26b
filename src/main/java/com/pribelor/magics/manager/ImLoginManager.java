/*
 * Stores the user id and a token made from it in LoginHelper first, then starts the login with the
 * application instance.
 */
package com.pribelor.magics.manager;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.utils.FileNameUtil;

/**
 * Logs the user in to the chat server.
 */
public class ImLoginManager {

	public static void login(String userId) {
		LoginHelper.setUserId(userId);
		LoginHelper.setToken(FileNameUtil.encode(userId));
		LoginHelper.getInstance().login(PribeLorApplication.getInstance());
	}
}
