/*
 * Support-library Fragment base that CategoryFragment and MagicsFragment extend; adds nothing.
 */
package com.evvarex.facemagices.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment
{
}
