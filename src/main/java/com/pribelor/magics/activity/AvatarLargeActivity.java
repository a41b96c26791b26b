/*
 * Shows an avatar image full screen over a transparent window, with zoom gestures from
 * PhotoViewAttacher. The view fades in on open and out on close. start passes the path in
 * "extra:avatar_path" and turns off the system transition, so the 350 ms alpha animations are the
 * only ones seen. initData builds the display options, attaches the zoom helper, loads the image
 * and fades in. A tap on the image or the back key runs fadeOut, whose end callback finishes the
 * activity.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AvatarLargeActivity extends BaseActivity implements PhotoViewAttacher.OnViewTapListener {
    ImageView avatarView;
    private DisplayImageOptions displayOptions;
    private PhotoViewAttacher photoAttacher;
    private String avatarPath;

    public static void start(Activity context, String avatarPath) {
        Intent intent = new Intent(context, AvatarLargeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra:avatar_path", avatarPath);
        intent.putExtras(bundle);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the previous screen show behind the image while
        // it fades.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.activity_avatar_large);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without a path the activity fades out and finishes at once; avatarView must already be
        // found by initViews for that to work.
        if (bundle == null || !bundle.containsKey("extra:avatar_path")) {
            fadeOut();
            return;
        }
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha; the
        // default header icon covers the empty, failed and still-loading states.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.default_header_ic)
                .showImageOnFail(R.mipmap.default_header_ic)
                .showImageOnLoading(R.mipmap.default_header_ic)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        avatarPath = bundle.getString("extra:avatar_path");
        loadAvatar();
        fadeIn();
    }

    @Override
    protected void initViews() {
        avatarView = (ImageView) findViewById(R.id.avatar_image);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // The zoom helper is cleaned up and cleared before the fade starts.
        photoAttacher.cleanup();
        photoAttacher = null;
        fadeOut();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts (repeat count 0), so holding the key does not restart
        // the fade; returning true keeps the default back handling from finishing before the
        // animation ends.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            fadeOut();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The view fades in from fully transparent over 350 ms, then stays visible.
     */
    private void fadeIn() {
        avatarView.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(350);
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                avatarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        avatarView.startAnimation(alpha);
    }

    private void fadeOut() {
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(350);
        // Fill-after holds the view at alpha 0 until finish runs, so it does not flash back to
        // opaque in between.
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // fadeOut finishes only once the animation ends, so closing waits the full 350 ms.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        avatarView.startAnimation(alpha);
    }

    private void loadAvatar() {
        // The attacher is set up before displayImage sets the picture, and this activity receives
        // its single-tap callbacks.
        photoAttacher = new PhotoViewAttacher(avatarView);
        photoAttacher.setOnViewTapListener(this);
        ImageLoader.getInstance().displayImage(avatarPath, avatarView, displayOptions);
    }
}
