/*
 * Shows a live video stream, optionally preceded by a custom ad, together with a paged chat feed
 * and like, comment and share controls. The player mode comes from initPlayer, which each network
 * response re-enters. A missing ad response triggers a request. A successful one plays in
 * CUSTOM_AD mode. Otherwise it plays in ONLINE mode once an IP is stored. Chat messages reach the
 * list only through a Realm change listener on the stored messages; network tasks are fired here
 * and their results arrive as EventBus events on the main thread. Handlers poll for new comments
 * and retry the player, and onStop tears down everything onStart sets up.
 */
package com.zenrera.evropa.ui.fragments.online;

import android.animation.Animator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrera.europaplustv.CommonDefs;
import com.zenrera.europaplustv.EuropaPlusTVApplication;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.database.ChatMessage;
import com.zenrera.evropa.entity.database.ProgramItem;
import com.zenrera.evropa.entity.database.User;
import com.zenrera.evropa.entity.enums.VideoType;
import com.zenrera.evropa.entity.listitems.ListCommentItem;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.list.comment.CommentAdapter;
import com.zenrera.evropa.mapper.ChatMessageMapper;
import com.zenrera.evropa.mapper.CommentMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.eventbus.LikeOnlineContainer;
import com.zenrera.evropa.network.response.AdAppResponse;
import com.zenrera.evropa.network.response.ChatMessageSendResponse;
import com.zenrera.evropa.network.response.CommentResponse;
import com.zenrera.evropa.network.response.IpResponse;
import com.zenrera.evropa.network.response.LikeCountResponse;
import com.zenrera.evropa.services.PlayerService;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.callbacks.TabLayoutCallbacks;
import com.zenrera.evropa.ui.dialog.ConfirmDialog;
import com.zenrera.evropa.ui.dialog.CreateCommentDialog;
import com.zenrera.evropa.ui.dialog.InfoDialog;
import com.zenrera.evropa.ui.fragments.BaseFragment;
import com.zenrera.evropa.utils.ShareUtils;
import com.zenrera.evropa.utils.StopWordsUtils;
import com.zenrera.evropa.utils.UiUtils;
import com.zenrera.evropa.utils.VideoUtils;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.paginate.Paginate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the Paginate callback for the comment list and as the player's listener for fullscreen
 * changes, errors, display taps, completion and the before-play ad event; initPlayerView registers
 * these and onStop removes them.
 */
public class OnlineFragment extends BaseFragment implements Paginate.Callbacks,
                                                            VideoPlayerEvents.OnFullscreenListener,
                                                            VideoPlayerEvents.OnErrorListenerV2,
                                                            VideoPlayerEvents.OnDisplayClickListener,
                                                            VideoPlayerEvents.OnCompleteListener,
                                                            AdvertisingEvents.OnBeforePlayListener {
    @BindView(R.id.list)
    protected RecyclerView recyclerView;

    @BindView(R.id.error_player_container)
    protected FrameLayout errorPlayerContainer;

    @BindView(R.id.player)
    protected JWPlayerView playerView;

    @BindView(R.id.player_layout)
    protected View playerLayout;

    @BindView(R.id.online_container)
    protected LinearLayout containerOnline;

    @BindView(R.id.online_container_player)
    protected RelativeLayout containerOnlinePlayer;

    @BindView(R.id.controlLayout)
    protected LinearLayout controlLayout;

    @BindView(R.id.text_hint_view)
    protected TextView hintTextView;

    @BindView(R.id.text_hint_layout)
    protected View hintTextLayout;

    @BindView(R.id.like_count)
    protected TextView likeCount;

    private Paginate paginate;
    private CommentAdapter commentAdapter;

    /**
     * Reset to false in onResume; onStop resumes background audio only while it is false.
     */
    private boolean isPlayerActivityLaunched = false;
    /**
     * Handed to the adapter when the adapter is created; the change listener later replaces this
     * reference with a freshly mapped list and pushes it to the adapter.
     */
    private List<ListCommentItem> chatMessageList = new ArrayList<>();
    /**
     * Both handlers are cleared in onStop, so neither comment polling nor a delayed player retry
     * runs while the fragment is stopped.
     */
    private Handler updateCommentsHandler = new Handler();
    private Handler updatePlayerAfterErrorHandler = new Handler();
    private RealmResults<ChatMessage> realmChatMessages;
    private AdAppResponse adAppResponse;
    private ProgramItem currentProgram;
    private Disposable delayHideCommentTimeSubscription;
    /**
     * Set by onComplete; it makes initPlayerView match fullscreen to the current orientation
     * instead of resetting the player layout.
     */
    private boolean isAfterAdComplete = false;
    /**
     * Starts true so Paginate asks for no page before the first non-empty result; the change
     * listener clears it and onLoadMore and a successful send set it again.
     */
    private boolean isLoading = true;
    /**
     * Id of the message at index 0 of the last Realm result, used to detect a new top message.
     */
    private long lastCommentId;

    /**
     * Advanced once for each non-empty change and reset to 0 after a successful send. For example,
     * after the first delivery it is 1, so the next onLoadMore requests page 1.
     */
    private int currentPage = 0;
    private int playerErrorCount = 0;
    /**
     * After this many immediate reinitialisations for a behind-live-window error, onError takes
     * the delayed retry path instead.
     */
    public static final int MAX_REPEAT_AFTER_ERROR = 5;

    /**
     * Switched to ONLINE by initPlayer when no ad is played, or by a tap on the ad that opens its
     * link.
     */
    private VideoType videoType = VideoType.CUSTOM_AD;

    private RealmChangeListener<RealmResults<ChatMessage>> commentsListener = element -> {
        boolean isNeedScrollUp = false;
        // A new id at index 0 means a newer message arrived, so the list scrolls to the top. Rows
        // added further down do not change index 0 and do not scroll. For example, with
        // lastCommentId 0 and a top id of 42, it scrolls once; a later change still headed by 42
        // does not.
        if (!element.isEmpty() && element.get(0).getId() != lastCommentId) {
            lastCommentId = element.get(0).getId();
            isNeedScrollUp = true;
        }

        chatMessageList = ChatMessageMapper.chatMessagesPlayerToListCommentItems(element);

        // The listener is attached in onStart before initCommentsRecyclerView creates the adapter,
        // so it may fire with no adapter. An empty result leaves the page count and isLoading
        // unchanged.
        if(commentAdapter != null && !chatMessageList.isEmpty()) {
            currentPage++;
            commentAdapter.updateListItems(chatMessageList);
            // Posting defers the full refresh to the RecyclerView's message queue, so it does not
            // run during a layout or scroll pass.
            recyclerView.post(() -> commentAdapter.notifyDataSetChanged());
            isLoading = false;
        }

        if(isNeedScrollUp) {
            recyclerView.smoothScrollToPosition(0);
        }
    };

    /**
     * Shows comment times while the user drags the list, and hides them
     * Settings.DELAY_HIDE_COMMENT_TIME seconds after scrolling stops.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // Cancels any pending hide so the times stay visible for the whole drag.
                    if(delayHideCommentTimeSubscription != null) {
                        delayHideCommentTimeSubscription.dispose();
                    }
                    commentAdapter.setIsShowingTime(true);
                    break;

                case RecyclerView.SCROLL_STATE_IDLE:
                    if(delayHideCommentTimeSubscription != null) {
                        delayHideCommentTimeSubscription.dispose();
                    }

                    // hide comment times two seconds after scrolling stops
                    delayHideCommentTimeSubscription = Observable.interval(Settings.DELAY_HIDE_COMMENT_TIME, 1L, TimeUnit.SECONDS)
                            .take(1L)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                // The disposed check stops a hide that was cancelled by a drag
                                // that started after this emission was queued.
                                if(commentAdapter != null && !delayHideCommentTimeSubscription.isDisposed()) {
                                    commentAdapter.setIsShowingTime(false);
                                }
                            }, Throwable::printStackTrace);

                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_online;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears stored chat messages so each new fragment instance builds its list only from
        // freshly fetched data.
        DatabaseHelper.deleteChatMessages();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizes the player before anything plays; in landscape this also switches the player to
        // fullscreen.
        setInitialLayoutParams();
        // Registered before the tasks below start, so their response events are not missed.
        EventBus.getDefault().register(this);
        initPlayer();
        realmChatMessages = DatabaseHelper.getChatMessages();
        // The listener is attached before comments are requested, so the fetched page is shown
        // through it.
        realmChatMessages.addChangeListener(commentsListener);
        initCommentsRecyclerView();
        // Requests currentPage, which is 0 on the first start but keeps its advanced value after a
        // stop and restart.
        Tasks.getOnlineComments(currentPage, Settings.ONLINE_COMMENT_LIMIT);
        Tasks.getCurrentProgram();
        Tasks.getLikeCount();
        playerView.onResume();
    }

    /**
     * Chooses the playback mode. With no response yet it only requests one, and onAdAppDelivered
     * calls back here. A successful response plays the ad in CUSTOM_AD mode. Any other response
     * selects ONLINE, which needs a stored IP; without one it requests the IP and onGetIpHandling
     * calls back here.
     */
    private void initPlayer() {
        if(adAppResponse == null) {

            Tasks.getAdApp();

        } else if(adAppResponse.isSuccess()) {

            videoType = VideoType.CUSTOM_AD;
            initPlayerView();

        } else {


            videoType = VideoType.ONLINE;

            if(!TextUtils.isEmpty(EuropaPlusTVApplication.getPreferences().getMyIp())) {
                initPlayerView();
            } else {
                Tasks.getIp();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPlayerActivityLaunched = false;
        // Background audio is paused while this screen is visible and resumed from onStop.
        pauseBgAudio();
        checkNewComments();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Player listeners are detached here and added again by initPlayerView on the next start.
        playerView.onPause();
        playerView.removeOnCompleteListener(this);
        playerView.removeOnErrorListener(this);
        playerView.removeOnFullscreenListener(this);
        playerView.removeOnDisplayClickListener(this);
        playerView.removeOnBeforePlayListener(this);

        AnalyticsHelper.sendEventViewOnlineEnd();
        EventBus.getDefault().unregister(this);
        // Drops the listener from this query; onStart fetches a new query and attaches the
        // listener again.
        realmChatMessages.removeAllChangeListeners();
        recyclerView.removeOnScrollListener(onScrollListener);
        if(delayHideCommentTimeSubscription != null) {
            delayHideCommentTimeSubscription.dispose();
        }

        // Background audio is resumed only when isPlayerActivityLaunched is still false.
        if(!isPlayerActivityLaunched) {
            resumeBgAudio();
        }

        updateCommentsHandler.removeCallbacksAndMessages(null);
        updatePlayerAfterErrorHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerView.onDestroy();
    }

    /**
     * Reschedules itself every Settings.CHECK_NEW_COMMENTS_DELAY. Clearing pending callbacks first
     * keeps repeated calls, one for each onResume, from stacking parallel polling loops; onStop
     * ends the loop.
     */
    public void checkNewComments() {
        updateCommentsHandler.removeCallbacksAndMessages(null);
        updateCommentsHandler.postDelayed(this::checkNewComments, Settings.CHECK_NEW_COMMENTS_DELAY);
        Tasks.checkNewOnlineComments();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentResponseEvent(CommentResponse commentResponse) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetIpHandling(IpResponse ipResponse) {
        // Runs the mode choice again now that the IP request has answered.
        initPlayer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentProgramEvent(ProgramItem programItem) {
        this.currentProgram = programItem;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessageSendResponseDelivered(ChatMessageSendResponse response) {
        // Reloads from page 0 so the sent message appears; its new id at index 0 then makes the
        // change listener scroll to the top.
        if(response.isSuccessful()) {
            isLoading = true;
            currentPage = 0;
            Tasks.getOnlineComments(currentPage, Settings.ONLINE_COMMENT_LIMIT);
            AnalyticsHelper.sendEventSendMessageToOnline();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeCountResponseDelivered(LikeCountResponse response) {
        // A count of zero or less hides the counter rather than showing 0.
        if(response.getCount() > 0) {
            likeCount.setText(CommentMapper.commentCounterToStringWithSuffix(response.getCount()));
            likeCount.setVisibility(View.VISIBLE);
        } else {
            likeCount.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeOnlineContainer(LikeOnlineContainer likeOnlineContainer) {
        // A non-zero code is treated as a repeated like and shows the already-liked message; on
        // success the count is asked for again.
        if(likeOnlineContainer.getCode() != 0) {
            InfoDialog.getInstance("", getString(R.string.error_like_once_added))
                    .show(getChildFragmentManager(), "InfoDialog");
        } else Tasks.getLikeCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdAppDelivered(AdAppResponse response) {
        // Storing a non-null response makes the next initPlayer pick a mode instead of requesting
        // the ad again.
        adAppResponse = response;
        initPlayer();
    }

    @OnClick(R.id.fab_share)
    public void onShareButtonClick() {
        ShareUtils.shareOnline(getActivity(), "http://www.tv-site.example/embed/video?online=1&full=true");
    }

    @OnClick(R.id.fab_comment)
    protected void onCommentButtonClick() {
        // Needs both the authorized flag and a stored user; otherwise it asks the user to sign in.
        if(HelperFactory.getPreferenceHelper().isAuthorized() && DatabaseHelper.getUser() != null) {

            User user = DatabaseHelper.getUser();

            CreateCommentDialog createCommentDialog = CreateCommentDialog.getInstance(
                    getString(R.string.enter_comment));
            createCommentDialog.setOnDeliveryMessageListener(message -> {
                // Ignores null, empty and whitespace-only input. Text containing stop words is
                // rejected with a dialog and is never sent.
                if(!TextUtils.isEmpty(message) && !TextUtils.isEmpty(message.trim())) {
                    if(StopWordsUtils.isTextHasStopWords(message)) {
                        InfoDialog.getInstance(
                                getString(R.string.error_title_base),
                                getString(R.string.error_message_text_has_stop_words))
                                .show(getChildFragmentManager(), "InfoDialog");
                    } else {
                        // The result comes back as ChatMessageSendResponse, which triggers the
                        // reload above.
                        Tasks.chatSendMessage(
                                message,
                                user.getName(),
                                Connection.getPrefs().getOnlineMessageTarget()
                        );
                    }
                }
            });
            createCommentDialog.show(getChildFragmentManager(), "CreateCommentDialog");

        } else {
            requestAuthorization();
        }
    }

    @OnClick(R.id.like_layout)
    protected void onLikeButtonComment() {
        if(!HelperFactory.getPreferenceHelper().isAuthorized()) {
            requestAuthorization();
        } else {
            Tasks.likeOnline();
        }
    }

    @OnClick(R.id.text_hint_layout)
    protected void onHintClicked() {
        // Fades the hint out; if starting the animation throws, the hint is hidden at once
        // instead.
        try {
            animateHideHint();
        } catch (Exception e) {
            e.printStackTrace();
            hintTextLayout.setVisibility(View.GONE);
        }
    }

    private void animateHideHint() throws Exception {
        // Fades alpha to 0 over 1000 ms, then sets the hint to GONE in onAnimationEnd so it stops
        // taking clicks.
        hintTextLayout.animate().setDuration(1000).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Guards against the field being null by the time the animation ends.
                if(hintTextLayout != null) {
                    hintTextLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();

    }

    private void requestAuthorization() {
        ConfirmDialog confirmDialog = ConfirmDialog.getInstance(
                "", getString(R.string.dialog_required_authorization_message));
        // Only a confirmed dialog opens sign-in; declining just closes it.
        confirmDialog.setOnConfirmListener(isConfirmed -> {
            if(isConfirmed) {
                Router.openSignInActivity(getActivity(), Router.ACTIVITY_CODE_MAIN);
            }
        });
        confirmDialog.show(getChildFragmentManager(), "ConfirmDialog");
    }

    private void initPlayerView() {
        // Skips setup when the fragment has no activity or the activity is finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {

            // Player controls are hidden while a successful ad response is set, and shown
            // otherwise.
            playerView.setControls(!(adAppResponse != null && adAppResponse.isSuccess()));
            playerView.setMute(false);

            String url = CommonDefs.toCDNString("http://live.stream.example/live/smil:tv.smil/playlist.m3u8");

            // The config is built from the ad response, the stream URL and a copy of the stored
            // schedule list.
            playerView.setup(VideoUtils.createVast_Vpaid_2_0PlayerConfig(
                    adAppResponse, url, new ArrayList<>(DatabaseHelper.getSchedulers())));
            // Cancels any pending delayed retry, since the player has just been set up again.
            updatePlayerAfterErrorHandler.removeCallbacksAndMessages(null);

            // Removing before adding keeps repeated setups from registering this fragment twice
            // for each event.
            playerView.removeOnBeforePlayListener(this);
            playerView.removeOnCompleteListener(this);
            playerView.removeOnFullscreenListener(this);
            playerView.removeOnDisplayClickListener(this);
            playerView.removeOnErrorListener(this);

            playerView.addOnBeforePlayListener(this);
            playerView.addOnCompleteListener(this);
            playerView.addOnFullscreenListener(this);
            playerView.addOnDisplayClickListener(this);
            playerView.addOnErrorListener(this);

            // With no completed ad, the 16:9 layout is applied again. After an ad completes,
            // fullscreen instead follows the current orientation: landscape gives fullscreen.
            if(!isAfterAdComplete) {
                setInitialLayoutParams();
                isAfterAdComplete = false;
            } else {
                int orientation = getResources().getConfiguration().orientation;
                playerView.setFullscreen(orientation == Configuration.ORIENTATION_LANDSCAPE, true);
            }

            playerView.play();
            // Hides the error overlay that onError may have shown before this retry.
            errorPlayerContainer.setVisibility(View.GONE);
            HelperFactory.getPreferenceHelper().setNeedShowPreRoll(false);
            AnalyticsHelper.sendEventViewOnlineBegin();
            AnalyticsHelper.sendEventViewOnline();
        }
    }

    @Override
    public void onFullscreen(boolean fullscreen) {
        initFullscreenMode(fullscreen);
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
        // Only errors whose message contains BehindLiveWindowException are retried at once, up to
        // MAX_REPEAT_AFTER_ERROR times. For example, with playerErrorCount at 2 such an error
        // raises it to 3 and calls initPlayer. A sixth such error, or any other error, shows the
        // overlay and runs initPlayerView after Settings.CHECK_PLAYER_ERROR_DELAY.
        if(!TextUtils.isEmpty(errorEvent.getMessage()) &&
                errorEvent.getMessage().contains("BehindLiveWindowException") &&
                playerErrorCount < MAX_REPEAT_AFTER_ERROR) {
            playerErrorCount++;
            initPlayer();
        } else {
            errorPlayerContainer.setVisibility(View.VISIBLE);
            updatePlayerAfterErrorHandler.postDelayed(this::initPlayerView, Settings.CHECK_PLAYER_ERROR_DELAY);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Defaults to tab 0 when the activity offers no tab layout. Fullscreen is used only on tab
        // 0 in landscape.
        int selectedTabPosition = 0;
        if(getActivity() instanceof TabLayoutCallbacks) {
            selectedTabPosition = ((TabLayoutCallbacks) getActivity()).getTabLayout().getSelectedTabPosition();
        }

        int orientation = newConfig.orientation;
        playerView.setFullscreen(selectedTabPosition == 0 && orientation == Configuration.ORIENTATION_LANDSCAPE, true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLoadMore() {
        // Requests the page currentPage points to; the change listener advances the page and
        // clears the flag when rows arrive.
        isLoading = true;
        Tasks.getOnlineComments(currentPage, Settings.ONLINE_COMMENT_LIMIT);
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Always false, so paging never ends and the loading row stays at the end of the list.
        return false;
    }

    private void setInitialLayoutParams() {
        Log.e("Hello", "setInitialLayoutParams PORTRAIT "
                + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // The player height is 9/16 of the screen width in portrait, or of the screen height in
        // landscape, where the player also goes fullscreen. Division comes first, so a 1080-pixel
        // width gives 1080/16 = 67, then 67 * 9 = 603 pixels.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            playerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (displayMetrics.widthPixels / 16) * 9));
        } else {
            playerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (displayMetrics.heightPixels / 16) * 9));
            playerView.setFullscreen(true, true);
        }
    }

    private void initCommentsRecyclerView() {
        // The adapter survives stop and restart and keeps its items, while the scroll listener and
        // Paginate are attached again on each onStart.
        if(commentAdapter == null) {
            commentAdapter = new CommentAdapter(getActivity(), chatMessageList);
        }

        UiUtils.configRecycleView(recyclerView, new LinearLayoutManager(getContext()), true);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.addOnScrollListener(onScrollListener);

        commentAdapter.setOnCommentItemClickListener((item, position) -> {
            UiUtils.openSocialProfileIfExists(
                    getContext(),
                    getChildFragmentManager(),
                    ChatMessageMapper.chatMessageToLoginLink(((ChatMessage)item.getData()))
            );
        });

        // Paginate calls onLoadMore when the user scrolls within two items of the end and
        // isLoading is false.
        paginate = Paginate.with(recyclerView, this)
                .setLoadingTriggerThreshold(2)
                .addLoadingListItem(true)
                .build();
    }

    private void pauseBgAudio() {
        // Both calls dereference getActivity(), so they run only while the fragment is attached.
        PlayerService.PlaybackPause(getActivity().getBaseContext());
    }

    private void resumeBgAudio() {
        PlayerService.PlaybackResume(getActivity().getBaseContext());
    }

    /**
     * Moves the comment list and controls between the two layouts. clearAllViews first detaches
     * them from their current parents, because a view that already has a parent cannot be added
     * again. Fullscreen puts them into an inflated overlay inside the player container; otherwise
     * they return below the player with the controls first.
     */
    private void initFullscreenMode(boolean isFullscreen) {
        Log.e("Hello", "initFullscreenMode " + isFullscreen);
        clearAllViews();
        commentAdapter.setIsFullscreen(isFullscreen);

        recyclerView.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);

        if(isFullscreen) {
            controlLayout.setGravity(Gravity.START);
            // Cancels a pending hide of comment times while the layout is rebuilt for fullscreen.
            if(delayHideCommentTimeSubscription != null) {
                delayHideCommentTimeSubscription.dispose();
            }

            View containerView = getActivity().getLayoutInflater().inflate(R.layout.layout_online_player_container, null);
            ViewGroup recyclerContainer = (ViewGroup) containerView.findViewById(R.id.recycler_view_container);
            ViewGroup controlsContainer = (ViewGroup) containerView.findViewById(R.id.controls_container);
            recyclerContainer.addView(recyclerView);
            controlsContainer.addView(controlLayout);
            containerOnlinePlayer.addView(containerView);

            showHideCommentsHint();
            // In CUSTOM_AD mode the list and controls stay hidden over the ad.
            recyclerView.setVisibility(videoType != VideoType.CUSTOM_AD ? View.VISIBLE : View.GONE);
            controlLayout.setVisibility(videoType != VideoType.CUSTOM_AD ? View.VISIBLE : View.GONE);

        } else {
            controlLayout.setGravity(Gravity.END);
            hintTextLayout.setVisibility(View.GONE);

            containerOnline.addView(controlLayout);
            containerOnline.addView(recyclerView);
        }

        // Player controls are off only in CUSTOM_AD mode.
        playerView.setControls(videoType != VideoType.CUSTOM_AD);
    }

    @Override
    public void onDisplayClick() {
        switch (videoType) {
            case ONLINE:
                // In ONLINE fullscreen, a tap toggles the comment overlay and the controls.
                if(playerView.getFullscreen()) {
                    recyclerView.setVisibility(recyclerView.getVisibility() == View.VISIBLE ?
                            View.GONE : View.VISIBLE);
                    controlLayout.setVisibility(controlLayout.getVisibility() != View.VISIBLE ?
                            View.VISIBLE : View.GONE);
                }
                break;

            case CUSTOM_AD:
                // A tap on the ad opens its link only when a successful response has a non-empty
                // path. It then reports the ad, and switching to ONLINE keeps further taps from
                // opening the link again.
                if(adAppResponse != null &&
                        adAppResponse.isSuccess() &&
                        adAppResponse.getLink() != null &&
                        !TextUtils.isEmpty(adAppResponse.getLink().getPath())) {

                    Router.openExternalLink(getActivity(), adAppResponse.getLink().getPath());
                    Tasks.showAdApp(adAppResponse.getLink().getId());
                    videoType = VideoType.ONLINE;
                    adAppResponse = AdAppResponse.EMPTY_DATA;
                }
                break;
        }
    }

    private void clearAllViews() {
        // The inner containers exist only while the fullscreen overlay is attached. Emptying them
        // first detaches the list and controls before the overlay itself is removed.
        ViewGroup recyclerContainer = (ViewGroup) containerOnlinePlayer.findViewById(R.id.recycler_view_container);
        ViewGroup controlsContainer = (ViewGroup) containerOnlinePlayer.findViewById(R.id.controls_container);
        if (recyclerContainer != null) {
            recyclerContainer.removeAllViews();
        }
        if (controlsContainer != null) {
            controlsContainer.removeAllViews();
        }
        containerOnlinePlayer.removeAllViews();
        containerOnline.removeAllViews();
    }

    private void showHideCommentsHint() {
        // The preference is set before the hint is shown, so the hint appears at most once.
        if(!HelperFactory.getPreferenceHelper().isHideCommentsHintShown()) {
            HelperFactory.getPreferenceHelper().setHideCommentsHintShown();
            hintTextView.setText(R.string.player_hint_hide_comments);
            hintTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onComplete() {
        playerView.setControls(true);
        adAppResponse = AdAppResponse.EMPTY_DATA;
        isAfterAdComplete = true;
        initPlayer();
    }

    @Override
    public void onBeforePlay() {
        // Reports the ad video id as shown only while in CUSTOM_AD mode with a successful
        // response.
        if(videoType == VideoType.CUSTOM_AD && adAppResponse.isSuccess()) {
            Tasks.showAdApp(adAppResponse.getVideo().getId());
        }
    }
}
