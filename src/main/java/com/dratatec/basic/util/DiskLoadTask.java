/*
 * Runs on the loader's download pool as the first step after a memory-cache miss. It looks for the
 * image on disk and sends it to the decode pool if found, otherwise to the check pool to be
 * fetched. A file already at the loader's own path is recorded in ImageFileIndex.TaskRegistry, so
 * later requests find it by cache key.
 */
package com.dratatec.basic.util;

import com.dratatec.basic.cache.ImageFileIndex;

import java.io.File;

/**
 * 硬盘读取任务，只检查存储
 */
class DiskLoadTask extends PoolTask {
    final ImageLoader loader;

    DiskLoadTask(ImageLoader loader, Object... params) {
        super(params);
        this.loader = loader;
    }

    @Override
    public void execute(Object... params) {
        if (params[0] == null)
            return;

        ImageRequest request = (ImageRequest) params[0];

        if (!loader.active) {
            loader.removePending(request);
            return;
        }

        String cacheKey = loader.getCacheKey(request);
        // Existing files are used here whatever their age; only fetchImage compares a file against
        // maxAge.
        if (!ImageFileIndex.TaskRegistry.containsKey(cacheKey) && new File(loader.getFilePath(request)).exists()) {
            ImageFileIndex.TaskRegistry.put(cacheKey, loader.getFilePath(request));
        }

        if (request.hasLocalFile() && new File(request.url).exists()) {// 本地路径直接解码
            loader.submitDecode(request, request.url, cacheKey);
            return;
        }

        String path = ImageFileIndex.TaskRegistry.get(cacheKey);
        if (ImageFileIndex.TaskRegistry.containsKey(cacheKey) && path != null && new File(path).exists()) {
            // A cancelled request only wanted the file stored, and it already exists, so nothing
            // more is needed.
            if (request.cancelled) {
                loader.removePending(request);
                return;
            }

            loader.submitDecode(request, ImageFileIndex.TaskRegistry.get(cacheKey), cacheKey);
            return;
        } else {
            // A local-file request never goes to the network, so it ends here.
            if (request.hasLocalFile()) {// 走了一圈都没有
                loader.removePending(request);
                return;
            }

            // 提交获取任务
            loader.submitCheck(request);
        }
    }
}
