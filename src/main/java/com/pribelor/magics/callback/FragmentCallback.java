package com.pribelor.magics.callback;

import com.pribelor.magics.fragment.BaseFragment;

/**
 * Events that a panel fragment sends to its activity; the meaning of the params depends on the
 * fragment.
 */
public interface FragmentCallback {
    void onFragmentEvent(BaseFragment source, Object... params);
}
