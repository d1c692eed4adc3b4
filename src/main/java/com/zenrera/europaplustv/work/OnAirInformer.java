/*
 * Polls on-air clip information in a loop, fetching it on a worker thread and rescheduling itself
 * on a Handler. update() starts an InformerUpdateThread, which sends GetOnAirInfoCommand, stores
 * the clip and server delta, and posts the server time to InformerUpdateThreadHandler. That
 * handler notifies listeners and calls sheduleUpdate, which picks the next delay and posts a
 * Runnable that calls update() again. mIsStopped starts true, so no follow-up poll is scheduled
 * until startInformer clears it; markInformerDisabled stops rescheduling, while stopInformer only
 * cancels the pending post.
 */
package com.zenrera.europaplustv.work;

import android.os.Handler;
import android.os.Message;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetOnAirInfoCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class OnAirInformer {
    public static interface OnAirInformerListener {
        public void updateSucceded();

        public void updateFailed();
    }

    private static OnAirInformer sSharedInstance = null;

    /**
     * Lazily creates one instance; the constructor builds Handlers bound to the calling thread's
     * Looper, so the first call must come from a thread that has one.
     */
    public static OnAirInformer sharedInstance() {
        if (sSharedInstance == null) sSharedInstance = new OnAirInformer();

        return sSharedInstance;
    }

    public static class OnAirClip {
        public String name;
        public long startTimestamp;
        public long endTimestamp;
        /**
         * Read by sheduleUpdate as the delay in milliseconds before the next poll.
         */
        public long timeToNextClip;
        public long serverTimeGMT; // В гринвиче, в миллисекундах от 1.1.1970
        public long serverStartOfDayTimeGMT; // Начало дня в гринвиче, в миллисекундах от 1.1.1970
        public long dayTimestamp; // Начало дня, полученное преобразованием времени по Москве
        public long serverTimeMoscow; // В Москве, в миллисекундах от 1.1.1970
        public String adUrl;
    }

    private Handler mHandler = null;
    private Runnable mSheduledUpdateRunnable = null;
    private InformerUpdateThreadHandler mUpdateInfoThreadHandler = null;
    /**
     * Volatile because the worker thread writes these fields and the handler thread reads them.
     */
    private volatile OnAirClip mOnAirClip = null;
    private volatile long mServerDateDelta = 0;
    private ArrayList<OnAirInformerListener> mListeners = null;
    private boolean mIsStopped = true;

    private static final long UPDATE_INTERVAL_30 = 1000 * 30;
    /**
     * 30 s times 60, so 30 minutes; longer waits before the next clip are replaced by 30 s.
     */
    private static final long UPDATE_MAX_INTERVAL = UPDATE_INTERVAL_30 * 60;

    private static final long UPDATE_ERROR_TRY_INTERVAL = UPDATE_INTERVAL_30;

    /**
     * 30 s times 20, so 10 minutes between retries when the schedule CSV is missing.
     */
    private static final long UPDATE_ERROR_CSV_NOT_FOUND_TRY_INTERVAL = UPDATE_INTERVAL_30 * 20;

    private static final long SERVER_DATE_CSV_NOT_FOUND = -1L;

    public OnAirInformer() {
        mUpdateInfoThreadHandler = new InformerUpdateThreadHandler();
        mHandler = new Handler();
        mSheduledUpdateRunnable = null;
        mOnAirClip = null;
        mListeners = new ArrayList<OnAirInformerListener>();
    }

    /**
     * A pending runnable means a poll is already scheduled; force fetches immediately anyway, and
     * the next sheduleUpdate replaces the pending post.
     */
    public void startInformer(boolean force) {
        boolean alreadyRunning = (mSheduledUpdateRunnable != null);
        mIsStopped = false;
        if (!alreadyRunning || force) update();
    }

    /**
     * A worker thread already running still delivers its result and reschedules unless
     * markInformerDisabled was called.
     */
    public void stopInformer() {
        if (mHandler != null && mSheduledUpdateRunnable != null) {
            mHandler.removeCallbacks(mSheduledUpdateRunnable);
            mSheduledUpdateRunnable = null;
        }
    }

    public void markInformerDisabled() {
        mIsStopped = true;
    }

    public String getCurrentClipName() {
        return mOnAirClip == null ? null : mOnAirClip.name;
    }

    public boolean isCurrentAdClip() {
        boolean isAd = (mOnAirClip != null && mOnAirClip.adUrl != null && mOnAirClip.adUrl.length() != 0);
        if (isAd) {
            String adUrl = mOnAirClip.adUrl.trim();
            isAd = adUrl.startsWith("http") || adUrl.startsWith("www");
        }
        return isAd;
    }

    public String getCurrentClipAdUrl() {
        // не пусто только если сейчас реклама
        String urlString = null;
        if (isCurrentAdClip()) {
            String tmp = mOnAirClip.adUrl.trim();
            if (!tmp.startsWith("http")) {
                tmp = "http://" + tmp;
            }

            urlString = tmp;
        }

        return urlString;
    }

    public long getCurrentClipStartTimestamp() {
        return mOnAirClip == null ? 0 : mOnAirClip.startTimestamp;
    }

    public void addListener(OnAirInformerListener listener) {
        if (mListeners == null) mListeners = new ArrayList<OnAirInformerListener>();
        // Removing first keeps each listener in the list at most once.
        removeListener(listener);
        mListeners.add(listener);
    }

    public void removeListener(OnAirInformerListener listener) {
        if (mListeners != null) mListeners.remove(listener);
    }

    private synchronized void sheduleUpdate(long serverDate) {
        if (mIsStopped) return;// informer disabled

        // Cancels the previous post so at most one scheduled update is pending.
        stopInformer();// kill previous handler

        long fireAfter; // milliseconds
        // Zero means the fetch failed or returned no clip; -1 means the CSV was not found.
        if (serverDate == 0 || mOnAirClip == null || serverDate == SERVER_DATE_CSV_NOT_FOUND) {
            long tmp;
            if (serverDate == SERVER_DATE_CSV_NOT_FOUND) { // CSV not found, retry much later
                tmp = UPDATE_ERROR_CSV_NOT_FOUND_TRY_INTERVAL;
            } else {
                tmp = UPDATE_ERROR_TRY_INTERVAL;
            }
            fireAfter = System.currentTimeMillis() + tmp;
        } else {
            long currentTmp = System.currentTimeMillis();
            long timeToBegin = mOnAirClip.timeToNextClip;

            // если что-то не так, то не стоит вычислять
            // слишком большое время до следующего обновления
            long tmp;
            // Example: timeToNextClip of 2,700,000 ms (45 min) exceeds 1,800,000 and gives 30 s;
            // 90,000 ms gives a 90 s wait.
            if (timeToBegin > UPDATE_MAX_INTERVAL) tmp = UPDATE_INTERVAL_30;
            else tmp = timeToBegin;

            // при некорректном времени обновимся через полминуты
            if (tmp <= 0) tmp = UPDATE_INTERVAL_30;
            fireAfter = currentTmp + tmp;
        }

        mSheduledUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };

        // The delay is formatted as a GMT time of day, so 90,000 ms logs as 00:01:30:000.
        String nextUpdateDateString = Utils.formattedDateString(new Date(fireAfter - System.currentTimeMillis()),
                "HH:mm:ss:SSS", TimeZone.getTimeZone("gmt"));
        Log.i("OnAir", "\nNext update after: " + nextUpdateDateString);
        // fireAfter is absolute, so the delay is recomputed from the current time when posting.
        mHandler.postDelayed(mSheduledUpdateRunnable, fireAfter - System.currentTimeMillis());
    }

    private void update() {
        InformerUpdateThread t = new InformerUpdateThread();
        t.setHandler(mUpdateInfoThreadHandler);
        t.start();
    }

    /**
     * Success needs both a nonzero server date and a stored clip.
     */
    private void updateCompleted(boolean success) {
        if (mOnAirClip != null && success) {
            updateSucceded();
        } else {
            updateFailed();
        }
    }

    private void updateSucceded() {
        if (mListeners == null) return;

        for (OnAirInformerListener l : mListeners) l.updateSucceded();
    }

    private void updateFailed() {
        if (mListeners == null) return;

        for (OnAirInformerListener l : mListeners) l.updateFailed();
    }

    /**
     * Runs the network command off the Handler's thread; setHandler must be called before start.
     */
    private class InformerUpdateThread extends Thread {
        private InformerUpdateThreadHandler handler = null;

        public void setHandler(InformerUpdateThreadHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            GetOnAirInfoCommand cmd = new GetOnAirInfoCommand();

            CommandManager.sharedManager().sendCommand(cmd, false);

            long serverDate = cmd.getServerTime();
            CommandBase.CommandError err = cmd.getError();
            // A missing-CSV error replaces the server time with the -1 sentinel so the scheduler
            // waits 10 minutes.
            if (err != null && err.code == CloudApi.ERROR.ERROR_CODE_PROGRAMM_CSV_NOT_EXIST) serverDate = SERVER_DATE_CSV_NOT_FOUND;
            mServerDateDelta = cmd.getDeltaTime();
            mOnAirClip = cmd.getOnAirClip();

            // Without a clip, a positive server date is collapsed to 0 so the short retry path is
            // taken, while the -1 sentinel is kept.
            if (mOnAirClip == null) {
                if (serverDate > 0) serverDate = 0;
                mServerDateDelta = 0;
            }

            // Sent for every outcome; the Long carries 0, -1 or the server time.
            Message m = handler.obtainMessage(InformerUpdateThreadHandler.INFORMER_UPDATE_THREAD_MESSAGE_SUCCEDED, Long.valueOf(serverDate));
            m.sendToTarget();
        }
    }

    private class InformerUpdateThreadHandler extends Handler {
        public static final int INFORMER_UPDATE_THREAD_MESSAGE_SUCCEDED = 1;

        @Override
        public void handleMessage(Message msg) {
            Long serverDate = (Long) msg.obj;

            switch (msg.what) {
                case INFORMER_UPDATE_THREAD_MESSAGE_SUCCEDED:
                    // A -1 sentinel passes this check, but updateCompleted still reports failure
                    // unless a clip was stored.
                    boolean success = (serverDate.longValue() != 0);
                    updateCompleted(success);
                    // Listeners are notified before the next poll is scheduled.
                    sheduleUpdate(serverDate.longValue());
                    break;
            }
        }
    }
}
