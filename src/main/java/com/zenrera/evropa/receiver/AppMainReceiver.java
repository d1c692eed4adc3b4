/*
 * Broadcast entry point for notification polling. It routes device boot, the alarm broadcast that
 * NotificationsManager schedules, and an app-start broadcast to NotificationsManager. Each route
 * either runs one check at once or arranges the schedule.
 */
package com.zenrera.evropa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zenrera.evropa.helpers.HelperFactory;

@SuppressWarnings( "deprecation" )
public class AppMainReceiver extends BroadcastReceiver {

    public static final String TAG = "AppMainReceiver";

    public static final String ACTION_APPLICATION_STARTED = "com.zenrera.europaplustv.ACTION_APPLICATION_STARTED";
    public static final String ACTION_CHECK_NEW_NOTIFICATIONS = "com.zenrera.europaplustv.ACTION_CHECK_NEW_NOTIFICATIONS";

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        // A broadcast without an action is dropped here, because a switch on a null String would
        // throw.
        if ( !TextUtils.isEmpty( action ) ) {
            switch ( action ) {
                case Intent.ACTION_BOOT_COMPLETED:
                    onSystemStart();
                    break;

                // This is the action carried by the alarm set in
                // NotificationsManager.launchCheckingNotifications.
                case ACTION_CHECK_NEW_NOTIFICATIONS:
                    onCheckNewNotifications();
                    break;

                case ACTION_APPLICATION_STARTED:
                    onApplicationStarted();
                    break;
            }
        }
    }

    private void onSystemStart() {
        NotificationsManager.getInstance().checkNotifications();
    }

    private void onCheckNewNotifications() {
        NotificationsManager.getInstance().checkNotifications();
    }

    private void onApplicationStarted() {
        // Nothing happens if checking is already flagged as launched. Otherwise a zero last-check
        // timestamp schedules the hourly alarm, and any other value runs one check at once.
        boolean isLaunched = HelperFactory.getPreferenceHelper().isCheckNotificationsLaunched();
        if ( !isLaunched ) {
            long timeStamp = HelperFactory.getPreferenceHelper().getLastCheckNotificationsTime();
            if ( timeStamp == 0 ) {
                Log.e( TAG, "Launch checking notifications after launch application!" );
                NotificationsManager.getInstance().launchCheckingNotifications();
            } else {
                Log.e( TAG, "Checking notifications after launch application!" );
                NotificationsManager.getInstance().checkNotifications();
            }
        }
    }
}
