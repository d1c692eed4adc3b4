/*
 * Runs an Android MediaPlayer on its own worker thread with a Looper, so that creating, preparing,
 * starting, pausing and releasing the player happen off the caller's thread. Public methods on the
 * outer object become messages posted to the worker's handler. The worker reports connecting,
 * playing, error and multistream results back through a second handler bound to the thread that
 * first called start; that handler updates the outer state and calls the listener. A failed setup,
 * an early completion or a stalled buffer schedules a reconnect whose delay grows with each try,
 * and an error is reported once the retry limit is reached. With several URLs, each retry moves to
 * the next one, and the stream that works or fails is saved to, or cleared from, the stored audio
 * stream URL preference.
 */
package com.zenrera.evropa.services.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.work.Connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Each start call builds a fresh worker thread, and stop queues its teardown and forgets it, so a
 * stopped player is run again by calling start.
 */
public class StreamPlayer {

	/**
	 * Outer state read through state(); it changes only when MediaPlayerThreadHandler handles a
	 * worker message, so it trails the worker thread.
	 */
	public enum StreamPlayerState {
		STREAM_PLAYER_STATE_NONE,
		STREAM_PLAYER_STATE_CONNECTING, // PlayerConnecting
		STREAM_PLAYER_STATE_PLAYING,// PlayerConnected
		STREAM_PLAYER_STATE_PAUSED,
		STREAM_PLAYER_STATE_STOPPED,
		STREAM_PLAYER_STATE_ERROR,
		STREAM_PLAYER_STATE_COMPLETED
	}

	/**
	 * Callbacks run on the looper of the thread that created m_mediaPlayerThreadHandler, that is,
	 * the thread that first called start.
	 */
	public interface StreamPlayerListener {
		void onPlayerConnecting();

		void onPlayerConnected();		

		void onPlayerFinished();		

		void onPlayerError();	
		
		void onPlayerCompleted();
	}

	private String LOG_TAG = "STREAM_PLAYER";

	/**
	 * May be null; every outer callback checks it before calling.
	 */
	private StreamPlayerListener m_playerListener;

	private MediaPlayerThread	m_mediaPlayerThread;
	/**
	 * Created lazily on the first start and reused, so every later worker reports to the looper of
	 * that first calling thread.
	 */
	private MediaPlayerThreadHandler m_mediaPlayerThreadHandler;
	private StreamPlayerState m_state;

	private int	m_identifier;

	/**
	 * _create checks this outer field, not the worker's own URL copy; null here sends _create
	 * straight to _reconnect.
	 */
	private String m_streamUrl;

	/**
	 * True with the one-argument constructor; when false the worker never polls position, so
	 * getCurrentPosition keeps the starting offset.
	 */
	private boolean m_shouldFollowForProgress;

	/**
	 * Reads the player position once and posts it to the given handler as message 16. Because the
	 * send sits in finally, it is also posted when getCurrentPosition throws, and then it carries
	 * null.
	 */
	private class MediaPlayerProgressThread extends Thread {
		public static final int	MEDIA_PLAYER_PROGRESS_THREAD_MESSAGE_COMPLETED	= 16;

		private MediaPlayer m_player;
		private Handler m_handler;

		public MediaPlayerProgressThread(Handler p_handler, MediaPlayer p_player) {
			m_handler = p_handler;
			m_player = p_player;
		}

		@Override
		public void run() {
			int pos = -1;
			try{
				pos = m_player.getCurrentPosition();
			} catch (Exception e) {
				return;
			}
			finally{
				// A position of 0 or the initial -1 is sent as null rather than as a number.
				Integer _pos = (pos > 0) ? pos : null;
				Message msg = m_handler.obtainMessage(MEDIA_PLAYER_PROGRESS_THREAD_MESSAGE_COMPLETED, _pos);
				msg.sendToTarget();

				this.interrupt();
			}

		}

	}

	/**
	 * Owns the MediaPlayer; create, play, pause, stop, reconnect and destroy all run in
	 * handleMessage on this thread's looper, while setVolume, isPlaying and isPlayingValid touch
	 * the player directly from whichever thread calls them.
	 */
	private class MediaPlayerThread extends Thread {

		/**
		 * Codes for m_localHandler; IDDLE makes the worker build and prepare a new player through
		 * _create.
		 */
		private static final int STREAM_PLAYER_THREAD_STATE_IDDLE	= 1;
		private static final int STREAM_PLAYER_THREAD_STATE_PLAY	= 2;
		private static final int STREAM_PLAYER_THREAD_STATE_PAUSE	= 3;
		private static final int STREAM_PLAYER_THREAD_STATE_STOP	= 4;
		private static final int STREAM_PLAYER_THREAD_STATE_RECONNECT	= 5;
		private static final int STREAM_PLAYER_THREAD_STATE_UPDATE_PROGRESS	= 6;
		private static final int STREAM_PLAYER_THREAD_STATE_DESTROY	= 7;

		private MediaPlayerThreadHandler m_handler;

		/**
		 * Created inside run() on the worker, so it is null until then; every poster waits in
		 * isReady for it.
		 */
		private Handler m_localHandler;
		private MediaPlayerThreadState m_state;
		private String m_streamURL;
		private int	m_channelIdentifier;

		/**
		 * Cleared only by _destroy; once false, _play no longer starts the player and _reconnect
		 * schedules nothing.
		 */
		private boolean m_shouldWorkThread;

		private MediaPlayer	m_player;
		private StreamProxy	m_proxy;

		/**
		 * Last left volume; reapplied to both channels of each new player and after a seek,
		 * because _create mutes the player during a resume seek.
		 */
		private float m_volume;

		/**
		 * Resume position in ms. It is set at construction and updated by the progress poll once
		 * both position and duration are positive, and a positive value makes _create seek there
		 * before starting.
		 */
		private int m_interruptedProgressTime = -1;

		private boolean m_followForProgress;

		private boolean m_stateChanged;

		private Handler	m_progressHandler;

		/**
		 * True only while _reconnectAction is tearing the player down; the completion and
		 * buffering paths check it before calling _reconnect.
		 */
		private boolean m_isReconnectActionLaunched;

		private Runnable m_progressRunnable;

		/**
		 * Number of _create attempts since the last onPrepared; it sets both the delay and the
		 * retry limit in _reconnect.
		 */
		private int m_tryReconnectNumber;
		/**
		 * Count saved just before onPrepared resets it; restored when playback ends within 10 s of
		 * preparing, so a stream that prepares and then dies quickly still uses up retries.
		 */
		private int m_prevTryReconnectNumber;

		/**
		 * TimerTask runs on the Timer's own thread and only posts RECONNECT back to the looper, so
		 * the reconnect work itself stays on the worker.
		 */
		private Timer m_reconnectTimer;

		/**
		 * Buffering watchdog built once in checkPlayingAfter; _reconnect removes any pending post
		 * of it.
		 */
		private Runnable m_reconnectRunnable;

		private MediaPlayerThreadState m_prevState;

		/**
		 * Candidate URLs; multistream mode applies only when there is more than one.
		 */
		private ArrayList<String> m_streamUrls;
		/**
		 * Index into m_streamUrls; it starts at 0, moves forward on each reconnect and is clamped
		 * at the last entry.
		 */
		private int m_currentStreamIdx = 0;

		/**
		 * Wall-clock ms of the last onPrepared; 0 means no prepare has happened since the last
		 * _create.
		 */
		private long m_preparedTime = 0;

		/**
		 * Counted down once in run() after m_localHandler is assigned; isReady blocks on it.
		 */
		private CountDownLatch m_initLatcher = new CountDownLatch(1);

		/**
		 * Does not start the thread. setHandler, and setStreamUrls for multistream, must be called
		 * before start(), because run() queues the first _create at once and that reports through
		 * m_handler.
		 */
		public MediaPlayerThread(String p_url, int p_identifier, int p_pos, boolean p_followProgressInfo) {
			m_channelIdentifier = p_identifier;
			m_streamURL = p_url;
			m_interruptedProgressTime = p_pos;
			m_followForProgress = p_followProgressInfo;
			m_state = MediaPlayerThreadState.MEDIA_PLAYER_THREAD_STATE_IDDLE;
			m_shouldWorkThread = true;
			m_stateChanged = true;
			m_isReconnectActionLaunched = false;
			m_progressHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MediaPlayerProgressThread.MEDIA_PLAYER_PROGRESS_THREAD_MESSAGE_COMPLETED:
					}
				}
			};
		}

		public void setHandler(MediaPlayerThreadHandler p_handler) {
			m_handler = p_handler;
		}

		/**
		 * False when there is no player, or when the player throws IllegalStateException, as it
		 * can after release.
		 */
		public boolean isPlaying() {
			boolean res = false;
			if (m_player != null) {
				try {
					res = m_player.isPlaying();
				} catch (IllegalStateException e) {

				}	
			}
			return res;
		}

		/**
		 * Samples the position twice, one second apart, and blocks the caller for that second.
		 * Example: 5000 then 5000 means stalled, so false; 5000 then 6000 gives true; a first
		 * reading of 0 also counts as valid.
		 */
		public boolean isPlayingValid() {
			boolean res = false;
			if (m_player != null) {
				try {
					if (isPlaying()) {
						int i1 = m_player.getCurrentPosition();
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						int i2 = m_player.getCurrentPosition();
						res = (i1 != i2 || i1 == 0);
					}
				} catch (Exception e) {
				}
			}
			return res;
		}

		/**
		 * Each of these posters waits in isReady until the worker's handler exists and then queues
		 * its code; the worker handles the codes in the order they were posted.
		 */
		public void startPlayer() {
			if (isReady()) {
				Message msg = m_localHandler.obtainMessage(STREAM_PLAYER_THREAD_STATE_IDDLE);
				msg.sendToTarget();
			}
		}

		public void pausePlayer() {
			if (isReady()) {
				Message msg = m_localHandler.obtainMessage(STREAM_PLAYER_THREAD_STATE_PAUSE);
				msg.sendToTarget();
			}
		}

		/**
		 * Also needs an existing player, so a play request made before the first _create has run
		 * is dropped.
		 */
		public void playPlayer() {
			if (m_player != null && isReady()) {
				Message msg = m_localHandler.obtainMessage(STREAM_PLAYER_THREAD_STATE_PLAY);
				msg.sendToTarget();
			}
		}

		/**
		 * Releases the player but leaves the looper running, so later messages are still handled.
		 */
		public void stopPlayer() {
			if (isReady()) {
				Message msg = m_localHandler.obtainMessage(STREAM_PLAYER_THREAD_STATE_STOP);
				msg.sendToTarget();
			}
		}

		/**
		 * Its message makes the worker release the player and then quit the looper, ending the
		 * thread.
		 */
		public void destroyPlayer() {
			if (isReady()) {
				Message msg = m_localHandler.obtainMessage(STREAM_PLAYER_THREAD_STATE_DESTROY);
				msg.sendToTarget();
			}
		}

		/**
		 * Stores only the left value; _create and onSeekComplete later apply it to both channels.
		 */
		public void setVolume(float leftVolume, float rightVolume) {
			m_volume = leftVolume;
			if (m_player != null) {
				try {
					m_player.setVolume(leftVolume, rightVolume);		
				} catch (Exception e) {
					Log.i(LOG_TAG, "MediaPlayerThread>>> setVolume in illegal state.");
				}
			}
		}

		/**
		 * Returns the last saved resume position, not a live reading, or -1 once the player has
		 * been released or before one exists.
		 */
		public int getCurrentPosition() {
			return (m_player != null) ? m_interruptedProgressTime : -1;
		}

		public void setStreamUrls(ArrayList<String> p_urls) {
			m_streamUrls = p_urls;
		}

		/**
		 * These helpers post to the outer handler so that state changes and listener calls happen
		 * on that handler's thread, not on the worker.
		 */
		private void _playerConnecting() {
			Message msg = m_handler.obtainMessage(MediaPlayerThreadHandler.MEDIA_PLAYER_THREAD_MESSAGE_CONNECTING);
			msg.sendToTarget();
		}

		/**
		 * In multistream mode it also reports the URL at the current index as the one that
		 * connected.
		 */
		private void _playerConnected() {
			Message msg = m_handler.obtainMessage(MediaPlayerThreadHandler.MEDIA_PLAYER_THREAD_MESSAGE_PLAYING);
			msg.sendToTarget();
			if (isMultistreamMode()) {
				_playerMultistreamConnected();
			}
		}

		private void _playerError() {
			Message msg = m_handler.obtainMessage(MediaPlayerThreadHandler.MEDIA_PLAYER_THREAD_MESSAGE_ERROR);
			msg.sendToTarget();
		}

		private void _playerStopped() {
			Message msg = m_handler.obtainMessage(MediaPlayerThreadHandler.MEDIA_PLAYER_THREAD_MESSAGE_STOPPED);
			msg.sendToTarget();
		}

		private void _playerCompleted() {
			Message msg = m_handler.obtainMessage(MediaPlayerThreadHandler.MEDIA_PLAYER_THREAD_MESSAGE_COMPLETED);
			msg.sendToTarget();
		}

		private void _playerMultistreamConnected() {
			Message msg = m_handler.obtainMessage(MediaPlayerThreadHandler.MEDIA_PLAYER_THREAD_MESSAGE_MULTISTREAM_CONNECTED, getCurrentMultiStream());
			msg.sendToTarget();
		}

		private void _playerMultistreamConnectedFail() {
			Message msg = m_handler.obtainMessage(MediaPlayerThreadHandler.MEDIA_PLAYER_THREAD_MESSAGE_CONNECTED_FAILED, getCurrentMultiStream());
			msg.sendToTarget();
		}

		/**
		 * Builds, configures and prepares a new player on the worker; any failure in setDataSource
		 * or prepare goes to _reconnect instead of being thrown. On success it starts playback and
		 * the progress poll.
		 */
		private void _create() {

			if (m_player != null)
				Log.i(LOG_TAG, "MediaPlayerThread>>> _create: WTF player not released " + m_channelIdentifier);

			m_player = new MediaPlayer();

			m_player.setLooping(false);

			setVolume(m_volume, m_volume);

			m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			attachPlayerListeners();

			// Incremented before anything can fail, so each failed attempt adds one second to the
			// next reconnect delay.
			m_tryReconnectNumber++;

			_playerConnecting();

			// Reset so the 10 s early-completion check measures only this attempt.
			m_preparedTime = 0;

			if (m_player == null || m_streamUrl == null) {
				Log.i(LOG_TAG, "MediaPlayerThread>>> mistic detected " + m_channelIdentifier);
				_reconnect();
				return;
			}

			try {
				Log.i(LOG_TAG, "MediaPlayerThread>>> step 1: " + m_channelIdentifier);
				if (m_player == null) {
					return;
				} 
				else {
					// Multistream mode uses the URL at m_currentStreamIdx; otherwise the URL given
					// to the constructor.
					if (isMultistreamMode()) {
						//multistream
						Log.i(LOG_TAG, "MediaPlayerThread>>> use multistream: " + m_currentStreamIdx);
						m_player.setDataSource(getCurrentMultiStream());
					}
					else {
						m_player.setDataSource(m_streamURL);	
					}

				}

			} catch (IllegalArgumentException e1) {
				Log.e(e1);
				Log.i(LOG_TAG, "MediaPlayerThread>>> launch reconnect after setDataSource exception. id: " + m_channelIdentifier);
				_reconnect();
				return;
			} catch (SecurityException e1) {
				Log.e(e1);
				Log.i(LOG_TAG, "MediaPlayerThread>>> launch reconnect after setDataSource exception. id: " + m_channelIdentifier);
				_reconnect();
				return;
			} catch (IllegalStateException e1) {
				Log.e(e1);
				Log.i(LOG_TAG, "MediaPlayerThread>>> launch reconnect after setDataSource exception. id: " + m_channelIdentifier);
				_reconnect();
				return;
			} catch (IOException e1) {
				Log.e(e1);
				Log.i(LOG_TAG, "MediaPlayerThread>>> launch reconnect after setDataSource exception. id: " + m_channelIdentifier);
				_reconnect();
				return;
			}

			if (m_player != null) {
				try {
					Log.i(LOG_TAG, "MediaPlayerThread>>> step 2: " + m_channelIdentifier);
					if (m_player == null) {
						Log.e(LOG_TAG, "MediaPlayerThread>>> player not exist before step 2: " + m_channelIdentifier);
						return;
					} else {
						m_player.prepare();
					}
				} catch (IllegalStateException e1) {
					Log.e(e1);
					Log.i(LOG_TAG, "MediaPlayerThread>>> launch reconnect after Prepare exception. id: " + m_channelIdentifier);
					_reconnect();
					return;
				} catch (IOException e1) {
					Log.e(e1);
					Log.i(LOG_TAG, "MediaPlayerThread>>> launch reconnect after Prepare exception. id: " + m_channelIdentifier);
					_reconnect();
					return;
				}
			}

			// Mutes before seeking to the resume point; onSeekComplete restores m_volume once the
			// seek lands.
			if (m_interruptedProgressTime > 0) {
				Log.i(LOG_TAG, "MediaPlayerThread>>> seek to " + m_interruptedProgressTime / 1000 + " sec");
				m_player.setVolume(0, 0);
				m_player.seekTo(m_interruptedProgressTime);
			}

			// Playback starts right after prepare, and the first progress poll follows one second
			// later.
			_play();
			startProgressListener();
		}

		/**
		 * The player was created on the worker, whose Looper MediaPlayer uses for its events, so
		 * these callbacks run on the worker thread.
		 */
		private void attachPlayerListeners() {
			m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					Log.i(LOG_TAG, "MediaPlayerThread>>> prepared");

					// Keeps the attempt count so that a quick completion can restore it and it
					// still counts toward the limit.
					m_prevTryReconnectNumber = m_tryReconnectNumber;
					m_tryReconnectNumber = 0;

					//mark as playing
					m_preparedTime = System.currentTimeMillis(); 

					_playerConnected();
				}
			});

			m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i(LOG_TAG, "MediaPlayerThread>>> error what= " + what + ", extra= " + extra + ". id: " + m_channelIdentifier);
					boolean res = false;
					// Returning false tells MediaPlayer the error was not handled, which leads to
					// onCompletion and from there to _reconnect; only extra equal to
					// Integer.MIN_VALUE is marked handled.
					if (extra == Integer.MIN_VALUE) {
						res = true; 
					} else {
						stopProgressListener();                		
					}
					return res;
				}
			});

			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					Log.i(LOG_TAG, "PreparedTime: " + m_preparedTime);
					Log.i(LOG_TAG, "Diff: " + (System.currentTimeMillis() - m_preparedTime));
					// Example: prepared at 100000 ms and completed at 104000 ms gives 4000 <
					// 10000, so the retry count comes back and, with several URLs, the current one
					// is reported as failed.
					if (m_preparedTime > 0 && (System.currentTimeMillis() - m_preparedTime) < 10000) {
						m_tryReconnectNumber = m_prevTryReconnectNumber;

						if (isMultistreamMode()) {
							_playerMultistreamConnectedFail();
						}
					}

					// Skips scheduling while _reconnectAction is already replacing the player.
					if (!m_isReconnectActionLaunched) {
						Log.i(LOG_TAG, "MediaPlayerThread>>> launch reconnect after onCompletion id: " + m_channelIdentifier);

						_reconnect();
					}
				}
			});

			m_player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				public boolean onInfo(MediaPlayer mp, int what, int extra) { 
					// On buffering start, checks 5 s later whether the position is still
					// advancing.
					if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						checkPlayingAfter(5);
					}
					return false;
				}

			});

			m_player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				public void onSeekComplete(MediaPlayer mp) {
					setVolume(m_volume, m_volume);
				}
			});

		}

		/**
		 * Removing the listeners first means no callback from the stopping player reaches the
		 * reconnect or progress logic.
		 */
		private void deattachPlayerListeners() {
			if (m_player != null) {
				m_player.setOnCompletionListener(null);
				m_player.setOnErrorListener(null);
				m_player.setOnPreparedListener(null);
				m_player.setOnInfoListener(null);
				m_player.setOnSeekCompleteListener(null);
			}
		}

		private void _pause() {
			if (m_player != null) {
				try {
					Log.i(LOG_TAG, "MediaPlayerThread>>> apply action: pause. id: " + m_channelIdentifier);
					if (m_player != null)
						m_player.pause();
				} catch (IllegalStateException e) {
					Log.e(LOG_TAG, "MediaPlayerThread>>> error applying action: pause. id: " + m_channelIdentifier);
					Log.e(e);
				}
			}
		}

		/**
		 * Releases the player and nulls it, so later calls see no player; the pending progress
		 * poll is cancelled even when no player existed.
		 */
		private void _stop() {
			if (m_player != null) {
				Log.i(LOG_TAG, "MediaPlayerThread>>> apply action: stop. id: " + m_channelIdentifier);
				try {
					if (m_player == null) {
						return;
					}
					deattachPlayerListeners();

					m_player.stop();
				} catch (IllegalStateException e) {
					Log.e(LOG_TAG, "MediaPlayerThread>>> applying action: stop. id: " + m_channelIdentifier);
				} catch (Exception e) {
					Log.e(LOG_TAG, "MediaPlayerThread>>> applying action: stop. id: " + m_channelIdentifier);

				}

				// Release runs even if stop threw, so the native player is always freed here.
				m_player.release();
				m_player = null;
			}
			
			stopProgressListener();
		}

		/**
		 * When the thread is shutting down it marks the state as destroyed instead of starting
		 * playback.
		 */
		private void _play() {
			if (!m_shouldWorkThread) {
				m_state = MediaPlayerThreadState.MEDIA_PLAYER_THREAD_STATE_DESTROY;
				m_stateChanged = true;
				return;
			}

			if (m_player != null) {
				Log.i(LOG_TAG, "MediaPlayerThread>>> apply action: play. id: " + m_channelIdentifier);
				try {
					if (m_player != null)
						m_player.start();
				} catch (IllegalStateException e) {
					Log.e(LOG_TAG, "MediaPlayerThread>>> applying action: play. id: " + m_channelIdentifier);
				}
			}
		}

		/**
		 * Clears the work flag before stopping, so any later _play or _reconnect does nothing, and
		 * cancels the pending reconnect timer.
		 */
		private void _destroy() {
			m_shouldWorkThread = false;
			if (m_reconnectTimer != null) {
				m_reconnectTimer.cancel();
				m_reconnectTimer = null;
			}                	
			_stop();
		}

		/**
		 * Cancels a pending buffering check, moves to the next URL in multistream mode, then
		 * either schedules one RECONNECT after _msToReconnect or, from the sixth attempt, reports
		 * an error. Example: attempt 1 waits 1000 ms, attempt 5 waits 5000 ms, attempt 6 ends in
		 * an error.
		 */
		private void _reconnect() {
			if (m_reconnectRunnable != null) {
				m_localHandler.removeCallbacks(m_reconnectRunnable);
			}

			if (!m_shouldWorkThread) {
				return;
			}

			if (isMultistreamMode()) {
				//try next;
				tryNextStream();
			}

			//first fast
			if (m_tryReconnectNumber < 6) {    			
				Log.i(LOG_TAG, "MediaPlayerThread>>> apply action: reconnect after " + _msToReconnect() + "ms. id: " + m_channelIdentifier);

				// Drops any earlier timer so only one reconnect is pending at a time.
				if (m_reconnectTimer != null) {
					m_reconnectTimer.cancel();
					m_reconnectTimer = null;
				}     	

				m_reconnectTimer = new Timer();

				try {
					m_reconnectTimer.schedule(new TimerTask() {

						@Override
						public void run() {

							// Runs on the Timer thread; the latch is already released, so isReady
							// returns at once.
							if (isReady()) {
								Message msg = m_localHandler.obtainMessage(STREAM_PLAYER_THREAD_STATE_RECONNECT);
								msg.sendToTarget();
							}
						}
					}, _msToReconnect());

				}  catch (IllegalStateException e) {
				}
				catch (Exception e) {

				}
			} else {
				//bad thing happens
				if (m_reconnectTimer != null) {
					m_reconnectTimer.cancel();
					m_reconnectTimer = null;
				}     		
				_playerError();
			}
		}

		/**
		 * Counts up to 5 scale linearly (3 gives 3000 ms); larger counts give 10000 ms.
		 */
		private int _msToReconnect() {
			return (m_tryReconnectNumber <= 5) ? (m_tryReconnectNumber * 1000) : 10000;
		}

		/**
		 * Does nothing if the player has already been released, for example by stopPlayer.
		 * Otherwise it tears the player down and queues IDDLE, so a fresh _create runs as its own
		 * message after this one.
		 */
		private void _reconnectAction() {
			if (m_player != null) {
				Log.i(LOG_TAG, "MediaPlayerThread>>> reconnect action");

				m_isReconnectActionLaunched = true;

				_stop();

				m_isReconnectActionLaunched = false;

				startPlayer();
			}
		}

		/**
		 * Saves the position only when both position and duration are positive, then reposts
		 * itself, so polling repeats every second until stopProgressListener removes it.
		 */
		private void _updateProgress() {
			if (m_player != null) {
				try {
					int pos = m_player.getCurrentPosition();
					int dur = m_player.getDuration();

					Log.d(LOG_TAG, "Progress: " + pos + "/" + dur);

					if (dur > 0 && pos > 0) {
						m_interruptedProgressTime = pos;	
					}


				} catch (Exception e) {
					Log.e(e);
				}
			}
			startProgressListener();
		}

		/**
		 * A single Runnable instance is reused so that removeCallbacks in stopProgressListener
		 * matches every post of it.
		 */
		private void startProgressListener() {
			if (m_followForProgress) {
				if (m_progressRunnable == null) {
					m_progressRunnable = new Runnable() {

						@Override
						public void run() {
							_updateProgress();                    		
						}
					};
				}

				m_localHandler.postDelayed(m_progressRunnable, 1000);
			}

		}

		private void stopProgressListener() {
			if (m_followForProgress) {
				m_localHandler.removeCallbacks(m_progressRunnable);
			}
		}

		/**
		 * True within 2 s of the end, e.g. duration 60000 and position 58500 give a distance of
		 * 1500; it is false whenever the duration or position is not positive.
		 */
		private boolean isCompletePlaying() {
			if (m_player != null) {
				try {
					int pos = m_player.getCurrentPosition();
					int dur = m_player.getDuration();

					int dist = Math.abs(dur - pos);

					Log.d(LOG_TAG, "Progress: " + pos + "/" + dur);

					if (dist < 2000 && dur > 0 && pos > 0) {
						return true;
					}

				} catch (Exception e) {
					Log.e(e);
				}
			}
			return false;
		}

		/**
		 * Builds the watchdog once so _reconnect can remove it; each buffering event posts it
		 * again with a delay of sec seconds.
		 */
		private void checkPlayingAfter(int sec) {
			if (m_reconnectRunnable == null) {
				m_reconnectRunnable = new Runnable() {

					@Override
					public void run() {
						if (isPlaying()) {
							if (!isPlayingValid()) {
								stopProgressListener();	
								if (!m_isReconnectActionLaunched) {
									Log.i(LOG_TAG, "MediaPlayerThread>>> launch reconnect after bufferring id: " + m_channelIdentifier);
									_reconnect();
								}
							} 
						}
					}
				};
			}

			// The runnable is posted to m_localHandler, so the check, including its one second
			// sleep, runs on the worker looper thread.
			m_localHandler.postDelayed(m_reconnectRunnable, sec * 1000);
		}

		/**
		 * Blocks until run() has made m_localHandler; returns false only if the wait is
		 * interrupted.
		 */
		private boolean isReady() {
			boolean res = false;
			try {
				m_initLatcher.await();
				if (m_localHandler != null) {
					res = true;
				}
			} catch (InterruptedException e) {
				Log.e(e);
			}
			return res;
		}

		/**
		 * A list with a single URL is handled like a plain stream.
		 */
		private boolean isMultistreamMode() {
			if (m_streamUrls != null && m_streamUrls.size() > 1) {
				return true;
			}
			return false;
		}

		/**
		 * No wraparound: with 3 URLs, index 2 stays 2, so later retries keep using the last URL.
		 */
		private void tryNextStream() {
			m_currentStreamIdx++;
			m_currentStreamIdx = Math.min(m_currentStreamIdx, m_streamUrls.size() - 1);
		}

		private String getCurrentMultiStream() {
			return m_streamUrls.get(m_currentStreamIdx);
		}

		/**
		 * Prepares a looper, builds the worker handler, releases waiting callers, queues the first
		 * _create and loops until DESTROY quits the looper.
		 */
		@Override
		public void run() {


			Looper.prepare();

			m_localHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case STREAM_PLAYER_THREAD_STATE_IDDLE:
						_create();
						m_prevState = MediaPlayerThreadState.MEDIA_PLAYER_THREAD_STATE_IDDLE;
						break;
					case STREAM_PLAYER_THREAD_STATE_PLAY:
						_play();
						m_prevState = MediaPlayerThreadState.MEDIA_PLAYER_THREAD_STATE_PLAY;
						break;
					case STREAM_PLAYER_THREAD_STATE_PAUSE:
						_pause();
						m_prevState = MediaPlayerThreadState.MEDIA_PLAYER_THREAD_STATE_PAUSE;
						break;
					case STREAM_PLAYER_THREAD_STATE_STOP:
						_stop();
						m_prevState = MediaPlayerThreadState.MEDIA_PLAYER_THREAD_STATE_STOP;
						break;
					case STREAM_PLAYER_THREAD_STATE_UPDATE_PROGRESS:
						_updateProgress();
						break;

					case STREAM_PLAYER_THREAD_STATE_RECONNECT:
						_reconnectAction();
						m_prevState = MediaPlayerThreadState.MEDIA_PLAYER_THREAD_STATE_RECONNECT;

						break;

					case STREAM_PLAYER_THREAD_STATE_DESTROY:
						_destroy();

						m_prevState = MediaPlayerThreadState.MEDIA_PLAYER_THREAD_STATE_DESTROY;

						// Quitting right after _destroy means messages still queued behind DESTROY
						// are not handled.
						m_localHandler.getLooper().quit();
						break;
					}
				}

			};

			// Released only after m_localHandler is assigned, so no waiting caller can see it
			// null.
			m_initLatcher.countDown();

			// Queued before the loop starts and handled as soon as Looper.loop() runs.
			this.startPlayer();
			Looper.loop();

			Log.i(LOG_TAG, "MediaPlayerThread>>> quit looper");

			this.interrupt();

		}

	}

	/**
	 * Built with the no-argument Handler constructor in start, so it runs on that caller's looper;
	 * it turns worker messages into outer state changes, listener calls and preference updates.
	 */
	private class MediaPlayerThreadHandler extends Handler {
		public static final int	MEDIA_PLAYER_THREAD_MESSAGE_CONNECTING	= 1;
		public static final int	MEDIA_PLAYER_THREAD_MESSAGE_PLAYING		= 2;
		public static final int	MEDIA_PLAYER_THREAD_MESSAGE_ERROR		= 3;
		public static final int	MEDIA_PLAYER_THREAD_MESSAGE_STOPPED		= 4;
		public static final int	MEDIA_PLAYER_THREAD_MESSAGE_COMPLETED	= 5;
		public static final int	MEDIA_PLAYER_THREAD_MESSAGE_MULTISTREAM_CONNECTED	= 6;
		public static final int	MEDIA_PLAYER_THREAD_MESSAGE_CONNECTED_FAILED	= 7;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEDIA_PLAYER_THREAD_MESSAGE_CONNECTING:
				Log.i(LOG_TAG, "MediaPlayerThreadHandler>>> received message: connecting id: " + m_identifier);
				playerConnecting();
				break;
			case MEDIA_PLAYER_THREAD_MESSAGE_PLAYING:
				Log.i(LOG_TAG, "MediaPlayerThreadHandler>>> received message: connected id: " + m_identifier);
				playerConnected();
				break;
			case MEDIA_PLAYER_THREAD_MESSAGE_COMPLETED:
				Log.i(LOG_TAG, "MediaPlayerThreadHandler>>> received message: complete id: " + m_identifier);
				playerCompleted();
				
				break;
			case MEDIA_PLAYER_THREAD_MESSAGE_ERROR:
				Log.i(LOG_TAG, "MediaPlayerThreadHandler>>> received message: error id: " + m_identifier);
				playerError();
				break;
			case MEDIA_PLAYER_THREAD_MESSAGE_MULTISTREAM_CONNECTED:
				Log.i(LOG_TAG, "MediaPlayerThreadHandler>>> received message: multistream connected id: " + m_identifier);
				// obj is the URL returned by getCurrentMultiStream at the time the message was
				// sent.
				playerMultistreamConnected((String)msg.obj);
				break;
			case MEDIA_PLAYER_THREAD_MESSAGE_CONNECTED_FAILED:
				Log.i(LOG_TAG, "MediaPlayerThreadHandler>>> received message: multistream connected fail id: " + m_identifier);
				playerMultistreamConnectedFail((String)msg.obj);
				break;
			}
		}
	}

	private enum MediaPlayerThreadState {

		MEDIA_PLAYER_THREAD_STATE_IDDLE,
		MEDIA_PLAYER_THREAD_STATE_PLAY,
		MEDIA_PLAYER_THREAD_STATE_PAUSE,
		MEDIA_PLAYER_THREAD_STATE_STOP,
		MEDIA_PLAYER_THREAD_STATE_RECONNECT,
		MEDIA_PLAYER_THREAD_STATE_DESTROY;
	}

	public StreamPlayer(int channelIdentifier) {
		m_identifier = channelIdentifier;
		m_state = StreamPlayerState.STREAM_PLAYER_STATE_NONE;
		m_shouldFollowForProgress = true;
	}

	public StreamPlayer(int channelIdentifier, boolean shouldFollowForProgress) {
		m_identifier = channelIdentifier;
		m_state = StreamPlayerState.STREAM_PLAYER_STATE_NONE;
		m_shouldFollowForProgress = shouldFollowForProgress;
	}

	public void setPlayerListener(StreamPlayerListener p_playerListener) {
		m_playerListener = p_playerListener;
	}

	/**
	 * Reflects only the messages handled so far, so it can lag the worker.
	 */
	public StreamPlayerState state() {
		return m_state;
	}

	private void playerConnecting() {
		m_state = StreamPlayerState.STREAM_PLAYER_STATE_CONNECTING;
		if (m_playerListener != null) {
			m_playerListener.onPlayerConnecting();
		}
	}

	private void playerConnected() {
		m_state = StreamPlayerState.STREAM_PLAYER_STATE_PLAYING;
		if (m_playerListener != null) {
			m_playerListener.onPlayerConnected();
		}
	}	

	private void playerError() {
		m_state = StreamPlayerState.STREAM_PLAYER_STATE_ERROR;
		if (m_playerListener != null) {
			m_playerListener.onPlayerError();
		}
	}

	private void playerFinished() {
		m_state = StreamPlayerState.STREAM_PLAYER_STATE_STOPPED;
		if (m_playerListener != null) {
			m_playerListener.onPlayerFinished();
		}
	}	

	private void playerCompleted() {
		m_state = StreamPlayerState.STREAM_PLAYER_STATE_COMPLETED;
		
		if (m_playerListener != null) {
			m_playerListener.onPlayerCompleted();
		}
	}	

	/**
	 * Stores the URL that reached onPrepared as the audio stream URL preference.
	 */
	private void playerMultistreamConnected(String p_url) {
		//setstream url
		if (p_url != null) {
			Connection.getPrefs().setAudioStreamUrl(p_url);
		}
		
	}

	/**
	 * Clears the stored URL only if it equals the failed one, so a different saved URL is kept.
	 */
	private void playerMultistreamConnectedFail(String p_url) {
		//reset stream url
		if (p_url != null) {
			String currentAudioStreamUrl = Connection.getPrefs().getAudioStreamUrl();

			if (currentAudioStreamUrl != null && currentAudioStreamUrl.equals(p_url)) {
				Connection.getPrefs().setAudioStreamUrl(null);
			}
		}
		
	}

	/**
	 * Starts a new worker at position 0. updateVolume and setHandler must run before Thread.start,
	 * because the worker reads the volume and the handler in its first _create.
	 */
	public void start(String p_url) {
		Log.i(LOG_TAG, "Start: " + m_identifier);
		m_streamUrl = p_url;

		if (m_mediaPlayerThreadHandler == null) {
			m_mediaPlayerThreadHandler = new MediaPlayerThreadHandler();
		}

		m_mediaPlayerThread = new MediaPlayerThread(m_streamUrl, m_identifier, 0, this.m_shouldFollowForProgress);
		m_mediaPlayerThread.setPriority(Thread.MIN_PRIORITY);

		updateVolume();

		m_mediaPlayerThread.setHandler(m_mediaPlayerThreadHandler);		

		m_mediaPlayerThread.start();
	}

	/**
	 * Same as start(String), but the first _create seeks to pos ms before playing.
	 */
	public void start(String p_url, int pos) {
		Log.i(LOG_TAG, "Start: " + m_identifier);
		m_streamUrl = p_url;

		if (m_mediaPlayerThreadHandler == null) {
			m_mediaPlayerThreadHandler = new MediaPlayerThreadHandler();
		}

		m_mediaPlayerThread = new MediaPlayerThread(m_streamUrl, m_identifier, pos, this.m_shouldFollowForProgress);
		m_mediaPlayerThread.setPriority(Thread.MIN_PRIORITY);

		updateVolume();

		m_mediaPlayerThread.setHandler(m_mediaPlayerThreadHandler);		

		m_mediaPlayerThread.start();
	}

	public void start(ArrayList<String> p_urls) {
		Log.i(LOG_TAG, "Start: " + m_identifier);
		// The last URL only serves _create's non-null check, while playback begins at index 0. A
		// one-element list is not multistream, so that single URL is played directly, and an empty
		// list throws here.
		m_streamUrl = p_urls.get(p_urls.size() - 1);

		if (m_mediaPlayerThreadHandler == null) {
			m_mediaPlayerThreadHandler = new MediaPlayerThreadHandler();
		}

		m_mediaPlayerThread = new MediaPlayerThread(m_streamUrl, m_identifier, 0, this.m_shouldFollowForProgress);
		m_mediaPlayerThread.setPriority(Thread.MIN_PRIORITY);

		updateVolume();

		m_mediaPlayerThread.setHandler(m_mediaPlayerThreadHandler);		
		// Set before the thread starts so that the first _create already sees multistream mode.
		m_mediaPlayerThread.setStreamUrls(p_urls);		
		m_mediaPlayerThread.start();

	}

	public boolean isPlaying(String p_url) {	
		return false;
	}

	public boolean isPlaying() {
		return (m_mediaPlayerThread != null) ? m_mediaPlayerThread.isPlaying() : false;
	}

	public void pause() {
		Log.i(LOG_TAG, "Pause action: " + m_identifier);
		if (m_mediaPlayerThread != null) {
			m_mediaPlayerThread.pausePlayer();
		}
	}

	public void play() {
		Log.i(LOG_TAG, "Play action: " + m_identifier);
		if (m_mediaPlayerThread != null) {
			m_mediaPlayerThread.playPlayer();
		}
	}

	/**
	 * Queues DESTROY and drops the reference at once; teardown finishes later on the worker
	 * thread.
	 */
	public void stop() {
		Log.i(LOG_TAG, "Stop action: " + m_identifier);
		if (m_mediaPlayerThread != null) {
			m_mediaPlayerThread.destroyPlayer();
			m_mediaPlayerThread = null;
		}
	}

	/**
	 * True when there is no worker, so a stopped player never reads as stalled.
	 */
	public boolean isPlayingValid() {
		return (m_mediaPlayerThread != null) ? m_mediaPlayerThread.isPlayingValid() : true;
	}

	public void setVolume(float left, float right) {
		if (m_mediaPlayerThread != null) {
			m_mediaPlayerThread.setVolume(left, right);
		}
	}

	/**
	 * Resets both channels to full volume on the current worker, if one exists.
	 */
	public void updateVolume() {
		if (m_mediaPlayerThread != null) {
			m_mediaPlayerThread.setVolume(1f, 1f);
		}    	
	}

	/**
	 * -1 when no worker exists; otherwise the worker's saved resume position.
	 */
	public int getCurrentPosition() {
		return (m_mediaPlayerThread != null) ? m_mediaPlayerThread.getCurrentPosition() : -1;
	}
}
