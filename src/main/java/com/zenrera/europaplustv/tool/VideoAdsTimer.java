/*
 * Counts down an ad's duration plus one extra second, logging the whole seconds left on each tick
 * and a marker as each quarter of the duration passes.
 */
package com.zenrera.europaplustv.tool;

import android.content.Context;
import android.os.CountDownTimer;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.vastParser.vast.VASTPlayer;

public class VideoAdsTimer extends CountDownTimer{
    private final String TAG = "Request";
    private long duration;
    private Context context;
    private VASTPlayer vastPlayer;
    private boolean isYandexVideoAdsNow;

    public VideoAdsTimer(VASTPlayer vastPlayer, Context context, long durationTime, long countDownInterval, boolean isYandexVideoAdsNow) {
        // The countdown runs 1000 ms longer than the ad, so a 20000 ms duration counts from 21000
        // ms.
        super(1000+durationTime, countDownInterval);
        this.duration = durationTime;
        this.context = context;
        this.vastPlayer = vastPlayer;
        this.isYandexVideoAdsNow = isYandexVideoAdsNow;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The cast binds before the division, so the result is whole seconds left, rounded down:
        // 14999 ms gives 14.
        int progress = (int) millisUntilFinished/1000;
        Log.e(TAG, progress+"");
        if(progress == duration/1000) {
        }
        // log each quartile of the ad duration as it is reached
        if(progress == Math.floor((duration-duration/4)/1000)  ) {
            Log.e(TAG, "1/4");
        }else if(progress == Math.floor((duration-duration/2)/1000)){
            Log.e(TAG, "2/4");
        }else if(progress == Math.floor((duration-(duration/4)*3)/1000)){
            Log.e(TAG, "3/4");
        }
    }

    @Override
    public void onFinish() {
    }

}
