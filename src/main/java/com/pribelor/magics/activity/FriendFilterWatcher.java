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
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Rebuilds the adapter's whole list on every text change.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        List list = this.activity.friendsLoader.findFriendsByName(String.valueOf(charSequence));
        // A null search result becomes an empty list, so the selected friends still show.
        if (list == null) {
            list = new ArrayList();
        } else if (this.activity.selectedFriends.size() > 0) {
            // Walks from the end so removals don't shift entries not yet visited. Selected friends
            // are dropped here because they are added back below, which avoids duplicates.
            for (int size = list.size() - 1; size >= 0; size--) {
                FriendBean friend = (FriendBean) list.get(size);
                if (this.activity.selectedFriends.containsKey(friend.getId())) {
                    list.remove(friend);
                }
            }
        }
        // Selected friends always appear, whether or not they match the query. The sort below sets
        // the final order.
        if (charSequence.length() == 0) {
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
