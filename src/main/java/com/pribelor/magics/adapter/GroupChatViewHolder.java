package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one group chat row; it holds both the others' side and the own side, and the adapter
 * hides the side that does not apply.
 */
class GroupChatViewHolder {

	final GroupChatAdapter owner;

	GroupChatViewHolder(GroupChatAdapter owner) {
		this.owner = owner;
	}

	TextView timeText;

	View theirsChatNode;
	View theirsAcNode;
	ImageView theirsImage;
	ImageView theirsHeadImage;
	ImageView theirsAcImage;
	TextView theirsText;
	TextView theirsName;
	TextView theirsAcText;
	ImageView theirsPraiseBtn;

	View myChatNode;
	View myAcNode;
	ImageView myImage;
	TextView myText;
	TextView myAcText;
	ImageView myPraiseBtn;
	ImageView myImageSendErr;
	ImageView myTextSendErr;
	ImageView myHeadImage;
	ImageView myAcImage;
	View mySendImageProgress;
	View mySendTextProgress;
}
