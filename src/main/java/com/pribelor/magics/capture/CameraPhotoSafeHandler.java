/*
 * Opens the camera on message 901 and forwards the captured picture to the photo editor.
 * openCamera launches CameraActivity for result under request code 2 with a timestamped .jpg
 * output URI. A RESULT_OK result under that code has the path of its Intent's URI sent to
 * PhotoEditActivity, along with any non-empty extras. Exceptions raised while handling the result
 * are caught and printed rather than propagated.
 */
package com.pribelor.magics.capture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.PhotoEditActivity;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.camera.CameraActivity;
import com.dratatec.basic.BaseController;
import com.dratatec.basic.ControllerHost;
import com.dratatec.basic.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CameraPhotoSafeHandler extends BaseController {
    public CameraPhotoSafeHandler(ControllerHost mailTo){
        super(mailTo) ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The catch covers a null result Intent and any failure while opening the editor, so
            // the exception does not leave this method; the user then sees no toast.
            try {
                switch (requestCode) {
                    // Must match the request code passed to startActivityForResult in openCamera.
                    case 2: // 拍照请求
                        Uri imageUri = data.getData();
                        handleImageUri(imageUri);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理图片返回结果
     */
    private void handleImageUri(Uri uri) {
        if (uri == null) {
            showToast("图像获取失败，请重试！");
        } else {
            openPhotoEdit(uri.getPath());
        }
    }

    private void openPhotoEdit(String path) {
        Map<String, Object> data = new HashMap<>();
        data.put("path", path);
        // Extras are copied only when StringUtils.isEmpty is false for them, so "path" may be the
        // only entry.
        String toId = takeExtra("toId");
        if (!StringUtils.isEmpty(toId)) {
            data.put("toId", toId);
        }
        String channelId = takeExtra("channelId");
        if (!StringUtils.isEmpty(channelId)) {
            data.put("channelId", channelId);
        }
        String channelName = takeExtra("channelName");
        if (!StringUtils.isEmpty(channelName)) {
            data.put("channelName", channelName);
        }
        String functionState = takeExtra("functionState");
        if (!StringUtils.isEmpty(functionState)) {
            data.put("functionState", functionState);
        }
        startActivity(PhotoEditActivity.class,data);
    }

    /**
     * 调用照相机
     */
    private void openCamera() {
        // The millisecond timestamp gives each capture its own file name unless two captures fall
        // in the same millisecond.
        Uri uri = Uri.fromFile(new File(Constant.IMAGE_CACHE_PATH, System.currentTimeMillis() + ".jpg"));
        Intent it = new Intent(host, CameraActivity.class);
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        host.startActivityForResult(it, 2);
        // Runs after startActivityForResult so that these animations replace the default
        // transition.
        host.overridePendingTransition(R.anim.push_right_in, R.anim.fade2_out_08);
    }

    @Override
    protected void onMessage(int whatCode, Object data) {
        switch (whatCode) {
            case 901: // 打开相机
                openCamera();
                break;
        }
    }
}
