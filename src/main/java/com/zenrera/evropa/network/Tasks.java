/*
 * Exposes static, fire-and-forget network calls. Each builds a request with the API service from
 * HelperFactory and often passes it through the cache provider as an RxCache Reply, keyed by page,
 * id or tag. It then subscribes and sends the result onward: to DatabaseHelper, to preferences, or
 * as an EventBus post. Callers get results only by subscribing to the posted event types, since
 * every method returns void as soon as it subscribes. Several failure paths post an error-coded
 * response object or enum, so listeners hear back whether or not the call succeeded. The token
 * stored in preferences links login state to getProfile, logout and likeOnline.
 */
package com.zenrera.evropa.network;

import android.text.TextUtils;

import com.zenrera.europaplustv.EuropaPlusTVApplication;
import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.JsonAdvertising;
import com.zenrera.evropa.entity.database.ChatMessage;
import com.zenrera.evropa.entity.database.Notification;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.entity.enums.ResetPasswordResponseType;
import com.zenrera.evropa.entity.enums.SocialType;
import com.zenrera.evropa.entity.listitems.ListContentItem;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.mapper.ArtistsMapper;
import com.zenrera.evropa.mapper.BannerMapper;
import com.zenrera.evropa.mapper.ChatMessageMapper;
import com.zenrera.evropa.mapper.ClipsMapper;
import com.zenrera.evropa.mapper.CommentMapper;
import com.zenrera.evropa.mapper.DatabaseMapper;
import com.zenrera.evropa.mapper.LikeMapper;
import com.zenrera.evropa.mapper.NewsMapper;
import com.zenrera.evropa.mapper.NotificationsMapper;
import com.zenrera.evropa.mapper.SignMapper;
import com.zenrera.evropa.network.eventbus.ArtistsCount;
import com.zenrera.evropa.network.eventbus.ClipsCount;
import com.zenrera.evropa.network.eventbus.CommentCount;
import com.zenrera.evropa.network.eventbus.LikeOnlineContainer;
import com.zenrera.evropa.network.eventbus.NewsCount;
import com.zenrera.evropa.network.response.AdAppResponse;
import com.zenrera.evropa.network.response.BannerResponse;
import com.zenrera.evropa.network.response.ChatMessageSendResponse;
import com.zenrera.evropa.network.response.ChatResponse;
import com.zenrera.evropa.network.response.ClipTypeResponse;
import com.zenrera.evropa.network.response.CommentResponse;
import com.zenrera.evropa.network.response.CommentSendResponse;
import com.zenrera.evropa.network.response.CurrentProgramResponse;
import com.zenrera.evropa.network.response.IpResponse;
import com.zenrera.evropa.network.response.NewsClipsResponse;
import com.zenrera.evropa.network.response.ProgramResponse;
import com.zenrera.evropa.network.response.ReportResponse;
import com.zenrera.evropa.network.response.artists.ArtistsResponse;
import com.zenrera.evropa.network.response.clip.ClipsByTypeResponse;
import com.zenrera.evropa.network.response.clip.ClipsResponse;
import com.zenrera.evropa.network.response.news.NewsResponse;
import com.zenrera.evropa.network.response.sign.LogoutResponse;
import com.zenrera.evropa.network.response.sign.ProfileResponse;
import com.zenrera.evropa.receiver.NotificationsManager;
import com.zenrera.evropa.utils.CryptUtil;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.Reply;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class Tasks {

    public static void getVideoCategories() {
        // Builds the request first; nothing is sent until the cache observable is subscribed
        // below.
        Observable<ClipTypeResponse> clipReplyObservable = HelperFactory.getApiService().getVideoCategories("cliptype/get");
        Observable<Reply<ClipTypeResponse>> cacheRequestVideoCategory = HelperFactory.getCacheProvider().getVideoCategoriesCache(clipReplyObservable);

        cacheRequestVideoCategory
                .subscribe(clipTypeResponseReply -> {
                    // The Reply wrapper is unwrapped twice: getData() gives the response, and its
                    // own getData() gives the category list that is stored.
                    DatabaseHelper.saveVideoCategories(clipTypeResponseReply.getData().getData());
                }, Throwable::printStackTrace);
    }

    public static void getProgramItems() {
        Observable<ProgramResponse> programReplyObservable = HelperFactory.getApiService().getProgramItems("program/get");
        // cached per day of month
        Observable<Reply<ProgramResponse>> cacheRequestProgram = HelperFactory.getCacheProvider().getProgramItemsCache(programReplyObservable, new DynamicKey(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));


        cacheRequestProgram
                .subscribe(programResponseReply -> {
                    // Programs are only stored here; no event is posted, so screens must read them
                    // from the database.
                    DatabaseHelper.savePrograms(programResponseReply.getData().getData());
                }, Throwable::printStackTrace);
    }

    public static void getComments(int selectedPage, int itemsOnPage, long objectId, String objectType) {
        // Paging is offset-based: page 2 with 10 items per page sends offset 20 and limit 10.
        Observable<CommentResponse> commentResponseReplyObservable = HelperFactory.getApiService().getComments(
                "comment/get",
                String.valueOf(objectId),
                objectType,
                "and",
                selectedPage * itemsOnPage,
                itemsOnPage,
                Settings.COMMENT_ORDER_FIELD,
                Settings.COMMENT_SORT_DIRECTION
        );

        // The key holds the object as well as the page, so page 0 of one object's comments is not
        // served for another.
        Observable<Reply<CommentResponse>> commentsResponseReplyObservable = HelperFactory.getCacheProvider().getCommentsCache(commentResponseReplyObservable, new DynamicKey(objectType + objectId + "/" + selectedPage));

        commentsResponseReplyObservable
                .subscribe(commentResponseReply -> {
                    // Comments are stored against objectId so each object's list can be read back
                    // separately.
                    DatabaseHelper.saveComments(commentResponseReply.getData().getComments(), objectId);
                    // Two events go out: the whole response, then a CommentCount carrying only the
                    // total, for listeners that need just the count.
                    EventBus.getDefault().post(commentResponseReply.getData());
                    EventBus.getDefault().post(new CommentCount(commentResponseReply.getData().getCommentCount()));
                }, Throwable::printStackTrace);
    }

    public static void getCurrentProgram() {
        // Uses the same endpoint as getProgramItems but adds Settings.CURRENT_PROGRAM, and keeps
        // its own cache entry.
        Observable<CurrentProgramResponse> currentProgramResponseReplyObservable = HelperFactory.getApiService().getCurrentProgram("program/get", Settings.CURRENT_PROGRAM);
        Observable<Reply<CurrentProgramResponse>> cacheRequestCurrentProgram = HelperFactory.getCacheProvider().getCurrentProgramCache(currentProgramResponseReplyObservable);

        cacheRequestCurrentProgram
                .subscribe(currentProgramResponseReply -> {
                    // Only the current program object is posted; nothing is written to the
                    // database.
                    EventBus.getDefault().post(currentProgramResponseReply.getData().getCurrentProgram());
                }, Throwable::printStackTrace);
    }

    public static void getIp() {
        // This call skips the cache provider, so each call goes to the server.
        HelperFactory.getApiService()
                .getIp("program/getIp")
                .subscribe(
                        ipResponse -> {
                            // The fetched IP is kept in the application preferences, where later
                            // code can read it without another request.
                            EuropaPlusTVApplication.getPreferences().setMyIp(ipResponse.getIp());
                            EventBus.getDefault().post(ipResponse);
                        },
                        throwable -> {
                            // On failure the stored IP is cleared to an empty string and an empty
                            // IpResponse is posted, so listeners waiting on IpResponse still get
                            // an event.
                            EuropaPlusTVApplication.getPreferences().setMyIp("");
                            EventBus.getDefault().post(new IpResponse());
                            throwable.printStackTrace();
                        }
                );
    }

    /**
     * Downloads a JSON file from the given URL with no caching and converts it into scheduler
     * records.
     */
    public static void getAdSettingFile(String url) {
        HelperFactory.getApiService()
                .downloadAdFile(url)
                .subscribe(
                        responseBodyReply -> {
                            try {
                                // Reading the body and parsing sit in one try block, so an I/O or
                                // JSON error is printed and nothing is saved.
                                String object = responseBodyReply.body().string();
                                JsonAdvertising jsonAdvertising = new Gson().fromJson(object, JsonAdvertising.class);
                                // Gson returns null for empty input, so an empty file saves
                                // nothing instead of failing.
                                if (jsonAdvertising != null) {
                                    DatabaseHelper.saveSchedulers(DatabaseMapper.advertisingToSchedulers(jsonAdvertising));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        },
                        throwable -> {
                        }
                );
    }

    public static void getNews(int selectedPage) {
        // Analytics fires only when more news is loaded: page 0 sends no event, page 1 and later
        // do.
        if (selectedPage != 0) AnalyticsHelper.sendEventUploadNews();
        // The page size is fixed at 20 here: page 3 asks for offset 60, limit 20.
        Observable<NewsResponse> newsReplyObservable = HelperFactory.getApiService().getNews(
                "news/get",
                selectedPage * 20,
                20);

        // Cache entries are keyed by page number alone, so each page is cached separately.
        Observable<Reply<NewsResponse>> cacheRequestNews = HelperFactory.getCacheProvider().getNewsCache(newsReplyObservable, new DynamicKey(selectedPage));

        cacheRequestNews
                .subscribe(newsResponseReply -> {
                    // The count is posted before the items are saved, so listeners may see the new
                    // total before the rows are written.
                    EventBus.getDefault().post(new NewsCount(newsResponseReply.getData().getNewsCount()));
                    DatabaseHelper.saveNews(newsResponseReply.getData().getNewsData());
                }, Throwable::printStackTrace);
    }

    public static void getBanners() {
        // Start and count come from Settings rather than from the caller, so this always asks for
        // the same banner range.
        Observable<BannerResponse> bannersReplyObservable = HelperFactory.getApiService().getBanners(
                "banners/get",
                Settings.BANNERS_LIMIT_START,
                Settings.BANNERS_LIMIT_COUNT);

        Observable<Reply<BannerResponse>> cacheRequestBanners = HelperFactory.getCacheProvider().getBannersCache(bannersReplyObservable);

        cacheRequestBanners
                .subscribe(bannerResponseReply -> {
                    // The raw response goes through BannerMapper before storage, so the database
                    // gets banner entities rather than the response shape.
                    DatabaseHelper.saveBanners(BannerMapper.bannerResponseToBannerList(bannerResponseReply.getData()));
                }, Throwable::printStackTrace);
    }

    public static void getAdditionalNews(int offset, int limit, long newsId) {
        // Fetches news related to newsId by tag, newest first by published_at, with the offset and
        // limit supplied by the caller.
        Observable<NewsResponse> additionalNewsReplyObservable = HelperFactory.getApiService().getAdditionalNews(
                "news/tags",
                newsId,
                offset,
                limit,
                "published_at",
                Constants.ParamsConstants.DESC
        );

        Observable<Reply<NewsResponse>> cacheRequestAdditionalNews = HelperFactory.getCacheProvider().getAdditionalNewsCache(additionalNewsReplyObservable, new DynamicKey(newsId));

        cacheRequestAdditionalNews
                .subscribe(newsResponseReply -> {
                    // The result is mapped and posted only; it is not saved to the database.
                    EventBus.getDefault().post(NewsMapper.newsResponseToAdditionalNews(newsResponseReply.getData()));
                }, Throwable::printStackTrace);
    }

    /**
     * Polls the newest page, page 0, with the configured limit, and turns on the new-message check
     * so a save happens only when something has changed.
     */
    public static void checkNewOnlineComments() {
        getOnlineComments(0, Settings.ONLINE_COMMENT_LIMIT, true);
    }

    /**
     * Plain paging overload, which always saves the fetched page.
     */
    public static void getOnlineComments(int selectedPage, int itemsOnPage) {
        getOnlineComments(selectedPage, itemsOnPage, false);
    }

    /**
     * Paging mirrors getComments: offset is selectedPage times itemsOnPage, ordered by id with
     * newest first.
     */
    public static void getOnlineComments(int selectedPage, int itemsOnPage, boolean checkNewNotification) {
        if (selectedPage != 0) AnalyticsHelper.sendEventUploadComments();
        Observable<ChatResponse> commentsOnlineResponseReplyObservable = HelperFactory.getApiService().getChatMessages(
                "smsonline/get",
                selectedPage * itemsOnPage,
                itemsOnPage,
                "id",
                Constants.ParamsConstants.DESC
        );

        Observable<Reply<ChatResponse>> commentsOnlineResponseReplyCache = HelperFactory.getCacheProvider().getOnlineCommentsCache(commentsOnlineResponseReplyObservable, new DynamicKey(selectedPage));

        commentsOnlineResponseReplyCache
                .subscribe(commentResponseReply -> {
                    if (checkNewNotification) {
                        // save only when the newest message differs from the stored one
                        ChatMessage firstOnlineComment = DatabaseHelper.getFirstChatMessage();
                        // This path saves only when the database already holds a message and the
                        // server reports at least one. An empty local table therefore saves
                        // nothing here, while the plain overload saves whatever page it fetches.
                        if (firstOnlineComment != null && commentResponseReply.getData().getCommentCount() > 0) {
                            // Only the first item of each list is compared by id; if the newest
                            // ids match, the whole page is assumed unchanged and skipped.
                            if (firstOnlineComment.getId() != commentResponseReply.getData().getComments().get(0).getId()) {
                                DatabaseHelper.saveChatMessages(commentResponseReply.getData().getComments());
                            }
                        }
                    } else {
                        DatabaseHelper.saveChatMessages(commentResponseReply.getData().getComments());
                    }
                }, Throwable::printStackTrace);
    }

    public static void getArtists(int selectedPage, int itemsOnPage, String condition) {
        if (selectedPage != 0) AnalyticsHelper.sendEventUploadBiographies();
        // The random offset is read once and used for both the query and the cache key, so the
        // cached reply is stored under a key that matches the query sent.
        int randomOffset = ArtistsMapper.getArtistsRandomOffset();
        // Offset is the page times the page size, so page 1 with 15 items starts at 15.
        Map<String, Object> queryParameters = ArtistsMapper.getArtistsQueryParameters(selectedPage * itemsOnPage, itemsOnPage, condition, randomOffset);
        Observable<ArtistsResponse> artistsReplyObservable = HelperFactory.getApiService().getArtists(queryParameters);
        // The key groups offset with randomOffset, so the same page fetched with a different
        // random offset gets its own cache entry.
        Observable<Reply<ArtistsResponse>> cacheRequestArtists = HelperFactory.getCacheProvider().getArtistsCache(artistsReplyObservable, new DynamicKeyGroup(selectedPage * itemsOnPage, randomOffset));

        cacheRequestArtists
                .subscribe(artistsResponseReply -> {
                    // The total is saved to preferences and also posted as ArtistsCount, so it is
                    // available later without a listener.
                    HelperFactory.getPreferenceHelper().setArtistsCount(artistsResponseReply.getData().getArtistsCount());
                    DatabaseHelper.saveArtists(ArtistsMapper.artistsResponseToArtistsList(artistsResponseReply.getData()));
                    EventBus.getDefault().post(new ArtistsCount(artistsResponseReply.getData().getArtistsCount()));
                }, Throwable::printStackTrace);
    }

    public static void getAdditionalNewsClips(int page, int limit, long artistId, boolean isAllowYoutube) {
        // The YouTube flag goes to the server as 1 or 0. The offset is page times limit, newest
        // first by created_at.
        Observable<NewsClipsResponse> additionalNewsClipsReplyObservable = HelperFactory.getApiService().getAdditionalNewsClips(
                "artists/NewsClipsById",
                artistId,
                page * limit,
                limit,
                "created_at",
                Constants.ParamsConstants.DESC,
                isAllowYoutube ? 1 : 0
        );

        // The cache key uses page and artistId, not the offset, and is kept apart from the other
        // artist caches.
        Observable<Reply<NewsClipsResponse>> additionalNewsClipsCache = HelperFactory.getCacheProvider().getAdditionalNewsClips(additionalNewsClipsReplyObservable, new DynamicKeyGroup(page, artistId));

        additionalNewsClipsCache
                .subscribe(newsClipsResponseReply -> {
                    // News items come first, then clips, in one list; the order listeners see
                    // follows these two addAll calls.
                    List<ListContentItem> newsClips = new ArrayList<>();
                    newsClips.addAll(NewsMapper.newsListToListContentItems(newsClipsResponseReply.getData().getNews()));
                    newsClips.addAll(ClipsMapper.clipsListToListContentItems(newsClipsResponseReply.getData().getClips()));
                    // A raw List is posted, so subscribers receive it by the List type rather than
                    // by a dedicated event class.
                    EventBus.getDefault().post(newsClips);
                }, Throwable::printStackTrace);
    }

    public static void getNewsById(long newsId) {
        Map<String, Object> queryParameters = NewsMapper.getNewsByIdQueryParameters(newsId);
        Observable<NewsResponse> newsByIdReplyObservable = HelperFactory.getApiService().getNewsById(queryParameters);
        Observable<Reply<NewsResponse>> newsByIdCache = HelperFactory.getCacheProvider().getNewsByIdCache(newsByIdReplyObservable, new DynamicKey(newsId));

        newsByIdCache.subscribe(newsResponseReply -> {
            // Only the first news item is posted, and nothing at all when the list is empty, so
            // listeners never get an empty result.
            if (!newsResponseReply.getData().getNewsData().isEmpty())
                EventBus.getDefault().post(newsResponseReply.getData().getNewsData().get(0));
        }, Throwable::printStackTrace);
    }

    public static void getArtistsById(long artistId) {
        Map<String, Object> queryParameters = ArtistsMapper.getArtistByIdQueryParameters(artistId);
        Observable<ArtistsResponse> artistsByIdReplyObservable = HelperFactory.getApiService().getArtistById(queryParameters);
        Observable<Reply<ArtistsResponse>> artistByIdCache = HelperFactory.getCacheProvider().getArtistByIdCache(artistsByIdReplyObservable, new DynamicKey(artistId));

        artistByIdCache.subscribe(artistsResponseReply -> {
            // Checks the raw items, then maps and posts only the first artist; an empty result
            // posts nothing.
            if (!artistsResponseReply.getData().getArtistsItems().isEmpty())
                EventBus.getDefault().post(ArtistsMapper.artistsResponseToArtistsList(artistsResponseReply.getData()).get(0));
        }, Throwable::printStackTrace);
    }

    public static void getClipsByType(int selectedPage, long typeId) {
        // Same analytics rule as news: only pages after the first report an event.
        if (selectedPage != 0) AnalyticsHelper.sendEventUploadVideos();
        Map<String, Object> queryParameters = ClipsMapper.getClipsByTypeQueryParameters(selectedPage, typeId);
        Observable<ClipsByTypeResponse> clipsByTypeReplyObservable = HelperFactory.getApiService().getClipsByType(queryParameters);
        Observable<Reply<ClipsByTypeResponse>> clipsByTypeReplyObservableCache = HelperFactory.getCacheProvider().getClipsByTypeCache(clipsByTypeReplyObservable, new DynamicKeyGroup(selectedPage, typeId));

        clipsByTypeReplyObservableCache.subscribe(clipsByTypeResponseReply -> {
            // The count is tagged with typeId so listeners showing several clip types can tell
            // whose total it is.
            EventBus.getDefault().post(new ClipsCount(typeId, clipsByTypeResponseReply.getData().getCount()));
            DatabaseHelper.saveClips(clipsByTypeResponseReply.getData().getClips());
        }, Throwable::printStackTrace);
    }

    public static void getArtistsBySearch(int page, String tag) {
        // Search results are cached under the page and tag together, so each tag and page pair is
        // stored separately.
        Map<String, Object> queryParameters = ArtistsMapper.getArtistsBySearchQueryParameters(page, tag);
        Observable<ArtistsResponse> artistsBySearchReplyObservable = HelperFactory.getApiService().getArtistsBySearch(queryParameters);
        Observable<Reply<ArtistsResponse>> artistsBySearchReplyObservableCache = HelperFactory.getCacheProvider().getArtistsBySearchCache(artistsBySearchReplyObservable, new DynamicKeyGroup(page, tag));

        // The whole response is posted without saving, leaving storage to whoever listens.
        artistsBySearchReplyObservableCache.subscribe(artistsResponseReply -> EventBus.getDefault().post(artistsResponseReply.getData()), Throwable::printStackTrace);
    }

    public static void getClipsBySearch(int page, String tag) {
        Map<String, Object> queryParameters = ClipsMapper.getClipsBySearchQueryParameters(page, tag);
        Observable<ClipsResponse> clipsBySearchReplyObservable = HelperFactory.getApiService().getClipsBySearch(queryParameters);
        Observable<Reply<ClipsResponse>> clipsBySearchReplyObservableCache = HelperFactory.getCacheProvider().getClipsBySearchCache(clipsBySearchReplyObservable, new DynamicKeyGroup(page, tag));

        // Same pattern as artist search: post only, with the cache keyed by page and tag.
        clipsBySearchReplyObservableCache.subscribe(clipsResponseReply -> EventBus.getDefault().post(clipsResponseReply.getData()), Throwable::printStackTrace);
    }

    /**
     * encryptFlag decides whether the password is passed through CryptUtil first; false sends it
     * as given.
     */
    public static void login(String email, String password, boolean encryptFlag) {
        HelperFactory.getApiService().login(
                "register/auth",
                email,
                encryptFlag ? CryptUtil.encryptPassword(password) : password
        )
                .subscribe(response -> EventBus.getDefault().post(SignMapper.jsonToSignInResponse(response.body().string())), throwable -> {
                    // Any failure, including an exception thrown while reading or mapping the body
                    // in the success handler, which RxJava routes here, posts the error sign-in
                    // response so the login screen always hears back.
                    throwable.printStackTrace();
                    EventBus.getDefault().post(SignMapper.getErrorSignInResponse());
                });
    }

    public static void register(String userName, String email, String password) {
        // Unlike login, registration always encrypts the password.
        HelperFactory.getApiService().register(
                "register/register",
                email,
                userName,
                CryptUtil.encryptPassword(password)
        )
                .subscribe(response -> EventBus.getDefault().post(SignMapper.jsonToSignUpResponse(response.body().string())), throwable -> {
                    // Same as login: errors, including body parsing failures, produce the mapped
                    // error sign-up response.
                    throwable.printStackTrace();
                    EventBus.getDefault().post(SignMapper.getErrorSignUpResponse());
                });
    }

    public static void getProfile() {
        // The token stored in preferences is sent with the request; the reply may come from the
        // cache provider.
        Observable<ProfileResponse> profileReplyObservable = HelperFactory.getApiService().getProfile("profile/get", HelperFactory.getPreferenceHelper().getToken());
        Observable<Reply<ProfileResponse>> cacheRequestProfile = HelperFactory.getCacheProvider().getProfileCache(profileReplyObservable);

        cacheRequestProfile
                .subscribe(profileResponseReply -> {
                    // The user is stored only on success, but the response is posted in every case
                    // so listeners can react to a failed profile fetch.
                    if (profileResponseReply.getData().isSuccessful()) {
                        DatabaseHelper.saveUser(profileResponseReply.getData().getUser());
                    }
                    EventBus.getDefault().post(profileResponseReply.getData());
                }, throwable -> {
                    // Errors are only printed; no event is posted, so listeners get nothing if the
                    // request fails.
                    throwable.printStackTrace();
                });
    }

    public static void logout() {
        HelperFactory.getApiService().logout("register/logout", HelperFactory.getPreferenceHelper().getToken())
                .subscribe(response -> {
                    // A successful logout clears the stored token and deletes the local user
                    // before posting, so listeners see the signed-out state.
                    if (response.isSuccessful()) {
                        HelperFactory.getPreferenceHelper().setToken("");
                        DatabaseHelper.deleteUser();
                    }
                    EventBus.getDefault().post(response);
                }, throwable -> {
                    throwable.printStackTrace();
                    // A code of -1 marks the failure, so listeners always get a LogoutResponse and
                    // can read its code.
                    LogoutResponse errorResponse = new LogoutResponse();
                    errorResponse.setCode(-1);
                    EventBus.getDefault().post(errorResponse);
                });
    }

    public static void chatSendMessage(String message, String author, int type) {
        HelperFactory.getApiService().chatSendMessage(
                ChatMessageMapper.getSendChatMessageQueryParameters(message, author, type)
        )
                .subscribe(response -> EventBus.getDefault().post(response), throwable -> {
                    // Failures post a response with code -1 so the chat screen can tell a send
                    // error from a server reply.
                    ChatMessageSendResponse errorResponse = new ChatMessageSendResponse();
                    errorResponse.setCode(-1);
                    EventBus.getDefault().post(errorResponse);
                });
    }

    public static void commentSendMessage(String objectType, long objectId, String message) {
        HelperFactory.getApiService().commentSendMessage(
                CommentMapper.getSendCommentQueryParameters(objectType, objectId, message)
        )
                .subscribe(response -> EventBus.getDefault().post(response), throwable -> {
                    // Same -1 error convention as chat sends.
                    CommentSendResponse errorResponse = new CommentSendResponse();
                    errorResponse.setCode(-1);
                    EventBus.getDefault().post(errorResponse);
                });
    }

    public static void getNotifications(int page, int limit) {
        HelperFactory.getApiService().getNotifications(NotificationsMapper.getNotificationsQueryParameters(page, limit))
                .subscribe(
                        response -> {
                            // The check time is recorded before the result is looked at, on both
                            // the success and the failure path.
                            HelperFactory.getPreferenceHelper().setLastCheckNotificationsTime(System.currentTimeMillis());
                            if (response.isSuccessful() && response.getCount() != 0) {
                                Notification localLastNotification = DatabaseHelper.getLastNotification();
                                // New notifications are detected by comparing the newest server id
                                // with the last stored one; an empty local table always counts as
                                // new.
                                if (localLastNotification == null || localLastNotification.getId() != response.getNotifications().get(0).getId()) {
                                    DatabaseHelper.saveNotifications(response.getNotifications());
                                    NotificationsManager.pushNotification();
                                }
                                // Both success branches reschedule with the normal interval, so
                                // polling goes on whether or not anything new came.
                                NotificationsManager.getInstance().launchCheckingNotifications(NotificationsManager.CHECK_NOTIFICATIONS_INTERVAL);
                            } else {
                                NotificationsManager.getInstance().launchCheckingNotifications(NotificationsManager.CHECK_NOTIFICATIONS_INTERVAL);
                            }
                        },
                        throwable -> {
                            HelperFactory.getPreferenceHelper().setLastCheckNotificationsTime(System.currentTimeMillis());
                            // Failures reschedule with the separate failure interval instead of
                            // the normal one.
                            NotificationsManager.getInstance().launchCheckingNotifications(NotificationsManager.CHECK_NOTIFICATIONS_FAILED_INTERVAL);
                            throwable.printStackTrace();
                        }
                );
    }

    public static void like(long objectId, DetailType objectType) {
        // Fire-and-forget: a success is ignored and errors are only printed.
        HelperFactory.getApiService().like(LikeMapper.getLikeQueryMapParameters(objectId, objectType))
                .subscribe(response -> {
                }, throwable -> throwable.printStackTrace());
    }

    public static void getLikeCount() {
        HelperFactory.getApiService().getLikeCount("program/likeCount")
                .subscribe(response -> {
                    // Only successful responses are posted; failed or errored calls leave
                    // listeners without an event.
                    if (response.isSuccessful()) {
                        EventBus.getDefault().post(response);
                    }
                }, throwable -> throwable.printStackTrace());
    }

    public static void likeOnline() {
        HelperFactory.getApiService().likeOnline("program/like", HelperFactory.getPreferenceHelper().getToken())
                .subscribe(response -> EventBus.getDefault().post(new LikeOnlineContainer(response.getCode())), throwable -> throwable.printStackTrace());
    }

    public static void registerSocial(SocialType socialType, String token) {
        // The social type goes as its toString() value, along with the fixed argument 1 and the
        // token.
        HelperFactory.getApiService().registerSocial("register/SocialAuth", socialType.toString(), 1, token)
                .subscribe(response -> EventBus.getDefault().post(response),
                        throwable -> EventBus.getDefault().post(throwable));
    }

    public static void getAdApp() {
        Observable<AdAppResponse> adAppResponseObservable = HelperFactory.getApiService().getAdApp("adapp/get");
        Observable<Reply<AdAppResponse>> cacheRequestPrograms = HelperFactory.getCacheProvider().getAdAppResponse(adAppResponseObservable);
        cacheRequestPrograms
                .subscribe(adAppResponseReply -> {
                    EventBus.getDefault().post(adAppResponseReply.getData());
                }, throwable -> EventBus.getDefault().post(AdAppResponse.EMPTY_DATA));
    }

    public static void showAdApp(long id) {
        Date now = new Date();
        // The timestamp is in whole seconds: 12,345 ms becomes 12. The same value feeds both the
        // hash and the request, so they match.
        long timeStamp = TimeUnit.MILLISECONDS.toSeconds(now.getTime());
        String hash = CryptUtil.getAdAppHash(id, timeStamp);
        HelperFactory.getApiService().showAdApp(
                "adapp/show_ad",
                id,
                timeStamp,
                hash)
                .subscribe(
                        adAppResponseReply -> {
                        },
                        throwable -> {
                        });
    }

    public static void resetPassword(String mail) {
        // A null address becomes an empty string, and surrounding spaces are trimmed before
        // sending.
        String email = mail == null ? "" : mail;
        HelperFactory.getApiService()
                .resetPassword(email.trim())
                .subscribe(
                        response -> {
                            // A missing response or empty message counts as a server error.
                            if (response == null || TextUtils.isEmpty(response.getMessage())) {
                                EventBus.getDefault().post(ResetPasswordResponseType.SERVER_ERROR);
                            } else if (response.getMessage().equalsIgnoreCase(ResetPasswordResponseType.OK.name())) {
                                EventBus.getDefault().post(ResetPasswordResponseType.OK);
                            } else if (response.getMessage().equalsIgnoreCase(ResetPasswordResponseType.NO_EMAIL.name())) {
                                EventBus.getDefault().post(ResetPasswordResponseType.NO_EMAIL);
                            } else {
                                EventBus.getDefault().post(ResetPasswordResponseType.SERVER_ERROR);
                            }
                        },
                        throwable -> {
                            EventBus.getDefault().post(ResetPasswordResponseType.SERVER_ERROR);
                        }
                );
    }

    public static void sendReport(String email, String name, String message) {
        HelperFactory.getApiService()
                .sendReport("report/send", email, name, message)
                .subscribe(
                        response -> EventBus.getDefault().post(response),
                        throwable -> {
                            ReportResponse errorResponse = new ReportResponse();
                            // Failures are reported with code 400, unlike the -1 used by the other
                            // send methods.
                            errorResponse.setCode(400);
                            EventBus.getDefault().post(errorResponse);
                        }
                );
    }
}
