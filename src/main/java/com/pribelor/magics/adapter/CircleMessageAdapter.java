/*
 * Pages through circle messages in a ViewPager, one full-screen view per CircleMessageBean.
 * instantiateItem takes a recycled view or inflates one, then bindItemView fills it: AR GIF
 * overlays parsed from the bean's JSON text and placed by screen fractions, a caption, the author,
 * location and time, praise count and icon, an avatar, the main image and an audio button.
 * destroyItem puts views back into recycledViews, so bindItemView resets each part that a previous
 * page may have set. All images go through one ImageLoader with keys built from file name plus
 * position, and clearImageCache releases it. The bean list is the caller's own list, shared
 * through getBeans and changed by removeItem.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.pribelor.magics.R;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.GifArBean;
import com.pribelor.magics.net.ImageBinder;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.InfiniteViewPager;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.TimeFormat;
import com.dratatec.basic.views.LMovieImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子消息翻页适配器
 */
public class CircleMessageAdapter extends PagerAdapter {
    Activity activity;
    private List<CircleMessageBean> beans;
    private ImageLoader imageLoader;
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * When non-empty, these replace every bean's sender name and avatar URL.
     */
    private String fixedName;
    private String fixedAvatarUrl;
    /**
     * The real screen size in pixels, used to turn the AR overlays' fractional sizes and offsets
     * into pixels.
     */
    private int screenWidth, screenHeight;
    /**
     * 37dp in pixels, passed as the width for avatar loads.
     */
    private int avatarSize;

    /**
     * Views released by destroyItem wait here, and createItemView reuses the oldest one first.
     */
    private List<View> recycledViews = new ArrayList<View>();

    public CircleMessageAdapter(Activity activity, List<CircleMessageBean> beans, View.OnClickListener clickListener, String fixedName, String fixedAvatarUrl) {
        this.beans = beans;
        this.activity = activity;
        this.clickListener = clickListener;
        this.fixedName = fixedName;
        this.fixedAvatarUrl = fixedAvatarUrl;
        this.inflater = activity.getLayoutInflater();
        this.avatarSize = (int) AppUtils.dipToPx(activity, 37.0F);
        this.imageLoader = new ImageLoader(activity, 5, 1);
        this.screenWidth = AppUtils.getRealWidth(activity);
        this.screenHeight = AppUtils.getRealHeight(activity);
    }

    private View createItemView(ViewGroup container, int position) {
        View view;
        if (recycledViews.size() > 0) {
            view = recycledViews.remove(0);
        } else {
            view = inflater.inflate(R.layout.circle_message_item_view, container, false);
            // The click listener is set only when the view is inflated; recycled views keep the
            // one they already have.
            view.setOnClickListener(clickListener);
        }
        bindItemView(view, position);
        return view;
    }

    private void bindItemView(View view, int position) {
        // 背景图
        ImageView image = (ImageView) view.findViewById(R.id.image1);
        CircleMessageBean bean = beans.get(position);

        // AR
        // Overlays from the page this view showed before are removed before new ones are
        // added.
        RelativeLayout vMovieRoot = (RelativeLayout) view.findViewById(R.id.movieRoot);
        vMovieRoot.removeAllViews();
        if (!StringUtils.isEmpty(bean.getArText())) {
            // Gson needs this TypeToken subclass to keep List<GifArBean> as the target type
            // despite erasure.
            Type listType = new GifArListType(this).getType();
            List<GifArBean> arBeans = null;
            try {
                // Malformed JSON is printed and leaves arBeans null, so that page gets no
                // overlays.
                arBeans = (List<GifArBean>) AppUtils.getGson().fromJson(bean.getArText(), listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (arBeans != null && arBeans.size() > 0) {
                int arIdx = 0;
                for (GifArBean arBean : arBeans) {
                    arIdx++;
                    LMovieImageView vMovie = new LMovieImageView(activity);
                    // The view is added before its params are read, so that RelativeLayout has
                    // given it RelativeLayout.LayoutParams for the cast.
                    vMovieRoot.addView(vMovie);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vMovie.getLayoutParams();
                    // Example: width 0.5 and left 0.1 on a 1080 px screen give a 540 px wide
                    // overlay with a 108 px left margin; height and top are computed from the
                    // screen height in the same way.
                    lp.width = (int) (arBean.getWidth() * screenWidth);
                    lp.height = (int) (arBean.getHeight() * screenHeight);
                    lp.leftMargin = (int) (screenWidth * arBean.getLeft());
                    lp.topMargin = (int) (screenHeight * arBean.getTop());
                    vMovie.setLayoutParams(lp);

                    // 设置旋转和缩放
                    vMovie.setRotation(arBean.getRotZ());
                    // A missing or unparsable scale falls back to 1.0, which leaves the size
                    // unchanged.
                    float scale = StringUtils.parseFloat(arBean.getScale(), 1.0F);
                    vMovie.setScaleX(scale);
                    vMovie.setScaleY(scale);

                    String filePath = FileNameUtil.getFileName(arBean.getUrl());
                    // The cache key adds the page position and the overlay's 1-based index, so the
                    // same GIF shown twice gets a separate request each time.
                    ImageRequest gifLoadTask = new GifLoadTask(this, filePath + "_" + position + "ar" + arIdx, arBean.getUrl(), vMovie, filePath, position);
                    gifLoadTask.isGif = true;
                    gifLoadTask.baseDir = Constant.AR_CACHE_DIR;
                    // Decodes at the overlay's own pixel width, matching lp.width above.
                    gifLoadTask.width = (int) (arBean.getWidth() * screenWidth);
                    gifLoadTask.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(arBean.getUrl());
                    imageLoader.load(gifLoadTask);
                }
            }
        }

        // 文字描述
        TextView text = (TextView) view.findViewById(R.id.text1);
        if (!StringUtils.isEmpty(bean.getText())) {
            text.setVisibility(View.VISIBLE);
            text.setText(bean.getText());
            // textTop is a fraction of the screen height. The default of 0.2 on a 1920 px screen
            // moves the caption down 384 px.
            ViewHelper.setTranslationY(text, (int) (StringUtils.parseFloat(bean.getTextTop(), 0.2F) * AppUtils.getScreenHeight(activity)));
        } else {
            text.setVisibility(View.GONE);
        }

        ImageView headImage = (ImageView) view.findViewById(R.id.headImage);
        TextView vTime = (TextView) view.findViewById(R.id.vTime);
        TextView vPraise = (TextView) view.findViewById(R.id.praise);
        TextView name = (TextView) view.findViewById(R.id.name);
        View progressView = view.findViewById(R.id.progress);

        // Each tag holds the page position, so the shared click listener can find the right bean
        // in the list.
        headImage.setTag(position);
        headImage.setOnClickListener(clickListener);
        vTime.setTag(position);
        vTime.setOnClickListener(clickListener);
        name.setTag(position);
        name.setOnClickListener(clickListener);
        vPraise.setTag(position);
        vPraise.setOnClickListener(clickListener);

        vPraise.setText("" + bean.getPraise_num());

        if (bean.getPraised() > 0) {
            vPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_on_ic, 0, 0, 0);
        } else {
            vPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_off_ic, 0, 0, 0);
        }

        if (fixedName == null || "".equals(fixedName)) {
            name.setText(bean.getFromName());
        } else {
            name.setText(fixedName);
        }

        String date = "";
        // The location appears only when both the city and the district are present, followed by
        // three spaces before the "MM-dd HH:mm" time.
        if (!StringUtils.isEmpty(bean.getLbsDistrict()) && !StringUtils.isEmpty(bean.getLbsCity())) {
            date += bean.getLbsCity() + " " + bean.getLbsDistrict() + "   ";
        }
        date += TimeFormat.formatDate(bean.getCreateTime(), "MM-dd HH:mm");
        vTime.setText(date);

        String avatar;
        if (StringUtils.isEmpty(fixedAvatarUrl)) {
            avatar = bean.getFromAvatar();
        } else {
            avatar = fixedAvatarUrl;
        }
        String filePath = FileNameUtil.getFileName(avatar);
        // The avatar key also ends with the page position, in the same pattern as the other loads.
        imageLoader.load(new BitmapLoadTask(this, filePath + "_" + position, avatar, headImage, filePath, position).setWidth(avatarSize));

        loadHeadImage(position, image, progressView, bean);

        // 语音播放按钮
        View playAudioBtn = view.findViewById(R.id.playAudioBtn);
        // Hidden at the start of every bind, so a recycled view does not carry over the previous
        // page's button state before ImageBinder.bindImage runs.
        playAudioBtn.setVisibility(View.GONE);
        ImageBinder.bindImage(bean.getSource_sound_name(), playAudioBtn);
        playAudioBtn.setOnClickListener(new TagClickListener(this));
    }

    /**
     * Removes the bean from the caller's list as well, since the list is shared; notifying the
     * pager is left to the caller.
     */
    public CircleMessageBean removeItem(int position) {
        return beans.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(container, position);
        // The view itself is returned as the page key; isViewFromObject matches it against the
        // pager's children.
        container.addView(view);
        return view;
    }

    // 载入消息主图
    public void loadHeadImage(int position, ImageView image, View progressView, CircleMessageBean bean) {
        // The key is the URL's file name plus the position; hasCachedImage rebuilds the same key.
        String file = FileNameUtil.getFileName(bean.getUrl()) + "_" + position;
        image.setTag(R.id.tag1, null);
        ImageRequest displayTask1 = new ErrorImageLoadTask(this, file, bean.getUrl(), image, FileNameUtil.getFileName(bean.getUrl()), position);
        // The main image decodes at the full screen width, and progressView is handed to the
        // request as its placeholder.
        displayTask1.width = AppUtils.getScreenWidth(activity);
        displayTask1.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(bean.getUrl());
        displayTask1.placeholderView = progressView;
        imageLoader.load(displayTask1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The removed view is kept for reuse by the next createItemView call.
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // When the page view is an InfiniteViewPager, its first child is compared with the object
        // instead of the view itself.
        if (view instanceof InfiniteViewPager) {
            return ((InfiniteViewPager) view).getChildAt(0) == object;
        } else {
            return view == object;
        }
    }

    /**
     * Builds the same key as loadHeadImage and returns the loader's isPending for it; returns
     * false when there is no loader.
     */
    public boolean hasCachedImage(String url, int position) {
        if (imageLoader != null) {
            String file = FileNameUtil.getFileName(url) + "_" + position;
            return imageLoader.isPending(file);
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    public CircleMessageBean getBean(int position) {
        return beans.get(position);
    }

    public List<CircleMessageBean> getBeans() {
        return beans;
    }

    public void clearImageCache() {
        if (imageLoader != null) imageLoader.release();
    }
}
