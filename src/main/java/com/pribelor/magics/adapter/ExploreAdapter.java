/*
 * Lays out a photo wall where each list row holds up to three posts in three image cells. The data
 * is a list of rows, and each row is a list of posts. getView binds the posts, hides unused cells
 * and queues thumbnails on a LazyImageDownloader2 that the adapter creates and stops itself.
 * addAll records the row count before appending. notifyDataSetChanged uses that count to tell the
 * downloader where the new cells begin, and clears the setting after 500 ms.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.utils.Utils;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.utils.LazyImageDownloader2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.views.LZoomImageView;

import java.util.List;

public class ExploreAdapter extends BasicAdapter<List<Post>> {
    private View.OnClickListener listener;
    private LazyImageDownloader2 downloader2;
    private int mWidth;
    private int mSpacing;

    public ExploreAdapter(Activity activity, List<List<Post>> data, View.OnClickListener listener) {
        super(activity, data);
        this.listener = listener;
        mSpacing = activity.getResources().getDimensionPixelSize(R.dimen.home_list_item_spacing);
        // Cell width is the screen width minus two gaps, divided by three. The middle cell later
        // gets one extra pixel.
        mWidth = (AppUtils.getScreenWidth(activity) - mSpacing * 2) / 3;
        // Both the value given to the downloader and the cached-drawable setting depend on
        // AppUtils.densityDpi being at least 15.
        downloader2 = new LazyImageDownloader2(activity, AppUtils.densityDpi >= 15 ? 4 : 2);
        if (AppUtils.densityDpi >= 15) {
            downloader2.setOnlyNotCacheRecoverDefDrawable(false);
        }
        downloader2.setUseNullDrawableFillView(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = (View) layoutInflater.inflate(R.layout.item_main_wall_column, parent, false);
            if (convertView != null) {
                holder = new ViewHolder();
                holder.image1 = (LZoomImageView) convertView.findViewById(R.id.ivWallImage1);
                holder.image2 = (LZoomImageView) convertView.findViewById(R.id.ivWallImage2);
                // Only the middle cell is one pixel wider. Cells one and three share a single
                // params object that is mWidth square.
                ViewGroup.LayoutParams params2 = holder.image2.getLayoutParams();
                if (params2 != null) {
                    params2.width = mWidth + 1;
                    params2.height = mWidth;
                    holder.image2.setLayoutParams(params2);
                }
                holder.image3 = (LZoomImageView) convertView.findViewById(R.id.ivWallImage3);
                ViewGroup.LayoutParams params1 = holder.image1.getLayoutParams();
                if (params1 != null) {
                    params1.width = mWidth;
                    params1.height = mWidth;
                    holder.image1.setLayoutParams(params1);
                    holder.image3.setLayoutParams(params1);
                }
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        List<Post> post = (List<Post>) getItem(position);
        // A null row, or a view with no holder, is returned unbound.
        if (post == null || holder == null) {
            return convertView;
        }
        // The first cell is bound unconditionally. The second and third are bound only when the
        // row has two or three posts.
        Post post1 = post.get(0);
        Post post2;
        Post post3;
        if (post.size() > 1) {
            post2 = post.get(1);
        } else {
            post2 = null;
        }
        if (post.size() > 2) {
            post3 = post.get(2);
        } else {
            post3 = null;
        }

        holder.image1.setObj(post1);
        holder.image1.setOnClickListener(listener);
        String url = Utils.postMainSmallThumbUrl(post1.getImageUrl());
        // Downloader positions number cells across the whole wall as row × 3 + column, so row 4
        // gives 12, 13 and 14. notifyDataSetChanged uses the same scale.
        downloader2.addTask(new LazyImageDownloader2.ImageRef(url, url, holder.image1, Utils.md5(url)).isAnim(true)
                .setPosition(position * 3));
        if (post2 != null) {
            holder.image2.setVisibility(View.VISIBLE);
            holder.image2.setObj(post2);
            holder.image2.setOnClickListener(listener);
            url = Utils.postMainSmallThumbUrl(post2.getImageUrl());
            downloader2.addTask(new LazyImageDownloader2.ImageRef(url, url, holder.image2, Utils.md5(url)).isAnim(true)
                    .setPosition(position * 3 + 1));
        } else {
            // The listener is cleared and the cell hidden, so a recycled cell with no post cannot be
            // tapped or show an old image. Its obj still holds the previous post.
            holder.image2.setOnClickListener(null);
            holder.image2.setVisibility(View.INVISIBLE);
        }
        if (post3 != null) {
            holder.image3.setVisibility(View.VISIBLE);
            holder.image3.setObj(post3);
            holder.image3.setOnClickListener(listener);
            url = Utils.postMainSmallThumbUrl(post3.getImageUrl());
            downloader2.addTask(new LazyImageDownloader2.ImageRef(url, url, holder.image3, Utils.md5(url)).isAnim(true)
                    .setPosition(position * 3 + 2));
        } else {
            holder.image3.setOnClickListener(null);
            holder.image3.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Stays -1 until addAll runs. After that it holds the row count from before the last append.
     */
    private int oldCount = -1;

    @Override
    public void addAll(List<List<Post>> data) {
        // Records the row count before appending, so the next notifyDataSetChanged knows where the
        // new rows begin.
        oldCount = getCount();
        super.addAll(data);
    }

    @Override
    public void stop() {
        // Cancels every queued thumbnail task of the downloader this adapter created.
        if (downloader2 != null) {
            downloader2.stopAllTask();
        }
    }

    private final class ViewHolder {
        LZoomImageView image1;
        LZoomImageView image2;
        LZoomImageView image3;
    }

    /**
     * 更新赞的数量
     */
    public synchronized void updatePost(Post p) {
        if (data == null) {
            return;
        }

        for (List<Post> postList : data) {
            for (Post post : postList) {
                // Every matching post in every row is updated, not just the first one found.
                if (post.getId().equals(p.getId())) {
                    post.setIsPraise(p.getIsPraise());
                    post.setProsCount(p.getProsCount());
                }
            }
        }
    }

    /**
     * Sends one cell position to three downloader settings at once. Passing -1 resets them.
     */
    public void animPosition(int position) {
        if (downloader2 != null) {
            downloader2.setAnimPosition(position);
            downloader2.setInvisiblePosition(position);
            downloader2.setEffectiveViewPosition(position);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // A previous count of 0 becomes -1, so an append to an empty wall sends -3 rather than 0.
        // After addAll on a wall of 4 rows, animPosition(12) marks the first new cell.
        if (oldCount == 0) {
            oldCount = -1;
        }
        animPosition(oldCount * 3);
        super.notifyDataSetChanged();
        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // thread that has one. After 500 ms the downloader positions are reset to -1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animPosition(-1);
            }
        }, 500);
    }
}
