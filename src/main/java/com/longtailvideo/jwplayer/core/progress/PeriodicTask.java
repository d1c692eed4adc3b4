package com.longtailvideo.jwplayer.core.progress;

public abstract class PeriodicTask implements Runnable {
    private final int intervalMs = 100;
    private Thread worker;

    public PeriodicTask() {
    }

    public final void start() {
        if (worker == null) {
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
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void run() {
        try {
            while (worker != null) {
                tick();

                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException ignored) {
                    break;
                }
            }
        } finally {
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    public abstract void tick();
}
