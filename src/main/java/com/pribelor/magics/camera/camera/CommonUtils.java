/*
 * Returns true for a call within 2000 ms of the last accepted one; rejected calls don't move the
 * static timestamp, which every caller shares.
 */
package com.pribelor.magics.camera.camera;

public class CommonUtils {

    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
    	long time = System.currentTimeMillis();   
    	long timeD = time - lastClickTime;
    	if ( 0 < timeD && timeD < 2000) {   
    	    return true;   
    	}   
    	lastClickTime = time; 
    	return false;
    }
    
}
