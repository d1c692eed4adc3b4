/*
 * Shows the detail screen for a news item, an artist or a clip: a header image, a backend HTML
 * page in a WebView, a horizontal strip of related content and a paged comment list. The item
 * arrives either as JSON in the arguments or as a bare id. For news and artists known only by id,
 * initContent asks Tasks to fetch the item, and onNewsDelivered or onArtistDelivered call
 * initContent again when it comes back over EventBus. Comments are written by Tasks into Realm; a
 * change listener on the Realm query pushes them into the adapter and advances the page counter,
 * Paginate asks for more through onLoadMore, and a CommentCount event decides when paging stops.
 * The EventBus registration and the Realm listener are both set in onStart and removed in onStop,
 * so updates reach the screen only while it is started.
 */
package com.zenrera.evropa.ui.fragments.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrera.common.tools.Log;
import com.zenrera.common.youtubeApi.YoutubePlayerViewActivity;
import com.zenrera.europaplustv.CommonDefs;
import com.zenrera.europaplustv.PhotoGalleryActivity;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.database.Artist;
import com.zenrera.evropa.entity.database.ChatMessage;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.Comment;
import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.entity.listitems.ListCommentItem;
import com.zenrera.evropa.entity.listitems.ListContentItem;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.list.additionalcontent.AdditionalContentAdapter;
import com.zenrera.evropa.list.comment.CommentAdapter;
import com.zenrera.evropa.mapper.ArtistsMapper;
import com.zenrera.evropa.mapper.ChatMessageMapper;
import com.zenrera.evropa.mapper.ClipsMapper;
import com.zenrera.evropa.mapper.CommentMapper;
import com.zenrera.evropa.mapper.NewsMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.eventbus.CommentCount;
import com.zenrera.evropa.network.response.CommentSendResponse;
import com.zenrera.evropa.ui.Router;
import com.zenrera.evropa.ui.dialog.InfoDialog;
import com.zenrera.evropa.ui.fragments.BaseFragment;
import com.zenrera.evropa.ui.widgets.html.MyJavaScriptInterface;
import com.zenrera.evropa.utils.ShareUtils;
import com.zenrera.evropa.utils.StopWordsUtils;
import com.zenrera.evropa.utils.UiUtils;
import com.zenrera.evropa.utils.transformations.BlurTransformation;
import com.zenrera.evropa.utils.transformations.CircleTransform;
import com.paginate.Paginate;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the Paginate callbacks for the comment list: Paginate polls isLoading and
 * hasLoadedAllItems and calls onLoadMore when the list nears its end.
 */
public class DetailFragment extends BaseFragment implements Paginate.Callbacks {

    public static final String TAG = "DetailFragment";

    /**
     * Argument keys: the type is stored as a DetailType ordinal, and the item comes either as JSON
     * or as an id.
     */
    private static final String FIELD_DETAIL_TYPE = "field_detail_type";
    private static final String FIELD_DETAIL_CONTENT_JSON = "field_detail_content_json";
    private static final String FIELD_DETAIL_ID = "field_detail_id";

    @BindView(R.id.title)
    protected TextView titleView;
    @BindView(R.id.date)
    protected TextView dateView;
    @BindView(R.id.header_container)
    protected ViewGroup headerView;
    @BindView(R.id.image)
    protected ImageView imageView;
    @BindView(R.id.image_round)
    protected ImageView imageViewRounded;
    @BindView(R.id.table_layout_container)
    protected ViewGroup tableContainer;
    @BindView(R.id.web_view_container)
    protected ViewGroup webViewContainer;
    @BindView(R.id.scroll_container)
    protected NestedScrollView scrollView;
    @BindView(R.id.recycler_view_news)
    protected RecyclerView additionalRecyclerView;
    @BindView(R.id.recycler_view_comments)
    protected RecyclerView commentsRecyclerView;
    @BindView(R.id.add_comment_layout)
    protected View addCommentLayout;
    @BindView(R.id.comments_layout)
    protected View commentsLayout;
    @BindView(R.id.add_comment_edittext)
    protected EditText addCommentEdittext;
    @BindView(R.id.margin_layout)
    protected View marginLayout;
    @BindView(R.id.video_container)
    protected ViewGroup videoContainer;
    @BindView(R.id.image_video)
    protected ImageView imageVideo;
    @BindView(R.id.additional_container)
    protected ViewGroup additionalContainer;

    /**
     * Set in onCreate from the stored ordinal; every switch in the class branches on it.
     */
    private DetailType detailType;
    private News news;
    private Artist artist;
    private Clip clip;
    private String detailJson;
    /**
     * Holds the argument id, or 0 when only JSON was given; onCreate then overwrites it with the
     * parsed entity's id.
     */
    private long detailId;
    /**
     * Sent with every comment request and comment post so the server knows the kind of item; it
     * stays empty for types other than news, artist and clip.
     */
    private String objectType = "";
    private CommentAdapter commentAdapter;
    private AdditionalContentAdapter additionalContentAdapter;
    private List<ListCommentItem> commentItemList = new ArrayList<>();
    private List<ListContentItem> additionalItems = new ArrayList<>();
    /**
     * Live Realm query of this item's comments, created again in each onStart and detached from
     * its listener in onStop.
     */
    private RealmResults<Comment> realmComments;

    private Paginate paginate;
    /**
     * Paging state shared by the Realm listener, the EventBus handlers and the Paginate callbacks.
     */
    private boolean hasLoadedAllItems = false;
    /**
     * Starts true so Paginate does not request a page before the first comment request made by
     * initContent has landed.
     */
    private boolean isLoading = true;
    /**
     * Number of comment pages already shown; it is raised only by the Realm listener, so
     * onLoadMore keeps asking for the same page until that page produces rows.
     */
    private int currentPage = 0;

    private long commentCounter;
    /**
     * Read once in onCreate; injectCss divides the WebView's pixel width by it to get CSS-sized
     * pixels.
     */
    private float scaledDensity;

    /**
     * Each Realm change rebuilds the whole list from every matching row, so the adapter always
     * gets the full list, not a delta. An empty result changes nothing, so the page counter and
     * the loading flag keep their values. Example: the first page lands, currentPage goes from 0
     * to 1 and isLoading drops, which lets Paginate request page 1 next.
     */
    private RealmChangeListener<RealmResults<Comment>> commentsListener = element -> {
        commentItemList = CommentMapper.commentsToListCommentItems(element);
        if (commentAdapter != null && !commentItemList.isEmpty()) {
            commentAdapter.updateListItems(commentItemList);
            // Posting moves the refresh onto the RecyclerView's message queue instead of running
            // it inside the Realm callback.
            commentsRecyclerView.post(() -> commentAdapter.notifyDataSetChanged());
            currentPage++;
            isLoading = false;
        }
    };

    /**
     * Builds the screen from serialized content; onCreate parses the JSON and takes the id from
     * the parsed entity.
     */
    public static DetailFragment getInstance(int detailType, String detailJson) {
        final Bundle arguments = new Bundle();
        arguments.putInt(FIELD_DETAIL_TYPE, detailType);
        arguments.putString(FIELD_DETAIL_CONTENT_JSON, detailJson);
        final DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(arguments);
        return detailFragment;
    }

    /**
     * Builds the screen from an id only; initContent then has to fetch news or artist content over
     * the network.
     */
    public static DetailFragment getInstance(int detailType, long detailId) {
        final Bundle arguments = new Bundle();
        arguments.putInt(FIELD_DETAIL_TYPE, detailType);
        arguments.putLong(FIELD_DETAIL_ID, detailId);
        final DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(arguments);
        return detailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scaledDensity = getActivity().getResources().getDisplayMetrics().scaledDensity;

        if (getArguments() != null) {
            // A missing type falls back to UNKNOWN's ordinal; an int outside the enum's range
            // would throw ArrayIndexOutOfBoundsException.
            detailType = DetailType.values()[getArguments().getInt(FIELD_DETAIL_TYPE, DetailType.UNKNOWN.ordinal())];
            detailJson = getArguments().getString(FIELD_DETAIL_CONTENT_JSON);
            // Returns 0 when the fragment was built from JSON; the switch below then replaces it.
            detailId = getArguments().getLong(FIELD_DETAIL_ID);
        }

        // For each of the three known types, parses the JSON when present and sets the object type
        // string used by the comment API; other types fall through and leave both unset.
        switch (detailType) {
            case NEWS:
                if (!TextUtils.isEmpty(detailJson)) {
                    news = NewsMapper.jsonToNews(detailJson);
                    detailId = news.getId();
                }
                objectType = "news";
                break;
            case ARTIST:
                if (!TextUtils.isEmpty(detailJson)) {
                    artist = ArtistsMapper.jsonToArtist(detailJson);
                    detailId = artist.getId();
                }
                objectType = "artists";
                break;
            case CLIP:
                if (!TextUtils.isEmpty(detailJson)) {
                    clip = ClipsMapper.jsonToClip(detailJson);
                    detailId = clip.getId();
                }
                objectType = "clip";
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the share item is handled; any other item id is ignored.
        setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_sharing:
                    share();
                    break;
            }
            return false;
        });

        // Both adapters are created once and kept, but the lists are bound to their RecyclerViews
        // again on every start, and a new Paginate is built each time.
        initAdditionalRecyclerView();
        initCommentRecyclerView();

        // Registration has to come before initContent, because the fetches it starts report back
        // through EventBus subscribers in this class.
        EventBus.getDefault().register(this);
        // For JSON-built screens detailId is already the entity id here, so the query matches the
        // comments that initContent requests.
        realmComments = DatabaseHelper.getComments(detailId);
        realmComments.addChangeListener(commentsListener);
        initContent();
        // Each scroll re-checks whether the comment section is on screen to show or hide the
        // add-comment box.
        scrollView.setOnScrollChangeListener(onScrollChangeListener);
    }

    private NestedScrollView.OnScrollChangeListener onScrollChangeListener = (NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
        updateVisibilitySendCommentContainer();
    };

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart; EventBus throws if an object that is already
        // registered registers again, so this must run before the next onStart.
        EventBus.getDefault().unregister(this);
        // onStart adds the listener again.
        realmComments.removeAllChangeListeners();
    }

    /**
     * Replaces the related-content list as a whole with whatever list was posted, on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdditionalContentEvent(List<ListContentItem> items) {
        additionalItems = items;

        if (additionalContentAdapter != null) {
            additionalContentAdapter.updateItems(additionalItems);
        } else {
            // With no adapter yet, initAdditionalRecyclerView creates it around the list just
            // stored.
            initAdditionalRecyclerView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentCounterEvent(CommentCount commentCount) {
        Log.e("Hello", "count server = " + commentCount.getCount() + " | count client = " + commentAdapter.getItemCount());
        // Paging stops when the adapter holds as many comments as the server reports, when the
        // page cap in Settings is reached, or when the server reports none. Example: server 25 and
        // adapter 25 stops; server 40 and adapter 20 with currentPage under the cap keeps paging.
        hasLoadedAllItems = commentCount.getCount() == commentAdapter.getItemCount() || currentPage >= Settings.CONTENT_MAX_PAGES_LOADED
                || commentCount.getCount() == 0;

        if (hasLoadedAllItems) {
            // Tells Paginate to drop its loading row and stop calling onLoadMore.
            paginate.setHasMoreDataToLoad(false);
            isLoading = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewsDelivered(News news) {
        // Only the first News delivered is kept; later News events are ignored once the field is
        // set, so initContent does not run twice for news content.
        if (this.news == null) {
            this.news = news;
            initContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArtistDelivered(Artist artist) {
        // Same guard as for news: the first Artist delivered fills the screen, later ones are
        // ignored.
        if (this.artist == null) {
            this.artist = artist;
            initContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentSendResponseDelivered(CommentSendResponse response) {
        // After a successful post, paging restarts from page 0 and page 0 is fetched again so the
        // new comment shows up; the Realm listener then moves currentPage on to 1.
        if (response.isSuccessful()) {
            hasLoadedAllItems = false;
            isLoading = true;
            currentPage = 0;
            Tasks.getComments(currentPage, Settings.COMMENT_LIMIT_COUNT, detailId, objectType);
        }
    }

    @OnClick(R.id.play_button)
    protected void onPlayClicked() {
        // A YouTube code takes priority over a video path. A code containing "?list" is treated as
        // a playlist: the text after the first '=' becomes the code and the list flag is set, so
        // "abc?list=PL1" becomes "PL1".
        if (!TextUtils.isEmpty(clip.getYoutubeCode())) {
            String youtube_code = clip.getYoutubeCode();
            Intent intent = new Intent(getActivity(), YoutubePlayerViewActivity.class);
            if (youtube_code.contains("?list")) {
                youtube_code = youtube_code.split("=")[1];
                intent.putExtra(YoutubePlayerViewActivity.YOUTUBE_VIDEO_LIST_TYPE, true);
            }
            intent.putExtra(YoutubePlayerViewActivity.YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY, youtube_code);
            getActivity().startActivity(intent);
        } else if (!TextUtils.isEmpty(clip.getPathVideo())) {
            // The path is expanded to a full URL only to check it for YouTube markers; the native
            // player receives the link built by getFullVideoLink.
            String videoUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, clip.getPathVideo());
            if (!videoUrl.contains("http://img.youtube.com/") && !videoUrl.contains("youtube://")) {
                Router.openPlayerClipActivity(getActivity(), Router.ACTIVITY_CODE_DETAIL,
                        Utils.getFullVideoLink(clip.getPathVideo()));
            } else {
                // YouTube-style paths are turned into a code and then follow the same playlist
                // handling as above.
                String youtube_code = Utils.getYoutubeCode("youtube://", videoUrl);
                Intent intent = new Intent(getActivity(), YoutubePlayerViewActivity.class);
                if (youtube_code.contains("?list")) {
                    youtube_code = youtube_code.split("=")[1];
                    intent.putExtra(YoutubePlayerViewActivity.YOUTUBE_VIDEO_LIST_TYPE, true);
                }
                intent.putExtra(YoutubePlayerViewActivity.YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY, youtube_code);
                getActivity().startActivity(intent);
            }
        }
    }

    @OnClick(R.id.publish_button)
    protected void onSendCommentButtonClicked() {
        // Empty or whitespace-only text is ignored without any message.
        if (TextUtils.isEmpty(addCommentEdittext.getText())
                || TextUtils.isEmpty(addCommentEdittext.getText().toString().trim())) {
            return;
        }
        if (!HelperFactory.getPreferenceHelper().isAuthorized()) {
            // Unauthorized users are sent to sign-in and the typed text stays in the field.
            Router.openSignInActivity(getActivity(), Router.ACTIVITY_CODE_DETAIL);
        }else{
            String message = addCommentEdittext.getText().toString();
            // Text with stop words is not sent; a dialog explains why and the text is left in
            // place for editing.
            if (StopWordsUtils.isTextHasStopWords(message)) {
                InfoDialog.getInstance(getString(R.string.error_title_base), getString(R.string.error_message_text_has_stop_words))
                        .show(getChildFragmentManager(), "InfoDialog");
            } else {
                // The result comes back as a CommentSendResponse event; the field is cleared right
                // away, before that event arrives.
                Tasks.commentSendMessage(objectType, detailId, message);
                AnalyticsHelper.sendEventSendMessageToWall();
                addCommentEdittext.setText("");
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page numbered currentPage; the number only grows once the Realm listener
        // sees the rows, so a request that returns nothing is repeated for the same page.
        isLoading = true;
        Tasks.getComments(currentPage, Settings.COMMENT_LIMIT_COUNT, detailId, objectType);
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return hasLoadedAllItems;
    }

    /**
     * Builds the WebView only while the container is empty, because initContent can run several
     * times (after a delivery event or on each onStart); onClearWebViewStates empties the
     * container so a later call builds a fresh one.
     */
    private void initWebView(String url) {
        Log.e("Hello","webViewContainer.getChildCount() "+ webViewContainer.getChildCount());
        if (webViewContainer.getChildCount() == 0) {

            final View view = getActivity().getLayoutInflater().inflate(R.layout.layout_webview, null);
            final WebView webView = (WebView) view.findViewById(R.id.web_view);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

            if (url != null) {
                // Parameters are appended with '&', so the mapper URL must already carry a query
                // string. Example: "...?id=5" becomes "...?id=5&width=1080&height=1920" on a
                // 1080x1920 screen, plus "&version=2" on KitKat and later.
                url = url + "&width=" + UiUtils.getScreenWidth(getContext());
                url = url + "&height=" + UiUtils.getScreenHeight(getContext());

                if (UiUtils.isApiLevelSupported(android.os.Build.VERSION_CODES.KITKAT)) {
                    url = url + "&version=2";
                }
                url = CommonDefs.toBackendUrl(url);
            }

            // Taken from the final backend URL; the auth callback below answers only for this
            // host.
            final String authHost = url != null ? Uri.parse(url).getHost() : null;

            // Returning false leaves every touch to the WebView's own handling.
            webView.setOnTouchListener((v, event) -> false);

            boolean useClassicSettings = true;

            // On KitKat and later, tries a 200 initial scale with text autosizing; if any of this
            // throws, the flag stays true and the classic layout below is used.
            if (UiUtils.isApiLevelSupported(android.os.Build.VERSION_CODES.KITKAT)) {
                try {
                    webView.setInitialScale(200);
                    if (webView.getSettings() != null) {
                        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                    }

                    useClassicSettings = false;
                } catch (Exception e) {
                    Log.e(e);
                }
            }

            // Classic layout: narrow columns on tablets, a single column on phones.
            if (useClassicSettings && webView.getSettings() != null) {
                if (UiUtils.isTablet()) {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                } else {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
            }

            webView.loadUrl(url);

            if (webView.getSettings() != null) {
                // JavaScript must be on for the viewport and CSS scripts that run when the page
                // starts and finishes loading.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);

                if (UiUtils.isTablet()) {
                    webView.getSettings().setTextZoom(120);
                    webView.getSettings().setFixedFontFamily(webView.getSettings().getSerifFontFamily());
                }
            }

            // Exposes the object under the name HTMLOUT, which the script in injectCss calls; it
            // is added only on API 17 and later.
            if (Build.VERSION.SDK_INT >= 17)
                webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // Returning null lets the WebView load every resource itself.
                    return null;
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    Log.i(TAG, "HttpAuth host=" + host);
                    // Credentials are given only when the challenge comes from the page's own
                    // host, compared without case; any other host gets the default handling.
                    if (authHost != null && authHost.equalsIgnoreCase(host)) {
                        handler.proceed("api", Utils.simplePassword());
                    } else {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    }
                }

                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    // A zoom change alters the page height, so the add-comment box visibility is
                    // computed again.
                    updateVisibilitySendCommentContainer();
                    super.onScaleChanged(view, oldScale, newScale);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The viewport tag is injected both when loading starts and when it finishes,
                    // each time appending another meta tag to the head.
                    evaluateJavascriptViewPort(webView);
                }

                @Override
                public void onPageCommitVisible(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.e("Hello", "onPageFinished url = " + url);
                    // Order on finish: viewport first, then the CSS and HTML hand-off, then the
                    // spinner is hidden.
                    evaluateJavascriptViewPort(webView);
                    injectCss(webView);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is handled here and every branch returns true, so the
                    // WebView never follows a link by itself.
                    Log.i(TAG, "UrlLoading url=" + url);
                    Uri uri = Uri.parse(url);

                    // App-scheme video links: an "id" parameter opens the YouTube player,
                    // otherwise "video_url" is expanded to a full URL for the native player.
                    if (url.startsWith("europaplus://showVideo")) {
                        String videoCode = uri.getQueryParameter("id");

                        if (videoCode != null) {
                            Log.e("Hello", "video youtube " + videoCode);
                            Intent intent = new Intent(getActivity(), YoutubePlayerViewActivity.class);
                            intent.putExtra(YoutubePlayerViewActivity.YOUTUBE_VIDEO_CODE_ATTRIBUTE_KEY, videoCode);
                            getActivity().startActivity(intent);
                        } else {
                            String videoUrl = uri.getQueryParameter("video_url");

                            Log.e("Hello", "video url " + videoUrl);

                            String videoFullUrl = Utils.buildImageUrl(CommonDefs.IMAGES_BASE_URL, videoUrl);
                            Router.openPlayerClipActivity(getActivity(), Router.ACTIVITY_CODE_DETAIL,
                                    videoFullUrl);
                        }
                    } else if (url.startsWith("europaplus://showGallery")) {
                        Log.e("Hello", "Gallery");
                        // The "ids" value is passed to the gallery as one unparsed string.
                        String galleryItemIds = uri.getQueryParameter("ids");

                        Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
                        intent.putExtra(PhotoGalleryActivity.GALLERY_ITEMS_IDS_ATTRIBUTE_KEY, galleryItemIds);
                        getActivity().startActivity(intent);
                    } else {
                        // Channel site links ending in a numeric id open a new detail screen.
                        // Links whose last path segment is not a number, and other links, go to
                        // an external browser.
                        if (url.contains("tvchannel.example")) {
                            // Takes the text after the last '/'. Example: a channel link ending in
                            // "/news/123" gives 123 and opens a news detail; one ending in
                            // "/artist/abc" fails to parse and goes to the browser. A link
                            // containing both "news" and "artist" opens as news, since news is
                            // checked first.
                            String identifier = url.substring(url.lastIndexOf("/") + 1);

                            Log.e("Hello", "identifier " + identifier);

                            Long id = null;
                            try {
                                id = Long.valueOf(identifier);
                            } catch (NumberFormatException e) {
                                Log.e(e);
                            }

                            if (id != null && url.contains("news")) {
                                // Marks that this screen is being left for another detail screen,
                                // so onSaveInstanceState drops the WebView.
                                isNeedClearWebview = true;
                                Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_DETAIL,
                                        DetailType.NEWS.ordinal(), id);
                                return true;
                            } else if (id != null && url.contains("artist")) {
                                isNeedClearWebview = true;
                                Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_DETAIL,
                                        DetailType.ARTIST.ordinal(), id);
                                return true;
                            }
                        }
                        Router.openExternalLink(getActivity(), url);
                        return true;
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On a load error the spinner and the WebView are both hidden, leaving the
                    // rest of the screen in place.
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                }
            });
            webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_webview));
            // The inflated layout, with the WebView and its spinner, becomes the container's only
            // child, which is what the childCount guard above tests.
            webViewContainer.addView(view);
            // The scale is computed again from the measured width in evaluateJavascriptViewPort
            // once the page starts loading.
            webView.setInitialScale(UiUtils.getScale(webView.getMeasuredWidth()));
        }
    }

    private void evaluateJavascriptViewPort(WebView webView) {
        // Recomputes the initial scale and then appends a fixed-width, non-zoomable viewport meta
        // tag to the page head; KitKat and later run it through evaluateJavascript, older versions
        // through a javascript: URL.
        webView.setInitialScale(UiUtils.getScale(webView.getMeasuredWidth()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:document.getElementsByTagName('head')[0].innerHTML+='<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />'", value -> {

            });
        } else {
            webView.loadUrl("javascript:document.getElementsByTagName('head')[0].innerHTML+='<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />'");
        }
    }

    private void injectCss(WebView webView) {
        // Tablets also get a 10px font size on the text rules.
        String styleTablet = "";
        if (UiUtils.isTablet()) {
            styleTablet += "font-size:10px !important;";
        }

        // Example: a 1080px-wide WebView with scaledDensity 3.0 gives 360, so on phones div.image
        // is fixed at 360px high.
        int scaledWidth = (int) (webView.getMeasuredWidth() / scaledDensity);
        // Two rules: sans-serif on common text elements for every device, and a square-height
        // image rule only on phones (tablets pass an empty string).
        injectCssIntoWebView(webView, "body, input, textarea, td, th, tr, p, span, a, a:hover, a:visited " +
                        "{font-family:sans-serif !important; " + styleTablet + " }",
                UiUtils.isTablet() ? "" : "div.image {min-height: " + (scaledWidth) + "px !important; max-height: " + (scaledWidth) + "px !important; height: " + scaledWidth + "px !important;;}");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // After the CSS, hands the document's html wrapped in a head tag to the HTMLOUT
            // interface's processHTML.
            webView.evaluateJavascript("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');",
                    s -> {

                    });
        } else {
            webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView goes with the view hierarchy; the next initWebView builds a new one.
        onClearWebViewStates();
    }

    /**
     * Scrolls back to the top and removes the WebView, so initWebView's empty-container check
     * passes again later.
     */
    public void onClearWebViewStates() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        webViewContainer.removeAllViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Set when this screen opens another detail screen; consumed in onSaveInstanceState.
     */
    private boolean isNeedClearWebview;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Runs as the screen is left for the next detail screen; the flag is reset so the clearing
        // happens once per navigation.
        if (isNeedClearWebview) {
            isNeedClearWebview = false;
            onClearWebViewStates();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Creates the related-content adapter once, but sets the horizontal layout manager, adapter
     * and click listener on each call. Clicks on news or clips open a new detail screen with the
     * item serialized as JSON; other item types are ignored.
     */
    private void initAdditionalRecyclerView() {
        if (additionalContentAdapter == null) {
            additionalContentAdapter = new AdditionalContentAdapter(getContext(), additionalItems);
        }

        UiUtils.configRecycleView(additionalRecyclerView, new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false), true);
        additionalRecyclerView.setAdapter(additionalContentAdapter);

        additionalContentAdapter.setOnAdditionalContentItemClickListener((item, position) -> {
            switch (item.getType()) {
                case Constants.ListItemTypes.NEWS:
                    isNeedClearWebview = true;
                    Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_DETAIL, DetailType.NEWS.ordinal(),
                            NewsMapper.newsToJson((News) item.getData()));
                    break;
                case Constants.ListItemTypes.CLIP:
                    isNeedClearWebview = true;
                    Router.openDetailActivity(getActivity(), Router.ACTIVITY_CODE_DETAIL, DetailType.CLIP.ordinal(),
                            ClipsMapper.clipToJson((Clip) item.getData()));
                    break;
            }
        });
    }

    /**
     * Clicking a comment opens the author's social profile if a link exists; any item type other
     * than COMMENT is cast to ChatMessage for its link.
     */
    private void initCommentRecyclerView() {
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(getContext(), commentItemList);
        }
        UiUtils.configRecycleView(commentsRecyclerView, new LinearLayoutManager(getContext()), false);
        commentsRecyclerView.setAdapter(commentAdapter);

        commentAdapter.setOnCommentItemClickListener((item, position) -> {
            String url = "";
            switch (item.getType()) {
                case Constants.ListItemTypes.COMMENT:
                    url = CommentMapper.commentToLoginLink((Comment) item.getData());
                    break;
                default:
                    url = ChatMessageMapper.chatMessageToLoginLink((ChatMessage) item.getData());
                    break;
            }
            UiUtils.openSocialProfileIfExists(getContext(), getChildFragmentManager(), url);
        });
        // Adds a loading row at the end of the list and wires this fragment's onLoadMore,
        // isLoading and hasLoadedAllItems to the comment list.
        paginate = Paginate.with(commentsRecyclerView, this)
                .addLoadingListItem(true)
                .build();
    }

    private void share() {
        // Shares the loaded entity for its type and does nothing if it has not loaded yet; any
        // other type shares the online stream page.
        switch (detailType) {
            case NEWS:
                if (news != null) {
                    ShareUtils.shareNews(getActivity(), news.getTitle(), news.getId());
                }
                break;
            case ARTIST:
                if (artist != null) {
                    ShareUtils.shareArtist(getActivity(), artist.getName(), artist.getId());
                }
                break;
            case CLIP:
                if (clip != null) {
                    ShareUtils.shareClip(getActivity(), clip.getTitle(), clip.getPerformer(), clip.getId());
                }
                break;
            default:
                ShareUtils.shareOnline(getActivity(), "http://www.tvchannel.example/embed/video?online=1&full=true");
                break;
        }
    }

    /**
     * Prevents duplicate artist info rows, since initContent runs again on each onStart and on
     * delivery.
     */
    private boolean isTableLayoutAdded;
    boolean isScaled = false;

    /**
     * When news or an artist is not loaded yet, only a fetch is started; the delivery handler
     * fills the screen later. Once content is present it requests related items and the current
     * comment page, loads images, sets text, builds the WebView and sends analytics.
     */
    private void initContent() {
        switch (detailType) {
            case NEWS:
                if (news == null) {
                    Tasks.getNewsById(detailId);
                } else {
                    // Header height follows getImageHeight, two thirds of the width inside the
                    // banner margins.
                    headerView.getLayoutParams().height = getImageHeight();
                    Tasks.getAdditionalNews(0, Settings.NEWS_ADDITIONAL_LIMIT_COUNT, news.getId());
                    Tasks.getComments(currentPage, Settings.COMMENT_LIMIT_COUNT, news.getId(), objectType);
                    Picasso.with(getContext()).load(NewsMapper.newsToImagePath(news))
                            .fit().centerCrop().into(imageView);
                    titleView.setText(news.getTitle());
                    dateView.setText(NewsMapper.newsToDate(news));
                    initWebView(NewsMapper.getHtmlUrl(news.getId()));
                    AnalyticsHelper.sendEventReadNews(news.getTitle());
                    AnalyticsHelper.sendEventReadArtistNews(news.getTitle());
                }
                break;
            case ARTIST:
                if (artist == null) {
                    Tasks.getArtistsById(detailId);
                } else {
                    // Artists get six related news and clips, a blurred cover and a circular
                    // avatar from the same image URL, and no title or date.
                    Tasks.getAdditionalNewsClips(0, 6, artist.getId(), true);
                    Tasks.getComments(currentPage, Settings.COMMENT_LIMIT_COUNT, artist.getId(), objectType);
                    Picasso.with(getContext()).load(ArtistsMapper.artistToImageUrl(artist))
                            .transform(new BlurTransformation(getContext(), Settings.BLUR_RADIUS))
                            .fit().centerCrop().into(imageView);
                    Picasso.with(getContext()).load(ArtistsMapper.artistToImageUrl(artist))
                            .transform(new CircleTransform()).fit().centerCrop().into(imageViewRounded);
                    imageViewRounded.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);

                    if (!isTableLayoutAdded) {
                        initTableLayout();
                    }

                    initWebView(ArtistsMapper.getHtmlUrl(artist.getId()));
                    AnalyticsHelper.sendEventReadBiography(artist.getName());
                    AnalyticsHelper.sendEventReadArtistBiography(artist.getName());
                }
                break;
            case CLIP:
                if (clip != null) {
                    // Clips show the video preview instead of the web page and related content,
                    // with the header hidden and the margin view shown.
                    webViewContainer.setVisibility(View.GONE);
                    additionalContainer.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.VISIBLE);
                    Tasks.getComments(currentPage, Settings.COMMENT_LIMIT_COUNT, clip.getId(), objectType);
                    headerView.setVisibility(View.GONE);
                    marginLayout.setVisibility(View.VISIBLE);
                    Picasso.with(getContext()).load(ClipsMapper.clipToImagePath(clip))
                            .fit().centerCrop().into(imageVideo, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // If the first preview image fails, the clip's image is loaded again
                            // through the mapper's false variant.
                            Picasso.with(getContext()).load(ClipsMapper.clipToImagePath(clip, false))
                                    .fit().centerCrop().into(imageVideo);
                        }
                    });

                    titleView.setText(ClipsMapper.clipToTitle(clip));
                    dateView.setText(ClipsMapper.clipToDate(clip));
                    // Posted so that the visibility check runs after the new layout has been
                    // measured.
                    scrollView.post(() -> {
                        updateVisibilitySendCommentContainer();
                    });

                    AnalyticsHelper.sendEventReadVideo(clip.getPerformer() + " - " + clip.getTitle());
                    AnalyticsHelper.sendEventReadArtistVideo(clip.getPerformer() + " - " + clip.getTitle());
                }
                break;
        }
    }

    /**
     * Adds an info header, then provenance, genres and discs rows for those that are present and
     * non-empty, then a biography header that sits above the web page.
     */
    private void initTableLayout() {
        isTableLayoutAdded = true;
        addHeader(getString(R.string.artist_description_info_section_title));
        if (!TextUtils.isEmpty(artist.getProvenience())) {
            addDescription(getString(R.string.artist_description_provenience_section_title),
                    artist.getProvenience());
        }
        if (artist.getGenre() != null && !artist.getGenre().isEmpty()) {
            addDescription(getString(R.string.artist_description_genres_section_title),
                    ArtistsMapper.genresListToString(artist.getGenre()));
        }
        if (artist.getDisc() != null && !artist.getDisc().isEmpty()) {
            addDescription(getString(R.string.artist_description_discs_section_title),
                    ArtistsMapper.discsListToString(artist.getDisc()));
        }
        addHeader(getString(R.string.artist_description_bio_section_title));
    }

    private void addHeader(String header) {
        // Inflated with no parent, so the row's root layout params from XML are dropped and the
        // container's defaults apply.
        View view = getActivity().getLayoutInflater().inflate(R.layout.row_artist_head, null);
        TextView headerTextView = (TextView) view.findViewById(R.id.text);
        headerTextView.setText(header);
        tableContainer.addView(view);
    }

    private void addDescription(String title, String text) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.row_artist_content_item, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        TextView textTextView = (TextView) view.findViewById(R.id.text);
        titleTextView.setText(title);
        textTextView.setText(text);
        tableContainer.addView(view);
    }

    /**
     * The add-comment box is shown only while some part of the comments section lies within the
     * scroll view's visible bounds.
     */
    private void updateVisibilitySendCommentContainer() {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        addCommentLayout.setVisibility(commentsLayout.getLocalVisibleRect(scrollBounds) ? View.VISIBLE : View.GONE);
        // Bottom padding equal to the box's height keeps the last comment from being hidden under
        // the box.
        commentsLayout.setPadding(0, 0, 0, addCommentLayout.getMeasuredHeight());
    }

    private void injectCssIntoWebView(WebView webView, String... cssRules) {
        // Creates a style element and keeps its sheet in a global customSheet, only if the page
        // has a head and no sheet yet, so repeated calls reuse one sheet.
        String CREATE_CUSTOM_SHEET =
                "if (typeof(document.head) != 'undefined' && typeof(customSheet) == 'undefined') {" +
                        "var customSheet = (function() {" +
                        // Create the <style> tag
                        "var style = document.createElement(\"style\");" +
                        // WebKit hack
                        "style.appendChild(document.createTextNode(\"\"));" +
                        // Add the <style> element to the page
                        "document.head.appendChild(style);" +
                        "return style.sheet;" +
                        "})();" +
                        "}";


        StringBuilder jsUrl = new StringBuilder("javascript:");
        jsUrl.append(CREATE_CUSTOM_SHEET).append("if (typeof(customSheet) != 'undefined') {");

        int cnt = 0;
        for (String cssRule : cssRules) {
            // Rules go in at indexes 0, 1, 2 in argument order, each wrapped in single quotes, so
            // rule text must not contain a single quote.
            jsUrl.append("customSheet.insertRule('").append(cssRule).append("', ").append(cnt++).append(");");
        }

        jsUrl.append("}");
        webView.loadUrl(jsUrl.toString());
    }

    private int getImageHeight() {
        Point point = Utils.getDeviceDisplaySize(getActivity());
        int deviceWidth = point.x;
        int marginPx = getActivity().getResources().getDimensionPixelSize((R.dimen.main_banners_padding));
        // Example: a 1080px-wide display with a 16px margin gives (1080 - 32) * 0.6666667 =
        // 698.67, truncated to 698.
        return (int) ((deviceWidth - (2 * marginPx)) * 0.6666667f);
    }
}
