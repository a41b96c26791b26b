/*
 * HostCacheLoadThread calls this on its own thread with its what and data.
 */
package com.dratatec.basic;

public interface HostDataLoader
{
    public Object load(int tag, Object param);
}
