/*
 * Polls for new notifications on a one-shot alarm and turns the newest unseen one into a system
 * notification. launchCheckingNotifications records the time, cancels any pending alarm and sets a
 * new one that broadcasts ACTION_CHECK_NEW_NOTIFICATIONS. checkNotifications runs
 * CheckNotificationTask. Its background step sends GetNotificationsCommand and reads the newest
 * stored notification row. Its UI step pushes the notification, marks the row as shown, stores the
 * check time and re-arms the alarm. Because each finished check reschedules, the alarm keeps
 * repeating without a repeating alarm.
 */
package com.zenrera.europaplustv.work;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.MainActivity;
import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetNotificationsCommand;

public class NotificationsManager{
	private static NotificationsManager sSharedNotificationsManager;

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, one hour. The interval after a failure has the same value, so
	 * both outcomes wait an hour.
	 */
	public static final long CHECK_NOTIFICATIONS_INTERVAL = 1000 * 60 * 60;
	private static final long CHECK_NOTIFICATIONS_FAILED_INTERVAL = 1000 * 60 * 60;

	
	public static NotificationsManager sharedManager() {
		if (sSharedNotificationsManager == null) {
			sSharedNotificationsManager = new NotificationsManager();
		}
		return sSharedNotificationsManager;
	}

	public void launchCheckingNotifications() {
		launchCheckingNotifications(NotificationsManager.CHECK_NOTIFICATIONS_INTERVAL);
	}

	/**
	 * The PendingIntent must match the scheduled one (same action, request code 0) for am.cancel
	 * to remove the pending alarm.
	 */
	public void stopCheckingNotifications() {
		Intent checkNotificationsIntent = new Intent();
		checkNotificationsIntent.setAction("com.zenrera.europaplustv.ACTION_CHECK_NEW_NOTIFICATIONS");
		Context context = Connection.getContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);		
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, checkNotificationsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);				
	}
	
	public void checkNotifications() {
		Log.i("Notifications", "Checking...");
		CommandManager.sharedManager();
		CheckNotificationTask task = new CheckNotificationTask();
		task.execute();
	}

	
	/**
	 * Stores the launch time first, cancels any earlier alarm so only one stays pending, marks
	 * checking as launched, then sets a single alarm. ELAPSED_REALTIME_WAKEUP counts time spent
	 * asleep and wakes the device when it fires.
	 */
	private void launchCheckingNotifications(long checkingTime) {
		Log.i("Notifications", "Launch checking notifications!");
		Prefs prefs = Connection.getPrefs();
		prefs.setLaunchCheckNotificationsTime(System.currentTimeMillis());
		stopCheckingNotifications();
		Context context = Connection.getContext();
		prefs = Prefs.getInstance(context);
		prefs.setCheckNotificationsLaunched(true);
		Intent checkNotificationsIntent = new Intent();
		checkNotificationsIntent.setAction("com.zenrera.europaplustv.ACTION_CHECK_NEW_NOTIFICATIONS");		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);		
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, checkNotificationsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + checkingTime, pi);		
	}
	
	/**
	 * Types 1, 2 and 3 get their own icons. Any other type, or a row flagged to use the default
	 * icon, falls back to the launcher icon.
	 */
	private int getNotificationIcon(int notificationType, boolean isDefaultIcon) {
		int iconId = R.drawable.ic_launcher;
		if (!isDefaultIcon) {
			switch (notificationType) {
				case 1: // video
					iconId = R.drawable.ic_notification_type_video;
					break;
				case 2: // news
					iconId = R.drawable.ic_notification_type_news;
					break;
				case 3: // biography
					iconId = R.drawable.ic_notification_type_bio;
					break;
			}
		}
		return iconId;
	}
	
	class CheckNotificationTask extends AsyncTask<Void, Void, Long> {
		
		/**
		 * Status codes passed from doInBackground to onPostExecute; only FAILED selects the
		 * failure retry interval.
		 */
		private final long CHECK_STATUS_FAILED = 1; 
		private final long CHECK_STATUS_NEW_NOTIFICATION = 2;
		private final long CHECK_STATUS_SUCCEDED = 3;
		
		/**
		 * Filled in doInBackground and read in onPostExecute. AsyncTask makes background writes
		 * visible to the UI-thread callback.
		 */
		private long mNotificationId;
		private long mNotificationObjectId;
		private String mNotificationTitle;
		private String mNotificationDescription;
		private int mNotificationType;
		private String mNotificationPreview;
		private boolean mNotificationIsDefaultIcon;

		@Override
		protected Long doInBackground(Void... params) {
			long result = CHECK_STATUS_FAILED;
			
			GetNotificationsCommand command = new GetNotificationsCommand();
			
			CommandBase.CommandCallback commandCallback = new CommandBase.CommandCallback() {
				
				@Override
				public void commandSucceeded(CommandBase command) { }
				
				@Override
				public void commandFailed(CommandBase command) { }
				
				@Override
				public void commandCancelled(CommandBase command) { }
			};
			
			command.setCallback(commandCallback);
			
			CommandManager commandManager = CommandManager.sharedManager();
			
			commandManager.sendCommand(command, false);
			
			// Receiving at least one object is enough to count as success even if the command did
			// not report success.
			if (command.getCountReceivedObjects() >= 1 || command.isCommandSucceded()) {
				result = CHECK_STATUS_SUCCEDED;
			}
			
			if (result == CHECK_STATUS_SUCCEDED) {
				Cursor cursor = null;
				try {
					Connection.AbsMediaResolver mediaProvider = Connection.getMediaResolver();
					// Only the row with the highest _id is examined. If several unseen
					// notifications arrived, only the newest is pushed, and older ones stay
					// unshown.
					cursor = mediaProvider.query(MediaProvider.URI_NOTIFICATIONS, null, null, null, "_id DESC", "1");
					if (cursor != null && cursor.getCount() > 0) {							
						if (cursor.moveToFirst()) {
							
							// A row with is_showed 0 has not been pushed yet. An exception while
							// reading leaves the status as SUCCEDED, so nothing is pushed and the
							// normal interval applies.
							if (cursor.getLong(cursor.getColumnIndex("is_showed")) == 0) {
								mNotificationId = cursor.getLong(cursor.getColumnIndex("_id"));
								mNotificationTitle = cursor.getString(cursor.getColumnIndex("title"));
								mNotificationDescription = cursor.getString(cursor.getColumnIndex("description"));
								mNotificationType = cursor.getInt(cursor.getColumnIndex("type"));
								mNotificationPreview = cursor.getString(cursor.getColumnIndex("preview"));
								mNotificationObjectId = cursor.getLong(cursor.getColumnIndex("object_id"));
								mNotificationIsDefaultIcon = cursor.getInt(cursor.getColumnIndex("is_default_icon")) == 1;
								result = CHECK_STATUS_NEW_NOTIFICATION;
							}
						}
					}
				} catch (Exception e) {
					
				} finally {
					try {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					} catch (Exception e) {}
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			if (result == CHECK_STATUS_NEW_NOTIFICATION) {
				Context context = Connection.getContext();
				Intent intent = new Intent(context, MainActivity.class);
				// MainActivity receives the notified object's id and type.
				intent.putExtra("notification_id", mNotificationObjectId);
				intent.putExtra("notification_type", mNotificationType);					
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
												 
				Utils.pushNotification(context, 
						getNotificationIcon(mNotificationType, mNotificationIsDefaultIcon),
						mNotificationTitle, 
						mNotificationDescription, 
						intent,
						null,
						mNotificationObjectId);
				try {
					ContentValues cv = new ContentValues();
					cv.put("is_showed", 1L);
					// Marks the row shown so the next check does not push it again.
					Connection.getMediaResolver().update(MediaProvider.URI_NOTIFICATIONS, cv, "_id=" + mNotificationId, null);
				} catch (Exception e) {
				}
			}

			Connection.getPrefs().setLastCheckNotificationsTime(System.currentTimeMillis());
			
			// Always re-arms, whatever the result, so polling continues until
			// stopCheckingNotifications is called.
			launchCheckingNotifications(result == CHECK_STATUS_FAILED? CHECK_NOTIFICATIONS_FAILED_INTERVAL : CHECK_NOTIFICATIONS_INTERVAL);	
		}
		
	}
}
