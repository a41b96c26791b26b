/*
 * Shows a tip overlay over an image, placing a content layout, the image and a prompt image
 * relative to an anchor view on the calling screen. start records the anchor's position and size
 * and an image path as extras. initData clears the first-time preference flag and loads the image
 * into tipsImage. Only in the load-complete callback does it compute the margins and make the
 * views visible. Tapping the content layout finishes with RESULT_OK, while a tap on the background
 * or the back key finishes with no result set, and both directions suppress transitions.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dratatec.basic.util.AppUtils;

/**
 * 发现表情提示页面
 */
public class EmojiFindTipsActivity extends BaseActivity {
    ImageView tipsImage;

    ImageView promptImage;
    View contentLayout;

    /**
     * "extra:top" is the anchor's top measured from below the status bar, so a y of 600 with a
     * 75-pixel status bar stores 525. getWidth and getHeight are 0 unless the anchor has already
     * been laid out.
     */
    public static void start(Activity activity, View anchorView,String filePath,
                             int requestCode) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Intent intent = new Intent(activity, EmojiFindTipsActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("extra:top", location[1]- AppUtils.getStatusBarHeight(activity));
        bundle.putInt("extra:left",location[0]);
        bundle.putInt("extra:width",anchorView.getWidth());
        bundle.putInt("extra:height",anchorView.getHeight());
        bundle.putString("extra:filePath", filePath);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(0, 0);
    }

    private void finishWithResult(boolean succeed) {
        if (succeed)
            setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initData() {
        // The flag is cleared before the extras check, so it is cleared even when the bundle has
        // no position data.
        DaoSharedPreferences.getInstance().setEmojiFindIsFrist(false);
        
        // The bundle is final so the anonymous listener can read the offsets later, when the image
        // finishes loading.
        final Bundle bundle=getIntent().getExtras();
        if(bundle!=null&&bundle.containsKey("extra:top")){
            String filePath=bundle.getString("extra:filePath");
            // Positioning waits for the load to finish. On failure or cancellation the empty
            // callbacks leave every view as the layout defines it, and the screen can still be
            // dismissed through the background or back.
            ImageLoader.getInstance().displayImage(filePath, tipsImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {

                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    float dp_104=getResources().getDimension(R.dimen.dp_104);
                    float dp_152=getResources().getDimension(R.dimen.dp_152);
                    float dp_50=getResources().getDimension(R.dimen.dp_50);
                    float dp_26=getResources().getDimension(R.dimen.dp_26);

                    float dp_100=getResources().getDimension(R.dimen.dp_100);

                    int top=0,left=0;

                    RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    // Each dimension is truncated to int before the arithmetic, and the value
                    // named top is applied as a bottom margin. For example, extra:top 525 with
                    // dp_152 = 456 and dp_104 = 312 gives 381. Likewise, extra:left 40 with dp_50
                    // = 150 and dp_26 = 78 gives -32.
                    top=bundle.getInt("extra:top")-(int)dp_152+(int)dp_104;
                    left=bundle.getInt("extra:left")-(int)dp_50+(int)dp_26;
                    layoutParams.bottomMargin=top;
                    layoutParams.leftMargin=left;
                    contentLayout.setLayoutParams(layoutParams);


                    // tipsImage takes exactly the container's margins, so the two occupy the same
                    // spot.
                    RelativeLayout.LayoutParams layoutParams1=(RelativeLayout.LayoutParams) tipsImage.getLayoutParams();

                    layoutParams1.bottomMargin=top;
                    layoutParams1.leftMargin=left;
                    tipsImage.setLayoutParams(layoutParams1);
                    tipsImage.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams) promptImage.getLayoutParams();

                    // The prompt image reuses the left formula shifted a further 350 pixels, and
                    // uses dp_100 instead of dp_104 vertically. With the numbers above and dp_100
                    // = 300, left is -382 and top is 369.
                    left=bundle.getInt("extra:left")-(int)dp_50+(int)dp_26-350;
                    top=bundle.getInt("extra:top")-(int)dp_152+(int)dp_100;
                    layoutParams2.bottomMargin=top;
                    layoutParams2.leftMargin=left;
                    promptImage.setLayoutParams(layoutParams2);

                    promptImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {

                }
            });
        }
    }

    @Override
    protected void initViews() {
        promptImage=(ImageView) getView(R.id.prompt_image);
        contentLayout=getView(R.id.content_ll);
        // content_ll is both the positioned container and the confirm target, while root_view is
        // the dismiss target.
        setOnClickListener(R.id.content_ll);
        setOnClickListener(R.id.root_view);
        tipsImage = (ImageView) getView(R.id.tips_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_find_tips);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.root_view:
                finishWithResult(false);
                break;

            case R.id.content_ll:
                finishWithResult(true);
                break;

        }
    }
}
