/*
 * Plays one video in a VideoView, from a stream URL given in the launch intent or saved state, or
 * from a YouTube code that a background cloud API request turns into a stream URL. Background
 * audio from PlayerService is paused while the video plays and resumed when the activity finishes
 * without handing off to another player. Accelerometer and magnetometer readings switch between a
 * portrait layout and a fullscreen landscape layout. The controller's fullscreen button forces a
 * mode that sensor readings cannot undo until the device is turned to match it. onPause stops
 * playback and onResume loads the URL again, and a playback error can pass the URL to an external
 * player app.
 */
package com.zenrera.europaplustv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.AspectRatioVideoView;
import com.zenrera.europaplustv.view.CustomDialog;
import com.zenrera.europaplustv.view.EPVideoPlayerController;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.services.PlayerService;
import com.flurry.android.FlurryAgent;

/**
 * Registers itself for both sensors in enableSensorManager, so a single onSensorChanged handles
 * accelerometer and magnetometer events.
 */
public class VideoPlayerActivity extends IBaseActivity.BaseActivity implements SensorEventListener
{

	/**
	 * Used both as an intent extra key and as a saved-state key; when both keys are present, the
	 * URL key wins.
	 */
	public static String VIDEO_URL_ATTRIBUTE_KEY = "video_url";

	public static String YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY = "youtube_video_code";

	private String mUrl = null;

	private String mYoutubeCode = null;

	private VideoPlayerSourceType mSourceType;

	/**
	 * Set just before an external player is launched; afterwards onResume stops service playback
	 * and finishes, and onPause does not resume background audio.
	 */
	private boolean mShowedChooserOtherPlayer = false;

	public enum VideoPlayerSourceType
	{
		STREAM_URL, YOUTUBE_CODE
	}

	private VideoView mVideoView;

	private EPVideoPlayerController mPlayerController;

	private SensorManager mSensorManager;

	/**
	 * Latest accelerometer and magnetometer vectors; getRotationMatrix needs both, so each event
	 * overwrites only its own array and reuses the other.
	 */
	private float[] mGData = new float[3];
	private float[] mMData = new float[3];
	/**
	 * 16-element (4x4) rotation and inclination matrices, followed by azimuth, pitch and roll in
	 * radians.
	 */
	private float[] mR = new float[16];
	private float[] mI = new float[16];
	private float[] mOrientation = new float[3];
	/**
	 * True after a fullscreen-button press, so sensor readings cannot revert it; cleared once the
	 * sensors report the same orientation as the current one.
	 */
	private boolean mOrientationManualChanged = false;
	private int ORIENTATION_INTERVAL = 15;
	/**
	 * Last orientation passed to updateCurrentOrientation; starts as portrait.
	 */
	private int mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * Sensor pitch and roll are relative to the device's natural orientation, so on a
	 * natural-landscape device the mapping in onSensorChanged swaps portrait and landscape.
	 */
	private boolean mIsBigTablet = false;
	private boolean mIsCreating = true;
	/**
	 * Set by stopPlayer; onResume reloads the video when it is set.
	 */
	private boolean mPlayingInterupted = false;
	private int mCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_player);

		AnalyticsHelper.sendEventViewVideoPlayer();

		if (CommonDefs.ENABLE_FLURRY_TRACK_PAGE_VIEWS)
		{
			FlurryAgent.onPageView();
		}

		if (Utils.isDeviceNaturalOrientationLandscape(this))
			mIsBigTablet = true;
		else
			mIsBigTablet = false;

		Intent intent = getIntent();

		// Saved state is read only when the intent carries no extras; otherwise the intent's keys
		// decide the source.
		if (intent == null || intent.getExtras() == null)
		{
			if (savedInstanceState != null)
			{
				String url = savedInstanceState.getString(VIDEO_URL_ATTRIBUTE_KEY);
				String code = savedInstanceState.getString(YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY);

				if (url != null)
				{
					mUrl = url;
					mSourceType = VideoPlayerSourceType.STREAM_URL;
				}
				else if (code != null)
				{
					mYoutubeCode = code;
					mSourceType = VideoPlayerSourceType.YOUTUBE_CODE;
				}
			}
		}
		else
		{
			if (intent.getExtras().containsKey(VIDEO_URL_ATTRIBUTE_KEY))
			{
				mUrl = intent.getExtras().getString(VIDEO_URL_ATTRIBUTE_KEY);
				mSourceType = VideoPlayerSourceType.STREAM_URL;
			}
			else if (intent.getExtras().containsKey(YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY))
			{
				mYoutubeCode = intent.getExtras().getString(YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY);
				mSourceType = VideoPlayerSourceType.YOUTUBE_CODE;
			}
		}

		// A stream source without a URL closes at once and skips all view setup, so the other
		// methods must tolerate a null mVideoView.
		if (mUrl == null && mSourceType == VideoPlayerSourceType.STREAM_URL)
		{
			finish();
		}
		else
		{
			mVideoView = (VideoView) findViewById(R.id.videoView);
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{

				@Override
				public void onPrepared(MediaPlayer mp)
				{
					// The controller is bound to the player only once the media is prepared;
					// playback starts right after.
					mPlayerController.setVideoPlayer(mVideoView);
					mVideoView.start();
				}
			});
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					// Returning true marks the error handled, so MediaPlayer does not also call
					// the completion listener.
					showPlayErrorDialog();
					stopPlayer();
					return true;
				}
			});
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mediaPlayer)
				{
				}
			});

			// Only AspectRatioVideoView reports play events; each play pauses the background audio
			// again.
			if (mVideoView instanceof AspectRatioVideoView)
			{
				((AspectRatioVideoView) mVideoView).setOnPlayPauseListener(new AspectRatioVideoView.OnPlayPauseListener()
				{
					@Override
					public void onPlay()
					{
						pauseBgAudio();
					}

					@Override
					public void onPause()
					{

					}
				});
			}

			// Inflated with no parent; setAnchorView places it over the video container.
			mPlayerController = (EPVideoPlayerController) getLayoutInflater().inflate(R.layout.inc_video_player_controller, null, false);
			FrameLayout videoContainer = (FrameLayout) findViewById(R.id.videoViewContainer);
			mPlayerController.setAnchorView(videoContainer);
			mPlayerController.setListener(new EPVideoPlayerController.EPVideoPlayerControllerListener()
			{
				@Override
				public boolean isCanShowMediaController()
				{
					return true;
				}

				@Override
				public void onChangeFullscreenMode()
				{
					boolean isFullscreen = false;

					if (mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
						isFullscreen = true;

					// Flips the mode: landscape of either kind goes to portrait, and portrait goes
					// to landscape.
					final int currentMode = isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

					// Cleared before the update and set after it. Example: in portrait, a press
					// requests LANDSCAPE and locks; later sensor readings that compute PORTRAIT
					// are ignored until the device is turned to landscape, which unlocks.
					mOrientationManualChanged = false;

					updateCurrentOrientation(currentMode);

					mOrientationManualChanged = true;
				}

				@Override
				public boolean isFullscreenMode()
				{
					return mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
							mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}

				@Override
				public void playerConnecting()
				{

				}

				@Override
				public String getVideoStreamUrl()
				{
					return mUrl;
				}

				@Override
				public void onAdLinkClick()
				{

				}
			});

			// A stream URL starts loading at once; a YouTube code is resolved first, and playVideo
			// then runs from the task's onPostExecute.
			if (mSourceType == VideoPlayerSourceType.STREAM_URL)
			{
				playVideo();
			}
			else
			{
				getYoutubeVideoUrl();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Either value may be null; onCreate checks the URL first when restoring.
		outState.putString(VIDEO_URL_ATTRIBUTE_KEY, mUrl);
		outState.putString(YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY, mYoutubeCode);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		enableSensorManager(true);
		// Coming back after an external player was launched: service playback is stopped and this
		// screen closes.
		if (mShowedChooserOtherPlayer)
		{
			PlayerService.PlaybackStop(getBaseContext());
			finish();
		}
		else
		{
			// Paused on every resume, because other screens may have restarted the background
			// audio.
			pauseBgAudio();
			// playback released in onPause is loaded again on return
			if (mPlayingInterupted && mVideoView != null)
			{
				mPlayingInterupted = false;
				playVideo();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		enableSensorManager(false);
		// Also sets mPlayingInterupted, so the next onResume reloads the video from its URL.
		stopPlayer();
		Log.i("VideoPlayer", "onPause");
		// Background audio comes back only when this screen is closing for good and the video was
		// not handed to another app.
		if (isFinishing() && !mShowedChooserOtherPlayer)
			resumeBgAudio();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.i("VideoPlayer", "onStop");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopPlayer();
		Log.i("VideoPlayer", "onDestroy");
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown.
		return false;
	}

	private void pauseBgAudio()
	{
		PlayerService.PlaybackPause(getBaseContext());
	}

	private void resumeBgAudio()
	{
		PlayerService.PlaybackResume(getBaseContext());
	}

	private void playVideo()
	{
		// A null URL leaves the view untouched; setVideoURI prepares asynchronously, and
		// onPrepared then starts playback.
		if (mUrl != null)
		{
			mVideoView.setVideoURI(Uri.parse(mUrl));
			pauseBgAudio();
		}
	}

	private void getYoutubeVideoUrl()
	{
		// request stream url
		(new GetYoutubeVideoUrlTask()).execute();
	}

	private void showPlayErrorDialog()
	{
		Log.i("VideoPlayer", "Error native playing. Try show dialog.");
		// A dialog attached to a finishing activity would fail, so only a log entry is written.
		if (isFinishing())
			Log.i("VideoPlayer", "Prevent show dialog after finishing activity!");
		else
			{
				try
				{

				// Yes tries an external player; No closes the screen. A BadTokenException, thrown
				// when the window is already gone, and any other exception are only logged.
				CustomDialog.getDialog(this, getString(R.string.error_play_video_alert_message), R.string.dialog_button_yes, R.string.dialog_button_no, new CustomDialog.OnDialogResultListener()
				{

					@Override
					public void rejected()
					{
						finish();
					}

					@Override
					public void accepted()
					{
						showChooseOtherPlayerDialog();
					}
				}, null).show();
			}
			catch (WindowManager.BadTokenException bte)
			{
				Log.i("VideoPlayerActivity", "Activity can't show dialog - error playing!");
			}
			catch (Exception e)
			{
				Log.i("VideoPlayerActivity", "Activity can't show dialog - error playing!");
			}
		}
	}

	private void showChooseOtherPlayerDialog()
	{
		try
		{
			// Set before startActivity, so the onPause that follows finish() skips resuming
			// background audio.
			mShowedChooserOtherPlayer = true;

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Every URL is offered with the MIME type video/mp4; if no app handles ACTION_VIEW for
			// it, ActivityNotFoundException leads to the alert below.
			intent.setDataAndType(Uri.parse(mUrl), "video/mp4");
			startActivity(intent);

			finish();
		}
		catch (ActivityNotFoundException e)
		{
			Log.e(e);

			if (!isFinishing() )
			{
				try
				{

				// Both buttons just close the screen.
				CustomDialog.getAlertDialog(this, getString(R.string.error_choose_other_player_alert_message), R.string.dialog_negative_button_title, new CustomDialog.OnDialogResultListener()
				{

					@Override
					public void rejected()
					{
						finish();
					}

					@Override
					public void accepted()
					{
						finish();
					}
				}, null).show();
			}
			catch (WindowManager.BadTokenException bte)
			{
				Log.i("VideoPlayerActivity", "Activity can't show dialog - show chooser other player!");
			}
			catch (Exception e1)
			{
				Log.i("VideoPlayerActivity", "Activity can't show dialog - show chooser other player!");
			}
		}
		}
	}

	private class GetYoutubeVideoUrlTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// Low priority keeps the network request from competing with the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			try
			{
				// mUrl is written on the worker thread; AsyncTask makes that write visible to
				// onPostExecute on the main thread.
				String url = Connection.getCloudApi().getYoutubeVideoStreamUrl(mYoutubeCode);
				mUrl = url;
			}
			catch (HttpException e)
			{
				// Each of the five handled exceptions leaves mUrl null, so nothing plays and no
				// error dialog is shown. Other unchecked exceptions are not caught here.
				mUrl = null;
				Log.e(e);
			}
			catch (AnswerException e)
			{
				mUrl = null;
				Log.e(e);
			}
			catch (ResponseErrorException e)
			{
				mUrl = null;
				Log.e(e);
			}
			catch (ClientException e)
			{
				mUrl = null;
				Log.e(e);
			}
			catch (NetworkException e)
			{
				mUrl = null;
				Log.e(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (mUrl != null)
			{
				playVideo();
			}
		}
	}

	private class AsyncPrepareVideoTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			mVideoView.setVideoURI(Uri.parse(mUrl));
			return null;
		}
	}

	private void enableSensorManager(boolean enabled)
	{
		// Fetched once and reused on every resume and pause.
		if (mSensorManager == null)
		{
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		}

		if (enabled)
		{
			Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

			// Both sensors report to this same listener at the game rate; unregisterListener(this)
			// removes both at once.
			mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);
		}
		else
		{
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		switch (event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
				for (int i = 0; i < 3; i++)
				{
					mGData[i] = event.values[i];
				}
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				for (int i = 0; i < 3; i++)
				{
					mMData[i] = event.values[i];
				}
				break;
			default:
				return;
		}

		SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
		// Fills mOrientation with azimuth, pitch and roll, in radians.
		SensorManager.getOrientation(mR, mOrientation);

		mCount = 50;
		mCount++;

		if (mCount > 50)
		{
			// 57.2957795 is 180/π and converts radians to degrees; pitch is also truncated to
			// whole degrees.
			float pitch = (int) (mOrientation[1] * 57.2957795f);
			float roll = mOrientation[2] * 57.2957795f;

			int newOrientation = -1;

			// Example: a phone held upright gives a pitch near -90, which maps to portrait. A
			// device lying flat has pitch and roll both between -45 and 45, so it stays at -1 and
			// nothing changes.
			if (pitch < -45 && pitch > -135)
			{
// верхняя сторона обращена вверх
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				if (mIsBigTablet)
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			else if (pitch > 45 && pitch < 135)
			{
// верхняя сторона обращена вниз
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				if (mIsBigTablet)
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
			else if (roll > 45)
			{
//влево
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				if (mIsBigTablet)
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			else if (roll < -45)
			{
//вправо
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				if (mIsBigTablet)
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}

			// A new sensor orientation is applied only while no manual lock is active.
			if (newOrientation != -1 && newOrientation != mCurrentOrientation)
			{
				if (!mOrientationManualChanged)
				{
					updateCurrentOrientation(newOrientation);
					mCount = 0;
				}
			}
			else
			{
				// The device now matches the mode chosen by hand, so sensor control resumes.
				if (mOrientationManualChanged && newOrientation == mCurrentOrientation)
				{
					mOrientationManualChanged = false;
				}

				mCount = 0;
			}
		}
	}

	/**
	 * Entering landscape saves the normal layout params and stretches both the video and its
	 * container to fill the screen without the status bar. Returning to portrait restores the
	 * saved params. mCurrentOrientation starts as portrait and this method is called only with a
	 * different value or from the button's flip, so the portrait branch always runs after the
	 * params have been saved.
	 */
	private void updateCurrentOrientation(int newOrientation)
	{
		// switching between the two landscape orientations keeps the saved non-fullscreen params
		boolean changedLayoutParams = true;
		if ((mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
				&& (newOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || newOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE))
		{
			changedLayoutParams = false;
		}

		mCurrentOrientation = newOrientation;

		View videoViewContainer = findViewById(R.id.videoViewContainer);

		if (mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
		{
			if (changedLayoutParams)
			{
				mParamsNotFullscreenVideoViewContainer = (LinearLayout.LayoutParams) videoViewContainer.getLayoutParams();
				mParamsNotFullscreenVideoView = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
			}

			// The copy constructor keeps the saved fields; margins, size and gravity are then
			// overridden for fullscreen.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) mParamsNotFullscreenVideoView);
			params.setMargins(0, 0, 0, 0);
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			mVideoView.setLayoutParams(params);

			LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) mParamsNotFullscreenVideoViewContainer);
			paramsContainer.setMargins(0, 0, 0, 0);
			paramsContainer.height = ViewGroup.LayoutParams.MATCH_PARENT;
			paramsContainer.width = ViewGroup.LayoutParams.MATCH_PARENT;
			videoViewContainer.setLayoutParams(paramsContainer);
			int orientationForApplying = mCurrentOrientation;
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// Reverse landscape is not supported on API 8, so plain landscape is requested there.
			if (currentapiVersion == android.os.Build.VERSION_CODES.FROYO)
			{
				orientationForApplying = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}

			setRequestedOrientation(orientationForApplying);

			hideStatusBar();
		}
		else
		{
			mVideoView.setLayoutParams(mParamsNotFullscreenVideoView);
			videoViewContainer.setLayoutParams(mParamsNotFullscreenVideoViewContainer);


			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			showStatusBar();
		}
	}

	private FrameLayout.LayoutParams mParamsNotFullscreenVideoView;
	private LinearLayout.LayoutParams mParamsNotFullscreenVideoViewContainer;

	private void hideStatusBar()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Setting FLAG_FULLSCREEN hides the status bar; showStatusBar clears the same bit.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	private void showStatusBar()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	private void pausePlayer()
	{
		try
		{
			if (mVideoView.isPlaying())
			{
				mVideoView.pause();
				mPlayingInterupted = true;
			}
		}
		catch (IllegalStateException e)
		{

		}
	}

	private void stopPlayer()
	{
		try
		{
			// Set even when the view is null, so onResume still checks its own null guard before
			// reloading.
			mPlayingInterupted = true;
			// the view is not set up when onCreate finished early
			if (mVideoView != null)
				mVideoView.stopPlayback();
		}
		catch (IllegalStateException e)
		{
		}
	}

	private void resumePlayer()
	{
		if (mPlayingInterupted)
		{
			try
			{
				mVideoView.start();
			}
			catch (IllegalStateException e)
			{
			}

			mPlayingInterupted = false;
		}
	}
}
