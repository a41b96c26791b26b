/*
 * Builds timestamped file names and full paths for webp, mp4, jpg, png and gif files under a
 * "<package>/temp" folder. One instance, tied to the application context, is created on first use.
 * getSavePath picks external storage when StorageUtils reports it available and creates the folder
 * there on every call. Otherwise it returns a path under /data, which it does not create. Each
 * getXxxPathAndName call joins that path with a fresh name. deleteAll and its threaded wrapper
 * clear the plain files in the same folder.
 */
package com.pribelor.magics.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.util.StorageUtils;

import java.io.File;

/**
 * 手机内存下给图片
 *
 */
public class FileCommon {

    /**
     * Relative folder name, computed once by getFileDir and reused afterwards.
     */
    private String mFileDir; //文件夹

    private static FileCommon common;

    private Context mContext;

    private FileCommon(Context ctx) {
        // Only the application context is stored, so the single instance does not keep the
        // caller's context.
        this.mContext = ctx.getApplicationContext();
    }

    private String getFileDir() {
        if (TextUtils.isEmpty(mFileDir)) {
            mFileDir = mContext.getPackageName() + "/temp";
        }
        return mFileDir;
    }

    public static FileCommon getInstance() {
        // The instance is built on the first call from the application object, and later calls
        // return that same object.
        if (common == null) {
            synchronized (FileCommon.class) {
                common = new FileCommon(PribeLorApplication.getInstance());
            }
        }
        return common;
    }


    /**
     * 获取保存图片的时间戳图片名
     */
    public String createWebpName() {
        // Names are the current time in milliseconds plus an extension, so two calls within the
        // same millisecond give the same name.
        return System.currentTimeMillis() + ".webp";
    }

    /**
     * 获取保存视频的时间戳文件名
     */
    public String createVideoFileName() {
        return System.currentTimeMillis() + ".mp4";
    }

    /**
     * 获取保存图片的时间戳图片名
     */
    public final String createImageFileName() {
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * 获取保存图片的时间戳图片名
     */
    public String createPngFileName() {
        return System.currentTimeMillis() + ".png";
    }

    /**
     * 获取保存图片的时间戳图片名
     */
    public String createGifName() {
        return System.currentTimeMillis() + ".gif";
    }

    /**
     * 获取保存webp的时间戳文件名
     */
    public String getWebpPathAndName() {
        // The result looks like "<save path>/<millis>.webp". Because getSavePath runs here, the
        // external folder is created if it is missing.
        return getSavePath() + File.separator + createWebpName();
    }

    /**
     * 获取保存视频的时间戳文件名
     */
    public String getVideoPathAndName() {
        return getSavePath() + File.separator + createVideoFileName();
    }

    /**
     * 获取保存图片的时间戳文件名
     */
    public String getJpegPathAndName() {
        return getSavePath() + File.separator + createImageFileName();
    }

    /**
     * 获取保存图片的时间戳文件名
     */
    public String getPngPathAndName() {
        return getSavePath() + File.separator + createPngFileName();
    }

    /**
     * 获取保存图片的时间戳文件名
     */
    public String getGifPathAndName() {
        return getSavePath() + File.separator + createGifName();
    }

    /**
     * 获取图片路径
     */
    public String getSavePath() {
        String path;
        // The result of mkdirs is not checked, so a folder that cannot be created still yields
        // this path.
        if (StorageUtils.isExternalStorageAvailable()) {//优先使用内存卡
            path = Environment.getExternalStorageDirectory().getPath() + "/" + getFileDir();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            // The fallback path is returned without being created.
            path = "/data/" + getFileDir();
        }
        return path;

    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        // Only regular files directly inside the folder are removed, and subfolders stay. When the
        // folder does not exist, list() returns null and nothing happens.
        File file = new File(getSavePath());
        String[] fileNames = file.list();
        if (fileNames != null && fileNames.length > 0) {
            for (String fileName : fileNames) {
                File fileUtils = new File(file.getAbsolutePath() + File.separator + fileName);
                if (fileUtils.exists() && fileUtils.isFile()) {
                    fileUtils.delete();
                }
            }
        }
    }

    /**
     * 删除无效的图片
     */
    public void deleteInvalidFileByThread() {
        // Returns at once. The caller gets no signal when deletion finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteAll();
            }
        }).start();
    }
}
