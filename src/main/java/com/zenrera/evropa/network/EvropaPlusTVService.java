/*
 * Declares the Retrofit contract for the app's backend. Nearly every call targets one PHP script,
 * and the "r" query parameter picks the server-side function. Each method returns an RxJava
 * Observable, so no request is sent until a caller subscribes, and the result or failure arrives
 * through that subscription. List calls share one paging scheme: a start offset and an item count
 * go under search_data[limit], and an optional sort field and numeric direction go under
 * search_data[sort]. A few calls return the raw Retrofit Response so the caller can read the HTTP
 * status and body itself.
 */
package com.zenrera.evropa.network;

import com.zenrera.evropa.network.response.AdAppResponse;
import com.zenrera.evropa.network.response.BannerResponse;
import com.zenrera.evropa.network.response.BaseResponse;
import com.zenrera.evropa.network.response.ChatMessageSendResponse;
import com.zenrera.evropa.network.response.ChatResponse;
import com.zenrera.evropa.network.response.ClipTypeResponse;
import com.zenrera.evropa.network.response.CommentResponse;
import com.zenrera.evropa.network.response.CommentSendResponse;
import com.zenrera.evropa.network.response.CurrentProgramResponse;
import com.zenrera.evropa.network.response.IpResponse;
import com.zenrera.evropa.network.response.LikeCountResponse;
import com.zenrera.evropa.network.response.LikeOnlineResponse;
import com.zenrera.evropa.network.response.NewsClipsResponse;
import com.zenrera.evropa.network.response.NotificationsResponse;
import com.zenrera.evropa.network.response.ProgramResponse;
import com.zenrera.evropa.network.response.ReportResponse;
import com.zenrera.evropa.network.response.ResetPasswordResponse;
import com.zenrera.evropa.network.response.artists.ArtistsResponse;
import com.zenrera.evropa.network.response.clip.ClipsByTypeResponse;
import com.zenrera.evropa.network.response.clip.ClipsResponse;
import com.zenrera.evropa.network.response.news.NewsResponse;
import com.zenrera.evropa.network.response.sign.LogoutResponse;
import com.zenrera.evropa.network.response.sign.ProfileResponse;
import com.zenrera.evropa.network.response.sign.RegisterSocialResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation at runtime from these annotations. Every path annotation here
 * is an absolute URL, and downloadAdFile takes its URL as an argument, so requests go to those
 * addresses whatever base URL the Retrofit builder was given.
 */
public interface EvropaPlusTVService {

    /**
     * The arguments map directly onto the paging keys. For example, offset 40 and max 20 send
     * search_data[limit][start]=40 and search_data[limit][count]=20.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<NewsResponse> getNews(@Query("r") String function,
                                     @Query("search_data[limit][start]") int offset,
                                     @Query("search_data[limit][count]") int max);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<NewsResponse> getAdditionalNews(@Query("r") String function,
                                               @Query("id") long id,
                                               @Query("search_data[limit][start]") int offset,
                                               @Query("search_data[limit][count]") int max,
                                               @Query("search_data[sort][orderby]") String orderBy,
                                               @Query("search_data[sort][direction]") int sort);

    /**
     * A QueryMap call carries no fixed keys, so the caller's map must itself include "r" and any
     * filters. Retrofit turns each value into a string and rejects null keys or values with an
     * exception when the request is built.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<NewsResponse> getNewsById(@QueryMap Map<String, Object> params);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<ArtistsResponse> getArtists(@QueryMap Map<String, Object> params);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<ArtistsResponse> getArtistById(@QueryMap Map<String, Object> params);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<ArtistsResponse> getArtistsBySearch(@QueryMap Map<String, Object> params);


    /**
     * As with the other map-based calls, the selection and paging keys come entirely from the
     * caller's map.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<ClipsByTypeResponse> getClipsByType(@QueryMap Map<String, Object> params);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<ClipsResponse> getClipsBySearch(@QueryMap Map<String, Object> params);

    /**
     * Only the function selector is sent, so the server returns the whole result without paging.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<ProgramResponse> getProgramItems(@Query("r") String function);

    /**
     * The current flag is sent as an int, for example 1 appears in the URL as current=1.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<CurrentProgramResponse> getCurrentProgram(@Query("r") String function,
                                                         @Query("current") int number);


    /**
     * Works like getAdditionalNews, plus allowYoutube, an int that is always sent, so the caller
     * must pick a value on every call.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<NewsClipsResponse> getAdditionalNewsClips(@Query("r") String function,
                                                         @Query("id") long id,
                                                         @Query("search_data[limit][start]") int offset,
                                                         @Query("search_data[limit][count]") int max,
                                                         @Query("search_data[sort][orderby]") String orderBy,
                                                         @Query("search_data[sort][direction]") int sort,
                                                         @Query("allowYoutube") int isYoutube);

    /**
     * Filters on object_id and object_type with equality conditions, and the concat value joins
     * those two conditions. Paging and sorting use the shared search_data keys.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<CommentResponse> getComments(@Query("r") String function,
                                            @Query("search_data[where][eq][object_id]") String objectId,
                                            @Query("search_data[where][eq][object_type]") String objectType,
                                            @Query("search_data[where][concat]") String concat,
                                            @Query("search_data[limit][start]") int offset,
                                            @Query("search_data[limit][count]") int max,
                                            @Query("search_data[sort][orderby]") String orderBy,
                                            @Query("search_data[sort][direction]") int sort);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<ProfileResponse> getProfile(@Query("r") String r,
                                           @Query("europa_plus") String europa_plus);

    /**
     * Pages and sorts chat messages with the same search_data keys as the other lists.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<ChatResponse> getChatMessages(@Query("r") String function,
                                             @Query("search_data[limit][start]") int offset,
                                             @Query("search_data[limit][count]") int max,
                                             @Query("search_data[sort][orderby]") String orderBy,
                                             @Query("search_data[sort][direction]") int sort);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<ClipTypeResponse> getVideoCategories(@Query("r") String function);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<NotificationsResponse> getNotifications(@QueryMap Map<String, Object> params);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<AdAppResponse> getAdApp(@Query("r") String function);


    /**
     * The full address comes from the argument and replaces any base URL. Without a streaming
     * annotation, Retrofit reads the whole file into memory before the Observable emits.
     */
    @GET
    Observable<Response<ResponseBody>> downloadAdFile(@Url String url);

    /**
     * The caller supplies timestamp and hash together with id; how the hash is derived is left to
     * the caller. The unparsed Response lets the caller check only the HTTP status.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<Response<ResponseBody>> showAdApp(@Query("r") String r,
                                                 @Query("id") long id,
                                                 @Query("timestamp") long timestamp,
                                                 @Query("hash") String hash);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<LikeOnlineResponse> likeOnline(@Query("r") String function,
                                              @Query("europa_plus") String europaPlus);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<LikeCountResponse> getLikeCount(@Query("r") String function);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<LogoutResponse> logout(@Query("r") String function,
                                      @Query("europa_plus") String europa_plus);

    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<IpResponse> getIp(@Query("r") String function);

    /**
     * Returns the unparsed body so the caller can read both the status code and the raw text and
     * decide for itself whether login succeeded.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<Response<ResponseBody>> login(@Query("r") String function,
                                             @Query("email") String email,
                                             @Query("pass") String pass);

    /**
     * Wrapping the model in Response exposes the HTTP status and headers. On a non-2xx status,
     * body() is null and the content sits in errorBody().
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<Response<RegisterSocialResponse>> registerSocial(@Query("r") String function,
                                                                @Query("login") String login,
                                                                @Query("ignore_session") int ignoreSession,
                                                                @Query("token") String token);

    /**
     * Banners are paged with the shared start and count keys but are not sorted.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<BannerResponse> getBanners(@Query("r") String function,
                                          @Query("search_data[limit][start]") int offset,
                                          @Query("search_data[limit][count]") int max);

    /**
     * Like login, this returns the raw body, so success is judged from the status and text.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<Response<ResponseBody>> register(@Query("r") String function,
                                                @Query("email") String email,
                                                @Query("name") String name,
                                                @Query("pass") String pass);

    /**
     * There is no body or field annotation, so every map entry travels in the URL query string and
     * the POST body is empty.
     */
    @POST("http://tvapp.example/api/v1.0/api.php")
    Observable<CommentSendResponse> commentSendMessage(@QueryMap Map<String, Object> params);

    /**
     * Map entries are sent as query parameters exactly as in commentSendMessage.
     */
    @POST("http://tvapp.example/api/v1.0/api.php")
    Observable<ChatMessageSendResponse> chatSendMessage(@QueryMap Map<String, Object> params);


    /**
     * Uses a different path from the other calls and sends no "r" selector; the email is the only
     * parameter.
     */
    @GET("http://tvapp.example/auth/reminder")
    Observable<ResetPasswordResponse> resetPassword(@Query("email") String email);

    /**
     * The map must carry "r" and whatever identifies the liked item. The generic BaseResponse
     * holds only the common reply fields.
     */
    @GET("http://tvapp.example/api/v1.0/api.php")
    Observable<BaseResponse> like(@QueryMap Map<String, Object> params);

    @POST("http://tvapp.example/api/v1.0/api.php")
    Observable<ReportResponse> sendReport(@Query("r") String function,
                                          @Query("email") String email,
                                          @Query("name") String name,
                                          @Query("message") String message);
}
