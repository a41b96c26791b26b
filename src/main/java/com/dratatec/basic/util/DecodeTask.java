/*
 * Runs on the loader's decode pool for a file already on disk, with params[1] as the file path and
 * params[2] as the cache key, as given by ImageLoader.submitDecode. It decodes a GIF or a bitmap,
 * clears the pending entry and delivers the result through the loader's handler. A decode that
 * yields nothing sends message 101 with the request.
 */
package com.dratatec.basic.util;

/**
 * 解码显示任务
 */
class DecodeTask extends PoolTask {
    final ImageLoader loader;

    DecodeTask(ImageLoader loader, Object... params) {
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

        try {
            // A view retagged to another key, or a newer token for this key, makes this task
            // stale, so decoding would be wasted work.
            if (!loader.isStillCurrent(request)) {
                loader.removePending(request);
                return;
            }

            if (request.isGif)
                loader.loadDrawable(request, String.valueOf(params[1]));
            else
                loader.decodeBitmap(request, String.valueOf(params[1]), String.valueOf(params[2]));

            // 先移除后返回
            loader.removePending(request);

            // deliverResult returns false when the decode left no bitmap or GIF drawable,
            // including after an OutOfMemoryError caught inside the loader.
            if (!loader.deliverResult(request)) {
                // Deletes the undecodable file so the next request downloads it again. A local
                // file is the user's own and is never downloaded, so it stays.
                if (!request.hasLocalFile())
                    FileHelper.delete(String.valueOf(params[1]));

                if (loader.handler != null) {
                    loader.handler.sendMessage(loader.handler.obtainMessage(101, request));// 失败
                }
            }
        } catch (Exception e) {
            loader.removePending(request);

            if (loader.handler != null) {
                loader.handler.sendMessage(loader.handler.obtainMessage(101));// 失败
            }
            e.printStackTrace();
        }
    }

}
