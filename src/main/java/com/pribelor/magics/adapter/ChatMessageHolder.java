/*
 * Holds the views of one chat row, looked up once by ChatMessageAdapter.getView and kept in the
 * row's tag; the own-message fields and the other-party fields form two groups sharing the row.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ChatMessageHolder {

final com.pribelor.magics.adapter.ChatMessageAdapter owner;
	public ChatMessageHolder(ChatMessageAdapter owner) {
	this.owner = owner;
}
	TextView timeText;
	View theirsContainer;
	ImageView theirsImage;
	ImageView theirsHeadImage;
	TextView theirsText;
	
	View myContainer;
	ImageView myImage;
	ImageView myHeadImage;
	ImageView myImageSendError;
	ImageView myTextSendError;
	TextView myText;
	
	View mySendImageProgress;
	View mySendTextProgress;
}
