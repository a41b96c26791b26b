/*
 * Shows the chosen AR image and lets the user pick a photo to edit with it, from the album, the
 * camera or a row of earlier photos. onCreate reads the AR from "intent_cmd", starts the image
 * load and fills the history row; album and camera results come back through onActivityResult to
 * handlePickedImage or handleCameraResult. Album and camera photos are saved to the history, and
 * every chosen photo goes to openEditor, which starts ArSceneEditActivity only once arLoaded is
 * true and otherwise keeps the path in pendingPath. The camera's target path is kept in
 * cameraOutputPath and saved across recreation so a camera result can still be resolved.
 */
package com.pribelor.magics.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.OftenPhotoAdapter;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.dao.OftenPhotoDao;
import com.pribelor.magics.entity.OftenPhotoBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.image.UriUtils;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.FileHelper;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.ViewMeasureUtil;
import com.dratatec.basic.views.LImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 魔贴编辑
 */
public class ArSceneSelectedActivity extends BaseActivity {

    private ImageLoader imageLoader;

    /**
     * AR
     */
    private ArBean arBean;

    /**
     * 存放常用照片
     */
    private OftenPhotoDao photoStore;

    /**
     * 常用照片适配器
     */
    private OftenPhotoAdapter photoAdapter;

    /**
     * 相机接口
     */
    private ArSceneSelection cameraHelper;

    /**
     * 照片列表
     */
    private RecyclerView recyclerView;

    /**
     * 相机返回时, 图片路径(保存图片时使用)
     */
    private String cameraOutputPath;

    /**
     * AR是否加载完毕
     */
    boolean arLoaded;

    /**
     * 等待编辑照片
     */
    boolean pendingOpen;

    /**
     * 等待编辑的路径
     */
    String pendingPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_ar_scene_selected);

        arBean = (ArBean) getIntent().getSerializableExtra("intent_cmd");
        // With no AR the method returns before the loader, the store and the views are set up;
        // onDestroy null-checks what it releases for this case.
        if (arBean == null) {
            showShort("\u9b54\u8d34\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
            return;
        }

        imageLoader = new ImageLoader(this, 1);

        photoStore = new OftenPhotoDao(this);

        initViews();

        // When the activity is recreated while the camera was open, cameraHelper is rebuilt from
        // the saved path, because handleCameraResult calls cameraHelper without a null check.
        String savedPath = savedInstanceState != null ? savedInstanceState.getString("camera_output_path") : null;
        if (savedPath != null) {
            cameraOutputPath = savedPath;
            cameraHelper = new ArSceneSelection(this);
            cameraHelper.setName(new File(savedPath).getName());
            cameraHelper.setImageUri(Uri.fromFile(new File(savedPath)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while a path is held, which openCamera sets.
        if (cameraOutputPath != null) {
            outState.putString("camera_output_path", cameraOutputPath);
        }
    }

    private void initViews() {
        recyclerView = getView(R.id.lListView1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        setOnClickListener(R.id.albumBtn);
        setOnClickListener(R.id.cameraBtn);

        // The AR image fills the screen less 20dp in each direction; the progress placeholder gets
        // the same width and a fixed 270dp height.
        int ar_width = (int)(AppUtils.getScreenWidth(this)- AppUtils.dipToPx(this, 20.0F));
        int ar_height = (int)(AppUtils.getScreenHeight(this)-AppUtils.dipToPx(this, 20.0F));

        ViewMeasureUtil.setSize((LImageView) getView(R.id.arImage), ar_width, ar_height);

        ViewMeasureUtil.setSize(getView(R.id.progressBar), ar_width, (int) AppUtils.dipToPx(this, 270.0F));

        // Set to false before the load starts so that openEditor defers any photo chosen while the
        // image is still loading.
        arLoaded = false;

        loadArImage();

        loadPhotoHistory();
    }

    /**
     * 照片打开后的返回信息
     */
    private void handlePickedImage(Intent data) {
        String imagePath;
        if (data != null) {
            // Below API 19 the content URI is resolved with AppUtils.getFilePath, from API 19 on
            // with UriUtils.getPath.
            if (AppUtils.sdkInt < 19) {
                Uri uri = data.getData();
                imagePath = AppUtils.getFilePath(this, uri);
            }
            else {
                imagePath = UriUtils.getPath(this, data.getData());
            }
        }
        else {
            // A null intent is taken as a camera result at the path set in openCamera; the path is
            // cleared so it is not used twice.
            imagePath = cameraOutputPath;
            cameraOutputPath = null;
        }

        File imageFile = null;
        try {
            // new File(null) throws NullPointerException; the catch leaves imageFile null, so the
            // failure toast is shown.
            imageFile = new File(imagePath);
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        if (imageFile != null && imageFile.exists()) {

            // 保存常用照片信息
            photoStore.save(new OftenPhotoBean(imagePath));

            openEditor(imagePath);
        }
        else {

            showShort("\u56fe\u7247\u8bfb\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
        }
    }

    /**
     * 编辑照片
     */
    void openEditor(String path) {

        // Only the latest path is kept: a second photo chosen before loading ends replaces
        // pendingPath.
        if (!arLoaded) {
            pendingOpen = true;

            pendingPath = path;

            showShort("\u9b54\u8d34\u52a0\u8f7d\u4e2d\uff0c\u7a0d\u540e\u5c06\u81ea\u52a8\u8fdb\u5165\u7f16\u8f91\u754c\u9762...");
        }
        else {
            Map<String, Object> bundle = new HashMap<>();

            bundle.put("ar", arBean);
            bundle.put("path", path);

            intent(ArSceneEditActivity.class, bundle);
        }
    }

    /**
     * 加载AR图片
     */
    final void loadArImage() {
        String url = arBean.getImage();

        // The cache name is the URL-derived file name plus the AR id; the progress bar stands in
        // until the image arrives, and the requested width matches the arImage width set in
        // initViews.
        ImageRequest request = new ArImageDownloadTask(
                this
                , "u1"
                , url
                , getView(R.id.arImage)
                , FileNameUtil.toFileName(url) + arBean.getId()
                , 0) ;

        request.setPlaceholderView(getView(R.id.progressBar));
        request.setWidth((int)(AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 20.0F)));

        imageLoader.load(request);
    }

    /**
     * 相机返回
     */
    private void handleCameraResult(Intent data) {
        // 获取图片路径
        String imagePath;
        // A camera that returns a data URI gives the path from it; otherwise the file is expected
        // under the image cache folder at the name chosen in openCamera.
        if (data != null && data.getData() != null) {
            imagePath = data.getData().getPath();
        }
        else {
            imagePath = Constant.IMAGE_CACHE_PATH + "/" + cameraHelper.getName();
        }

        cameraHelper.setLabel(imagePath);

        // 判断相机是否有存储后, 再打开编辑器
        if (cameraHelper.getImageUri() != null) {

            if (new File(imagePath).exists()) {
                // 保存常用照片信息
                photoStore.save(new OftenPhotoBean(imagePath));

                openEditor(imagePath);
            }
            else {

                showShort("\u56fe\u7247\u65e0\u6548\uff0c\u8bf7\u91cd\u65b0\u62cd\u6444\uff01");
            }
        }
        else {
            showShort("\u56fe\u7247\u65e0\u6548\uff0c\u8bf7\u91cd\u65b0\u62cd\u6444\uff01");
        }
    }

    /**
     * 展示常用照片
     */
    private void loadPhotoHistory() {

        // Reads every stored photo; reversing shows the stored order backwards, so stored a, b, c
        // appear as c, b, a.
        List<OftenPhotoBean> photoList = photoStore.queryList(OftenPhotoBean.class, new String[0]);
        if (photoList != null && photoList.size() > 0) {

            Collections.reverse(photoList);

            // The adapter is created once; later calls append the list to the existing items
            // instead of replacing them.
            if (photoAdapter == null) {
                photoAdapter = new OftenPhotoAdapter(this, photoList, this);
                recyclerView.setAdapter(photoAdapter);
            }
            else {

                photoAdapter.addItems(photoList);
                photoAdapter.notifyDataSetChanged();
            }
        }
        else {

            getView(R.id.tv1).setVisibility(View.GONE);
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        try {
            // GET_CONTENT with the openable category asks only for images that can be opened as a
            // stream; request code 1001 sends the result to handlePickedImage.
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            startActivityForResult(intent, 1001);
        }
        catch (Exception e) {
            // startActivityForResult throws ActivityNotFoundException when no app handles the
            // intent; the catch turns that into a toast.
            showShort("\u65e0\u6cd5\u53d1\u5f00\u76f8\u518c\uff01");

            e.printStackTrace();
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The folder must exist before the camera writes its output file into it.
        FileHelper.mkdirs(Constant.IMAGE_CACHE_PATH);

        String name = "p_" + System.currentTimeMillis() + ".jpg";

        cameraHelper = new ArSceneSelection(this);

        // A file URI is passed as EXTRA_OUTPUT so the camera writes the full image there;
        // cameraOutputPath holds the same path as text for handlePickedImage and
        // onSaveInstanceState.
        Uri imageUri = Uri.fromFile(new File(Constant.IMAGE_CACHE_PATH, name));

        cameraOutputPath = Constant.IMAGE_CACHE_PATH + "/" + name;
        cameraHelper.setName(name);
        cameraHelper.setImageUri(imageUri);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, 1002);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.cameraBtn : {
                openCamera();
                break;
            }
            case R.id.albumBtn : {
                openAlbum();
                break;
            }
            case R.id.photoImage : {
                // History thumbnails carry their file path as the view object; a null object means
                // there is no path to edit.
                LImageView imageView = (LImageView) view;
                if (imageView.getObj() != null) {
                    openEditor(String.valueOf(imageView.getObj()));
                }
                else {
                    showShort("\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so cameraOutputPath keeps its value after a
        // cancelled capture.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                // 相机返回
                handleCameraResult(data);
            }
            else if (requestCode == 1001) {
                // 相册返回
                handlePickedImage(data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;

        // Only the first back event closes the screen, so holding the key runs finishAnim once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishAnim();

            flag = true;
        }
        else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageLoader != null) {
            imageLoader.release();
        }

        if (photoAdapter != null) {
            photoAdapter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面结束
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        // 友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面开始
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // 友盟
        MobclickAgent.onResume(this);
    }
}
