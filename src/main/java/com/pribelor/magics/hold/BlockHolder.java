/*
 * Pairs a name TextView with a HorizontalListView so both references can be stored and fetched
 * together; it does nothing but get and set them.
 */
package com.pribelor.magics.hold;

import android.widget.TextView;

import com.pribelor.magics.common.HorizontalListView;

public class BlockHolder {
	
	private TextView blockName;
	private HorizontalListView blockList;
	public TextView getBlockName() {
		return blockName;
	}
	public void setBlockName(TextView blockName) {
		this.blockName = blockName;
	}
	public HorizontalListView getBlockList() {
		return blockList;
	}
	public void setBlockList(HorizontalListView blockList) {
		this.blockList = blockList;
	}
	
}
