/*
 * Starts each runnable on a new thread. The count l goes up under lock j before the thread starts,
 * and goes down under j when the runnable returns.
 */
package com.tencent.bugly.idasc.proguard;

/**
 * Runs tasks on their own threads and counts those still running; CountedTask counts each one out.
 */
class ai {

    final Object j = new Object();

    int l;

    void a(Runnable runnable) {
        synchronized (j) {
            ++l;
        }
        // The count rises before the thread starts, so it already includes a task that has not
        // begun running.
        new Thread(new CountedTask(this, runnable)).start();
    }

    static final class CountedTask implements Runnable {
        final ai owner;
        final Runnable task;

        CountedTask(ai owner, Runnable task) {
            this.owner = owner;
            this.task = task;
        }

        @Override
        public final void run() {
            // The task runs outside the lock, so other threads can change the count meanwhile.
            this.task.run();
            // Decrement the outer counter once the wrapped task has finished
            synchronized (this.owner.j) {
                --this.owner.l;
            }
        }
    }
}
