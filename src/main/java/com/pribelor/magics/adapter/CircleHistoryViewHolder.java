/*
 * Holds the views of one circle history grid cell. CircleHistoryAdapter looks them up once when it
 * inflates the cell and stores the holder as the cell's tag for reuse.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.view.ImageOverView;

class CircleHistoryViewHolder{
	
	final CircleHistoryAdapter owner;

	CircleHistoryViewHolder(CircleHistoryAdapter owner){
		this.owner = owner;
	}
	
	View nodeView;
	
	View newMessageBadge;
	
	ImageOverView circleImage;
	
	ImageView circleImageIcon;
	
	ImageView headerImage;
	
	TextView contentText;
	
	TextView nameText;
	
	ImageView audioIcon;
}
