/*
 * Gathers string and int constants in nested classes and one interface: date patterns, request
 * parameter names, response field names, type tags and list item kinds. The values are what gets
 * sent or matched, so editing a string changes what is read or written, while renaming a constant
 * does not. Many values repeat across groups, such as "name", "id", "src" and "type", so only the
 * group a constant belongs to tells them apart.
 */
package com.zenrera.evropa.constants;

public final class Constants {

    /**
     * Each server pattern is paired with a client display pattern. The news client pattern yields
     * the day, the full month name, a literal в and the 24-hour time, because non-Latin letters
     * are not pattern letters in SimpleDateFormat.
     */
    public static final String TIME_FORMAT_NEWS_SERVER = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT_NEWS_CLIENT = "dd MMMM в HH:mm";

    public static final String TIME_FORMAT_COMMENT_SERVER = "yyyy-MM-dd HH:mm:ss";
    /**
     * The comment display pattern puts the time first, then day, month and year joined by dashes.
     */
    public static final String TIME_FORMAT_COMMENT_CLIENT = "HH:mm dd-MM-yyyy";

    public static final String USER_HOMEPAGE_START_WITH = "ASD-";

    public static class SocialType {
        public static final String FB = "Facebook";
        public static final String VK = "Vkontakte";
        public static final String TWI = "Twitter";
    }

    /**
     * VIDEO's value is "clip", not "video", and ARTIST differs from ARTISTS only by the trailing
     * s.
     */
    public static class DetailType {
        public static final String NEWS = "news";
        public static final String ARTIST = "artist";
        public static final String ARTISTS = "artists";
        public static final String VIDEO = "clip";
    }

    /**
     * Banner object types reuse the same "news" and "artists" strings as the detail types, and
     * placement on the main page is a Y or N flag.
     */
    public static class BannerTypes {

        // Banner object_type
        public static final String BANNER_OBJECT_TYPE_NEWS = "news";
        public static final String BANNER_OBJECT_TYPE_ARTISTS = "artists";

        // Banner is_main
        public static final String MAIN_PAGE_TYPE = "Y";
        public static final String NOT_MAIN_PAGE_TYPE = "N";

    }

    // ListItem types
    public static class ListItemTypes {
        /**
         * Eight distinct int kinds spaced ten apart, from 0 to 70.
         */
        public static final int CAROUSEL = 0;
        public static final int ITEM = 10;
        public static final int NEWS = 20;
        public static final int ARTISTS = 30;
        public static final int CLIP = 40;
        public static final int COMMENT = 50;
        public static final int ONLINE_MESSAGE = 60;
        public static final int ONLINE_MESSAGE_PLAYER = 70;
    }

    public static class ParamsFields {
        // request params
        public static final String SESSION_ID = "europa_plus";
        public static final String LOGIN = "login";
        public static final String ID = "id";
        public static final String HASH = "hash";

        // chat params
        public static final String IGNORE_SESSION = "ignore_session";
        public static final String TIMESTAMP = "timestamp";
        public static final String TOKEN = "token";
        public static final String ALLOW_YOUTUBE = "allowYoutube";
        public static final String CHAT_TYPE = "type";
        /**
         * CHAT_AUTHOR is "name" here but "auth" in ParamsConstants, so the same constant name
         * carries different values depending on its group.
         */
        public static final String CHAT_AUTHOR = "name";
        public static final String CHAT_MESSAGE = "msg";

        // all list comments
        public static final String SEARCH_FILTER = "tbls";
        /**
         * SEARCH_STRING and CHAT_MESSAGE are both "msg".
         */
        public static final String SEARCH_STRING = "msg";
        public static final String COMMENT_TEXT = "comment";
        public static final String COMMENT_OBJECT_ID = "object_id";

        // save Comment
        public static final String COMMENT_OBJECT_TYPE = "object_type";
        /**
         * PARENT_OBJECT_ID is the same "id" string as ID.
         */
        public static final String PARENT_OBJECT_ID = "id";

        //login params
        public static final String LOGIN_EMAIL = "email";
        public static final String LOGIN_PASSWORD = "pass";

        //register params
        public static final String REGISTER_LOGIN = "name";

        /**
         * The bracketed names spell nested search_data keys (where, sort, limit) as flat
         * form-parameter names.
         */
        public static final String WHERE_EQUAL = "search_data[where][eq]";
        public static final String WHERE_CONCAT = "search_data[where][concat]";
        public static final String ORDER_BY_DIRECTION = "search_data[sort][direction]";
        public static final String ORDER_BY_ATTRIBUTE = "search_data[sort][orderby]";
        /**
         * The page size goes under limit count and the offset under limit start.
         */
        public static final String LIMIT = "search_data[limit][count]";
        public static final String OFFSET = "search_data[limit][start]";

        //main tab banners params
        public static final String MAIN_LAST_BANNERS_COUNT = "count";

        //Biography tabs params
        public static final String BIO_REMOTE_OFFSET = "offset";

        //newsDetail & clipDetail params
        public static final String LIKE_OBJECT_TYPE = "type";
        public static final String LIKE_VALUE = "rate";
    }

    /**
     * Interface fields are implicitly public static final, so these behave like the class
     * constants above.
     */
    public interface ParamsConstants {

        /**
         * Sort direction as ints: 0 for ascending, 1 for descending.
         */
        int ASC = 0;
        int DESC = 1;

        //server Dates format
        String CREATED_DATE_FORMAT = "yyyy-MM-dd";
        String COMMENT_CREATED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        String PUBLISED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        String PROGRAMM_TIME_FORMAT = "HH:mm:ss";
        String PROGRAMM_DATE_FORMAT = "dd.MM.yyyy";
        String CHAT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        String SESSION_ID = "europa_plus";

        //common params
        String RESPONSE_CODE = "code";
        String RESPONSE_DATA = "data";
        String OBJECTS = "items";
        String ID = "id";
        String LIKES = "rating_hand";
        String VIEWS = "view";
        String TYPE = "type";
        String TYPE_ID = "type_id";
        String TOTAL_COUNT = "count";
        String TABLE_NAME = "tbl";
        String CREATED_AT = "created_at";
        String PUBLISHED_AT = "published_at";
        String EXT_LINK = "external_link";
        String IS_PUBLISHED = "is_published";
        String IS_ACTIVE = "is_active";
        String IS_MAIN = "is_main";
        String GROUP_LITTLE_BANNERS = "group_little_banners";
        String SIZE_TYPE = "size_type";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String LOGO_TYPE = "logo_type";

        //Chat params
        String CHAT_AUTHOR = "auth";
        String CHAT_AUTHOR_HOMEPAGE = "loginza_identity";
        String CHAT_AUTHOR_SOCIAL = "loginza_provider";
        String CHAT_AUTHOR_ID = "profile_id";
        String CHAT_TEXT = "text";
        String CHAT_DATE = "date";

        //artist bio params
        String ARTIST_NAME = "name";
        String ARTIST_NAME_FIRST_LETTER = "char";
        String ARTIST_PROVENIENCE = "provenience";
        String ARTIST_GENRES = "genre";
        String ARTIST_GENRE_NAME = "name";
        String ARTIST_DISCS = "disc";
        String ARTIST_DISC_NAME = "name";
        String ARTIST_DISC_YEAR = "year";
        String ADDITIONAL_BIO_VIDEOS = "clips";
        String VIDEO_PATH = "path_video";
        String VIDEO_PERFORMER = "performer";
        String ADDITIONAL_BIO_NEWS = "news";

        // Preview image
        String PREVIEW_ID = "file_image_id";
        /**
         * "src" is also the value of PROFILE_AVATAR and COMMENT_AUTHOR_PHOTO_URL.
         */
        String PREVIEW_URL = "src";

        //notifications params
        String NOTIFICATION_ID = "push_id";
        String NOTIFICATION_TITLE = "title";
        String NOTIFICATION_DESCRIPTION = "descr";
        String NOTIFICATION_PREVIEW = "preview";
        String NOTIFICATION_OBJECT_TYPE = "object_type";
        String NOTIFICATION_OBJECT_NO_TYPE = "no_type";
        String NOTIFICATION_OBJECT_ID = "object_id";

        // programm params
        String PROGRAMM_TITLE = "title";
        String PROGRAMM_START = "start_time";
        String PROGRAMM_DATE = "date";
        String PROGRAMM_DURATION = "duration";
        String PROGRAMM_START_TIMESTAMP = "start_timestamp";
        String PROGRAMM_AD_URL = "ad_url";

        // beep params
        String BEEP_ID = "beep_id";
        String BEEP_TITLE = "name";
        /**
         * BEEP_CODE is the same "code" string as RESPONSE_CODE.
         */
        String BEEP_CODE = "code";
        String BEEP_PHONE = "phone";

        // profile params
        String PROFILE_AVATAR = "src";
        String PROFILE_NAME = "name";
        String PROFILE_GENDER = "sex";
        String PROFILE_AGE = "age";
        /**
         * PROFILE_SOCIAL has the same value as CHAT_AUTHOR_SOCIAL.
         */
        String PROFILE_SOCIAL = "loginza_provider";

        // Newsdetail & Clip detail
        String COMMENT_AUTHOR_NAME = "name";
        String COMMENT_AUTHOR_PHOTO_URL = "src";
        String COMMENT_AUTHOR_SEX = "sex";
        String COMMENT_CREATED_AT = "created_at";
        String COMMENT_OBJECT_ID = "object_id";
        String COMMENT_TEXT = "comment";

        // Registration
        String REGISTER_MESSAGE = "message";
        String REGISTER_SHOW_DIALOG = "display";

        // Main screen
        // news blocks in main tab
        String MAIN_TAB_BANNER_OBJECT = "obj";
        String MAIN_TAB_BANNER_ID = "banner_id";
        String MAIN_TAB_BANNER_IS_MAIN = "main";
        String MAIN_TAB_BANNER_TITLE = "name";
        String MAIN_TAB_BANNER_DESC = "descr";
        String MAIN_TAB_BANNER_OBJECT_TYPE = "object_type";
        String MAIN_TAB_BANNER_PREVIEW = "image";
        String MAIN_TAB_BANNER_PARENT_ID = "parent_id";
        String MAIN_TAB_BANNER_SIZE_TYPE = "size";
        String MAIN_TAB_BANNER_EXT_LINK = "url";
        String MAIN_TAB_BANNER_N_VIEW = "n_view";
        String MAIN_TAB_BANNER_OBJECT_ID = "object_id";
        String MAIN_TAB_BANNER_LOGO_TYPE = "type";
    }
}
