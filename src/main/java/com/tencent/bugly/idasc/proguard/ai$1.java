package com.tencent.bugly.idasc.proguard;

final class ai$1 implements Runnable {
    final ai this$0;
    final Runnable val$a;

    ai$1(ai outer, Runnable runnable) {
        this.this$0 = outer;
        this.val$a = runnable;
    }

    @Override
    public final void run() {
        // The task runs outside the lock, so other threads can change the count meanwhile.
        this.val$a.run();
        // Decrement the outer counter once the wrapped task has finished
        synchronized (this.this$0.j) {
            --this.this$0.l;
        }
    }
}
