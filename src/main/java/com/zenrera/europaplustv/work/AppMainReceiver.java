/*
 * Runs notification checks in response to three broadcast actions. Device boot and the app's own
 * check action both run a single check through the NotificationChecker singleton. The
 * application-started action first asks NotificationsHelper and the stored settings whether
 * checking should run, and if so whether to start it from scratch or run it once. Any other action
 * is ignored.
 */
package com.zenrera.europaplustv.work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrera.common.log.Logger;
import com.zenrera.europaplustv.AppConfig;

public class AppMainReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null action matches no branch, because each comparison calls equals on the constant,
        // so the broadcast is dropped.
        String action = intent.getAction();

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            checkNotificationsOnBoot(context);
        }
        else if ("com.zenrera.europaplustv.ACTION_CHECK_NEW_NOTIFICATIONS".equals(action)) {
            checkNotifications();
        }
        else if ("com.zenrera.europaplustv.ACTION_APPLICATION_STARTED".equals(action)) {
            checkNotificationsOnLaunch();
        }
    }

    private void checkNotifications() {
        NotificationChecker.getInstance().checkNotifications();
    }

    private void checkNotificationsOnBoot(Context context) {
        NotificationChecker.getInstance().checkNotifications();
    }

    private void checkNotificationsOnLaunch() {

        // Checking goes ahead when notifications are not disabled, and always when the test flag
        // in AppConfig is set.
        if (!NotificationsHelper.getInstance(Connection.getContext()).isDisabled() || AppConfig.SHOW_PUSH_NOTIFICATIONS_TEST) {
            // A last check time of zero means no check has been recorded yet, so startChecking is
            // used instead of a single check.
            if (Connection.getSettings().getLastNotificationCheckTime() == 0) {
                Logger.debug("Notifications", "Launch checking notifications after launch application!");
                NotificationChecker.getInstance().startChecking();
            }
            else {
                Logger.debug("Notifications", "Checking notifications after launch application!");
                NotificationChecker.getInstance().checkNotifications();
            }
        }
    }
}
