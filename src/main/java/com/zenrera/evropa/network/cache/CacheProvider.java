/*
 * Declares RxCache providers that put time-limited caching in front of network Observables. Each
 * method receives the Observable that loads fresh data and returns that data wrapped in a Reply,
 * and @LifeCache sets how long a stored record stays valid before the loader is subscribed again.
 * A DynamicKey argument keeps one record per key value, such as a page or an id, while a
 * DynamicKeyGroup splits records by both key and group. RxCache generates the implementation from
 * this interface, so callers hold no cache state of their own.
 */
package com.zenrera.evropa.network.cache;

import com.zenrera.evropa.network.response.AdAppResponse;
import com.zenrera.evropa.network.response.BannerResponse;
import com.zenrera.evropa.network.response.ChatResponse;
import com.zenrera.evropa.network.response.ClipTypeResponse;
import com.zenrera.evropa.network.response.CommentResponse;
import com.zenrera.evropa.network.response.CurrentProgramResponse;
import com.zenrera.evropa.network.response.IpResponse;
import com.zenrera.evropa.network.response.NewsClipsResponse;
import com.zenrera.evropa.network.response.ProgramResponse;
import com.zenrera.evropa.network.response.artists.ArtistsResponse;
import com.zenrera.evropa.network.response.clip.ClipsByTypeResponse;
import com.zenrera.evropa.network.response.clip.ClipsResponse;
import com.zenrera.evropa.network.response.news.NewsResponse;
import com.zenrera.evropa.network.response.sign.ProfileResponse;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.LifeCache;
import io.rx_cache2.Reply;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface CacheProvider {

    @LifeCache(duration = 30, timeUnit = TimeUnit.MINUTES)
    Observable<Reply<BannerResponse>> getBannersCache(Observable<BannerResponse> bannersCache);

    /**
     * A 15-second life lets calls within that window share one response instead of each one
     * reaching the network.
     */
    @LifeCache(duration = 15, timeUnit = TimeUnit.SECONDS)
    Observable<Reply<CurrentProgramResponse>> getCurrentProgramCache(Observable<CurrentProgramResponse> currentProgramCache);

    @LifeCache(duration = 5, timeUnit = TimeUnit.MINUTES)
    Observable<Reply<NewsResponse>> getNewsCache(Observable<NewsResponse> newsCache, DynamicKey page);

    /**
     * Same lifetime and key type as getNewsCache, but RxCache keeps records per provider method,
     * so these pages are stored apart from the main list.
     */
    @LifeCache(duration = 5, timeUnit = TimeUnit.MINUTES)
    Observable<Reply<NewsResponse>> getAdditionalNewsCache(Observable<NewsResponse> newsCache, DynamicKey page);

    /**
     * Keyed by news id with a one-day life, so a given item is reloaded roughly once a day per id.
     */
    @LifeCache(duration = 1, timeUnit = TimeUnit.DAYS)
    Observable<Reply<NewsResponse>> getNewsByIdCache(Observable<NewsResponse> cache, DynamicKey newsId);

    @LifeCache(duration = 1, timeUnit = TimeUnit.HOURS)
    Observable<Reply<NewsClipsResponse>> getAdditionalNewsClips(Observable<NewsClipsResponse> newsClipsResponseObservable, DynamicKeyGroup dynamicKeyGroup);

    /**
     * A one-millisecond life leaves a record expired by almost any later call, so the loader runs
     * nearly every time; the same holds for the video category and IP providers below.
     */
    @LifeCache(duration = 1, timeUnit = TimeUnit.MILLISECONDS)
    Observable<Reply<ClipsByTypeResponse>> getClipsByTypeCache(Observable<ClipsByTypeResponse> clipsCache, DynamicKeyGroup typeId);

    @LifeCache(duration = 1, timeUnit = TimeUnit.HOURS)
    Observable<Reply<ClipsResponse>> getClipsBySearchCache(Observable<ClipsResponse> clipsCache, DynamicKeyGroup typeId);

    @LifeCache(duration = 5, timeUnit = TimeUnit.MINUTES)
    Observable<Reply<ArtistsResponse>> getArtistsCache(Observable<ArtistsResponse> artistsCache, DynamicKeyGroup typeId);

    @LifeCache(duration = 1, timeUnit = TimeUnit.HOURS)
    Observable<Reply<ArtistsResponse>> getArtistsBySearchCache(Observable<ArtistsResponse> artistsCache, DynamicKeyGroup typeId);

    @LifeCache(duration = 1, timeUnit = TimeUnit.DAYS)
    Observable<Reply<ArtistsResponse>> getArtistByIdCache(Observable<ArtistsResponse> artistsCache, DynamicKey artistId);

    /**
     * One-second lives here only merge calls that arrive almost together; later calls go to the
     * loader.
     */
    @LifeCache(duration = 1, timeUnit = TimeUnit.SECONDS)
    Observable<Reply<CommentResponse>> getCommentsCache(Observable<CommentResponse> commentsCache, DynamicKey dynamicKey);

    @LifeCache(duration = 1, timeUnit = TimeUnit.SECONDS)
    Observable<Reply<ChatResponse>> getOnlineCommentsCache(Observable<ChatResponse> commentsCache, DynamicKey dynamicKey);

    @LifeCache(duration = 1, timeUnit = TimeUnit.SECONDS)
    Observable<Reply<ProfileResponse>> getProfileCache(Observable<ProfileResponse> getProfileCache);

    @LifeCache(duration = 1, timeUnit = TimeUnit.DAYS)
    Observable<Reply<ProgramResponse>> getProgramItemsCache(Observable<ProgramResponse> cache, DynamicKey dynamicKey);

    @LifeCache(duration = 1, timeUnit = TimeUnit.MILLISECONDS)
    Observable<Reply<ClipTypeResponse>> getVideoCategoriesCache(Observable<ClipTypeResponse> cache);

    @LifeCache(duration = 1, timeUnit = TimeUnit.MILLISECONDS)
    Observable<Reply<IpResponse>> getIpCache(Observable<IpResponse> cache);

    @LifeCache(duration = 1, timeUnit = TimeUnit.SECONDS)
    Observable<Reply<AdAppResponse>> getAdAppResponse(Observable<AdAppResponse> adAppResponse);

    /**
     * Caches the raw Retrofit Response with its body rather than a parsed model.
     */
    @LifeCache(duration = 1, timeUnit = TimeUnit.SECONDS)
    Observable<Reply<Response<ResponseBody>>> getAdSettingFile(Observable<Response<ResponseBody>> adSettingsResponse);
}
