/*
 * Pager adapter that shows one public circle message per page: a source picture, animated AR
 * overlays placed from JSON metadata, a caption, the sender's avatar, location and time, a praise
 * counter and an audio button. Pages removed by destroyItem go into recycledViews and are rebound
 * by obtainView, so bindView resets everything it touches. All images go through one ImageLoader,
 * using the request classes in this package, each keyed by file name plus page position. Clicks
 * are routed to the listener given at construction, with the position kept in the view's tag.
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

import com.pribelor.magics.R;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.GifArBean;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.net.ImageBinder;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.InfiniteViewPager;
import com.nineoldandroids.view.ViewHelper;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.TimeFormat;
import com.dratatec.basic.views.LMovieImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CircleMessagePagerAdapter extends PagerAdapter {

    /**
     * Avatar decode width, 37 dp converted to pixels.
     */
    private int iconSize;
    Activity activity;
    /**
     * Real screen size in pixels. The overlay fractions in the GIF metadata are scaled against
     * these values.
     */
    private int screenWidth, screenHeight;
    private List<PublicCircleBean> circleMessages;
    private View.OnClickListener clickListener;
    private LayoutInflater layoutInflater;
    /**
     * Pool of pages detached by destroyItem. obtainView reuses them before it inflates a new page.
     */
    private List<View> recycledViews = new ArrayList<View>();
    private ImageLoader imageLoader;

    public CircleMessagePagerAdapter(Activity activity, List<PublicCircleBean> circleMessages,
                                     View.OnClickListener listener) {
        super();
        this.circleMessages = circleMessages;
        this.activity = activity;
        clickListener = listener;
        layoutInflater = activity.getLayoutInflater();
        iconSize = (int) AppUtils.dipToPx(activity, 37);
        imageLoader = new ImageLoader(activity, 5, 1);
        screenWidth = AppUtils.getRealWidth(activity);
        screenHeight = AppUtils.getRealHeight(activity);
    }

    /**
     * Reuses the oldest pooled page if there is one. Only a freshly inflated page gets the click
     * listener, because a pooled page still carries it from before.
     */
    private View obtainView(ViewGroup container, int position) {
        View view = null;
        if (recycledViews.size() > 0) {
            view = recycledViews.remove(0);
        } else {
            view = layoutInflater.inflate(R.layout.circle_message_item_view, container, false);
            view.setOnClickListener(clickListener);
        }
        bindView(view, position);
        return view;
    }

    private void bindView(View view, int position) {
        ImageView imageView = (ImageView) view.findViewById(R.id.image1);
        PublicCircleBean bean = circleMessages.get(position);
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.movieRoot);
        // a recycled page may still hold the overlays of an earlier message
        root.removeAllViews();
        // The metadata is a JSON array of GifArBean. If parsing throws, the error is printed and
        // gifs stays null, so the page gets no overlays.
        if (!StringUtils.isEmpty(bean.getGif_meta_data())) {
            // The token carries the generic List<GifArBean> type that Gson needs, which a plain
            // class literal cannot express.
            Type t2 = new GifArListToken(this).getType();
            List<GifArBean> gifs = null;
            try {
                gifs = AppUtils.getGson().fromJson(bean.getGif_meta_data(), t2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (gifs != null && gifs.size() > 0) {
                int i = 0;
                for (GifArBean item : gifs) {
                    // i starts at 1 and makes each overlay's cache key unique within a page; page
                    // 3 gives keys k_3ar1, k_3ar2, and so on.
                    i++;
                    LMovieImageView movieView = new LMovieImageView(activity);
                    root.addView(movieView);
                    // addView without parameters gives the child RelativeLayout default params, so
                    // this cast holds and the same params object is edited.
                    RelativeLayout.LayoutParams movieParam = (RelativeLayout.LayoutParams) movieView
                            .getLayoutParams();
                    // Geometry values are fractions of the real screen size. For example, width
                    // 0.5 on a 1080-pixel-wide screen gives 540 pixels, and top 0.25 on a
                    // 1920-pixel-tall screen gives a 480-pixel margin.
                    movieParam.width = (int) (item.getWidth() * screenWidth);
                    movieParam.height = (int) (item.getHeight() * screenHeight);
                    movieParam.leftMargin = (int) (item.getLeft() * screenWidth);
                    movieParam.topMargin = (int) (item.getTop() * screenHeight);
                    movieView.setLayoutParams(movieParam);
                    float rotZ = item.getRotZ();
                    movieView.setRotation(rotZ);
                    // Scale is stored as text. 1 is passed as the default, so it is used when the
                    // text does not parse.
                    float scale = StringUtils.parseFloat(item.getScale(), 1);
                    movieView.setScaleX(scale);
                    movieView.setScaleY(scale);
                    String cacheKey = FileNameUtil.getFileName(item.getUrl());
                    GifArImageTask task = new GifArImageTask(this, cacheKey + "_" + position
                            + "ar" + i, item.getUrl(), movieView, cacheKey, position);
                    task.isGif = true;
                    // The decode width matches the overlay's pixel width computed above.
                    task.width = (int) (item.getWidth() * screenWidth);
                    task.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(item.getUrl());
                    task.baseDir = Constant.AR_CACHE_DIR;
                    imageLoader.load(task);
                }
            }
        }
        TextView messageTextView = (TextView) view.findViewById(R.id.text1);
        if (!StringUtils.isEmpty(bean.getMsg_text())) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(bean.getMsg_text());
            // The caption's offset is a fraction of the screen height, with 0.2 as the default. On
            // a 1920-pixel screen that moves the caption down 384 pixels.
            float yoff = StringUtils.parseFloat(bean.getText_position(), 0.2F);
            float off = yoff * AppUtils.getScreenHeight(activity);
            ViewHelper.setTranslationY(messageTextView, (int) off);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        ImageView headImage = (ImageView) view.findViewById(R.id.headImage);
        TextView timeTextView = (TextView) view.findViewById(R.id.vTime);
        TextView praiseTextView = (TextView) view.findViewById(R.id.praise);
        TextView tv = (TextView) view.findViewById(R.id.name);
        View progress = view.findViewById(R.id.progress);

        // Each clickable part gets the page position as its tag, so the shared listener can find
        // the message with getItem.
        headImage.setTag(position);
        headImage.setOnClickListener(clickListener);
        timeTextView.setTag(position);
        timeTextView.setOnClickListener(clickListener);
        tv.setTag(position);
        tv.setOnClickListener(clickListener);
        praiseTextView.setTag(position);
        praiseTextView.setOnClickListener(clickListener);
        praiseTextView.setText("" + bean.getPraise_num());
        if (bean.getPraised() > 0) {
            praiseTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_on_ic, 0, 0, 0);
        } else {
            praiseTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_off_ic, 0, 0, 0);
        }
        tv.setText(bean.getSender_name());
        StringBuilder sb = new StringBuilder();
        // The location is shown only when both the city and the district are present; otherwise
        // the line holds just the time.
        if (!StringUtils.isEmpty(bean.getLbs_district())
                && !StringUtils.isEmpty(bean.getLbs_city())) {
            sb.append(bean.getLbs_city()).append(" ").append(bean.getLbs_district()).append("   ");
        }
        sb.append(TimeFormat.formatDate(bean.getCtime(), "MM-dd HH:mm"));
        timeTextView.setText(sb.toString());

        // The avatar key follows the same fileName_position pattern, which keeps requests for the
        // same avatar on different pages apart.
        String imageUrl = bean.getSender_avatar();
        String cacheKey = FileNameUtil.getFileName(imageUrl);
        String iconUrl = cacheKey + "_" + position;
        HeadImageTask task = new HeadImageTask(this, iconUrl, imageUrl, headImage, cacheKey,
                position);
        task.setWidth(iconSize);
        imageLoader.load(task);
        loadSourcePic(position, imageView, progress, bean);

        // The button starts hidden on every bind, so a recycled page never shows a previous
        // message's button. ImageBinder.bindImage is then given the sound name and the button.
        View playBtn = view.findViewById(R.id.playAudioBtn);
        playBtn.setVisibility(View.GONE);
        ImageBinder.bindImage(bean.getSource_sound_name(), playBtn);
        playBtn.setOnClickListener(new TagClickListener2(this));
    }

    @Override
    public int getCount() {
        return circleMessages.size();
    }

    public PublicCircleBean getItem(int position) {
        return circleMessages.get(position);
    }

    public List<PublicCircleBean> getItems() {
        return circleMessages;
    }

    /**
     * This removes the item from the backing list only. The pager sees the change only after
     * refresh calls notifyDataSetChanged.
     */
    public PublicCircleBean removeItem(int position) {
        return circleMessages.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is returned as the key object that isViewFromObject compares
        // against.
        View view = obtainView(container, position);
        container.addView(view);
        return view;
    }

    public void loadSourcePic(int position, ImageView imageView, View progress,
                              PublicCircleBean bean) {
        String cacheKey = FileNameUtil.getFileName(bean.getSource_pic_name());
        String iconUrl = cacheKey + "_" + position;
        // Clears the "404" marker that SourcePicImageTask.onProgress may have left on a recycled
        // image view.
        imageView.setTag(R.id.tag1, null);
        SourcePicImageTask task = new SourcePicImageTask(this, iconUrl, bean.getSource_pic_name(),
                imageView, FileNameUtil.getFileName(bean.getSource_pic_name()), position);
        task.width = AppUtils.getScreenWidth(activity);
        task.fallbackUrl = ServiceCodes.getServiceOriginalImageUrl(bean.getSource_pic_name());
        // The progress view is handed to the request as its placeholder view.
        task.placeholderView = progress;
        imageLoader.load(task);
    }

    /**
     * Builds the same fileName_position key as loadSourcePic and returns the loader's isPending
     * answer for it. Returns false when there is no loader.
     */
    public boolean isImageLoaded(String url, int position) {
        boolean b = false;
        if (imageLoader != null) {
            String cacheKey = FileNameUtil.getFileName(url);
            String iconUrl = cacheKey + "_" + position;
            b = imageLoader.isPending(iconUrl);
        }
        return b;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The detached page goes into the pool for obtainView to rebind later.
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean b = true;
        // When the view is an InfiniteViewPager wrapper, its first child is compared with the key
        // object. Otherwise the view itself must be the key.
        if (view instanceof InfiniteViewPager) {
            if (((InfiniteViewPager) view).getChildAt(0) != object) {
                b = false;
            }
        } else {
            if (view != object)
                b = false;
        }
        return b;
    }

    /**
     * The constructor keeps the caller's list rather than copying it, so additions and removals
     * here change the caller's list too.
     */
    public void addItems(List<PublicCircleBean> items) {
        circleMessages.addAll(items);
    }

    public PublicCircleBean getBean(int position) { return getItem(position); }

    public int itemCount() { return getCount(); }

    /**
     * True while the source picture of the page is still being loaded.
     */
    public boolean isLoading(String url, int position) { return isImageLoaded(url, position); }

    public void loadImage(int position, ImageView imageView, View progress, PublicCircleBean bean) {
        loadSourcePic(position, imageView, progress, bean);
    }

    public void refresh() { notifyDataSetChanged(); }

    public void release() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

}
