/*
 * Fragment counterpart of CacheHandler: it delivers messages on its looper to a weakly held
 * fragment. Messages are dropped once the fragment is collected or its running flag is false.
 */
package com.dratatec.basic;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HostHandler<T extends BaseFragment> extends Handler
{
	WeakReference<T> host;
	HostHandler(T host)
	{
		this.host = new WeakReference<T>(host);
	}
	@Override
	public void handleMessage(Message msg)
	{
	    if(host != null) {
    	    BaseFragment activity = host.get();
            if(activity != null && activity.running){
                // 900089 shows a toast, 900090 a dialog; any other code goes to the activity
        		if(900089 == msg.what){
        			// A null obj arrives as the text "null".
        			activity.showToast(String.valueOf(msg.obj));
        		}else if(900090 == msg.what){
        			activity.showDialog(String.valueOf(msg.obj));
        		}
        		else{
        		    activity.onMessage(msg.what, msg.obj);
        		}
            }
	    }
	}
}
