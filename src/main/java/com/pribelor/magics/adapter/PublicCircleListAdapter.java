/*
 * Binds public circle posts to grid cells showing the poster's name, a circular avatar, the post
 * picture and an audio icon. Each bound cell sends two image requests: the post picture through
 * imageLoader and the avatar through avatarLoader. Both loaders must be freed with release. While
 * the grid is scrolling, getView only handles view reuse. getImageCache supplies the scroll
 * listener tied to the picture loader.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.net.ImageBinder;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ImageOverView;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ScrollListener;
import com.dratatec.basic.util.ViewMeasureUtil;
import com.dratatec.basic.views.LGridView;

import java.util.List;

/**
 * Class description：圈子广场适配器
 */
public class PublicCircleListAdapter extends BasicAdapter<PublicCircleBean> {
    private View.OnClickListener clickListener;
    /**
     * Screen width less 60dp, divided by three; 1080px at density 3 gives 300.
     */
    private final int itemWidth;
    /**
     * Width times 1.7777778, so a width of 300 gives 533.
     */
    private final int itemHeight;
    /**
     * Picture height plus 13dp, for example 533 + 39 = 572 at density 3; the whole cell node is
     * sized to this.
     */
    private final int cellHeight;
    /**
     * 52dp in pixels, which is 156 at density 3.
     */
    private final int avatarSize;
    private ImageLoader imageLoader;
    private ImageLoader avatarLoader;
    /**
     * Checked in getView to skip binding during scrolls.
     */
    private LGridView gridView;
    private Context context = null;


    /**
     * 圈子广场适配器
     *
     * @param context       　上下文
     * @param data          　数据
     * @param clickListener 　点击事件
     * @param gridView      　圈子图片父容器
     */
    public PublicCircleListAdapter(Context context, List<PublicCircleBean> data,
                                   View.OnClickListener clickListener, LGridView gridView) {
        super(context, data);
        this.context = context;
        this.clickListener = clickListener;
        this.gridView = gridView;
        // The context is cast to Activity, so a context that is not an Activity throws here.
        int width = (int) ((AppUtils.getScreenWidth((Activity) context) - AppUtils
                .dipToPx(context, 60)) / 3.0f);
        itemWidth = width;
        // 最大显示图片的长宽比为16:9
        itemHeight = (int) (itemWidth * 1.7777778f);
        cellHeight = (int) (AppUtils.dipToPx(context, 13) + itemHeight);
        avatarSize = (int) AppUtils.dipToPx(context, 52);
        imageLoader = new ImageLoader(context, 5, 2);
        // Unlike the avatar loader, the picture loader gets no placeholder drawable.
        imageLoader.setKeepPlaceholder(true);

        avatarLoader = new ImageLoader(context, 2, 1);
        Drawable background = context.getResources().getDrawable(
                R.drawable.default_gray_head_ic);
        avatarLoader.setPlaceholder(background);
    }

    /**
     * 加载圈子图片
     *
     * @param position 图片位置
     * @param bean     实体对象
     * @param dir      缩略图文件名
     * @param key      图片缓存key
     */
    private void loadCircleImage(int position, PublicCircleListViewHolder holder,
                                 PublicCircleBean bean, String dir, String key) {
        // The key comes from getView as file key plus position, so each cell has its own cache
        // entry even when two posts share a picture.
        ImageRequest task = new PublicCircleListImageLoader(this,
                key, bean.getSource_pic_name(), holder.imageView, dir,
                position);
        task.width = itemWidth;
        task.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(bean.getSource_pic_name());
        task.priority = position;
        imageLoader.load(task);
    }

    /**
     * 加载头像图片
     *
     * @param ivt      用于填充数据的view
     * @param url      头像地址
     * @param position 位置
     */
    private void loadAvatar(ImageView ivt, String url, int position) {
        String thumbFile = FileNameUtil.toFileKey(url);
        // The key is the file key plus the position, for example "abc_4", so each cell has its own
        // avatar request.
        PublicCircleListAvatarTask task = new PublicCircleListAvatarTask(this,
                thumbFile + "_" + position, url, ivt, position);
        task.setWidth(avatarSize);
        avatarLoader.load(task);
    }

    /**
     * 释放图片缓存loader内存
     */
    @Override
    public void release() {
        if (imageLoader != null) {
            imageLoader.release();
        }
        if (avatarLoader != null) {
            avatarLoader.release();
        }
    }

    public ScrollListener getImageCache() {
        // Only the picture loader backs this listener, with a queue size of 15.
        return imageLoader.createScrollListenerWithQueue(15);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PublicCircleListViewHolder holder = null;
        View view = null;
        // On inflation, views are looked up once and the picture, icon and node are given the
        // precomputed cell sizes.
        if (convertView == null) {
            holder = new PublicCircleListViewHolder(this);
            view = inflater.inflate(R.layout.public_circle_item_view, parent, false);
            holder.nodeView = view.findViewById(R.id.circleNode);
            holder.newMessageView = view.findViewById(R.id.newMessageView);
            holder.imageView = (ImageOverView) view
                    .findViewById(R.id.circleImage);
            holder.iconView = (ImageView) view.findViewById(R.id.circleImageIcon);
            holder.headerImage = (ImageView) view.findViewById(R.id.headerImage);
            holder.audioIcon = (ImageView) view.findViewById(R.id.audioIC);

            ViewMeasureUtil.setSize(holder.iconView, itemWidth, itemHeight);
            ViewMeasureUtil.setSize(holder.imageView, itemWidth, itemHeight);
            ViewMeasureUtil.setSize(holder.nodeView, itemWidth, cellHeight);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.textView = (TextView) view.findViewById(R.id.circleText);
            holder.nodeView.setOnClickListener(clickListener);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PublicCircleListViewHolder) view.getTag();
        }
        // A scrolling grid gets the view back unbound, so a recycled view keeps the previous
        // item's content.
        boolean stopFlag = gridView.isScrolling();
        if (!stopFlag) {
            PublicCircleBean bean = getItem(position);
            // Reset before loading so stale content does not show in a reused cell.
            holder.iconView.setVisibility(View.GONE);
            holder.textView.setText("");
            holder.imageView.setImageResource(0);
            holder.nameView.setText(bean.getSender_name());
            holder.headerImage.setVisibility(View.VISIBLE);
            loadAvatar(holder.headerImage, bean.getSender_avatar(), position);
            String url = bean.getSource_pic_name();
            String thumbFileName = FileNameUtil.toFileKey(url);
            String publicKey = thumbFileName + "_" + position;
            loadCircleImage(position, holder, bean, thumbFileName, publicKey);

            // Lets the click listener map the cell back to its data position.
            holder.nodeView.setTag(position);


            /** 语音显示 */
            holder.audioIcon.setVisibility(View.GONE);
            // The icon is hidden first so a reused cell does not inherit another post's audio
            // icon; ImageBinder.bindImage then receives the sound name.
            ImageBinder.bindImage(bean.getSource_sound_name(), holder.audioIcon);

        }
        return view;
    }
}
