/*
 * Callback that FriendSelectAdapter.toggleCheck calls with an item right after flipping its check
 * flag.
 */
package com.pribelor.magics.adapter;

import com.pribelor.magics.entity.FriendBean;

public interface FriendCheckListener {
	void onItemChecked(FriendBean friendBean);
}
