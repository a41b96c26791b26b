/*
 * Holds the views of one official-activity row: the row node and, for each of its two cells
 * (suffixes 1 and 2), the image, mark, avatar, praise count, sender name and audio icon.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one official-activity row: two cells (1 and 2) side by side.
 */
class OfficialActivityHolder {

	final OfficialActivitiesAdapter owner;

	OfficialActivityHolder(OfficialActivitiesAdapter owner) {
		this.owner = owner;
	}

	View acNode;
	View node1;
	View node2;
	ImageView image1;
	ImageView image2;
	ImageView mark1;
	ImageView mark2;
	ImageView headView1;
	ImageView headView2;
	TextView praiseNum1;
	TextView praiseNum2;
	TextView sendName1;
	TextView sendName2;
	ImageView audioIc1;
	ImageView audioIc2;
}
