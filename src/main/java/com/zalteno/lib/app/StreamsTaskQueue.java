package com.zalteno.lib.app;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StreamsTaskQueue extends ThreadPoolExecutor {
    public StreamsTaskQueue(int threadNum) {
        // Fixed pool with threadNum threads and an unbounded queue, so extra tasks wait instead of
        // being rejected.
        super(threadNum, threadNum, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Polls every 100 ms. Queued tasks that haven't started are not counted. On interrupt it
     * returns early.
     */
    public void waitUntilDone() {
        try {
            while (this.getActiveCount() > 0) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
