/*
 * Lets the signed-in user change gender, nickname, head image and cover image. initData stops if
 * there is no user, otherwise it builds the image options and fills the screen from the
 * application's user record. Gender changes and picked images start numbered async tasks through
 * the base class: 3 for gender, 4 for the head image and 5 for the cover. Images are picked in
 * FileChooseActivity with request codes 1 and 2 and shown at once from the local file. A user-info
 * update broadcast refreshes the nickname shown.
 */
package com.pribelor.magics.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.BitmapUtils;
import com.pribelor.magics.view.circular.CircularImage;
import com.pribelor.magics.view.pulltozoom.PullToZoomScrollViewEx;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class EditProfileActivity extends BaseActivity {
    /**
     * Gender code: 0 man, 1 woman, -1 unknown.
     */
    int gender;
    private UserInfoBean userInfo;
    private PullToZoomScrollViewEx scrollView;
    private TextView nickNameView;
    private Button manButton;
    private Button womanButton;
    private Button unknownButton;
    private CircularImage headImage;
    private ImageView coverImage;
    private DisplayImageOptions backgroundOptions;
    private DisplayImageOptions headOptions;
    private com.dratatec.basic.AsyncCallback asyncListener = new UserInfoReceiver(this);
    /**
     * Local file of the newly picked cover; once set, refreshCover shows this file instead of the
     * server image.
     */
    String coverPath;
    String headPath;

    public EditProfileActivity() {
        // Passes the update action name to BaseActivity; receiver reacts to the same action.
        super("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION");
    }
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);
	}
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}
	
	@Override
	protected void initViews() {
        scrollView = (PullToZoomScrollViewEx) getView(R.id.pull_zoom_listview);
        nickNameView = (TextView) getView(R.id.nickname_tv);
        coverImage = (ImageView) getView(R.id.conver_image);
        headImage = (CircularImage) findViewById(R.id.headImage);
        headImage.setOnClickListener(this);
        manButton = (Button) findViewById(R.id.edit_profile_man_btn);
        manButton.setOnClickListener(this);
        womanButton = (Button) findViewById(R.id.edit_profile_woman_btn);
        womanButton.setOnClickListener(this);
        unknownButton = (Button) findViewById(R.id.edit_profile_unknown_btn);
        unknownButton.setOnClickListener(this);
        setOnClickListener(R.id.replace_conver_btn);
        setOnClickListener(R.id.nick_name_ll);
	}

	@Override
	protected void onViewClick(View view) {
		super.onViewClick(view);
		switch (view.getId()) {
            case R.id.headImage:
                // Request code 2 marks a head-image pick and 1 a cover pick; onActivityResult
                // tells them apart by these codes.
                FileChooseActivity.start(this, 2, true);
                break;
            case R.id.nick_name_ll:
                ModifyNickNameActivity.launch(this);
                break;
            case R.id.edit_profile_man_btn:
                this.setGender(0);
                break;
            case R.id.edit_profile_woman_btn:
                this.setGender(1);
                break;
            case R.id.edit_profile_unknown_btn:
                this.setGender(-1);
                break;
            case R.id.replace_conver_btn:
                FileChooseActivity.start(this, 1, false);
                break;
        }
	}

	private void setGender(int gender) {
        // Picking the gender already shown does nothing. Otherwise all three buttons stay locked
        // until handleMessage gets what 3, so a second change cannot start while one is running.
        if (this.gender != gender) {
            this.gender = gender;
            this.setButtonsClickable(false);
            this.updateGenderButtons();
            this.startAsyncTask(3);
        }
    }

    @Override
    protected void initData() {
        userInfo = PribeLorApplication.getUser(this);
        if (userInfo == null) {
            finish();
        } else {
            // Both option sets must exist before refreshUserInfo, which uses them to load the head
            // and cover images.
            backgroundOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.mipmap.me_center_header_bg)
                    .showImageOnFail(R.mipmap.me_center_header_bg)
                    .showImageOnLoading(R.mipmap.me_center_header_bg)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
            headOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.mipmap.default_header_ic)
                    .showImageOnFail(R.mipmap.default_header_ic)
                    .showImageOnLoading(R.mipmap.default_header_ic)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
            this.setAsynchronous(asyncListener);
            refreshUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled pick or a result with no data is ignored.
        if (-1 == resultCode && data != null) {
            switch (requestCode) {
                case 1:
                    coverPath = data.getStringExtra("data");
                    // The picked cover is shown before task 5 starts; an empty path changes
                    // nothing.
                    if (!TextUtils.isEmpty(coverPath)) {
                        refreshCover();
                        startAsyncTask(5);
                    }
                    break;
                case 2:
                    headPath = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(headPath)) {
                        // For the head image, task 4 starts first and the local file is shown
                        // right after.
                        startAsyncTask(4);
                        applyHeadImage();
                    }
                    break;
            }
        }
    }

    @Override
    protected void handleMessage(int what, Object data) {
        super.handleMessage(what, data);
        switch (what) {
            case 3:
                setButtonsClickable(true);
                break;
        }
    }

    private void setButtonsClickable(boolean clickable) {
        manButton.setClickable(clickable);
        womanButton.setClickable(clickable);
        unknownButton.setClickable(clickable);
    }

    private void refreshUserInfo() {
        try {
            userInfo = PribeLorApplication.getUser(this);
            // An empty gender counts as unknown (-1). A value that is not a number throws, is
            // caught, and leaves gender as it was; finally still updates the buttons to match.
            if (TextUtils.isEmpty(userInfo.getGender())) {
                gender = -1;
            } else {
                gender = Integer.parseInt(userInfo.getGender());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            updateGenderButtons();
        }
        nickNameView.setText(String.format(getString(R.string.format_user_name), userInfo.getUserName()));
        ImageLoader.getInstance().displayImage(userInfo.getUserIcon(), headImage, headOptions);
        refreshCover();
    }

    private void refreshCover() {
        UserInfoBean userInfoBean = PribeLorApplication.getUser(this);
        // A local picture is shown when the user has no server background or has just picked a
        // cover; the picked file wins over the default resource. Otherwise the server image is
        // loaded through ImageLoader.
        if (TextUtils.isEmpty(userInfoBean.getProfileBackgroundImage()) || !TextUtils.isEmpty(coverPath)) {
            Bitmap bitmap = TextUtils.isEmpty(coverPath) ? BitmapUtils.decodeResource(this, R.mipmap.me_center_header_bg) : BitmapUtils.decodeFile(this, coverPath);
            coverImage.setImageBitmap(bitmap);
            // Asks the scroll view to lay out again for the new cover bitmap.
            scrollView.requestLayout();
        } else {
            loadBackground(userInfoBean);
        }
    }

    private void loadBackground(UserInfoBean userInfoBean) {
        String path = userInfoBean.getProfileBackgroundImage();
        ImageLoader.getInstance().displayImage(path, coverImage, backgroundOptions);
    }

    /**
     * setBackground needs API 16.
     */
    @TargetApi(16)
    private void applyHeadImage() {
        if (!TextUtils.isEmpty(headPath)) {
            Bitmap bitmap = BitmapUtils.decodeFile(this, headPath);
            // The background is cleared so only the picked bitmap shows.
            headImage.setBackground(null);
            headImage.setImageBitmap(bitmap);
        }
    }

    private void updateGenderButtons() {
        // Exactly one button is selected for 0, 1 or -1; any other code selects none.
        manButton.setSelected(gender == 0);
        womanButton.setSelected(gender == 1);
        unknownButton.setSelected(gender == -1);
    }

    @Override
    protected synchronized void receiver(Context context, Intent intent) {
        // Only the nickname is refreshed on an update; gender and images keep what is on screen.
        if ("MESSAGE:USER_INFO_UPDATE_SUCCESS_ACTION".equals(intent.getAction())) {
            userInfo = PribeLorApplication.getUser(this);
            nickNameView.setText(String.format(getString(R.string.format_user_name), userInfo.getUserName()));
        }
    }
}
