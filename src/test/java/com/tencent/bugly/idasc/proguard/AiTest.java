/*
 * Checks that field l of an ai reads 1 while a Runnable passed to a(...) is still running and 0
 * after it ends, reading l under the lock on j.
 */
package com.tencent.bugly.idasc.proguard;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AiTest {

    @Test
    public void aTaskIsCountedInWhileItRunsAndOutAfter() throws Exception {
        final ai counter = new ai();
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch ran = new CountDownLatch(1);
        counter.a(new Runnable() {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                ran.countDown();
            }
        });
        // The task is still held on the release latch here, so this reads l while it runs.
        synchronized (counter.j) {
            assertEquals(1, counter.l);
        }
        release.countDown();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // ran is counted down inside run, before run returns, so l can lag behind; the test polls
        // up to 100 times, 10 ms apart, before the final check.
        for (int i = 0; i < 100 && counter.l != 0; i++) {
            Thread.sleep(10);
        }
        synchronized (counter.j) {
            assertEquals(0, counter.l);
        }
    }
}
