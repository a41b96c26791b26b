/*
 * Stand-in for Volley's com.android.volley.RequestQueue: sends each added request on one of four
 * worker threads (HttpURLConnection) and delivers its result on the main looper.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.a.a.p;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
    private final ExecutorService workers = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "Volley");
            thread.setDaemon(true);
            return thread;
        }
    });

    public <T> p<T> add(final p<T> request) {
        final Handler delivery = new Handler(Looper.getMainLooper());
        workers.execute(new Runnable() {
            @Override
            public void run() {
                request.execute(delivery);
            }
        });
        return request;
    }
}
