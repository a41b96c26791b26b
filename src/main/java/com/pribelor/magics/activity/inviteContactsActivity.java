/*
 * Lists the phone's contacts and lets the user text each one an invite. onCreate installs
 * contactsLoader and starts task 1, which queries phone rows off the main thread. handleMessage
 * turns the rows into ContactBeans for the adapter and keeps the numbers in a parallel list with
 * the same indexes. A send button's tag is its row position, which sendInvite looks up in that
 * list to open the SMS composer.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.ContactsAdapter;
import com.pribelor.magics.utils.ShareUtils;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.bean.ContactBean;
import com.dratatec.basic.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请本地通讯录好友: lists the address book's phone contacts; a row's send button opens the
 * SMS composer for that contact with the invite text.
 */
public class inviteContactsActivity extends BaseActivity {

	ContactsAdapter adapter;
	/** Phone numbers by row, in the adapter's order. */
	final List<String> numbers = new ArrayList<String>();

	/**
	 * Reads the name and number of each phone row, sorted by display name, so a contact with
	 * several numbers gives several rows. A failed query is logged and returns the rows read so
	 * far, possibly an empty list.
	 */
	private AsyncCallback contactsLoader = new AsyncCallback() {
		@Override
		public Object async(int what, Object arg) {
			List<String[]> rows = new ArrayList<String[]>();
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.NUMBER },
						null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
				while (cursor != null && cursor.moveToNext()) {
					rows.add(new String[] { cursor.getString(0), cursor.getString(1) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return rows;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_contacts);
		setOnClickListener(R.id.back);
		ListView listView = (ListView) getView(R.id.listView);
		adapter = new ContactsAdapter(this, new ArrayList<ContactBean>(), this);
		listView.setAdapter(adapter);
		setAsynchronous(contactsLoader);
		startAsyncTask(1);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handleMessage(int what, Object obj) {
		if (what == 1 && obj != null) {
			List<ContactBean> contacts = new ArrayList<ContactBean>();
			// Cleared and refilled together with the contact list, so position i in both refers to
			// the same row.
			numbers.clear();
			for (String[] row : (List<String[]>) obj) {
				ContactBean contact = new ContactBean();
				contact.setName(row[0]);
				contacts.add(contact);
				numbers.add(row[1]);
			}
			adapter.setData(contacts);
			adapter.notifyDataSetChanged();
		}
	}

	private void sendInvite(int position) {
		// A tag that is not a number arrives as -1 and, like an out-of-range position, is ignored.
		if (position < 0 || position >= numbers.size()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers.get(position)));
		intent.putExtra("sms_body", ShareUtils.getInviteContent());
		// Without an app that handles smsto, startActivity throws, and the user gets a toast
		// instead of a crash.
		try {
			startActivity(intent);
		} catch (Exception e) {
			showShort(getString(R.string.invite_error));
		}
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.recycle();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes only on its first press, not on key repeats, and uses the same slide-out
		// animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim(R.anim.fade_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
			case R.id.back:
				finishAnim(R.anim.fade_in, R.anim.push_right_out);
				break;
			case R.id.sendMsg:
				sendInvite(StringUtils.parseInt(String.valueOf(view.getTag()), -1));
				break;
			default:
				break;
		}
	}
}
