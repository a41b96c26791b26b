/*
 * Holds one view, its attached data and a flag, tied to the owner given at construction.
 */
package com.pribelor.magics.view.holder;

import android.view.View;

public class ViewHolder {

	final HolderOwner owner;
	
	public boolean flagged;
	
	public View view;
	
	public Object data;

	public ViewHolder(HolderOwner owner) {
		this.owner = owner;
	}
}
