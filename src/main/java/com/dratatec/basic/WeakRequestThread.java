/*
 * Fragment version of RequestThread: it keeps the fragment, a weak reference to the reply target,
 * the loader key, the request code and its data.
 */
package com.dratatec.basic;

import java.lang.ref.WeakReference;

public class WeakRequestThread<T> extends Thread
{
    final BaseFragment host;
    WeakReference<T> target;
    String key;
    int what;
    Object data;
    public WeakRequestThread(BaseFragment host1, Object target_, String key_, int what_, Object data_)
    {
        host = host1;
        target = new WeakReference(target_);
        this.key = key_;
        this.what = what_;
        this.data = data_;
    }
}
