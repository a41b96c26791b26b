/*
 * Binds a list of ArGroupBean rows to a row layout and loads each row's thumbnail through an
 * ImageLoader that the adapter owns. The constructor builds the loader with a disk cache directory
 * and a loading placeholder. getView creates or reuses a MovieViewHolder and fills it. release
 * frees the loader, and nothing else here calls it, so the owner of the list must.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.ArGroupBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.views.LMovieImageView;

import java.util.List;

public class ArGroupAdapter extends BasicAdapter<ArGroupBean> {
    /**
     * Created once per adapter with the AR group cache directory; every thumbnail request made in
     * getView goes through it.
     */
    private ImageLoader imageLoader;
    /**
     * Thumbnail width in pixels, 78dp converted for the device; at density 3 that is 234.
     */
    private int imageSize;
    /**
     * Shared by every row; the listener finds the tapped item through the position stored as the
     * row view's tag.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public ArGroupAdapter(Context context, List<ArGroupBean> data,
            View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(context, data);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        imageLoader = new ImageLoader(context, 3, 1,
                Constant.AR_GROUP_CACHE_DIR);
        imageLoader.setPlaceholder(activity.getResources().getDrawable(
                R.drawable.ar_group_loading_ic2));
        imageSize = (int) AppUtils.dipToPx(context, 78);
    }

    @Override
    public void release() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieViewHolder holder = null;
        View view = null;
        // A new row inflates the layout and attaches both listeners once. A recycled row takes the
        // holder stored in its tag, so the listeners are not set again.
        if (convertView == null) {
            holder = new MovieViewHolder(this);
            view = inflater.inflate(R.layout.ar_group_list_item_view, parent, false);
            if (view != null) {
                holder.rowView = view.findViewById(R.id.arGroupNode);
                holder.progressView = view.findViewById(R.id.newIcon);
                holder.movieView = (LMovieImageView) view
                        .findViewById(R.id.arGroupImage);
                holder.nameView = (TextView) view.findViewById(R.id.groupName);
                holder.rowView.setOnClickListener(clickListener);
                holder.rowView.setOnLongClickListener(longClickListener);
                view.setTag(holder);
            }
        } else {
            view = convertView;
            holder = (MovieViewHolder) view.getTag();
        }
        // A position past the end of the data leaves the row unbound.
        if (holder != null && getCount() > position) {
            ArGroupBean bean = getItem(position);
            // A click value of 0 shows the newIcon view and any other value hides it, so a
            // recycled row never keeps a stale icon.
            if (bean.getClick() == 0) {
                holder.progressView.setVisibility(View.VISIBLE);
            } else {
                holder.progressView.setVisibility(View.GONE);
            }
            holder.nameView.setText(bean.getName());
            String url = bean.getImage();
            String thumbFileName = FileNameUtil.toFileKey(url);

            // The id "-1" shows a bundled drawable and starts no download.
            if ("-1".equals(bean.getId())) {
                // 收藏文件夹
                holder.movieView.setImageResource(R.drawable.ar_collect_ic);
            } else {
                // The key joins the file key with the position, so the same image at two positions
                // makes two requests; file key "abc" at position 3 becomes "abc_3".
                ImageRequest task = new ArGifImageTask(this, thumbFileName
                        + "_" + position, url, holder.movieView,
                        thumbFileName, position);
                task.setWidth(imageSize);
                // If the thumbnail URL fails, the request can fall back to the original-image URL
                // built from the same url.
                task.setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(url));
                task.setGif(bean.getCategory_id() == 6);
                // Only the request for the first row is marked reserved.
                boolean reserved = position == 0;
                task.setReserved(reserved);
                imageLoader.load(task);
            }
            // Set again on every bind so a recycled row reports its current position to the click
            // listeners.
            holder.rowView.setTag(position);
        }
        return view;
    }

}
