/*
 * Shows posts as a three-column grid of square thumbnails, one post per cell, on top of the
 * library BasicAdapter. The cell size is worked out once from the screen width and the item
 * spacing. Each bind queues its thumbnail on a LazyImageDownloader2 that the caller supplies and
 * keeps. remove and updateProsCount find posts by id and redraw the grid.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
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

public class BigPictureAdapter extends BasicAdapter<Post> {
    private View.OnClickListener listener;
    private LazyImageDownloader2 downloader2;
    private int mWidth;

    public BigPictureAdapter(Context context, List<Post> data, View.OnClickListener listener,
                             LazyImageDownloader2 downloader2) {
        super(context, data);
        this.listener = listener;
        this.downloader2 = downloader2;
        int mSpacing = context.getResources().getDimensionPixelSize(R.dimen.home_list_item_spacing);
        // This is the width of one cell: the screen minus two gaps, split in three, plus one
        // pixel. With a 1080-pixel screen and 6-pixel spacing, (1080 − 12) / 3 + 1 = 357.
        mWidth = (AppUtils.screenWidth - mSpacing * 2) / 3 + 1;
    }

    @Override
    public List<Post> getData() {
        return data;
    }

    /**
     * 删除与指定Post id相同的第一项
     */
    public void remove(Post item) {
        if (data == null || data.size() <= 0) {
            return;
        }
        // Only the first post with a matching id is removed. The loop returns right after the
        // removal, so iteration never continues over the changed list.
        for (Post mPost : data) {
            if (mPost.getId().equals(item.getId())) {
                data.remove(mPost);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 更新赞的数量
     */
    public synchronized void updateProsCount(Post p) {
        // Copies the praise flag and count from p onto the first post with the same id, then
        // redraws. A post that is not in the list is ignored.
        if (data == null) {
            return;
        }
        for (Post post : data) {
            if (post.getId().equals(p.getId())) {
                post.setIsPraise(p.getIsPraise());
                post.setProsCount(p.getProsCount());
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = (View) layoutInflater.inflate(R.layout.big_picture_list_item, parent, false);
            holder = new ViewHolder();

            if (convertView != null) {
                holder.bigPictureNode = (LZoomImageView) convertView.findViewById(R.id.bigPictureNode);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Post post = getItem(position);
        if (post != null && holder != null && convertView != null) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            if (params != null) {
                // The last column gets one extra pixel. With mWidth 357, positions 2, 5 and 8 are
                // 358 wide and the others are 357. Height stays mWidth, so the other cells are
                // square.
                if ((position + 1) % 3 == 0) {//为0时是每行最后一个控件
                    params.width = mWidth + 1;
                } else {
                    params.width = mWidth;
                }
                params.height = mWidth;
                convertView.setLayoutParams(params);
            }

            holder.bigPictureNode.setObj(post);
            holder.bigPictureNode.setOnClickListener(listener);
            String url = Utils.postMainSmallThumbUrl(post.getImageUrl());
            // The URL is both the task key and the image URL, and its md5 names the cache entry.
            // The position handed to the downloader is position × 3.
            downloader2.addTask(new LazyImageDownloader2.ImageRef(url, url, holder.bigPictureNode, Utils.md5(url))
                    .isAnim(true, 100).setPosition(position * 3));
        }

        return convertView;
    }

    private final class ViewHolder {
        LZoomImageView bigPictureNode;
    }
}
