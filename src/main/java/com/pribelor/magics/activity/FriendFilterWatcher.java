/*
 * Refilters ReleaseActivity's friend list on every text change. It fetches the friends whose name
 * matches the text and takes the already-selected ones out of that result. It then adds all
 * selected friends back and sorts the merged list with FriendFrequencyComparator before loading it
 * into the adapter. As a result, every selected friend is listed whatever the filter, and only
 * once if the match list has no duplicates.
 */
package com.pribelor.magics.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.pribelor.magics.entity.FriendBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FriendFilterWatcher implements TextWatcher {
    final ReleaseActivity activity;

    FriendFilterWatcher(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        List list = this.activity.friendsLoader.findFriendsByName(String.valueOf(s));
        if (list == null) {
            // When nothing matches, an empty list is used, so the selected friends can still be
            // added.
            list = new ArrayList();
        } else if (this.activity.selectedFriends.size() > 0) {
            // The loop walks backwards, so a removal does not shift the indices still to visit.
            for (int i = list.size() - 1; i >= 0; i--) {
                FriendBean friend = (FriendBean) list.get(i);
                if (this.activity.selectedFriends.containsKey(friend.getId())) {
                    // The friend is removed here so that the add below does not list it twice.
                    list.remove(friend);
                }
            }
        }
        if (s.length() == 0) {
            list.addAll(0, this.activity.selectedFriends.values());
        } else {
            list.addAll(this.activity.selectedFriends.values());
        }
        Collections.sort(list, new FriendFrequencyComparator(this.activity));
        this.activity.adapter.clear();
        this.activity.adapter.addAll(list);
        this.activity.adapter.notifyDataSetChanged();
    }
}
