package com.zalteno.lib.app;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StreamsTaskQueue extends ThreadPoolExecutor {
    public StreamsTaskQueue(int threadNum) {
        // Fixed pool with threadNum threads and an unbounded queue, so extra tasks wait instead of
        // being rejected.
        super(threadNum, threadNum, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Tasks handed to execute and not yet finished, queued ones included.
     */
    final AtomicInteger _pending = new AtomicInteger();

    @Override
    public void execute(Runnable aTask) {
        _pending.incrementAndGet();
        super.execute(aTask);
    }

    @Override
    protected void afterExecute(Runnable aTask, Throwable aThrowable) {
        _pending.decrementAndGet();
    }

    /**
     * Polls every 100 ms until every task handed to execute has run. On interrupt it returns
     * early.
     */
    public void waitUntilDone() {
        try {
            while (_pending.get() > 0) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }
}
