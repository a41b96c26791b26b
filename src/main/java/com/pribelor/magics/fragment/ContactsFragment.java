package com.pribelor.magics.fragment;

import com.pribelor.magics.activity.MyFriendsFragment;

/**
 * HomeActivity's contacts page (page 1): the friend list.
 */
public class ContactsFragment extends MyFriendsFragment {
}
