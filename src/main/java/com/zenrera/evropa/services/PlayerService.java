/*
 * Runs radio playback as an Android service. It takes play, pause, resume and stop commands as
 * start intents, sent by the static Playback* helpers, and passes them on to RadioPlaybackManager.
 * Callbacks from PlaybackManager set an int state field, update an ongoing notification with a
 * fixed id and broadcast status changes. While playing, a Handler refreshes the notification text
 * every five seconds. The last accepted action is remembered so that pause acts only after play or
 * resume, and resume acts only after pause. Call-state and audio-focus changes go to
 * PlaybackManager, and bound clients reach the instance through the inner Binder.
 */
package com.zenrera.evropa.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.CommonDefs;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.receiver.NotificationsManager;
import com.zenrera.evropa.services.player.PlaybackManager;
import com.zenrera.evropa.services.player.RadioPlaybackManager;
import com.zenrera.evropa.services.player.StreamPlayer;
import com.zenrera.evropa.ui.activities.MainActivity;
import com.jess.ui.R;

import java.util.ArrayList;
import java.util.Timer;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, PlaybackManager.PlaybackListener {
    final String TAG = "SERVICE";
	private final static int SR_NOTIFICATION_ID = 1;
	/**
	 * Broadcast sent by changedStatus; it carries mState as an int extra under
	 * PLAYER_SERVICE_ATTRIBUTE_STATE.
	 */
	public final static String PLAYER_SERVICE_STATUS_CHANGED_ACTION = "com.zenrera.europaplustv.playerservice.STATE_CHANGED";
	/**
	 * Broadcast sent by changedPlaybackState with no extras; receivers must ask the service or
	 * PlaybackManager for the new state.
	 */
	public final static String PLAYER_SERVICE_PLAYBACK_STATUS_CHANGED_ACTION = "com.zenrera.europaplustv.playerservice.PLAYBACK_STATE_CHANGED";
	public final static String PLAYER_SERVICE_ATTRIBUTE_CURRENT_TRACK = "track_name";
	public final static String PLAYER_SERVICE_ATTRIBUTE_STATE = "status";
    public static String INTENT_ATTRIBUTE_STREAM_URL = "streamURL";

    public static final String ACTION_PLAYBACK_STOP = "com.zenrera.europaplustv.ACTION_PLAYBACK_STOP";
    public static final String ACTION_PLAYBACK_RESUME = "com.zenrera.europaplustv.ACTION_PLAYBACK_RESUME";
    public static final String ACTION_PLAYBACK_PAUSE = "com.zenrera.europaplustv.ACTION_PLAYBACK_PAUSE";
    public static final String ACTION_PLAYBACK_PLAY = "com.zenrera.europaplustv.ACTION_PLAYBACK_RADIO_PLAY";

	private final static String PLAYER_SERVICE_LAUNCH_WITH_TIMER = "needLaunchWithTimer";


	/**
	 * Values of mState. onCreate sets NONE. The playback callbacks set CONNECTING, PLAYING,
	 * STOPPED and ERROR, and stopPlayback sets STOPPED.
	 */
	public final static int STREAM_PLAYER_SERVICE_STATE_NONE = 1;
	public final static int STREAM_PLAYER_SERVICE_STATE_CONNECTING = 2;
	public final static int STREAM_PLAYER_SERVICE_STATE_PLAYING = 3;
	public final static int STREAM_PLAYER_SERVICE_STATE_PAUSED = 4;
	public final static int STREAM_PLAYER_SERVICE_STATE_STOPPED = 5;
	public final static int STREAM_PLAYER_SERVICE_STATE_ERROR = 6;
	

	private boolean mServiceStarted;
	private Timer mServiceStartedCheckTimer;
	private int mState;
	private StreamPlayer.StreamPlayerListener mStreamPlayerListener;
	private StreamPlayer mStreamPlayer;
	private PhoneStateListener mPhoneStateListener;
    /**
     * Static, so isShouldPlay can be read without a bound instance. play sets it to true and
     * stopPlayback sets it to false.
     */
    private static boolean sIsShouldPlay = false;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        Log.i(TAG, "SRPlayerService: create");

		// PlaybackManager holds the listener statically, so this instance receives the playback
		// callbacks from creation on.
		PlaybackManager.setPlaybackListener(this);
		mServiceStarted = false;
		mState = PlayerService.STREAM_PLAYER_SERVICE_STATE_NONE;

        attachPhoneStateListener();
	}

    /**
     * Null until the first command. onStartCommand and needRequestAudioFocus read it to decide
     * whether pause or resume may act.
     */
    private String mLastCommitedAction = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "PlayerService: start command");
		mServiceStarted = true;
        // Focus is requested before dispatch, only for play or for a resume that follows a pause.
        // play() requests focus again on its own.
        if (needRequestAudioFocus(intent)) {
            gainAudioFocus();
        }
        if (intent != null) {
            String action = intent.getAction();
            Log.i(TAG, "PlayerService: start intent action: " + action);
            boolean needSetLastAction = false;
            if (ACTION_PLAYBACK_STOP.equals(action)) {
                stopPlayback();
                needSetLastAction = true;
            } else if (ACTION_PLAYBACK_PLAY.equals(action)) {
                play();
                needSetLastAction = true;
            } else if (ACTION_PLAYBACK_PAUSE.equals(action)) {
                // Pause stops playback fully, and only when the last accepted action was play or
                // resume. For example, PLAY, PAUSE, PAUSE stops on the first pause, and the second
                // pause is ignored without changing the recorded action.
                if (ACTION_PLAYBACK_PLAY.equals(mLastCommitedAction)
                        || (ACTION_PLAYBACK_RESUME.equals(mLastCommitedAction))) {
                    stopPlayback();
                    needSetLastAction = true;
                }
            } else if (ACTION_PLAYBACK_RESUME.equals(action)) {
                // Resume acts only right after an accepted pause. After STOP the recorded action
                // is STOP, so a resume does nothing until a new play.
                if (ACTION_PLAYBACK_PAUSE.equals(mLastCommitedAction)) {
                    play();
                    needSetLastAction = true;
                }
            } else {
                // Any other action, including null, is recorded. This blocks a later pause or
                // resume until the next play.
                needSetLastAction = true;
            }
            if (needSetLastAction) {
                mLastCommitedAction = action;
            }
        } else {
            // A null intent is what the system delivers when it restarts this sticky service.
            // Playback is replayed only if both stored preferences are true, and it goes through a
            // fresh PLAY intent so that mLastCommitedAction is updated.
            Log.i(TAG, "PlayerService: start intent not exist!");
            if (HelperFactory.getPreferenceHelper().getBackgroundPlaying() && HelperFactory.getPreferenceHelper().isRadioPlayingNow()) {
                Log.i(TAG, "PlayerService: play after recreate service!");
                PlaybackPlay(this);
            }
        }

		// START_STICKY makes the system recreate the service after it is killed, which leads to
		// the null-intent branch above.
		return START_STICKY;
	}
	
	/**
	 * Returns true only if focus is granted. The result stays 0, the value of
	 * AUDIOFOCUS_REQUEST_FAILED, when requestAudioFocus throws, so an exception counts as a
	 * refusal.
	 */
	private boolean gainAudioFocus() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int result = 0;
		try {
			result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		} catch (Exception e) {}
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.e(TAG, "SRPlayerService: request audio focus error!");	
			return false;
		}
		return true;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "SRPlayerService: destroy");
        deattachPhoneStateListener();
		if (mStreamPlayer != null) {
			mStreamPlayer.stop();
			mStreamPlayer = null;
		}
		removeNotification();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "SRPlayerService: onUnbind");
		return true;
	}

    /**
     * Each helper below sends its action as a start intent, and onStartCommand handles these
     * intents one at a time on the main thread in the order they arrive.
     */
    public static void PlaybackStop(Context c) {
        Intent intent = new Intent(c, PlayerService.class);
        intent.setAction(ACTION_PLAYBACK_STOP);
        c.startService(intent);
    }

    public static void PlaybackPause(Context c) {
        Intent intent = new Intent(c, PlayerService.class);
        intent.setAction(ACTION_PLAYBACK_PAUSE);
        c.startService(intent);
    }

    public static void PlaybackResume(Context c) {
        Intent intent = new Intent(c, PlayerService.class);
        intent.setAction(ACTION_PLAYBACK_RESUME);
        c.startService(intent);
    }

    public static void PlaybackPlay(Context c) {
        Intent intent = new Intent(c, PlayerService.class);
        intent.setAction(ACTION_PLAYBACK_PLAY);
        c.startService(intent);
    }



	public int getState() {
		return mState;
	}
	
	public boolean isValidPlaying() {
		return RadioPlaybackManager.sharedManager().isValidPlaying();
	}

	public void stop() {
	}
	
	public PlaybackManager.PlaybackState getCurrentPlaybackState() {
		return PlaybackManager.getCurrentState();
	}

    public PlaybackManager.PlaybackState getRadioPlaybackCurrentState() {
        return PlaybackManager.getRadioPlaybackCurrentState();
    }
	/**
	 * Restarts play when the radio state is not PLAYING, or when it is PLAYING but
	 * RadioPlaybackManager reports the playback as not valid.
	 */
	public void checkValidPlaying() {
	    PlaybackManager.currentPlaybackType();
	    PlaybackManager.PlaybackState playbackState = PlaybackManager.getRadioPlaybackCurrentState();

	    if (playbackState != PlaybackManager.PlaybackState.PLAYBACK_STATE_PLAYING) {
	        play();
        } else {
	        boolean isValid =  RadioPlaybackManager.sharedManager().isValidPlaying();
	        if (!isValid) {
	            play();
            }
        }
	}

	public static boolean isShouldPlay() {
	    return sIsShouldPlay;
    }
	
	/**
	 * The channels are created before building the notification because the builder targets
	 * NotificationsManager.ANDROID_CHANNEL_ID. Null or empty names are shown as an empty string.
	 */
	private void updateNotification(String name) {
		NotificationsManager.createChannels();

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, NotificationsManager.ANDROID_CHANNEL_ID)
						.setSmallIcon(NotificationsManager.getNotificationIcon())
						.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(TextUtils.isEmpty(name) ? "" : name);
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_CANCEL_CURRENT replaces the previous PendingIntent each time the notification is
		// rebuilt, which happens every five seconds while playing.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(pIntent);
		mBuilder.setOngoing(true);
        mBuilder.setChannelId(NotificationsManager.ANDROID_CHANNEL_ID);
        // A fixed when value and setOnlyAlertOnce keep the repeated rebuilds under the same id
        // from re-alerting the user or changing the timestamp.
        mBuilder.setWhen(0L);
        mBuilder.setOnlyAlertOnce(true);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(SR_NOTIFICATION_ID, mBuilder.build());
	}
	
	private void removeNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(SR_NOTIFICATION_ID);
	}
	
	/**
	 * Gives clients bound in the same process direct access to the service instance, for calls
	 * such as getState and checkValidPlaying.
	 */
	public class PLayerServiceBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}	

	private PLayerServiceBinder mBinder = new PLayerServiceBinder();


	/**
	 * The listener is created only once and kept in a field, so deattachPhoneStateListener can
	 * pass the same object with LISTEN_NONE. Ringing and idle are forwarded to PlaybackManager;
	 * off-hook is only logged.
	 */
	private void attachPhoneStateListener() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mPhoneStateListener == null) {
			mPhoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					switch (state) {
		            case TelephonyManager.CALL_STATE_IDLE:
		            	Log.i(TAG, "SRPlayerService: CALL_STATE_IDLE");
                        PlaybackManager.telephonyManagerCallStateIddle();
		            	break;
		            case TelephonyManager.CALL_STATE_OFFHOOK:
		            	Log.i(TAG, "SRPlayerService: CALL_STATE_OFFHOOK");
		            	break;
		            case TelephonyManager.CALL_STATE_RINGING:
		        		Log.i(TAG, "SRPlayerService: CALL_STATE_RINGING");
                        PlaybackManager.telephonyManagerCallStateRinging();
		        		break;
		            }
				}
			};
		}
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	private void deattachPhoneStateListener() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			try {
				// Passing the registered listener with LISTEN_NONE is wrapped in try/catch because it
				// can throw; any failure is only logged so that onDestroy still finishes its cleanup.
				tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			} catch (NullPointerException npe) {
				Log.e(TAG, "deattachPhoneStateListener error:", npe);
			} catch (Exception e) {
				Log.e(TAG, "deattachPhoneStateListener error:", e);
			}
		}
	}
	
	
	/**
	 * Sends the current mState to any registered receivers; it is called after every state
	 * assignment that should be seen outside.
	 */
	private void changedStatus() {
		Intent intent = new Intent(PLAYER_SERVICE_STATUS_CHANGED_ACTION);
		intent.putExtra(PLAYER_SERVICE_ATTRIBUTE_STATE, mState);
		sendBroadcast(intent);
	}

	private void changedPlaybackState() {
        Intent intent = new Intent(PLAYER_SERVICE_PLAYBACK_STATUS_CHANGED_ACTION);
        sendBroadcast(intent);
    }


	/**
	 * Records the intent to play in both the static flag and the stored preference; the preference
	 * is what the sticky-restart branch checks. Uses the configured stream URL if there is one,
	 * otherwise a list, and then starts the notification refresh loop.
	 */
	private void play() {
        Log.i(TAG, "SRPlayerService: play");
		sIsShouldPlay = true;
        HelperFactory.getPreferenceHelper().setRadioPlayingNow(true);

        gainAudioFocus();

        String url = Connection.getPrefs().getAudioStreamUrl();
        if (url != null) {
            RadioPlaybackManager.sharedManager().play(url);
        } else {
            // Fallback stream list when no stream URL is configured
            ArrayList<String> urlList = new ArrayList<>();
            urlList.add(CommonDefs.toCDNString("http://live.stream-host.example/radio/audio_main.sdp/playlist.m3u8").replace("&zoid=android", "") + "&zoid=Audio");
            urlList.add(CommonDefs.toCDNString("http://live.stream-host.example/radio/audio_main.sdp/playlist.m3u8").replace("&zoid=android", "") + "&zoid=Audio");
            urlList.add(CommonDefs.toCDNString("http://live.stream-host.example/radio/audio_main.sdp/playlist.m3u8").replace("&zoid=android", "") + "&zoid=Audio");

            RadioPlaybackManager.sharedManager().play(urlList);
        }
        updateCurrentClipStatus();
	}
	
	/**
	 * mState becomes STOPPED even when there is no player, but the broadcast is sent only if a
	 * player exists. The pending refresh is cancelled before the notification is removed, so the
	 * loop cannot post it again.
	 */
	private void stopPlayback() {
        Log.i(TAG, "SRPlayerService: stop");
		sIsShouldPlay = false;
        HelperFactory.getPreferenceHelper().setRadioPlayingNow(false);
        mState = PlayerService.STREAM_PLAYER_SERVICE_STATE_STOPPED;
		if (RadioPlaybackManager.sharedManager().getPlayer() != null) {
            RadioPlaybackManager.sharedManager().stop();
			changedStatus();
		}
        updateCurrentTrackHandler.removeCallbacksAndMessages(null);
		removeNotification();
	}

    /**
     * Shows the current program name and then reschedules itself after delayUpdateCurrentTrack
     * milliseconds (5 * 1000 = 5000). Clearing pending callbacks first keeps at most one refresh
     * queued, even though both play and playbackConnected start the loop.
     */
    private void updateCurrentClipStatus() {
        String radioName = DatabaseHelper.getCurrentProgramName();
        updateNotification(radioName);

        updateCurrentTrackHandler.removeCallbacksAndMessages(null);
        updateCurrentTrackHandler.postDelayed(() -> updateCurrentClipStatus(), delayUpdateCurrentTrack);

    }
    /**
     * Created at field initialisation, so it is bound to the looper of the thread that builds the
     * service, normally the main thread.
     */
    private Handler updateCurrentTrackHandler = new Handler();
    private long delayUpdateCurrentTrack = 5 * 1000;
    private long startConnectingTime = 0;

    /**
     * True only for PLAY, or for RESUME when the last accepted action was PAUSE, which mirrors the
     * cases where onStartCommand actually calls play(). Returns false for a null intent or a null
     * action.
     */
    private boolean needRequestAudioFocus(Intent intent) {
        boolean needRequest = false;

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                needRequest = ACTION_PLAYBACK_PLAY.equals(action) ||
                            (ACTION_PLAYBACK_RESUME.equals(action) && ACTION_PLAYBACK_PAUSE.equals(mLastCommitedAction));
            }
        }

        return needRequest;
    }


    @Override
    public void onAudioFocusChange(int focus) {
        switch (focus) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i(TAG,"SRPlayerService>>> focusChanged - AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.i(TAG,"SRPlayerService>>> focusChanged - AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.i(TAG,"SRPlayerService>>> focusChanged - AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.i(TAG,"SRPlayerService>>> focusChanged - AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
        // The switch only logs. Every focus value, including ones not listed, is passed to
        // PlaybackManager, which decides how playback reacts.
        PlaybackManager.audioFocusChanged(focus);
    }

    @Override
    public void playbackConnecting() {
        startConnectingTime = System.currentTimeMillis();
        Log.w(TAG, "Playback>>> connecting");
        mState = PlayerService.STREAM_PLAYER_SERVICE_STATE_CONNECTING;
        // The connecting label stays in the notification until a refresh or playbackConnected
        // replaces it with the program name.
        updateNotification(getString(com.zenrera.europaplustv.R.string.label_playback_state_connecting));
        changedStatus();


    }

    @Override
    public void playbackConnected() {
        Log.w(TAG, "Playback>>> connected");
        mState = PlayerService.STREAM_PLAYER_SERVICE_STATE_PLAYING;
        changedStatus();

        // Restarts the refresh loop so the notification shows the program name once audio is
        // flowing.
        updateCurrentClipStatus();
    }



    @Override
    public void playbackFinished() {
        Log.w(TAG, "Playback>>> stopped");
        mState = PlayerService.STREAM_PLAYER_SERVICE_STATE_STOPPED;
        changedStatus();
    }

    @Override
    public void playbackError() {
        Log.w(TAG, "Playback>>> error");
        mState = PlayerService.STREAM_PLAYER_SERVICE_STATE_ERROR;
        changedStatus();
    }

    @Override
    public void playbackStateChanged() {
        // Only notifies receivers; unlike changedStatus it does not change mState.
        changedPlaybackState();
    }

    @Override
    public void playbackTrackChanged() {

    }
}
