/*
 * Orders FriendBean objects for ReleaseActivity's friend list. The raw Comparator casts each
 * argument, so every element sorted must be a FriendBean.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.FriendBean;

import java.util.Comparator;

class FriendFrequencyComparator implements Comparator {
    final ReleaseActivity activity;

    FriendFrequencyComparator(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object f1, Object f2) {
        return compareByFrequency((FriendBean) f1, (FriendBean) f2);
    }

    // higher frequency first, ties ordered by pinyin
    public int compareByFrequency(FriendBean f1, FriendBean f2) {
        if (f1.getFrequency() == f2.getFrequency()) {
            return f1.getPinyin().compareTo(f2.getPinyin());
        }
        // The subtraction puts the larger frequency first: frequencies 5 and 2 give 2 - 5 = -3, so
        // f1 sorts ahead.
        return f2.getFrequency() - f1.getFrequency();
    }
}
