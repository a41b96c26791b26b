/*
 * Downloads an image into the cache folder as _obj[1] from the address in _obj[0], unless that
 * file is already present. It falls back once to the original-image address from ServiceCodes. On
 * success it records the saved path in ImageFileIndex.TaskRegistry keyed by file name. The status
 * from asynchronous is 1 for a fresh download and 0 otherwise; exit broadcasts
 * MESSAGE_IMAGE_DOWNLOAD_SUCCESS only for 1.
 */
package com.pribelor.magics.callback;

import android.content.Context;
import android.content.Intent;

import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.ServiceCodes;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.cache.ImageFileIndex;
import com.dratatec.basic.util.Downloader;
import com.dratatec.basic.util.Logger;

import java.io.File;

/**
 * 图像异步下载线程
 */
class ImageFetchTask extends BaseTask {

    final MessageReceiver owner;

    ImageFetchTask(MessageReceiver owner, Object... obj) {
        super(obj);
        this.owner = owner;
    }

    /*
     *下载文件
     */
    @Override
    public int asynchronous(Context context) {

        //本地若没有该图片，那么去服务器拉取
        int downloadStatus = 0;
        String fullName = Constant.IMAGE_CACHE_PATH + "/" + _obj[1];
        File tempFile = new File(fullName);
        if (!tempFile.exists()) {

            Downloader downloader = new Downloader();
            // Returns null when the download does not succeed, which sends control to the
            // fallback.
            String path = downloader.download(String.valueOf(_obj[0]), Constant.IMAGE_CACHE_PATH, String.valueOf(_obj[1]));
            if (path != null) {
                downloadStatus = 1;
                ImageFileIndex.TaskRegistry.put(String.valueOf(_obj[1]), path);

            } else {

                //如果没有下载到，则使用原图像地址再试一次
                path = downloader.download(ServiceCodes.getServiceOriginalImageUrl(String.valueOf(_obj[0])), Constant.IMAGE_CACHE_PATH, String.valueOf(_obj[1]));
                if (path != null) {
                    downloadStatus = 1;
                    //登记已下载的文件路径
                    ImageFileIndex.TaskRegistry.put(String.valueOf(_obj[1]), path);
                }
            }

        } else {
            downloadStatus = 0;
        }
        return downloadStatus;
    }

    @Override
    public void exit(Context context, int result) {
        // A result of 1 sends the broadcast; anything else only logs.
        if (result == 1) {
            Logger.error("图像下载成功");
            Intent intent = new Intent("MESSAGE_IMAGE_DOWNLOAD_SUCCESS");
            context.sendBroadcast(intent);
        } else {
            Logger.error("图像下载失败");
        }
    }
}
