/*
 * Shows a strip of filter previews, each the same small thumbnail of one source image rendered
 * through a different GPUImageFilter. The constructor decodes the thumbnail once. getView queues a
 * TaskThreadService task that applies the row's filter with the shared GPUImage and stores the
 * result in the ImageView's tag. The task then sends message 10 to MyHandler, which moves the
 * bitmap into the view. stop ends the task service.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.utils.TaskThreadService;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterAdapter extends BasicAdapter<GPUImageFilter> {

    private View.OnClickListener listener;
    private Bitmap oBitmap;
    private GPUImage mGPUImage;
    private TaskThreadService taskThread;
    /**
     * Built together with the adapter, so it delivers on the looper of the thread that constructs
     * the adapter.
     */
    private MyHandler handler = new MyHandler();

    public FilterAdapter(Activity activity, List<GPUImageFilter> data, String imagePath, View.OnClickListener listener) {
        super(activity, data);
        this.listener = listener;
        BitmapUtils bh = new BitmapUtils();
        // Thumbnails are sized at the screen width divided by 5.5: 1080 / 5.5 = 196.36, truncated
        // to 196 pixels on each side.
        int size = (int) (AppUtils.getScreenWidth(activity) / 5.5f);
        oBitmap = bh.getBitmap(imagePath, size, size);
        taskThread = new TaskThreadService(true);
        mGPUImage = new GPUImage(activity);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 10, the code that taskStart sends, is handled. If the result bitmap is
            // missing or recycled, the view is left unchanged.
            if (msg.what == 10 && msg.obj != null) {
                ImageView iv = (ImageView) msg.obj;
                Bitmap b = (Bitmap) iv.getTag();
                if (b != null && !b.isRecycled()) {
                    iv.setImageBitmap(b);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView == null) {
            convertView = (View) layoutInflater.inflate(R.layout.filter_list_view, parent, false);
            if (convertView != null) {
                holder = new ViewHolder();
                holder.imageNode = (View) convertView.findViewById(R.id.imageNode);
                holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (convertView != null && holder != null) {
            final GPUImageFilter f = getItem(position);
            // The view and the filter are passed as task arguments, and taskStart expects them
            // back as obj[0] and obj[1].
            taskThread.addTask(new TaskThreadService.Task(holder.image1, f) {
                @Override
                public void taskStart(Object... obj) {
                    if (obj != null && obj.length == 2 && oBitmap != null && !oBitmap.isRecycled()) {
                        GPUImageFilter gf = (GPUImageFilter) obj[1];
                        ImageView iv = (ImageView) obj[0];
                        // The filter is set and the bitmap rendered one right after the other on
                        // the single GPUImage that every row shares.
                        mGPUImage.setFilter(gf);
                        // The result travels in the view's tag rather than in the message, so the
                        // handler reads it back from the view.
                        iv.setTag(mGPUImage.getBitmapWithFilterApplied(oBitmap));
                        handler.sendMessage(handler.obtainMessage(10, iv));
                    }
                }
            });


            // Tags the node with its position for the shared click listener.
            holder.imageNode.setTag(position);
            holder.imageNode.setOnClickListener(listener);
        }
        return convertView;
    }

    @Override
    public void stop() {
        if (taskThread != null) {
            taskThread.stopTask();
        }
    }

    private final class ViewHolder {
        View imageNode;
        ImageView image1;
    }
}
