/*
 * Background loader for an activity. run finds the DataLoader registered under key in
 * BaseActivity.loaders and calls it with what and data at background priority. It then posts the
 * result to the weakly held CacheHandler, using what as the message code.
 */
package com.dratatec.basic;

import android.os.Message;
import android.os.Process;

class CacheLoadThread extends RequestThread<CacheHandler<BaseActivity>>
{
    final BaseActivity host3;
    CacheLoadThread(BaseActivity host1, BaseActivity host,
            CacheHandler<BaseActivity> target, String key, int what, Object data)
    {
        super(host1, target, key, what, data);
        host3 = host;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Object response = null;
        if(BaseActivity.loaders != null){
            DataLoader dl = (DataLoader) BaseActivity.loaders.get(key);
            if(dl != null){
                // When there is no loader map, or no loader under key, the response stays null and
                // is still posted.
                response = dl.load(what, data);
            }
        }
        if(target != null){
            CacheHandler<BaseActivity> handler = target.get();
            if(handler != null){
                Message msg = handler.obtainMessage(what, response);
                handler.sendMessage(msg);
            }
        }
    }
}
