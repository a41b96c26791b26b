/*
 * Called from CacheLoadThread on its own thread with the request code and data.
 */
package com.dratatec.basic;

public interface DataLoader
{
    public Object load(int tag, Object param);
}
