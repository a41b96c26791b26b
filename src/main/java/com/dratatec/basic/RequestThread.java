/*
 * Holds what an activity loader thread needs: the activity, a weak reference to the reply target,
 * the loader key, the request code and its data.
 */
package com.dratatec.basic;

import java.lang.ref.WeakReference;

public class RequestThread<T> extends Thread
{
    final BaseActivity host;
    WeakReference<T> target;
    String key;
    int what;
    Object data;
    public RequestThread(BaseActivity context, Object target_, String key_, int what_, Object data_)
    {
        host = context;
        target = new WeakReference(target_);
        this.key = key_;
        this.what = what_;
        this.data = data_;
    }
}
