/*
 * View holder for a ContactsAdapter row, with the row node, the name text and the send button.
 */
package com.pribelor.magics.adapter;

import android.view.View;
import android.widget.TextView;

public class ContactHolder {
	View contactsNode;
	TextView nameView;
	View sendView;
	
	final ContactsAdapter owner;

	public ContactHolder(ContactsAdapter owner) {
		this.owner = owner;
	}
}
