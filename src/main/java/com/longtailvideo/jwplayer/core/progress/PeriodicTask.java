/*
 * Runs tick() on a dedicated thread roughly every 100 ms until stopped; subclasses supply tick.
 * start creates the thread only when none exists. stop interrupts and clears it, then waits on
 * this object's monitor until run marks itself finished.
 */
package com.longtailvideo.jwplayer.core.progress;

public abstract class PeriodicTask implements Runnable {
    private final int intervalMs = 100;
    private Thread worker;
    private volatile boolean finished;

    public PeriodicTask() {
    }

    public final void start() {
        // Calling start again while a worker exists does nothing.
        if (worker == null) {
            finished = false;
            worker = new Thread(this);
            worker.start();
        }

    }

    public final synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;

            // Blocks until run() signals that the worker loop has ended.
            try {
                // Looping on the flag covers spurious wakeups; wait releases the monitor so run's
                // finally block can enter and notify.
                while (!finished) {
                    this.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void run() {
        try {
            // Checking worker as well means clearing it ends the loop even when the interrupt
            // arrives during tick rather than during sleep.
            while (worker != null) {
                tick();

                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException ignored) {
                    // An interrupt during sleep ends the loop at once.
                    break;
                }
            }
        } finally {
            synchronized (this) {
                finished = true;
                this.notifyAll();
            }
        }
    }

    public abstract void tick();
}
