/*
 * Fragment counterpart of the activity loader. run finds the HostDataLoader under key in
 * BaseFragment.loaders and runs it at background priority. It then posts the result to the weakly
 * held HostHandler, using what as the message code.
 */
package com.dratatec.basic;

import android.os.Message;
import android.os.Process;

class HostCacheLoadThread extends WeakRequestThread<HostHandler<BaseFragment>>
{
    final BaseFragment host2;
    HostCacheLoadThread(BaseFragment host1, BaseFragment host,
            HostHandler<BaseFragment> target, String key, int what, Object data)
    {
        super(host1, target, key, what, data);
        host2 = host;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Object response = null;
        if(BaseFragment.loaders != null){
            HostDataLoader loader = (HostDataLoader) BaseFragment.loaders.get(key);
            if(loader != null){
                // When the map or the loader is missing, the response stays null and is still
                // posted.
                response = loader.load(what, data);
            }
        }
        if(target != null){
            HostHandler<BaseFragment> handler = target.get();
            if(handler != null){
                Message msg = handler.obtainMessage(what, response);
                handler.sendMessage(msg);
            }
        }
    }
}
