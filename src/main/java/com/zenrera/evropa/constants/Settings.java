/*
 * Holds the app's compile-time constants: API route names, base addresses, String.format templates
 * for share links and image URLs, page sizes, delays, and names for local storage. The route
 * strings are short relative paths with no host. The templates carry %s or %d placeholders that
 * callers must fill in order. The class is final and has only static members, so it cannot be
 * subclassed and needs no instance.
 */
package com.zenrera.evropa.constants;

public final class Settings {

    public static final String API_VERSION = "v1.0";
    public static final String STREAM_URL = "http://live.cdn-stream.example/channel/smil:channel.smil/playlist.m3u8";
    public static final String STREAM_AD_CONFIG_URL = "http://mediachannel.example/javascript/jw_mobile.js";
    public static final String API_SERVER_PRODUCTION = "http://mediachannel.example/api/v1.0/api.php";
    /**
     * Routes are relative paths in "model/action" form with no leading slash and no host, so they
     * only work once joined to a server address.
     */
    public static final String ARTISTS_GET = "artists/get";
    public static final String VIDEOS_GET = "clip/get";
    public static final String VIDEOS_BY_TYPE = "clip/findallbytypeid";
    public static final String NEWS_GET = "news/get";

    public static final String ADDITIONAL_NEWS = "news/tags";
    public static final String PROFILE = "profile/get";
    public static final String AD_APP_GET = "adapp/get";
    public static final String PROGRAM_GET = "program/get";
    public static final String CLIPTYPE_GET = "cliptype/get";
    public static final String PROGRAM_GET_IP = "program/getIp";
    public static final String REGISTER = "register/register";
    public static final String REGISTER_SOCIAL = "register/SocialAuth";
    public static final String LOGIN = "register/auth";
    public static final String LOGOUT = "register/logout";
    public static final String LIKE = "vote/vote";
    public static final String LIKE_ONLINE = "program/like";
    public static final String CHAT_SEND = "chat/send";
    public static final String COMMENT_GET = "comment/get";
    public static final String COMMENT_SEND = "comment/add";
    public static final String ONLINE_LIKES_COUNT = "program/likeCount";
    public static final String ADDITIONAL_NEWS_CLIPS = "artists/NewsClipsById";
    public static final String GET_NOTIFICATION = "push/get";
    public static final String BANNERS_GET = "banners/get";
    public static final String CONTENT_HTML = "content/get";
    public static final String REPORT_SEND = "report/send";
    public static final String AD_APP_SHOW = "adapp/show_ad";
    public static final String SEARCH_GET = "search/get";
    public static final String ONLINE_COMMENTS = "smsonline/get";
    /**
     * Takes three arguments in order: a route (%s), a model name such as MODEL_ARTISTS or
     * MODEL_NEWS (%s) and a numeric id (%d); for example, format(CONTENT_HTML_PATH, CONTENT_HTML,
     * MODEL_NEWS, 42) ends in "r=content/get&model=news&id=42".
     */
    public static final String CONTENT_HTML_PATH = "http://mediachannel.example/api/v1.0/api.php?r=%s&model=%s&id=%d";

    /**
     * Both thumbnail templates take a video id as their only %s argument and differ only in the
     * image file name they request.
     */
    public static final String YOUTUBE_IMAGE_MAXQ = "https://img.youtube.com/vi/%s/maxresdefault.jpg";
    public static final String YOUTUBE_IMAGE_HD = "https://img.youtube.com/vi/%s/hqdefault.jpg";
    public static final String END_POINT_REST = "http://mediachannel.example/";
    /**
     * Unlike END_POINT_REST, these bases have no trailing slash, so any path appended to them must
     * supply its own leading separator.
     */
    public static final String END_POINT_IMAGE = "http://mediachannel.example";
    public static final String END_POINT_VIDEO = "http://mediachannel.example";
    public static final String END_POINT_IMAGE_BANNER = "http://mediachannel.example/api/v1.0/images/";

    public static final String END_POINT_SHARE = "http://www.mediachannel.example/";
    /**
     * The %d slot needs an integral argument; passing a String id makes String.format throw
     * IllegalFormatConversionException.
     */
    public static final String SHARE_ARTIST_LINK = "http://www.mediachannel.example/artist/view/id/%d";
    public static final String SHARE_CLIP_LINK = "http://www.mediachannel.example/video/view/id/%d";
    public static final String SHARE_NEWS_LINK = "http://www.mediachannel.example/news/view/id/%d";
    public static final String SHARING_ONLINE_LINK = "http://www.mediachannel.example/embed/video?online=1&full=true";


    /**
     * These start with the REGISTER_SOCIAL route and add parameters with "&" rather than "?", so
     * the result is only a valid query when it follows an existing "?" parameter.
     */
    public static final String SOCIAL_LOGIN_VKONTAKTE_URL = REGISTER_SOCIAL + "&login=Vkontakte&ignore_session=1";
    public static final String SOCIAL_LOGIN_FACEBOOK_URL = REGISTER_SOCIAL + "&login=Facebook&ignore_session=1";
    public static final String SOCIAL_LOGIN_TWITTER_URL = REGISTER_SOCIAL + "&login=Twitter&ignore_session=1";
    public static final String SOCIAL_LOGIN_ERROR_URL = "error";
    public static final boolean IS_ANALYTICS_ENABLED = true;
    /**
     * Page sizes are 20 items per request for news, artists and comments.
     */
    public static final int NEWS_LIMIT_COUNT = 20;
    public static final int ARTISTS_LIMIT_COUNT = 20;
    public static final int COMMENT_LIMIT_COUNT = 20;
    public static final int ONLINE_COMMENT_LIMIT = 20;
    public static final int MIN_PASS_LEN = 6;
    /**
     * Comments are ordered by the "id" field, with the sort direction given by the integer flag
     * below.
     */
    public static final String COMMENT_ORDER_FIELD = "id";
    public static final int COMMENT_SORT_DIRECTION = 1;
    public static final int UPDATE_PROGRAM_COMMENT_INTERVAL = 15;
    /**
     * Delay constants do not share a scale: these two and SEARCH_REQUEST_DELAY are in the
     * thousands, while UPDATE_PROGRAM_COMMENT_INTERVAL, DELAY_HIDE_COMMENT_TIME and
     * BANNERS_AUTO_SCROLL_DELAY are one or two digits, so check the unit where each is used before
     * changing it.
     */
    public static final int CHECK_NEW_COMMENTS_DELAY = 10000;
    public static final int CHECK_PLAYER_ERROR_DELAY = 10000;
    public static final String SHARING_TYPE_TEXT_PLAIN = "text/plain";
    public static final int CURRENT_PROGRAM = 1;
    public static final String MODEL_ARTISTS = "artists";
    public static final String MODEL_NEWS = "news";
    public static final String PARAMETER_ZOID = "android";
    /**
     * Realm opens the database file under this name, and the schema version is stored in that
     * file; if a Realm model such as Artist or Banner changes its fields without a higher version
     * and a migration, Realm refuses to open the existing file.
     */
    public static final String DATABASE_NAME = "europa.realm";
    public static final int DATABASE_SCHEME_VERSION = 1;
    public static final int SEARCH_REQUEST_DELAY = 1000;
    /**
     * These use the app's own URL scheme, and the QUERRY constants name the query parameters read
     * from such a link (spelling kept as declared).
     */
    public static final String WEBVIEW_SCHEME_SHOW_GALLERY = "europaplus://showGallery";
    public static final String WEBVIEW_SCHEME_SHOW_GALLERY_QUERRY_PARAMETER_IDS = "ids";
    public static final String WEBVIEW_SCHEME_SHOW_VIDEO = "europaplus://showVideo";
    public static final String WEBVIEW_SCHEME_SHOW_VIDEO_QUERRY_PARAMETER_ID = "id";
    public static final String WEBVIEW_SCHEME_SHOW_VIDEO_QUERRY_PARAMETER_URL = "video_url";
    /**
     * Despite its name, this holds a host name rather than a scheme.
     */
    public static final String WEBVIEW_SCHEME_EXTERNAL_LINK = "mediachannel.example";
    public static final int CONTENT_MAX_PAGES_LOADED = 100;
    public static final long HIDE_HINTS_ANIMATION_DELAY = 1000L;
    public static final int DELAY_HIDE_COMMENT_TIME = 2;
    /**
     * Together these request banners from offset 0, up to 100 at once.
     */
    public static final int BANNERS_LIMIT_START = 0;
    public static final int BANNERS_LIMIT_COUNT = 100;
    public static final int NEWS_ADDITIONAL_LIMIT_COUNT = 6;
    public static final String SHARED_PREFERENCES_NAME = "europa_preferences";
    public static final String ADD_MD5_SECURITY_STRING = "YOUR_MD5_SECURITY_STRING";
    public static final String DEFAULT_PICTURE_URL = "http://i.imgur.com/DvpvklR.png";
    public static final String DEVICE_VERSION = "android_phone";
    public static final int BANNERS_AUTO_SCROLL_DELAY = 4;
    public static final int BLUR_RADIUS = 25;
}
