/*
 * Runs on the loader's check pool as the network step of a request, built by
 * ImageLoader.submitCheck with the request as its only parameter. It hands the request to
 * fetchImage, or drops its pending entry when the loader is inactive, the view has moved on, or
 * fetching throws.
 */
package com.dratatec.basic.util;

/**
 * 检查缓存
 */
class CheckTask extends PoolTask {
    final ImageLoader loader;

    CheckTask(ImageLoader loader, Object... params) {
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
            // A cancelled request is a download-only one, so it skips the view check and is
            // fetched anyway.
            if (request.cancelled || loader.isStillCurrent(request)) {
                loader.fetchImage(request);
            } else {
                loader.removePending(request);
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
