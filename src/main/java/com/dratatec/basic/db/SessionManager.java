package com.dratatec.basic.db;

import android.content.Context;

import com.pribelor.magics.db.MyDBCallbackImpl;

/**
 * The application's one database, opened on first use. Its tables come from MyDBCallbackImpl;
 * the per-user tables are made again on every getInstance, so they exist for whichever user is
 * signed in at the time.
 */
public class SessionManager extends DbHelper {
	private static final String DATABASE_NAME = "magics.db";
	/**
	 * Raising the version makes the next open run MyDBCallbackImpl.update.
	 */
	private static final int DATABASE_VERSION = 11;

	private static SessionManager instance;

	private SessionManager(Context context) {
		super(context, DATABASE_NAME, DATABASE_VERSION, new MyDBCallbackImpl());
	}

	public static synchronized SessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SessionManager(context.getApplicationContext());
		}
		try {
			instance.createVariableTables();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	public static SessionManager getDbHelper(Context context) {
		return getInstance(context);
	}

	/**
	 * Closes the database; the next getInstance opens it again.
	 */
	public static synchronized void clear() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
