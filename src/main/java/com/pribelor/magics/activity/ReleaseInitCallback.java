/*
 * Fills the friend picker when reset and fades the header image as a fraction changes. onReset
 * loads the friends, sorts them with FriendFrequencyComparator, and attaches a FriendSelectAdapter
 * to the list with the search view and a head view as headers. onFraction maps the fraction to the
 * head image's alpha.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.pribelor.magics.adapter.FriendSelectAdapter;
import com.dratatec.basic.views.FractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ReleaseInitCallback implements FractionListener {
    final ReleaseActivity activity;

    ReleaseInitCallback(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReset() {
        List allFriendsList = activity.friendsLoader
                .findFriendsByName((String) null);
        // A null result becomes an empty list, so the adapter always receives a list.
        if (null == allFriendsList)
            allFriendsList = new ArrayList<>();
        else {
            // 以下代码为好友排序
            Collections.sort(allFriendsList,
                    new FriendFrequencyComparator(activity));
        }
        activity.adapter = new FriendSelectAdapter(activity, allFriendsList,
                activity, activity.friendSelectListener);
        View headView = activity.createHeadView();
        // The headers are added before setAdapter, which older ListView versions require.
        // searchView ends up above headView.
        activity.friendsListView.addHeaderView(activity.searchView);
        activity.friendsListView.addHeaderView(headView);
        activity.friendsListView.setAdapter(activity.adapter);
    }

    @Override
    public void onFraction(float fraction) {
        // Fraction 0 gives alpha 0 and fraction 1 gives 255; 0.5 gives 127 after the int cast.
        // Skipped while headImage is null.
        if (null != activity.headImage)
            activity.headImage.getDrawable().setAlpha((int) (fraction * 255));
    }
}
