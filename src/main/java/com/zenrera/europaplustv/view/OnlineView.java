/*
 * Builds the live TV screen: a video player that plays a VAST pre-roll ad and then the live
 * stream, a scrolling on-air title, a header banner, social buttons, a like counter and a paged
 * chat list. The host must call setActivity before resume, then pair resume and pause with the
 * screen's visibility; resume starts playback, the chat fetch, the content observer and the
 * sensors, and pause undoes them. Chat rows reach the list indirectly: remote commands write to
 * the chat content URI, the observer starts LoadDataTask, and its cursor feeds ContentAdapter.
 * Sensor readings and the player controller's fullscreen button both drive
 * updateCurrentOrientation, which swaps the video between an inline layout and a fullscreen
 * landscape layout.
 */
package com.zenrera.europaplustv.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenrera.common.adapters.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.CommonDefs;
import com.zenrera.europaplustv.MainActivity;
import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.AdMobBanner;
import com.zenrera.europaplustv.tool.Reachibility;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.tool.VideoAdsTimer;
import com.zenrera.europaplustv.tool.vastParser.vast.VASTPlayer;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.OnAirInformer;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.commands.ChatSendMessageCommand;
import com.zenrera.europaplustv.work.commands.CommandBase;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetChatMessagesCommand;
import com.zenrera.europaplustv.work.commands.GetOnlineLikesCommand;
import com.zenrera.europaplustv.work.commands.LikeOnlineCommand;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.services.PlayerService;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

/**
 * Requires setActivity before resume, because resume, the chat header, the adapter and the sensor
 * setup all read mActivity. The separate activity field, set only when the constructing context is
 * an Activity, is what onFinishInflate uses to inflate the banner.
 */
public class OnlineView extends LinearLayout implements View.OnClickListener, SensorEventListener {

    /**
     * View.setTag(int, Object) needs a key that is an application resource id, so a string
     * resource id is reused as the key that stores each chat row's author homepage.
     */
    private static final int VIEW_TAG_DATA = R.string.banner_controller_view_tag_data;

    private static final String TAG = OnlineView.class.getSimpleName();

    private PullToRefreshListView mListView;
    private TextView mLikesCountTextView;
    private TextView mLikesCountTextView2;

    private Context mContext;

    private EPEditText mChatEditText;

    private OnlineViewListener mListener;

    private FrameLayout.LayoutParams mParamsNotFullscreenVideoView;
    private LinearLayout.LayoutParams mParamsNotFullscreenVideoViewContainer;

    /**
     * Set true once resumePlayer has queued the ad request, and cleared by onPrepared, stopPlayer
     * or a startup exception.
     */
    private boolean mPlayerConnecting;
    /**
     * Single-flight gate for chat fetches: cleared when a GetChatMessagesCommand is sent and set
     * again in all three of its callbacks, so calls made while a fetch is pending are dropped
     * rather than queued.
     */
    private boolean mCanExecuteUpdateRemote = true;

    public interface OnlineViewListener {
        void onOpenClose();

        void onOrientationChangedToPortrait();

        void onOrientationChangedToLandscape();
    }

    private ProgressBar mLoadingProgressView;
    private EPImageView mOpenCloseButton;
    private ScrollingTextView mScrollintTextView;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private AspectRatioVideoView mVideoView;
    private EPVideoPlayerController mVideoViewController;
    private DisplayImageOptions mImageLoaderOptions;

    private View mChatHeader;
    private Activity mActivity;
    private Button mChatSendButton;

    /**
     * Owned by this view; LoadDataTask closes the previous cursor before replacing it. A null
     * value means no local chat rows yet, and the adapter then shows only the header row.
     */
    private Cursor mDataCursor;
    private ContentAdapter mContentAdapter = new ContentAdapter();
    private LoadDataTask mLoadDataTask;

    /**
     * Comes from the last successful page fetch; it decides both whether scrolling to the end asks
     * for another page and whether the loading footer is attached.
     */
    private boolean mCanLoadMore = false;
    private VASTPlayer vastPlayer;
    private AsyncTask<Void, Void, String> mAdvertIdTask;

    private LinearLayout mHeader;
    private AdMobBanner mAdView;
    private View mFooterView;

    private boolean isYandexVideoAdsNow = true;

    private SensorManager mSensorManager;
    /**
     * Latest accelerometer and magnetometer samples; onSensorChanged overwrites one of them per
     * event and always computes the rotation from both.
     */
    private float[] mGData = new float[3];
    private float[] mMData = new float[3];
    /**
     * 4x4 buffers, a size SensorManager.getRotationMatrix accepts; mOrientation then receives
     * azimuth, pitch and roll in radians.
     */
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mOrientation = new float[3];
    /**
     * Holds both Configuration and ActivityInfo constants: Configuration.ORIENTATION_PORTRAIT is
     * 1, the same value as ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, while
     * SCREEN_ORIENTATION_LANDSCAPE is 0 and SCREEN_ORIENTATION_REVERSE_LANDSCAPE is 8, so
     * comparisons across the two sets still match.
     */
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * True after the fullscreen button forces an orientation; the sensor handler then ignores
     * differing readings until the device physically reaches the forced orientation.
     */
    private boolean mOrientationManualChanged = false;
    /**
     * Set when the device's natural orientation is landscape, which turns the pitch and roll
     * mapping in onSensorChanged by a quarter turn.
     */
    private boolean mIsBigTablet = false;

    private boolean mSensorsEnabled = true;
    /**
     * Last values from onScroll, kept so onScrollStateChanged can decide on load-more once
     * scrolling stops.
     */
    private int mScrollFirstVisibleItem;
    private int mScrollVisibleItemCount;
    private int mScrollTotalItemCount;
    private VideoAdsTimer videoAdsTimer;
    private Activity activity;

    /**
     * Meant as an event throttle, but onSensorChanged sets it to 50 and increments it before
     * testing against 50, so the mapping block runs on every sensor event.
     */
    private int mCount = 0;
    private CellItemController mCellItemController = new CellItemController();

    private MediaPlayer mCurrentMediaPlayer = null;
    private Handler mHandler = new Handler();
    /**
     * Playback position seen on the previous buffering poll; -1 means no poll yet, and
     * resumePlayer resets it for each new start.
     */
    private long mBufferingObserverLastProgress = -1;
    /**
     * Polls every 500 ms after onPrepared until playback is seen moving, keeping the spinner in
     * step with buffering. It stops when the buffer reports 100 percent, which also starts the ad
     * timer during an ad, or when the position has grown past an earlier positive reading.
     */
    private Runnable mCheckBufferringListener = new Runnable() {
        @Override
        public void run() {
            try {
                if (mVideoView.getBufferPercentage() == 100) {
                    updateProgress(false);
                    mVideoView.setBackgroundResource(0);
                    if (mVideoViewController.getIsVastAdsPlaying() && videoAdsTimer != null)
                        videoAdsTimer.start();

                } else {
                    long currPos = mVideoView.getCurrentPosition();
                    // Needs two polls with positive positions: with last=-1 and pos=800 it stores
                    // 800 and polls again; a next pos of 1200 exceeds 800, so the loading
                    // background is cleared and the spinner hidden.
                    if (currPos > mBufferingObserverLastProgress && mBufferingObserverLastProgress > 0) {
                        mVideoView.setBackgroundResource(0);
                        updateProgress(false);
                    } else {
                        updateProgress(true);
                        mBufferingObserverLastProgress = currPos;
                        // Reposts itself; the chain ends only through the branches above, the
                        // catch below, or removeCallbacks in stopPlayer.
                        mHandler.postDelayed(this, 500);
                    }
                }
            } catch (Exception e) {
                // Any failure in the player query, for example once the player is released, stops
                // polling and hides the spinner so it cannot stay on screen.
                mHandler.removeCallbacks(mCheckBufferringListener);
                updateProgress(false);
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Devices whose natural orientation is landscape are treated as big tablets for the sensor
        // mapping, and the log line records which mode is used.
        if (Utils.isDeviceNaturalOrientationLandscape(MainActivity.getInstance()))
            mIsBigTablet = true;
        else
            mIsBigTablet = false;

        Log.i("Profiling", "Use orientation mode: " + (mIsBigTablet ? "tab" : "phone"));

        // Avatars show a default picture while loading, are cached in memory and on disc, and
        // decode as RGB_565, which uses two bytes per pixel instead of four.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_profile_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Set fixed height for video view container
        Point displaySize = Utils.getDeviceDisplaySize(MainActivity.getInstance());
        // Fixes the video area to a 4:3 box sized from the display width, so a 1080 px wide screen
        // gets an 810 px tall container; updateCurrentOrientation later saves these params to
        // restore after fullscreen.
        int width = displaySize.x;
        findViewById(R.id.videoViewContainer).setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        width * 3 / 4));
        mVideoView = (AspectRatioVideoView) findViewById(R.id.videoView);
        mVideoView.setReleaseMediaPlayerInAnotherThread(true);

        mOpenCloseButton = (EPImageView) findViewById(R.id.buttonOpenClose);

        mHeader = (LinearLayout) findViewById(R.id.onlineHeader);

        // get header banner
        View headerAdMob = activity.getLayoutInflater().inflate(R.layout.inc_adview, null, false);
        RelativeLayout adMobContainer = (RelativeLayout) headerAdMob.findViewById(R.id.adMobContainer);

        // The banner asks for full width with automatic height; AdMobBanner wraps it with the
        // global enable flag, and pause and resume go through that wrapper.
        AdView adView = new AdView(activity);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
        adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id_online_header));
        adMobContainer.addView(adView);

        mAdView = new AdMobBanner(CommonDefs.ADMOB_BANNER_ENABLED, adView);

        mHeader.addView(headerAdMob);

        mLoadingProgressView = (ProgressBar) findViewById(R.id.loadingProgressBar);

        mOpenCloseButton.setOnClickListener(this);
        // Touches on the open/close button are forwarded to the activity's bottom sliding layer,
        // letting the user drag the panel from the button as well as tap it.
        mOpenCloseButton.setListener(new EPImageView.EPImageViewListener() {

            @Override
            public void shouldInterceptTouchEventWithParent(MotionEvent event) {
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().getBottomSlidingLayer().requestDisallowInterceptTouchEvent(false);
                    MainActivity.getInstance().getBottomSlidingLayer().onTouchEvent(event);
                }
            }
        });

        // VideoView.setOnInfoListener exists from API 17 (JELLY_BEAN_MR1); on older versions the
        // listener is attached to the MediaPlayer inside onPrepared instead.
        final boolean canSetOnInfoListener = Utils.isApiLevelSupported(Build.VERSION_CODES.JELLY_BEAN_MR1);

        try {
            // Clears any playback left in the view before listeners are attached; failures are
            // only logged.
            mVideoView.stopPlayback();
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }


        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The prepared player is remembered so onError can tell the current player from a
                // stale one.
                mCurrentMediaPlayer = mp;
                Log.i("VideoPlayer", "prepared");
                updateProgress(false);
                mPlayerConnecting = false;

                mVideoViewController.setVideoPlayer(mVideoView);
                if (!canSetOnInfoListener && mp != null) {
                    mp.setOnInfoListener(mVideoInfoListener);
                }

                // Buffering polling starts only after preparation, since before that the view has
                // no position or buffer percentage to report.
                mHandler.post(mCheckBufferringListener);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                updateProgress(false);
                stopPlayer();
                Log.i("Video", "Error: what= " + what + ", extra= " + extra);
                // For the current player it returns false, leaving the error to VideoView's
                // default handling; for a stale or null player it returns true so that handling is
                // skipped.
                if (mp != null && mCurrentMediaPlayer == mp)
                    return false;
                else
                    return true;
            }
        });

        if (canSetOnInfoListener)
            mVideoView.setOnInfoListener(mVideoInfoListener);

        mScrollintTextView = (ScrollingTextView) findViewById(R.id.onAirTextView);
        mScrollintTextView.setTypeface(Typefaces.getTypeface(MainActivity.getInstance(), "HelveticaNeueLight"));
        mScrollintTextView.setPaintFlags(mScrollintTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // Marquee of the on-air title: 20.0 speed, 3000 ms pause before scrolling starts.
        mScrollintTextView.setSpeed(20.0f);
        mScrollintTextView.setScrollingDelay(3000);
        mScrollintTextView.launchScrolling();

        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setShowIndicator(false);
        // Pull-to-refresh stamps the refresh header with the current date and time, then fetches
        // the newest page from offset 0 without extra progress.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        mActivity.getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                updateRemoteFrom(0, false);
            }
        });

        ListView actualListView = mListView.getRefreshableView();

        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // what is the bottom item that is visible
                if (scrollState == SCROLL_STATE_IDLE && mScrollFirstVisibleItem > 0) {
                    // Loads more only after the list has scrolled past its first row and the last
                    // visible row reaches the total; with first=15, visible=6, total=21 the sum 21
                    // meets the total and a fetch starts.
                    boolean loadMore =
                            mCanLoadMore && mScrollFirstVisibleItem + mScrollVisibleItemCount >= mScrollTotalItemCount;
                    if (loadMore && mDataCursor != null) {
                        // The offset equals the rows already stored, so with 40 cached messages
                        // the next request asks for messages from 40 onward.
                        updateRemoteFrom(mDataCursor.getCount(), true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only records the scroll window; fetching waits until the list goes idle, so a
                // fling triggers one request instead of one per frame.
                mScrollFirstVisibleItem = firstVisibleItem;
                mScrollVisibleItemCount = visibleItemCount;
                mScrollTotalItemCount = totalItemCount;
            }
        });
    }

    public void setListener(OnlineViewListener listener) {
        mListener = listener;
    }

    /**
     * Shared by both attachment paths chosen in onFinishInflate; it returns false so other info
     * handling still runs.
     */
    private MediaPlayer.OnInfoListener mVideoInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.i("VideoPlayer", "Video>>> info what= " + what + ", extra= " + extra);
            if (what == 701) // MEDIA_INFO_BUFFERING_START = 701;
            {
                updateProgress(true);
            } else if (what == 702)  // MEDIA_INFO_BUFFERING_END = 702;
            {
                updateProgress(false);
            }
            return false;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the resources' current orientation: the header banner is paused in landscape,
        // where the header is hidden by fullscreen, and resumed in portrait or any other value.
        final int orient = getResources().getConfiguration().orientation;

        switch (orient) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mAdView != null)
                    mAdView.pause();

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (mAdView != null)
                    mAdView.resume();

                break;
            default:
                if (mAdView != null)
                    mAdView.resume();

                break;
        }
    }

    /**
     * Both constructors keep the context and take it as the activity only when it is one;
     * otherwise activity stays null.
     */
    public OnlineView(Context context) {

        super(context);
        mContext = context;
        activity = null;

        if (context instanceof Activity)
            activity = (Activity) context;
    }

    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        activity = null;

        if (context instanceof Activity)
            activity = (Activity) context;
    }

    /**
     * Starts the whole screen. Soft input is set to pan, background audio stops so only the video
     * plays, the touch and layout listeners that close the keyboard are registered, and the
     * content observer is attached. When a connection exists it starts the player, fetches the
     * first chat page and the like count and refreshes the ad-link state; otherwise it shows the
     * offline status view.
     */
    public void resume() {
        if (mActivity != null)
            mActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Stops the background playback service that pause may have started, so audio and video
        // never play together.
        PlayerService.PlaybackStop(mActivity.getApplicationContext());

        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().registerFragmentOnTouchListener(mTouchDispatchListener);

        getViewTreeObserver().addOnGlobalLayoutListener(mContainerLayoutListener);

        AnalyticsHelper.sendEventViewOnlineBegin();

        AnalyticsHelper.sendEventViewOnline();

        if (mAdView != null)
            mAdView.resume();

        // The controller is created once and anchored to the video container; its listener lets it
        // query fullscreen state and stream URL and report connecting and ad clicks back here.
        if (mVideoViewController == null) {
            mVideoViewController = (EPVideoPlayerController) mActivity.getLayoutInflater().inflate(R.layout.inc_video_player_controller, null, false);
            FrameLayout videoContainer = (FrameLayout) findViewById(R.id.videoViewContainer);
            mVideoViewController.setAnchorView(videoContainer);
            mVideoViewController.forceSetInfiniteMode(true);
            mVideoViewController.setListener(new EPVideoPlayerController.EPVideoPlayerControllerListener() {

                @Override
                public void onChangeFullscreenMode() {
                    // Fullscreen is defined as either landscape value; the toggle requests
                    // landscape from any other state and portrait from fullscreen.
                    boolean isFullscreen;
                    if (mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                            mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        isFullscreen = true;
                    else
                        isFullscreen = false;

                    int newOrientation = isFullscreen ?
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

                    // Cleared first and set after the switch, so the sensor handler will not undo
                    // the forced orientation until the device is turned to match it.
                    mOrientationManualChanged = false;
                    updateCurrentOrientation(newOrientation);
                    mOrientationManualChanged = true;

                }

                @Override
                public boolean isFullscreenMode() {
                    return mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            || mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }

                @Override
                public String getVideoStreamUrl() {
                    return Prefs.getInstance(getContext()).getVideoStreamUrl();
                }

                @Override
                public boolean isCanShowMediaController() {
                    return true;
                }

                @Override
                public void playerConnecting() {
                    updateProgress(true);
                }

                @Override
                public void onAdLinkClick() {
                    onAdLink();
                }
            });
        }

        // The observer is attached before the first fetch so rows written by that fetch trigger a
        // local reload.
        attachReceiver();

        boolean isInternetConnectionAvailable = Reachibility.isInternetConnectionAvailable();
        if (isInternetConnectionAvailable) {
            updateProgress(true);
            resumePlayer();

            findViewById(R.id.statusView).setVisibility(View.GONE);

            // With progress true, offset 0 shows the pull-to-refresh spinner only when there is no
            // usable cached data.
            updateRemoteFrom(0, true);
            remoteUpdateLikesCount();

            updateAdState();
        } else {
            updateProgress(false);
            findViewById(R.id.statusView).setVisibility(View.VISIBLE);
        }

        // Sensors run only while the view is resumed; pause and closeFullscreenMode switch them
        // off.
        enableSensorManager(true);

        mOpenCloseButton.setImageResource(R.drawable.online_view_button_close);
    }

    /**
     * Undoes resume. The playing state is read before stopPlayer, because stopping would make it
     * false, and decides whether audio continues in the background service. The pending
     * advertising-id task is cancelled so it cannot request an ad after the view has stopped.
     */
    public void pause() {

        AnalyticsHelper.sendEventViewOnlineEnd();

        if (mActivity != null)
            mActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().unregisterFragmentOnTouchListener(mTouchDispatchListener);

        // removeOnGlobalLayoutListener exists from API 16; older versions use the earlier
        // removeGlobalOnLayoutListener.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= 16) { /* Api Verison 16 is Jelly Bean Api*/
            getViewTreeObserver().removeOnGlobalLayoutListener(mContainerLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(mContainerLayoutListener);
        }

        boolean isPlayed = false;
        try {
            // Any exception from a released player counts as not playing.
            isPlayed = mVideoView.isPlaying();
        } catch (Exception e) {
        }
        updateProgress(false);
        if (mAdvertIdTask != null) {
            mAdvertIdTask.cancel(false);
            mAdvertIdTask = null;
        }
        stopPlayer();

        enableSensorManager(false);

        if (mAdView != null)
            mAdView.pause();

        mOpenCloseButton.setImageResource(R.drawable.btn_online);

        // Background audio starts only when the preference allows it and the video was playing at
        // the moment of pausing.
        if (Prefs.getInstance(getContext()).isShouldPlayAudioInBackground() && isPlayed) {
            PlayerService.PlaybackPlay(mActivity.getApplicationContext());
        }

        deattachReceiver();

        hideKeyboard();
    }

    /**
     * Stores the activity and builds the chat header row once; later calls only replace mActivity.
     * The header holds the message field, send button, like counters, message-target label and
     * social buttons, and becomes row 0 of the chat list through ContentAdapter.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        if (mChatHeader == null) {
            mChatHeader = mActivity.getLayoutInflater().inflate(R.layout.inc_online_chat_header, null, false);

            mChatEditText = (EPEditText) mChatHeader.findViewById(R.id.chatEditText);
            mChatSendButton = (Button) mChatHeader.findViewById(R.id.chatButtonSend);

            mChatSendButton.setOnClickListener(this);

            mChatEditText.setTypeface(Typefaces.getTypeface(mActivity, "HelveticaNeueLight"));
            mChatEditText.setPaintFlags(mChatEditText.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

            // likes count
            mLikesCountTextView = (TextView) mChatHeader.findViewById(R.id.likesCountTextView);
            mLikesCountTextView2 = (TextView) mChatHeader.findViewById(R.id.likesCountTextView2);

            updateMessageTargetView();

            mChatEditText.setScroller(new Scroller(mActivity));
            mChatEditText.setVerticalScrollBarEnabled(true);
            mChatEditText.setMovementMethod(new ScrollingMovementMethod());

            // While a finger is on the message field the list is told not to intercept, so the
            // multi-line field scrolls its own text; the hold is released on ACTION_UP. Returning
            // false keeps the field's normal touch handling.
            mChatEditText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (v.getId() == R.id.chatEditText) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                    return false;
                }
            });

            // set chat button height equals tall like message center EditText
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // wait while EditText rendered
                    int h = mChatEditText.getHeight();
                    // Reposts itself until the field has been laid out, then sizes the send button
                    // to one text line plus the field's vertical padding; a 40 px line with 12 px
                    // padding on each side gives a 64 px button.
                    if (h > 0) {
                        Rect rect = new Rect();
                        mChatEditText.getLineBounds(0, rect);

                        mChatSendButton.getLayoutParams().height = rect.height() +
                                mChatEditText.getPaddingTop() + mChatEditText.getPaddingBottom();
                    } else
                        mHandler.post(this);
                }
            });

            // Installs the adapter on first use, so the header row shows even before any chat data
            // loads.
            updateContent();

            // Social
            mChatHeader.findViewById(R.id.buttonFacebook).setOnClickListener(this);
            mChatHeader.findViewById(R.id.buttonTwitter).setOnClickListener(this);
            mChatHeader.findViewById(R.id.buttonVkontakte).setOnClickListener(this);
            mChatHeader.findViewById(R.id.buttonInstagramm).setOnClickListener(this);
            mChatHeader.findViewById(R.id.buttonShare).setOnClickListener(this);
            mChatHeader.findViewById(R.id.buttonLike).setOnClickListener(this);
            // The second like button is optional in the layout, so it is looked up before a
            // listener is attached.
            if (mChatHeader.findViewById(R.id.buttonLike2) != null)
                mChatHeader.findViewById(R.id.buttonLike2).setOnClickListener(this);
        }
    }

    /**
     * Sensors stop first so a sensor reading cannot re-enter fullscreen while the portrait layout
     * is restored; the listener is then told to open or close the panel.
     */
    public void closeFullscreenMode() {
        enableSensorManager(false);

        // Compares against a value equal to ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so either
        // landscape value triggers the return to portrait and clears the manual-override flag.
        if (mCurrentOrientation != Configuration.ORIENTATION_PORTRAIT) {
            updateCurrentOrientation(Configuration.ORIENTATION_PORTRAIT);
            mOrientationManualChanged = false;
        }
        if (mListener != null)
            mListener.onOpenClose();
    }

    public void setOnAirClipTitle(String title) {


        // A null title stops the marquee; any other title restarts it. Both branches refresh the
        // ad-link state because the clip change may change its ad URL.
        if (title == null) {
            mScrollintTextView.setText(title);
            mScrollintTextView.stopScrolling();
        } else {
            mScrollintTextView.setText(title);
            mScrollintTextView.launchScrolling();
        }
        updateAdState();
    }

    public View getIgnoreVideoContainerView() {
        return findViewById(R.id.videoViewContainer);
    }

    /**
     * Social buttons open fixed social-network pages through MainActivity, both like buttons send
     * the same like, and the send button posts the typed message; each action is skipped when
     * MainActivity has no instance.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonFacebook:
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().openRemoteUrl("http://www.facebook.com/n/?examplechannel");
                break;
            case R.id.buttonTwitter:
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().openRemoteUrl("http://twitter.com/examplechannel");
                break;
            case R.id.buttonVkontakte:
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().openRemoteUrl("http://vkontakte.ru/examplechannel");
                break;
            case R.id.buttonShare:
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().shareOnline();
                break;
            case R.id.buttonLike:
            case R.id.buttonLike2:
                likeOnline();
                break;
            case R.id.buttonInstagramm:
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().openRemoteUrl("http://instagram.com/_u/examplechannel/");
                break;

            case R.id.chatButtonSend:
                sendMessageToOnlineChat();
                break;
            case R.id.buttonOpenClose:
                if (mListener != null)
                    mListener.onOpenClose();
                break;
        }
    }

    /**
     * Starts playback in two stages: a VAST ad is requested first, and the live stream from
     * preferences starts when the ad fails or completes. The advertising id is fetched off the UI
     * thread and then put into the ad request, so the stream can start only after that task and
     * the ad callback finish.
     */
    private void resumePlayer() {
        try {

            final String stream = Prefs.getInstance(getContext()).getVideoStreamUrl();

            mBufferingObserverLastProgress = -1;


            // vastReady plays the chosen ad file and marks the controller as showing an ad;
            // vastError and vastComplete both fall through to the live stream captured in stream.
            vastPlayer = new VASTPlayer(getContext(), new VASTPlayer.VASTPlayerListener() {
                @Override
                public void vastReady(String pickedUrl) {
                    mVideoView.setVideoPath(pickedUrl);
                    mVideoViewController.setIsVastAdsPlaying(true);
                    mVideoView.start();
                    // The timer gets the ad's parsed duration and a 1000 value; the polling
                    // runnable starts it once the ad is fully buffered.
                    videoAdsTimer = new VideoAdsTimer(vastPlayer, getContext(), vastPlayer.getParsedDuration(),
                            1000, isYandexVideoAdsNow);
                }

                @Override
                public void vastError(int i) {
                    initTranslation(stream);
                }

                @Override
                public void vastClick() {

                }

                @Override
                public void vastComplete() {
                    initTranslation(stream);
                }

                @Override
                public void vastDismiss() {

                }

            });

            // Kept in mAdvertIdTask so pause can cancel it; any Play Services or I/O failure, or a
            // missing info object, leaves the id null.
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        ThrowableExtension.printStackTrace(e);
                    } catch (GooglePlayServicesRepairableException e) {
                        ThrowableExtension.printStackTrace(e);
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    String advertId = null;
                    try {
                        advertId = adInfo.getId();
                    } catch (NullPointerException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    return advertId;
                }

                @Override
                protected void onPostExecute(final String advertId) {
                    // nextInt(4999) + 1 gives a value from 1 to 4999, sent as the rnd parameter of
                    // the ad request.
                    int rndNumber = (new Random()).nextInt(5000 - 1) + 1;
                    vastPlayer.loadVideoWithUrl("https://an.yandex.ru/meta/YANDEX_BLOCK_ID?imp-id=1&charset=UTF-8&target-ref=http%3A%2F%2Fexamplechannel.example%2F&page-ref=http%3A%2F%2Fexamplechannel.example%2F&mobile-ifa="
                            + advertId + "&rnd=" + String.valueOf(rndNumber));
                }

            };
            mAdvertIdTask = task;
            task.execute();

            if (mVideoView.isInReleaseActionState())
                Log.e("VideoPlayer", "Prepared to IllegalStationException on setVideoUri!");

            // Marked connecting right away, although the video is only set later by the VAST
            // callbacks.
            mPlayerConnecting = true;
        } catch (IllegalStateException ex) {
            Log.wtf(TAG, "While starting video", ex);
            mPlayerConnecting = false;
        } catch (NullPointerException ex) {
            Log.wtf(TAG, "While starting video", ex);
            mPlayerConnecting = false;
        }

        mBufferingObserverLastProgress = -1;

        // When an ad file finishes, the static VAST listener's vastComplete starts the live stream
        // and the ad flag is cleared; completion of the live stream does nothing.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mVideoViewController.getIsVastAdsPlaying()) {
                    VASTPlayer.listener.vastComplete();
                    mVideoViewController.setIsVastAdsPlaying(false);
                }
            }
        });
    }

    /**
     * Shows the loading image behind the video until the polling runnable clears it, then plays
     * the stream URI and clears the ad flag so the controller shows live mode.
     */
    private void initTranslation(String stream) {
        mVideoView.setBackgroundResource(R.drawable.banner_preview_loading_image);
        mVideoView.setVideoURI(Uri.parse(stream));

        mVideoView.start();
        mVideoViewController.setIsVastAdsPlaying(false);

    }

    /**
     * Polling is removed before playback stops, so the runnable cannot query a stopped player; the
     * loading image comes back for the next start. Only IllegalStateException and
     * NullPointerException are caught.
     */
    private void stopPlayer() {
        try {
            mHandler.removeCallbacks(mCheckBufferringListener);
            mVideoView.stopPlayback();
            mVideoView.setVideoURI(null);
            mVideoView.setBackgroundResource(R.drawable.banner_preview_loading_image);
        } catch (IllegalStateException ex) {
            Log.e(TAG, "While stop video", ex);
        } catch (NullPointerException ex) {
            Log.wtf(TAG, "While stop video", ex);
        }
        mPlayerConnecting = false;
    }

    /**
     * Tolerance in degrees around each right angle used by isPortrait and getOrientationFromAngle.
     */
    private int ORIENTATION_INTERVAL = 15;

    /**
     * Phones count 345 to 360 and 0 to 15 degrees as portrait; tablets count 75 to 105 and 255 to
     * 285 because their natural orientation is a quarter turn off.
     */
    private boolean isPortrait(int orientation) {
        if (Prefs.sIsTabletDevice)
            return (orientation >= 90 - ORIENTATION_INTERVAL && orientation <= 90 + ORIENTATION_INTERVAL) ||
                    (orientation >= 270 - ORIENTATION_INTERVAL && orientation <= 270 + ORIENTATION_INTERVAL);
        else
            return (orientation >= 360 - ORIENTATION_INTERVAL && orientation <= 360) ||
                    (orientation >= 0 && orientation <= ORIENTATION_INTERVAL);
    }

    /**
     * Maps a rotation angle to an orientation constant: on a phone 10 degrees is portrait, 90 is
     * reverse landscape and 270 is landscape; on a tablet 0 is landscape and 180 reverse
     * landscape. Angles between the bands, such as 45, return -1.
     */
    private int getOrientationFromAngle(int orientation) {
        if (isPortrait(orientation)) {
            return Configuration.ORIENTATION_PORTRAIT;
        } else {
            if (Prefs.sIsTabletDevice) {
                if ((orientation >= 360 - ORIENTATION_INTERVAL && orientation <= 360) ||
                        (orientation >= 0 && orientation <= ORIENTATION_INTERVAL))
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

                if ((orientation >= 180 - ORIENTATION_INTERVAL && orientation <= 180 + ORIENTATION_INTERVAL))
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                if ((orientation >= 90 - ORIENTATION_INTERVAL && orientation <= 90 + ORIENTATION_INTERVAL))
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

                if ((orientation >= 270 - ORIENTATION_INTERVAL && orientation <= 270 + ORIENTATION_INTERVAL))
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            return -1;
        }
    }

    /**
     * Switches between the inline and fullscreen layouts and asks the activity for the matching
     * orientation. The inline layout params are saved on the way into fullscreen and restored on
     * the way out, so a return to portrait needs an earlier switch to landscape.
     */
    private void updateCurrentOrientation(int orientation) {
        boolean changedLayoutParams = true;
        // Landscape to reverse landscape or back keeps the saved params; saving again there would
        // overwrite the inline params with the fullscreen ones.
        if ((mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) &&
                (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE))
            changedLayoutParams = false;

        mCurrentOrientation = orientation;

        final View videoViewContainer = findViewById(R.id.videoViewContainer);

        if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
                mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            mVideoView.setLayoutParams(mParamsNotFullscreenVideoView);
            videoViewContainer.setLayoutParams(mParamsNotFullscreenVideoViewContainer);

            mHeader.setVisibility(View.VISIBLE);
            // The constant used has the same value as ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so
            // this locks the activity in portrait.
            mActivity.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
            if (mListener != null)
                mListener.onOrientationChangedToPortrait();

            showStatusBar();
        } else {
            // Copies the current inline params before they are replaced, so leaving fullscreen can
            // restore the 4:3 container and the video's original placement.
            if (changedLayoutParams) {
                mParamsNotFullscreenVideoViewContainer =
                        (LinearLayout.LayoutParams) videoViewContainer.getLayoutParams();
                mParamsNotFullscreenVideoView = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
            }

            // New params are built from copies of the saved ones with margins removed and both
            // sizes set to MATCH_PARENT, so the saved objects stay unchanged.
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams((MarginLayoutParams) mParamsNotFullscreenVideoView);
            params.setMargins(0, 0, 0, 0);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;

            mVideoView.setLayoutParams(params);

            LinearLayout.LayoutParams paramsContainer =
                    new LinearLayout.LayoutParams((MarginLayoutParams) mParamsNotFullscreenVideoViewContainer);
            paramsContainer.setMargins(0, 0, 0, 0);
            paramsContainer.height = ViewGroup.LayoutParams.MATCH_PARENT;
            paramsContainer.width = ViewGroup.LayoutParams.MATCH_PARENT;

            videoViewContainer.setLayoutParams(paramsContainer);

            mHeader.setVisibility(View.GONE);

            int orientationForApplying = mCurrentOrientation;

            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // API 8 has no reverse landscape constant, so it always gets plain landscape.
            if (currentapiVersion == 8)
                orientationForApplying = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            mActivity.setRequestedOrientation(orientationForApplying);
            if (mListener != null)
                mListener.onOrientationChangedToLandscape();

            hideStatusBar();
        }
    }

    /**
     * Fullscreen sets FLAG_FULLSCREEN on the activity window to hide the status bar, and
     * showStatusBar clears only that bit, leaving other window flags as they are.
     */
    private void hideStatusBar() {
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mActivity.getWindow().setAttributes(attrs);
    }

    private void showStatusBar() {
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mActivity.getWindow().setAttributes(attrs);
    }

    /**
     * Controls the spinner over the video, not the chat list loading indicator.
     */
    private void updateProgress(boolean show) {
        findViewById(R.id.progressBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Watches the chat URI and its descendants; any change leads to a local reload through
     * updateContentData.
     */
    private void attachReceiver() {
        Connection.getContentResolver().registerContentObserver(MediaProvider.URI_CHAT, true, mObserver);
    }

    private void deattachReceiver() {
        Connection.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * At most one local load runs at a time: while mLoadDataTask is set, further calls return
     * without starting another load.
     */
    private void updateContentData() {
        if (mLoadDataTask == null) {
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.execute();
        }
    }

    /**
     * Uses a page size of 20 and records a comment-paging analytics event when the offset is not
     * 0.
     */
    private void updateRemoteFrom(int offset, boolean withProgress) {
        this.updateRemoteFrom(offset, 20, withProgress);

        if (offset != 0)
            AnalyticsHelper.sendEventUploadComments();
    }

    /**
     * Fetches a page of chat messages from the server. Success only updates mCanLoadMore; the new
     * rows reach the list through the content observer. Failure turns paging off and reloads local
     * data so the refresh spinner is finished by LoadDataTask.
     */
    private void updateRemoteFrom(int offset, int limit, final boolean withProgress) {
        if (mCanExecuteUpdateRemote) {

            // The pull-to-refresh spinner shows for a first-page fetch only when there is no
            // cursor, or it is closed or empty, so an existing list is not covered by a spinner.
            if (offset == 0) {
                if (mDataCursor != null) {
                    if (mDataCursor.isClosed() || mDataCursor.getCount() == 0) {
                        mListView.setRefreshing(true);
                    }
                } else
                    mListView.setRefreshing(true);
            }

            mCanExecuteUpdateRemote = false;
            GetChatMessagesCommand cmd = new GetChatMessagesCommand(offset, limit);

            CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {

                @Override
                public void commandSucceeded(CommandBase command) {
                    mCanLoadMore = ((GetChatMessagesCommand) command).isCanLoadMore();
                    mCanExecuteUpdateRemote = true;
                }

                @Override
                public void commandFailed(CommandBase command) {
                    mCanExecuteUpdateRemote = true;
                    mCanLoadMore = false;
                    updateLoadingState(false);

                    updateContentData();
                }

                @Override
                public void commandCancelled(CommandBase command) {
                    mCanExecuteUpdateRemote = true;
                }
            };

            cmd.setCallback(callback);
            CommandManager.sharedManager().sendCommand(cmd, true);
        }
    }

    /**
     * Controls the separate loading view, hidden by updateContent and by fetch failures.
     */
    private void updateLoadingState(boolean show) {
        mLoadingProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The footer view is inflated once and always removed before being re-added, so the list never
     * holds it twice.
     */
    private void attachLoadingFooter(boolean attach) {
        if (mFooterView == null)
            mFooterView = mActivity.getLayoutInflater().inflate(R.layout.inc_loading_footer_cell, null, false);

        mListView.getRefreshableView().removeFooterView(mFooterView);

        if (attach)
            mListView.getRefreshableView().addFooterView(mFooterView);
    }

    /**
     * First call wraps the adapter in a bottom swing-in animation adapter and adds the footer
     * before setAdapter, which older ListView versions require. Later calls only re-add the footer
     * by mCanLoadMore and redraw the list.
     */
    private void updateContent() {
        updateLoadingState(false);
        ListView actualListView = mListView.getRefreshableView();
        if (actualListView.getAdapter() != null) {
            attachLoadingFooter(mCanLoadMore);
            actualListView.invalidate();
            mContentAdapter.notifyDataSetChanged();
            actualListView.invalidateViews();
        } else {
            final SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mContentAdapter);
            swingBottomInAnimationAdapter.setAbsListView(actualListView);
            attachLoadingFooter(mCanLoadMore);
            actualListView.setAdapter(swingBottomInAnimationAdapter);
        }
    }

    /**
     * Its Handler is made on the thread that builds the view, so onChange runs there and can start
     * an AsyncTask.
     */
    private ContentObserver mObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateContentData();
        }
    };

    /**
     * Row 0 is always the chat header view; rows 1 to n show cursor rows 0 to n-1, newest first
     * because of the query's _id DESC order. getItem and getItemId give no real data.
     */
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one for the header, so with 20 messages the list has 21 rows and with no cursor
            // only the header.
            if (mDataCursor != null)
                return 1 + mDataCursor.getCount();
            else
                return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Two view types keep the header out of the recycling pool, so a chat cell is never handed
         * to row 0 and the header never reused as a chat cell.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            else
                return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            if (type == 0)     // return header
                convertView = mChatHeader;
            else {
                if (convertView == null) {
                    convertView = mActivity.getLayoutInflater().inflate(R.layout.inc_chat_cell, parent, false);
                }

                TextView authorView = (TextView) convertView.findViewById(R.id.textViewAuthor);
                TextView messageView = (TextView) convertView.findViewById(R.id.textViewMessage);
                TextView dateView = (TextView) convertView.findViewById(R.id.textViewDate);
                ImageView avatarView = (ImageView) convertView.findViewById(R.id.imageViewAvatar);
                ImageView socialView = (ImageView) convertView.findViewById(R.id.imageViewSocial);

                // Row position 5 reads cursor row 4; when the move fails the recycled cell keeps
                // its old content and only a log line is written.
                if (mDataCursor.moveToPosition(position - 1)) {

                    String author = mDataCursor.getString(mDataCursor
                            .getColumnIndex("author_name"));
                    String message = mDataCursor.getString(mDataCursor
                            .getColumnIndex("message"));
                    long date = mDataCursor.getLong(mDataCursor
                            .getColumnIndex("date"));
                    String photoUrlShort = mDataCursor.getString(mDataCursor
                            .getColumnIndex("author_photo"));
                    int social = mDataCursor.getInt(mDataCursor
                            .getColumnIndex("author_social"));

                    String authorHomepage = mDataCursor.getString(mDataCursor
                            .getColumnIndex("author_homepage"));
                    authorHomepage = Utils.validUserHomepage(authorHomepage);

                    // Null or blank author names show the default name resource.
                    if (author == null || author.trim().length() == 0)
                        author = mActivity.getString(R.string.chat_author_default_name);

                    authorView.setText(author);
                    messageView.setText(message);

                    Date publishedDate = new Date(date);
                    String publishedDateFormat = mActivity.getString(R.string.comment_posted_date_date_format);
                    String publishedTimeFormat = mActivity.getString(R.string.comment_posted_date_time_format);
                    String publishedDateString = Utils.formattedDateString(publishedDate, publishedDateFormat) + "   " +
                            Utils.formattedDateString(publishedDate, publishedTimeFormat);
                    dateView.setText(publishedDateString);

                    // Social code 1 hides the icon; 2, 3 and 4 pick provider icons, and 5 or any
                    // other code shows the email icon.
                    if (social == 1) {
                        socialView.setVisibility(View.GONE);
                    } else {
                        int socialIconResId = R.drawable.ic_profile_login_provider_email_normal;
                        switch (social) {
                            case 2:
                                socialIconResId = R.drawable.ic_profile_login_provider_facebook_normal;
                                break;
                            case 3:
                                socialIconResId = R.drawable.ic_profile_login_provider_twitter_normal;
                                break;
                            case 4:
                                socialIconResId = R.drawable.ic_profile_login_provider_vk_normal;
                                break;
                            case 5:
                                socialIconResId = R.drawable.ic_profile_login_provider_email_normal;
                                break;
                        }
                        socialView.setImageResource(socialIconResId);
                        socialView.setVisibility(View.VISIBLE);
                    }

                    // Short photo paths are joined to the image base URL and loaded
                    // asynchronously; rows without one get the default avatar directly.
                    if (Utils.isNotNullString(photoUrlShort)) {
                        String previewUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, photoUrlShort);
                        mImageLoader.displayImage(previewUrl, avatarView, mImageLoaderOptions);
                    } else {
                        avatarView.setImageResource(R.drawable.ic_profile_default_avatar);
                    }

                    // The validated homepage is stored on the row so a tap can offer to open it.
                    mCellItemController.connectItem((ViewGroup) convertView, authorHomepage);
                } else {
                    Log.i("Profiling", "Chat>>> cursor move error to position: " + position);
                }
            }
            return convertView;
        }

    }

    /**
     * Queries the chat table off the UI thread and hands the cursor to the adapter on the UI
     * thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        private Cursor cursor = null;

        @Override
        protected Void doInBackground(Void... params) {
            // Lowest thread priority keeps the query from competing with video and UI work.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            final Cursor c = Connection.getMediaResolver().query(MediaProvider.URI_CHAT,
                    null, null, null, "_id DESC");

            // An empty result leaves cursor null, so the adapter then shows only the header row.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                cursor = c;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With no previous cursor it is simply taken over; otherwise the old cursor is closed
            // before the swap. Both paths clear mLoadDataTask, refresh the list and finish the
            // pull-to-refresh spinner.
            if (mDataCursor == null) {
                mDataCursor = cursor;
                mLoadDataTask = null;
                updateContent();
                mListView.onRefreshComplete();
            } else {
                synchronized (mDataCursor) {
                    if (mDataCursor != null && !mDataCursor.isClosed())
                        mDataCursor.close();

                    mDataCursor = cursor;
                    if (mContentAdapter != null)
                        mContentAdapter.notifyDataSetChanged();
                    mLoadDataTask = null;
                    updateContent();
                    mListView.onRefreshComplete();
                }
            }
        }
    }

    /**
     * Posts the typed message to the chosen target. Empty text does nothing; a missing login or
     * profile name opens the login dialog instead. On success the first page is refetched and the
     * field cleared; on failure a not-authorized error opens login, the message-limit error shows
     * its own alert and any other failure a generic one.
     */
    private void sendMessageToOnlineChat() {
        String message = mChatEditText.getText().toString();

        // getText().toString() gives a non-null string, so in practice this only rejects empty
        // text; whitespace-only text is still sent.
        if (message != null && !message.equalsIgnoreCase("")) {
            if (MainActivity.getInstance() != null) {
                if (!Connection.getPrefs().isAuthorized()) {
                    MainActivity.getInstance().showLoginActivityWithDialog();
                } else {
                    final String profileName = Connection.getPrefs().getProfileName();
                    if (profileName == null)
                        MainActivity.getInstance().showLoginActivityWithDialog();
                    else {
                        MainActivity.getInstance().updateProgressActivity(true);
                        ChatSendMessageCommand cmd = new ChatSendMessageCommand(message, profileName, Connection.getPrefs().getOnlineMessageTarget());

                        CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {

                            @Override
                            public void commandSucceeded(CommandBase command) {
                                if (MainActivity.getInstance() != null)
                                    MainActivity.getInstance().updateProgressActivity(false);

                                updateRemoteFrom(0, true);
                                mChatEditText.setText(null);

                                // show message
                                String message = mActivity.getResources().getString(R.string.alert_message_send_succeded);
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    try {
                                        CustomDialog.getAlertDialog(mActivity, message, R.string.dialog_negative_button_title, null, null).show();
                                    } catch (WindowManager.BadTokenException e) {
                                        Log.i(TAG, "Activity can't show dialog - comment sent succeded!");
                                    } catch (Exception e) {
                                        Log.i(TAG, "Activity can't show dialog - comment sent succeded!");
                                    }
                                }
                            }

                            @Override
                            public void commandFailed(CommandBase command) {
                                if (MainActivity.getInstance() != null)
                                    MainActivity.getInstance().updateProgressActivity(false);

                                CommandBase.CommandError err = command.getError();
                                if (err != null) {
                                    if (err.code == CloudApi.ERROR.ERROR_CODE_ACCOUNT_NOT_AUTHORIZED) {
                                        MainActivity.getInstance().showLoginActivityWithDialog();
                                        return;
                                    } else if (err.code == CloudApi.ERROR.ERROR_CODE_CHAT_MESSAGE_LIMIT) {
                                        String message = mActivity.getResources().getString(R.string.error_chat_send_message_limit);
                                        if (mActivity != null && !mActivity.isFinishing() && MainActivity.getInstance() != null) {
                                            try {
                                                CustomDialog.getAlertDialog(mActivity, message, R.string.dialog_negative_button_title, null, null).show();
                                            } catch (WindowManager.BadTokenException e) {
                                                Log.i(TAG, "Activity can't show dialog - comment sent failed!");
                                            } catch (Exception e) {
                                                Log.i(TAG, "Activity can't show dialog - comment sent failed!");
                                            }
                                        }
                                        return;
                                    }
                                }

                                //show message
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    String message = mActivity.getResources().getString(R.string.alert_message_send_failed);
                                    try {
                                        CustomDialog.getAlertDialog(mActivity, message, R.string.dialog_negative_button_title, null, null).show();
                                    } catch (WindowManager.BadTokenException e) {
                                        Log.i(TAG, "Activity can't show dialog - comment sent failed!");
                                    } catch (Exception e) {
                                        Log.i(TAG, "Activity can't show dialog - comment sent failed!");
                                    }
                                }
                            }

                            @Override
                            public void commandCancelled(CommandBase command) {
                            }
                        };

                        // Target 1 is counted as a wall post in analytics; any other value as an
                        // on-air message.
                        if (Connection.getPrefs().getOnlineMessageTarget() == 1)
                            AnalyticsHelper.sendEventSendMessageToWall();
                        else
                            AnalyticsHelper.sendEventSendMessageToOnline();

                        cmd.setCallback(callback);
                        CommandManager.sharedManager().sendCommand(cmd, true);
                    }
                }
            }
        }
    }

    /**
     * The sensor manager is fetched once and reused. Accelerometer and magnetometer are registered
     * at the game rate, and one unregister call removes both.
     */
    private void enableSensorManager(boolean enable) {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        }
        mSensorsEnabled = enable;
        if (enable) {
            Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            mSensorManager.registerListener(this, gsensor,
                    SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(this, msensor,
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each event refreshes one sample buffer and recomputes orientation from the latest pair.
     * Pitch and roll are converted to degrees and mapped to portrait, landscape or reverse
     * landscape, swapping the result on devices whose natural orientation is landscape; a tilt in
     * none of the bands keeps -1 and changes nothing.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mSensorsEnabled) {
            int type = event.sensor.getType();
            float[] data;
            if (type == Sensor.TYPE_ACCELEROMETER) {
                data = mGData;
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                data = mMData;
            } else {
                return;
            }

            for (int i = 0; i < 3; i++) {
                data[i] = event.values[i];
            }

            // Rotation needs both gravity and magnetic data; the buffers keep the latest value of
            // each sensor between events.
            SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
            SensorManager.getOrientation(mR, mOrientation);

            mCount = 50;
            mCount++;
            if (mCount > 50) {
                // Converts radians to degrees: a pitch of -1.57 rad becomes -89 degrees, inside
                // the top-off-screen band, so a phone maps to portrait and a big tablet to
                // landscape.
                int pitch = (int) (mOrientation[1] * 57.2957795f); // * 180/pi  Pitch value
                float roll = mOrientation[2] * 57.2957795f; // * 180/pi  Roll value
                int orientationFromAngle = -1;
                // Pitch takes priority over roll; roll is checked only when pitch lies between -45
                // and 45 degrees, and then a roll of 60 maps a phone to reverse landscape.
                if (pitch < -45 && pitch > -135) {
                    //Top Off Screen
                    orientationFromAngle = Configuration.ORIENTATION_PORTRAIT;
                    if (mIsBigTablet)
                        orientationFromAngle = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (pitch > 45 && pitch < 135) {
                    //Bottom Off Screen
                    orientationFromAngle = Configuration.ORIENTATION_PORTRAIT;
                    if (mIsBigTablet)
                        orientationFromAngle = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (roll > 45) {
                    //Looking Down
                    orientationFromAngle = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    if (mIsBigTablet)
                        orientationFromAngle = Configuration.ORIENTATION_PORTRAIT;
                } else if (roll < -45) {
                    //Looking Up
                    orientationFromAngle = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    if (mIsBigTablet)
                        orientationFromAngle = Configuration.ORIENTATION_PORTRAIT;
                }

                // A new reading changes orientation only when no manual override is active. Once
                // the device is turned to match the forced orientation, the override is cleared
                // and sensor control resumes.
                if (orientationFromAngle != -1 && orientationFromAngle != mCurrentOrientation) {
                    if (mOrientationManualChanged)
                        return;
                    else
                        updateCurrentOrientation(orientationFromAngle);
                } else if (mOrientationManualChanged && orientationFromAngle == mCurrentOrientation) {
                    mOrientationManualChanged = false;
                }

                mCount = 0;
            }
        }
    }

    /**
     * Sets the label to the current target name colored over its own characters, and switches the
     * field's hint between wall and on-air text.
     */
    private void updateMessageTargetView() {
        TextView tv = (TextView) mChatHeader.findViewById(R.id.messageTargetTextView);

        boolean isTargetWall = Connection.getPrefs().isOnlineMessageTargetWall();

        int targetId = R.string.title_online_message_target_tv;
        if (isTargetWall)
            targetId = R.string.title_online_message_target_wall;

        String targetString = getResources().getString(targetId);
        String targetChangeString = "";

        final String fullText = targetString + " " + targetChangeString + " ";
        final SpannableString ss = new SpannableString(fullText);

        final ForegroundColorSpan targetForegroundColorSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.online_message_target_color));

        ss.setSpan(targetForegroundColorSpan, 0, targetString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(ss);
        tv.setMovementMethod(new EPLinkMovementMethod());

        mChatEditText.setHint(isTargetWall ? R.string.chat_edit_text_hint_wall : R.string.chat_edit_text_hint_tv);
    }

    /**
     * Flips the stored target: a current wall target stores 2 and anything else stores 1, then
     * refreshes the label and hint.
     */
    private void updateMessageTarget() {
        boolean isTargetWall = Connection.getPrefs().isOnlineMessageTargetWall();
        Connection.getPrefs().setOnlineMessageTarget(isTargetWall ? 2 : 1);
        updateMessageTargetView();
    }

    /**
     * Fetches the like total once per resume; failures and cancels leave the shown count
     * unchanged.
     */
    private void remoteUpdateLikesCount() {
        // remote get likes count
        GetOnlineLikesCommand cmd = new GetOnlineLikesCommand();

        CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {

            @Override
            public void commandSucceeded(CommandBase command) {
                int countLikes = ((GetOnlineLikesCommand) command).getCountLikes();
                updateLikesCount(countLikes);
            }

            @Override
            public void commandFailed(CommandBase command) {
            }

            @Override
            public void commandCancelled(CommandBase command) {
            }
        };

        cmd.setCallback(callback);
        CommandManager.sharedManager().sendCommand(cmd, true);
    }

    /**
     * The second counter is optional in the layout, so each view is checked for null before being
     * set.
     */
    private void updateLikesCount(int likesCount) {
        if (mLikesCountTextView != null) {
            mLikesCountTextView.setText(String.valueOf(likesCount));
        }
        if (mLikesCountTextView2 != null) {
            mLikesCountTextView2.setText(String.valueOf(likesCount));
        }
    }

    /**
     * Unauthorized users get the login dialog. A successful like shows the count returned by the
     * server; the already-liked error shows the server's description in an alert, and a
     * not-authorized error opens login.
     */
    private void likeOnline() {
        if (!Connection.getPrefs().isAuthorized()) {
            if (MainActivity.getInstance() != null)
                MainActivity.getInstance().showLoginActivityWithDialog();
        } else {
            LikeOnlineCommand cmd = new LikeOnlineCommand();

            CommandBase.CommandCallback callback = new CommandBase.CommandCallback() {

                @Override
                public void commandSucceeded(CommandBase command) {
                    int countLikes = ((LikeOnlineCommand) command).getCountLikes();
                    updateLikesCount(countLikes);
                }

                @Override
                public void commandFailed(CommandBase command) {
                    CommandBase.CommandError error = command.getError();
                    if (error != null) {
                        if (error.code == CloudApi.ERROR.ERROR_CODE_LIKE_ONCE_ADDED) {
                            if (mActivity != null && !mActivity.isFinishing() && MainActivity.getInstance() != null) {
                                try {
                                    CustomDialog.getAlertDialog(MainActivity.getInstance(), error.description, R.string.dialog_negative_button_title, null, null).show();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.i(TAG, "Activity can't show dialog - like set failed!");
                                } catch (Exception e) {
                                    Log.i(TAG, "Activity can't show dialog - like set failed!");
                                }
                            }
                        } else if (error.code == CloudApi.ERROR.ERROR_CODE_ACCOUNT_NOT_AUTHORIZED) {   // not authorized
                            MainActivity.getInstance().showLoginActivityWithDialog();
                        }
                    }
                }

                @Override
                public void commandCancelled(CommandBase command) {
                }
            };

            cmd.setCallback(callback);
            CommandManager.sharedManager().sendCommand(cmd, true);
        }
    }

    /**
     * Uses the message field's window token, so it works only after setActivity has created the
     * field.
     */
    private void hideKeyboard() {
        if (MainActivity.getInstance() != null && mChatEditText != null) {
            InputMethodManager in = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
        }
    }

    // keyboard visibility changing handling
    private ViewTreeObserver.OnGlobalLayoutListener mContainerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Treats a gap of more than 100 px between the root height and the visible frame as an
        // open keyboard; a 1920 px root with a 1100 px visible frame gives 820 px, so the keyboard
        // counts as shown.
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            int heightDiff = getRootView().getHeight() - (r.bottom - r.top);
            Log.d("Height", heightDiff + "//");
            if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                mKeyboardShowed = true;
            } else {
                mKeyboardShowed = false;
            }
        }
    };

    /**
     * Written by the layout listener and read by the touch listener to decide whether a tap should
     * close the keyboard.
     */
    private boolean mKeyboardShowed = false;

    /**
     * Runs on touches dispatched by MainActivity while this view is resumed. A press outside the
     * focused text field while the keyboard is open hides the keyboard and consumes the event,
     * unless the press lands on the send button, where it is passed on so the message still gets
     * sent.
     */
    private MainActivity.FragmentOnTouchListener mTouchDispatchListener = new MainActivity.FragmentOnTouchListener() {

        @Override
        public boolean onTouch(MotionEvent ev) {
            boolean consumed = false;
            if (MainActivity.getInstance() != null) {
                View view = MainActivity.getInstance().getCurrentFocus();
                if (view instanceof EditText) {
                    View w = MainActivity.getInstance().getCurrentFocus();
                    int scrcoords[] = new int[2];
                    w.getLocationOnScreen(scrcoords);
                    // Converts screen coordinates to the field's parent coordinates: a field at
                    // screen x 100 with left 20 and a touch at raw x 50 gives x = -30, which is
                    // left of 20, so the touch counts as outside.
                    float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                    float y = ev.getRawY() + w.getTop() - scrcoords[1];
                    if (ev.getAction() == MotionEvent.ACTION_DOWN
                            && (x < w.getLeft() || x >= w.getRight()
                            || y < w.getTop() || y > w.getBottom())
                            && mKeyboardShowed) {
                        InputMethodManager im = (InputMethodManager) MainActivity.getInstance()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(MainActivity.getInstance().getWindow()
                                .getCurrentFocus().getWindowToken(), 0);
                        consumed = true;

                        // if clicker on "chatButtonSend" button - we must sen message
                        int scrcoords2[] = new int[2];
                        // Uses the same conversion for the send button; a press inside its bounds
                        // sets consumed back to false.
                        mChatSendButton.getLocationOnScreen(scrcoords2);
                        float x2 = ev.getRawX() + mChatSendButton.getLeft() - scrcoords2[0];
                        float y2 = ev.getRawY() + mChatSendButton.getTop() - scrcoords2[1];
                        if (ev.getAction() == MotionEvent.ACTION_DOWN &&
                                (x2 >= mChatSendButton.getLeft() && x2 <= mChatSendButton.getRight())
                                && (y2 >= mChatSendButton.getTop() && y2 <= mChatSendButton.getBottom())) {
                            consumed = false;
                        }
                    }
                }
            }
            return consumed;
        }
    };

    /**
     * One shared click handler for all chat rows; each row carries its author's homepage as a tag.
     */
    public class CellItemController implements OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsHelper.sendEventClickUserAvatar();

            // Rows whose homepage is null or empty do nothing; otherwise a yes/no dialog asks
            // first, and yes opens the page through MainActivity.
            String authorHomepage = (String) v.getTag(VIEW_TAG_DATA);

            if (authorHomepage != null && authorHomepage.length() > 0) {
                try {

                    if (MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing()) {
                        try {
                            CustomDialog.getDialog(MainActivity.getInstance(),
                                    MainActivity.getInstance().getString(R.string.dialog_show_profile_homepage_message),
                                    R.string.dialog_button_yes, R.string.dialog_button_no,
                                    new CustomDialog.OnDialogResultListener() {

                                        @Override
                                        public void rejected() {
                                        }

                                        @Override
                                        public void accepted() {
                                            if (MainActivity.getInstance() != null)
                                                MainActivity.getInstance().openRemoteUrl(authorHomepage);
                                        }
                                    }, null).show();
                        } catch (WindowManager.BadTokenException e) {
                            Log.i(TAG, "Activity can't show dialog - show profile page!");
                        } catch (Exception e) {
                            Log.i(TAG, "Activity can't show dialog - show profile page!");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Called on every bind, so a recycled row always carries the homepage of the message now
         * shown.
         */
        public void connectItem(ViewGroup item, String data) {
            item.setTag(VIEW_TAG_DATA, data);
            item.setOnClickListener(this);
        }
    }

    /**
     * The controller shows its ad link only while the current on-air clip has an ad URL; before
     * the controller exists in resume, nothing is done.
     */
    private void updateAdState() {
        if (mVideoViewController != null) {
            String currentClipAdUrl = OnAirInformer.sharedInstance().getCurrentClipAdUrl();
            if (currentClipAdUrl != null)
                mVideoViewController.updateAdState(true);
            else
                mVideoViewController.updateAdState(false);
        }
    }

    /**
     * Opens the current clip's ad URL with an ACTION_VIEW intent; a missing URL does nothing and a
     * failed start is only logged.
     */
    private void onAdLink() {
        String currentClipAdUrl = OnAirInformer.sharedInstance().getCurrentClipAdUrl();
        if (currentClipAdUrl != null) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentClipAdUrl));
                mActivity.startActivity(browserIntent);
            } catch (Exception ex) {
                Log.e(ex);
            }
        }
    }

}
