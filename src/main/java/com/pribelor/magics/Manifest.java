/*
 * Holds, as a constant, the name of the app's custom JPush message permission.
 */
package com.pribelor.magics;

public final class Manifest {
	public static final class permission { 
		public static final java.lang.String JPUSH_MESSAGE="com.pribelor.magics.permission.JPUSH_MESSAGE";
	}
}
