/*
 * Queries the phone-number rows of the contacts provider for display name and number, strips
 * spaces and hyphens from each number, and returns the {name, number} arrays collected; an
 * exception is printed and whatever was read before it is returned.
 */
package com.dratatec.basic.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone contacts (names and numbers, no photos).
 */
public class ContactsLoader {

	/** Returns {name, number} pairs, empty when the contacts can't be read. */
	public static List<String[]> loadContactsWithoutPhoto(Context context) {
		List<String[]> contacts = new ArrayList<String[]>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			// The query can return a null cursor; the list then stays empty.
			if (c != null) {
				while (c.moveToNext()) {
					String number = c.getString(1);
					if (number != null) {
						// Columns 0 and 1 follow the projection order, name then number; for
						// example "12 34-56" is stored as "123456", and rows without a number are
						// skipped.
						contacts.add(new String[] { c.getString(0), number.replace(" ", "").replace("-", "") });
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally frees the cursor even when a read throws.
			if (c != null) {
				c.close();
			}
		}
		return contacts;
	}
}
