/*
 * Schedules notification checks and posts app notifications. launchCheckingNotifications arms a
 * one-shot wake-up alarm that broadcasts ACTION_CHECK_NEW_NOTIFICATIONS, which AppMainReceiver
 * answers by calling checkNotifications, and that method hands the fetch to Tasks.
 * pushNotification turns the newest stored Notification into a system notification that opens
 * DetailActivity. A lazily created singleton and a cached system NotificationManager are shared
 * through static fields.
 */
package com.zenrera.evropa.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenrera.europaplustv.EuropaPlusTVApplication;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.evropa.entity.database.Notification;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.mapper.NotificationsMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.ui.activities.detail.DetailActivity;

@SuppressWarnings( "deprecation" )
public class NotificationsManager {

    public static final String TAG = "NotificationsManager";

    public static final int NOTIFY_ID = 101;

    /**
     * 60 * 60 * 1000 milliseconds is one hour, or 3,600,000 ms, and the int product fits before it
     * is widened to long.
     */
    public static final long CHECK_NOTIFICATIONS_INTERVAL = 60 * 60 * 1000;
    public static final long CHECK_NOTIFICATIONS_FAILED_INTERVAL = 60 * 60 * 1000;

    // Notifications channels
    public static final String ANDROID_CHANNEL_NAME = "Europa Plus TV";
    /**
     * The same id is given to the NotificationChannel and to every notification builder, so the
     * two must match.
     */
    public static final String ANDROID_CHANNEL_ID = "com.zenrera.evropa.ANDROID";

    private static NotificationManager mManager;

    /**
     * Created on the first call and then shared by every caller.
     */
    public static NotificationsManager getInstance() {
        if ( sSharedNotificationsManager == null ) {
            sSharedNotificationsManager = new NotificationsManager();
        }
        return sSharedNotificationsManager;
    }

    public static void createChannels() {
        // create android channel
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationChannel androidChannel = new NotificationChannel( ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT );
            // Sets whether notifications posted to this channel should display notification lights, on devices that support that feature
            androidChannel.enableLights( true );
            // Sets whether notification posted to this channel should vibrate.
            androidChannel.enableVibration( false );
            // Sets the notification light color for notifications posted to this channel, on devices that support this feature.
            androidChannel.setLightColor( Color.GREEN );
            // Sets whether notifications posted to this channel appear on the lockscreen or not
            androidChannel.setLockscreenVisibility( android.app.Notification.VISIBILITY_PRIVATE );

            getManager().createNotificationChannel( androidChannel );
        }
    }

    public static NotificationManager getManager() {
        // Fetched once from the application context and cached in a static field.
        if ( mManager == null ) {
            mManager = (NotificationManager) EuropaPlusTVApplication.getApp()
                    .getSystemService( Context.NOTIFICATION_SERVICE );
        }
        return mManager;
    }

    private static NotificationsManager sSharedNotificationsManager;

    public void launchCheckingNotifications() {
        // By default the first check runs one hour from now.
        launchCheckingNotifications( CHECK_NOTIFICATIONS_INTERVAL );
    }

    /**
     * Did stop checking for notifications
     */
    public void stopCheckingNotifications() {

        // Cancel matches alarms by intent equality, so this action and request code 0 must stay
        // identical to those in launchCheckingNotifications.
        Intent intent = new Intent();
        intent.setAction( AppMainReceiver.ACTION_CHECK_NEW_NOTIFICATIONS );

        Context context = EuropaPlusTVApplication.getApp();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        PendingIntent alarmIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );
        alarmMgr.cancel( alarmIntent );
    }

    public void checkNotifications() {

        Log.e( TAG, "Notifications checking..." );

        Tasks.getNotifications( 0, 1 );
    }

    /**
     * Did launch checking for notifications
     */
    public void launchCheckingNotifications( long interval ) {
        Log.e( TAG, "Launch checking notifications!" );
        Connection.getPrefs().setLaunchCheckNotificationsTime( System.currentTimeMillis() );

        // Clears any alarm armed earlier, so repeated launches leave a single pending check.
        stopCheckingNotifications();

        Context context = Connection.getContext();
        Prefs.getInstance( context ).setCheckNotificationsLaunched( true );

        // Set the alarm to go off

        Intent intent = new Intent();
        intent.setAction( AppMainReceiver.ACTION_CHECK_NEW_NOTIFICATIONS );

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

        PendingIntent alarmIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        // One-shot alarm on the time-since-boot clock that wakes the device. With elapsedRealtime
        // at 50,000 and the default interval, it fires at 3,650,000 ms, and wall-clock changes do
        // not move it.
        alarmMgr.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, alarmIntent );
    }

    public static void pushNotification() {
        Log.e( TAG, "Push notification!" );
        // Only the newest stored notification is shown; if none is stored, nothing is posted.
        Notification notificationObj = DatabaseHelper.getLastNotification();
        if ( notificationObj != null ) {
            // On Android 8.0 and later the channel must exist before posting.
            createChannels();

            Intent intent = new Intent( EuropaPlusTVApplication.getApp(), DetailActivity.class );
            intent.putExtra( "field_detail_id", notificationObj.getObjectId() );
            intent.putExtra( "field_detail_type",
                    NotificationsMapper.notificationToDetailTypeOrdinal( notificationObj ) );
            // SINGLE_TOP reuses a DetailActivity already on top instead of stacking another one.
            intent.setFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP );

            // Request code 0 with FLAG_UPDATE_CURRENT overwrites the extras of the previous
            // pending intent, so the tap always targets the newest item.
            PendingIntent pIntent = PendingIntent.getActivity( EuropaPlusTVApplication.getApp(),
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( EuropaPlusTVApplication
                    .getApp(), ANDROID_CHANNEL_ID );

            // The mapper picks the small icon from the object type and from whether the
            // notification lacks a type; auto-cancel dismisses the notification once it is tapped.
            notificationBuilder.setSmallIcon( NotificationsMapper.getNotificationIcon( notificationObj
                            .getObjectType(),
                    !notificationObj.isHasType() ) )
                    .setTicker( notificationObj.getTitle() ).setContentTitle( notificationObj.getTitle() )
                    .setContentText( notificationObj.getDescription() ).setAutoCancel( true )
                    .setChannelId( ANDROID_CHANNEL_ID )
                    .setContentIntent( pIntent ).setWhen( System.currentTimeMillis() );

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                Log.e("Hello", "getManager().getNotificationChannel(ANDROID_CHANNEL_ID) " + getManager().getNotificationChannel(ANDROID_CHANNEL_ID));
            }

            // Posting under the fixed id 101 replaces any notification posted here before.
            getManager().notify( NOTIFY_ID, notificationBuilder.build() );

        }
    }

    @DrawableRes
    public static int getNotificationIcon() {
        // The white icon is used from KitKat (API 19) onward and the launcher icon on older
        // releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.notification_white_icon : R
                .drawable.ic_launcher;
    }
}
