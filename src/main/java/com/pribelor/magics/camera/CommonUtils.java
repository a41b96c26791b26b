/*
 * Stops rapid repeated clicks by remembering the time of the last click that was let through.
 */
package com.pribelor.magics.camera;

public class CommonUtils {
	 private static long lastClickTime;
	 
	 	public static boolean isFastDoubleClick() {	 	
	        long time = System.currentTimeMillis();   
	        long timeD = time - lastClickTime;   	          	        
	        // A click less than 2000 ms after the last accepted one counts as a double click. The
	        // stored time is not updated then, so the window runs from the accepted click. The
	        // first call compares against 0 and passes.
	        if ( 0 < timeD && timeD < 2000 ) {   
	            return true;   
	        }   
	        lastClickTime = time;   
	        return false;   
	    } 

}
