/*
 * Holds one rotary table entry: a bitmap and its integer left and top position.
 */
package com.pribelor.magics.view;

import android.graphics.Bitmap;

public class RotaryTableItem {
	
	final RotaryTableView view;
	
	public RotaryTableItem(RotaryTableView view) {
		this.view = view;
	}
	
	public Bitmap bitmap;
	public int left;
	public int top;

}
