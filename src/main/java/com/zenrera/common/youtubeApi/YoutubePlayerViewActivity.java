/*
 * Plays a YouTube video or playlist inside an embedded player view, or hands it to the YouTube app
 * or a web page when a crash is expected. The id and the playlist flag come from the launching
 * intent's extras. The nested crash helper keeps a "crashed previously" flag in shared
 * preferences. It sets the flag on create and resume and clears it only on destroy, so a flag
 * still set at the next launch means the last session ended without onDestroy. After such a launch
 * the "crashed ever" flag turns true and nothing here clears it, so later launches go external
 * unless CommonDefs forces internal playback. Background audio from PlayerService is paused when
 * this screen resumes and resumed when it finishes after internal playback.
 */
package com.zenrera.common.youtubeApi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.CommonDefs;
import com.zenrera.europaplustv.MainActivity;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.services.PlayerService;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubePlayerViewActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, IBaseActivity {
	/**
	 * Request code for the recovery dialog; onActivityResult retries initialization only when this
	 * code comes back.
	 */
	private final static int RECOVERY_DIALOG_REQUEST 	= 1;
	public static String YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY 	= "youtube_video_code";
	public static String YOUTUBE_VIDEO_LIST_TYPE 			= "youtube_video_list_type";
	
	private String mVideoCode 	= null;
    private boolean isPlayList 	= false;
    /**
     * Dialog and active-state handling for IBaseActivity is delegated to this helper, which is fed
     * the same resume, pause and save-state callbacks.
     */
    private IBaseActivity.Helper mBaseActivityHelper = new IBaseActivity.Helper(this);
    /**
     * Set when playback was handed off; it is saved in the instance state so a recreated activity
     * finishes at once instead of launching the external player again.
     */
    private boolean mShowExternally = false;
    private YouTubeCrashHelper mYouTubeCrashHelper;
    
    public YouTubePlayer playerMain;
 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        //Analytics
        AnalyticsHelper.sendEventViewYoutube();
        final boolean isRecreated = savedInstanceState != null;
        Log.i("YoutubePlayerActivity", "onCreate(). Recreated: " + isRecreated);
        
        if (isRecreated) {
        	final boolean isShowExternally = savedInstanceState.getBoolean("isShowExternally");
        	
        	Log.i("YoutubePlayerActivity", "Restore isShowExternally: " + isShowExternally);
        	
        	// A recreated activity that had already gone external finishes before reading the
        	// intent or touching the crash flags.
        	if (isShowExternally == true) {
        		finish();
        		return;
        	}
        }
        //Find the youtube video id and playlist flag
        final Intent intent = getIntent();
        if (intent != null) {
            // A null intent falls through with mVideoCode still null, but an intent without extras
            // ends the activity here.
            if(intent.getExtras() == null) {
                finish();
                return;
            }
            // A missing playlist flag means a single video; a missing code key leaves mVideoCode
            // null.
            isPlayList 	= intent.getExtras().getBoolean(YOUTUBE_VIDEO_LIST_TYPE, false);
        	if(intent.getExtras().containsKey(YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY)) {
                mVideoCode 	= intent.getExtras().getString(YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY);
            }
        }
        /* helper class to track crashes */
        mYouTubeCrashHelper = new YouTubeCrashHelper(this, mVideoCode);
        // The flag must be set before runExternally, which uses it to choose between the playlist
        // and video intents.
        mYouTubeCrashHelper.mIsPlayList = isPlayList;
        mYouTubeCrashHelper.onCreate();
        
        /* check if we can run it internally or externally */
        mYouTubeCrashHelper.checkIfCanRunInternally();

        // isGonnaCrash uses the flags loaded in the helper's constructor, so the write made by its
        // onCreate just above does not affect this launch. Example: ever=false and prev=true from
        // the last session gives true here, so playback goes external unless the internal-only
        // constant is set.
        if (CommonDefs.SHOW_YOUTUBE_VIDEOS_INTERNAL_ONLY || !mYouTubeCrashHelper.isGonnaCrash()) {
        	this.setContentView(R.layout.youtube_player_activity);
        	getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
		} else {
			Log.i("YoutubePlayerActivity", "Run externally!");
			mShowExternally = true;
			
			// The handoff is posted to this thread's queue, so it runs after onCreate returns,
			// while finish() below has already been requested.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mYouTubeCrashHelper.runExternally();
				}
			});
			
			finish();
		}
    }
    
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        playerMain = player;
    	
        // When the player restored its own state it keeps its current video, so it is loaded only
        // on a fresh start.
        if (!wasRestored) {
            Log.i("YoutubePlayerActivity", "onInitializationSucces. Video is " + mVideoCode);
            
            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
				@Override
				public void onStopped()  { }
				@Override
				public void onSeekTo(int newPositionMillis) { }
				@Override
				public void onBuffering(boolean isBuffering) {	}
				@Override
				public void onPlaying() { }
				@Override
				public void onPaused() { }
			});
            if(isPlayList) {
                player.loadPlaylist(mVideoCode);
            } else {
                player.loadVideo(mVideoCode);
            }
        }
    }
    
    private void pauseBgAudio() {
    	PlayerService.PlaybackPause(this.getBaseContext());
    }
    private void resumeBgAudio() {
    	PlayerService.PlaybackResume(this.getBaseContext());
    }
    
    /**
     * Returns the {@link YouTubePlayerView} of this activity
     * @return
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
    	// Returns null before setContentView, which is the case when playback went external, so
    	// callers check for null.
    	return (YouTubePlayerView)findViewById(R.id.youtubeView);
    }
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    	Log.i("YoutubePlayerActivity", "onInitializationFailure. Video is " + mVideoCode);
    	
    	// Skips UI work once the helper reports the activity inactive, because a dialog or toast
    	// would have no live window.
    	if(isInactive()) {
            return;
        }
    	// Recoverable errors show the library's fix-up dialog, whose result comes back through
    	// onActivityResult; a window token that has already gone away only gets logged.
    	if (errorReason.isUserRecoverableError()) {
        	try {
    			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
    		} catch (WindowManager.BadTokenException ex) {
    			Log.i("YoutubePlayerActivity", "Activity can't show dialog - init error!");
    		} catch (Exception ex) {
    			Log.i("YoutubePlayerActivity", "Activity can't show dialog - init error!");
    		}
        } else {
            // Other errors are shown as a long toast with the error_player string formatted around
            // the reason text.
            String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The retry needs the player view to exist and the activity not to have gone external.
        if (requestCode == RECOVERY_DIALOG_REQUEST && getYouTubePlayerProvider() != null && !mShowExternally) {
            //Retry initialization after the recovery dialog
        	getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }
    @Override
    public void onResume() { 
    	mBaseActivityHelper.onResume();
		// The helper is null when onCreate finished early, so every lifecycle hook checks it. Its
		// onResume sets the "previously" flag again.
		if (mYouTubeCrashHelper != null) {
			mYouTubeCrashHelper.onResume();
		}
    	
        super.onResume();
        
        // Runs after super.onResume, so background audio stops each time this screen comes to the
        // front.
        pauseBgAudio();
    }
    @Override
    public void onPause() {
    	mBaseActivityHelper.onPause();
    	if (mYouTubeCrashHelper != null)
    		mYouTubeCrashHelper.onPause();
    	
    	super.onPause();
    	
    	// Audio comes back only when this screen is really closing after internal playback; after
    	// a handoff it stays paused while the other app plays.
    	if (isFinishing() && mShowExternally == false)
    		resumeBgAudio();
    }
    
    @Override
    public void onStop() {
		super.onStop();
		
    	if (mYouTubeCrashHelper != null)
    		mYouTubeCrashHelper.onStop();
    	
    	Log.i("YTVideoPlayer", "onStop");
    }
    
    @Override
    public void onDestroy() {
		super.onDestroy();
		if (mYouTubeCrashHelper != null)
			mYouTubeCrashHelper.onDestroy();
		
    	Log.i("YTVideoPlayer", "onDestroy");
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	mBaseActivityHelper.onSaveInstanceState(outState);

        if (outState != null) {
            // Read back in onCreate as "isShowExternally"; the key must match there.
            outState.putBoolean("isShowExternally", mShowExternally);
        }
    }

	/**
	 * These IBaseActivity methods only forward to mBaseActivityHelper.
	 */
	@Override
	public void showDialog(Dialog dlg) {
		mBaseActivityHelper.showDialog(dlg);
	}
	@Override
	public void onDialogShowed() {
		mBaseActivityHelper.onDialogShowed();
	}
	@Override
	public void onDialogHidden() {
		mBaseActivityHelper.onDialogHidden();
	}
	@Override
	public boolean isActive() {
		return mBaseActivityHelper.isActive();
	}
	@Override
	public boolean isInactive() {
		return mBaseActivityHelper.isInactive();
	}


	/*****************************************************************************
	/** Basic Helper classes 
	/**************************************************************************/
	/** 
	 * Helps to deal with YouTube player crash issue.
	 */
	private static class YouTubeCrashHelper {
		/* WhiteList for YT VERSION CODES that we know they don't crash */
		static private final int YOUTUBE_WHITELIST[] = { 
			5110
		};
		static private final int YOUTUBE_MIN_VERSION = 4216; /* Minimum required YouTube version code */
		static private final String PREFS_NAME = "YoutubePlayerViewActivity.YouTubeCrashHelper"; /* File name to store prev. crashes */
		static private final String PREFS_HAS_CRASHED_EVER = "PREFS_HAS_CRASHED_EVER"; /* was the app ever crashed */
		static private final String PREFS_HAS_CRASHED_PREVIOUSLY = "PREFS_HAS_CRASHED_PREVIOUSLY"; /* was the app crashed on previous opening */
		/* list of models that we only can run externally */
		static private final String MODEL_BLACKLIST[] = { 
			"HUAWEI P6-U06",
			"Transformer TF101",
			"MediaPad 7 Lite",
			"LG-E612",
			"LG-P715",
			"GT-I8552",
			"LG-P705",
			"GT-I9082",
			"GT-I8262",
			"Lenovo K900_ROW",
			"GT-I9300",
			"SM-G900F",
			"HTC Incredible S",
			"KENEKSI-Norma",
			"GT-P3100",
			"GT-N7100",
			"ONE TOUCH 4033D", 
			"Five",
			"SGP321", 
			"GT-P3100",
			"GT-I9500",
			"TM-7043XD",
			"GT-I9105",
			"LG-P920",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"GT-I9250",
			"GT-I9100",
			"GT-S5360",
			"GT-N8000",
			"GT-I9300",
			"GT-I9500",
			"LG-E988",
			"LG-D988",
			"",
			""
		};

		/* the activity */
		final Activity mActivity;
		final String mVideoCode;
		boolean mIsPlayList;
		/* whether the model is not blacklisted (or the YT version is whitelisted) */
		boolean mIsModelOk;
		boolean mIsYouTubeVersionOk;
		SharedPreferences mPrefs;
		boolean mHasCrashedEver;
		boolean mHasCrashedPreviously;
		
		public YouTubeCrashHelper(Activity context, String videoCode) {
			this.mActivity = context;
			this.mVideoCode = videoCode;
			this.mIsModelOk = true;
			
			final String model = Build.MODEL;

			// Any blacklist entry equal to Build.MODEL marks the model as not ok; the loop does
			// not stop at the first match.
			for (String m : MODEL_BLACKLIST) { 
				if (m.equals(model))
					this.mIsModelOk = false; 
			}
			this.mIsYouTubeVersionOk = false;
			//Check if version is a white listed
			final int ytCode = YouTubeIntents.getInstalledYouTubeVersionCode(mActivity);
			// An installed YouTube version code found in the whitelist sets mIsModelOk back to
			// true, even on a blacklisted model.
			for (int w : YOUTUBE_WHITELIST) {
				if (w == ytCode) this.mIsModelOk = true;
			}
			
			mPrefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			mHasCrashedEver 		= mPrefs.getBoolean(PREFS_HAS_CRASHED_EVER, false);
			mHasCrashedPreviously 	= mPrefs.getBoolean(PREFS_HAS_CRASHED_PREVIOUSLY, false);
		}
		
		public void onCreate() {
			Log.i("YoutubePlayerViewActivity.YouTubeCrashHelper", 
					"onCreate : ever/prev = " + mHasCrashedEver+"/"+mHasCrashedPreviously);
			
			// Marks this session as running. If onDestroy never clears the flag, the next launch
			// reads prev=true. "Ever" is stored as ever OR prev from the values loaded at
			// construction, so once true it stays true.
			mPrefs.edit()
					.putBoolean(PREFS_HAS_CRASHED_PREVIOUSLY, true)
					.putBoolean(PREFS_HAS_CRASHED_EVER, (mHasCrashedEver || mHasCrashedPreviously))
					.commit();
		}
		
		public void onResume() {
			Log.i("YoutubePlayerViewActivity.YouTubeCrashHelper", 
					"onResume : ever/prev = " + mHasCrashedEver+"/"+mHasCrashedPreviously);

			// Sets the same flags again on each resume, so a session that resumes after clearing
			// still counts as running.
			mPrefs.edit()
					.putBoolean(PREFS_HAS_CRASHED_PREVIOUSLY, true)
					.putBoolean(PREFS_HAS_CRASHED_EVER, (mHasCrashedEver || mHasCrashedPreviously))
					.commit();
		}
		
		public void onPause() {
			Log.i("YoutubePlayerViewActivity.YouTubeCrashHelper", 
					"onPause : ever/prev = " + mHasCrashedEver+"/"+mHasCrashedPreviously);
		}
		
		public void onStop() {
			Log.i("YoutubePlayerViewActivity.YouTubeCrashHelper", 
					"onStop : ever/prev = " + mHasCrashedEver+"/"+mHasCrashedPreviously);
		}
		
		public void onDestroy() {
			Log.i("YoutubePlayerViewActivity.YouTubeCrashHelper", 
					"onDestroy : ever/prev = " + mHasCrashedEver+"/"+mHasCrashedPreviously);
			
			// Clears only the "previously" flag. The "ever" flag is left as it is.
			mPrefs.edit()
					.putBoolean(PREFS_HAS_CRASHED_PREVIOUSLY, false)
					.commit();
		}
		
		public boolean isYouTubeInstalled() {
			boolean installed = YouTubeIntents.isYouTubeInstalled(mActivity);
			
			// A version code below YOUTUBE_MIN_VERSION counts as not installed, e.g. 4100 < 4216
			// gives false.
			if (installed) {
				YouTubeIntents.getInstalledYouTubeVersionName(mActivity);
				int code = YouTubeIntents.getInstalledYouTubeVersionCode(mActivity);
				
				if (code < YOUTUBE_MIN_VERSION)
					installed = false;
			}
			return installed;
		}
		
		public void runExternally() {
			// A null intent means nothing is started.
			Intent intent = mIsPlayList ? YouTubeIntents.createPlayPlaylistIntent(mActivity, mVideoCode) : YouTubeIntents.createPlayVideoIntent(mActivity, mVideoCode);
			
			if (intent != null) {
				// If no app handles the intent, the web URL for the playlist or the video is
				// opened instead. Both callbacks of that call finish the activity.
				if (Utils.isIntentSupported(mActivity, intent) == true)
					mActivity.startActivity(intent);
				else {
					Runnable onChoosingActionComplete = new Runnable() {
						@Override
						public void run() {
							mActivity.finish();
						}
					};
					
					MainActivity.openRemoteUrl(mActivity, (mIsPlayList ? "http://www.youtube.com/playlist?list=" : "http://www.youtube.com/watch?v=") + mVideoCode, onChoosingActionComplete, onChoosingActionComplete);
				}
			}
		}
		
		
		/* call this only after onCreate has been completed! */
		private boolean checkIfCanRunInternally() {
			final boolean installed = this.isYouTubeInstalled();
			final boolean iAmAfraidOfCrashing = this.isGonnaCrash();

			Log.i("YoutubePlayerViewActivity.YouTubeCrashHelper", 
					"checkIfCanRunInternally : installed/Afraid = " + installed+"/"+iAmAfraidOfCrashing);
			
			// True only when a YouTube app with a version code of at least 4216 is installed and
			// no crash is predicted.
			return installed && !iAmAfraidOfCrashing; 
		}
		
		
		public boolean hasEverCrashed() {
			return mHasCrashedEver;
		}
		public boolean hasPreviouslyCrashed() {
			return mHasCrashedPreviously;
		}

		public boolean isGonnaCrash() {
			// With mIsYouTubeVersionOk left false by the constructor, a blacklisted model without
			// a whitelisted YouTube version predicts a crash, as does either crash flag loaded
			// from preferences.
			return (!mIsModelOk && !mIsYouTubeVersionOk) || mHasCrashedPreviously || mHasCrashedEver;
		}
	}
	
	
}
