/*
 * Applies image-loading results on the handler's thread, chosen by message code, against an
 * ImageLoader held weakly so that a queued message does not keep it alive. A view shows a result
 * only while its tag_task tag still equals the request key, so stale results for a reused view are
 * dropped.
 */
package com.dratatec.basic.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dratatec.basic.R;
import com.dratatec.basic.common.TaskRegistry;

import java.lang.ref.WeakReference;

 /**
 * 消息接收类
 */
public class MessageHandler<T extends ImageLoader> extends Handler{

	/**
	 * Static, so the low-memory and low-disk toasts share one 3-second throttle across all
	 * handlers.
	 */
	private static long lastToastTime =0;
	WeakReference<T> hostRef;
	MessageHandler(T im){
		hostRef = new WeakReference<T>(im);
	}
	private void applyResult(Context context,ImageRequest request){
		if(request.isGif){
			if(request.gifDrawable!=null){
				request.onGifReady(request.gifDrawable);
				request.showResult();
				request.onLoaded();
			}
		}else{
			if(request.bitmap!=null&&!request.bitmap.isRecycled()){
				request.applyTo(context);
				request.showResult();
				request.onLoaded();
			}
		}
	}
	/**
	 * Unregisters the task and clears the view's tag first. On the first call it retries once
	 * through the host's load; on a later call it shows the placeholder and the failure reason.
	 */
	private void processTask(ImageRequest task){
		TaskRegistry.loadingTasks.remove(task.name);
		if(task.target!=null)
		task.target.setTag(R.id.tag_task, "");
		if(hostRef==null||hostRef.get()==null)
			return;
		T host = hostRef.get();
		if(task.retryCount==0){
			task.retryCount = 1;
			host.load(task);
		}else{
			task.showDrawable(host.placeholder);
			task.setAnimate(false);
			if(task.placeholderView!=null)
				task.placeholderView.setVisibility(View.GONE);
			task.onProgress(host.getContext(), task.failReason);
			task.showResult();
		} 
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			  ImageRequest loadRequest = (ImageRequest) msg.obj;
			  if(loadRequest!=null){
				  processTask(loadRequest);
			  }
			break;
		case 106:
			ImageRequest repeatTask  = (ImageRequest) msg.obj;
			// Shows the placeholder with progress -1, but only if the view still belongs to this
			// key.
			if(repeatTask.target!=null&&repeatTask.key.equals(String.valueOf(repeatTask.target.getTag(R.id.tag_task)))){
				if(hostRef.get()!=null){
					repeatTask.showDrawable(hostRef.get().placeholder);
					repeatTask.onProgress(hostRef.get().getContext(),-1);
					repeatTask.showResult();
				}
			}
			break;
		case 200:
			ImageRequest loadedTask  = (ImageRequest) msg.obj;
			if(loadedTask.target!=null&&loadedTask.key.equals(String.valueOf(loadedTask.target.getTag(R.id.tag_task)))){
				if(hostRef.get()!=null){
					applyResult(hostRef.get().getContext(),loadedTask);
				}
			}
			break;
		case 102:
			if(	hostRef.get()!=null&&hostRef.get().getContext()!=null ){
				// Reloads the request only while the host and its context exist.
				hostRef.get().load( (ImageRequest) msg.obj);
			}
			break;
		case 103:
			// Shown only when more than 3000 ms have passed since the last toast of either kind.
			if(	hostRef.get()!=null&&hostRef.get().getContext()!=null && System.currentTimeMillis() -lastToastTime > 3000){
				Toast.makeText(hostRef.get().getContext(),"可用内存不足，请释放内存后重试！",Toast.LENGTH_SHORT).show();
				lastToastTime = System.currentTimeMillis();
			}
			break;
		case 105:
			if(	hostRef.get()!=null&&hostRef.get().getContext()!=null && System.currentTimeMillis() -lastToastTime > 3000){
				Toast.makeText(hostRef.get().getContext(),"手机磁盘空间不足！",Toast.LENGTH_SHORT).show();
				lastToastTime = System.currentTimeMillis();
			}
			break;

		default:
			break;
		}
	}
	
	
}
