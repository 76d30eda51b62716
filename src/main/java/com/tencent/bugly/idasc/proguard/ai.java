package com.tencent.bugly.idasc.proguard;

/**
 * Runs tasks on their own threads and counts those still running; ai$1 counts each one out.
 */
class ai {

    final Object j = new Object();

    int l;

    void a(Runnable runnable) {
        synchronized (j) {
            ++l;
        }
        new Thread(new ai$1(this, runnable)).start();
    }
}
