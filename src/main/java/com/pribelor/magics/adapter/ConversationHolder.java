/*
 * Holds the image and text views of one ConversationAdapter row, kept in the row's tag for reuse.
 */
package com.pribelor.magics.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ConversationHolder {

final com.pribelor.magics.adapter.ConversationAdapter adapter;
	    public ConversationHolder(ConversationAdapter adapter) {
	this.adapter = adapter;
}
        ImageView image;
        TextView text;

}
