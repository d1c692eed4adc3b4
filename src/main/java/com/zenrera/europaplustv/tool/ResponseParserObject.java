/*
 * Wraps one JSON server reply of the form {code, data} and turns it into typed value objects. The
 * constructor reads code and sorts data into a nested object, an array of items, or a plain
 * string; an object that holds items and count becomes the item list. Callers then walk the list
 * with next, read single entries with getObjectAtIndex, or parse the data object itself with
 * getParsedDataObject. Each of these passes a ResponseObjectType that picks which processXxx
 * method maps the keys from the JSON interface into fields. next shares a cursor with
 * manualSetObjects, which swaps in a new list and rewinds it, and JSONException and date-format
 * errors are caught here and logged, leaving fields at their defaults.
 */
package com.zenrera.europaplustv.tool;

import android.util.Pair;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.europaplustv.CommonDefs;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrera.europaplustv.work.Prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is fixed by the constructor, except for the cursor and the item list that manualSetObjects
 * can replace.
 */
public class ResponseParserObject {

    /**
     * Empty base type, so processObject and the public accessors can return any parsed kind;
     * callers cast to the subclass that matches the ResponseObjectType they passed.
     */
    public static class ResponseObject{

    }
    
    public static class Genre extends ResponseObject{
        public long id;
        public String name;
    }
    
    public static class Disc extends ResponseObject{
        public long id;
        public String name;
        public long year;
    }
    
    /**
     * Filled by processBannerObject, either from a list item directly or from the obj field of a
     * main-tab banner.
     */
    public static class BannerInfo extends ResponseObject{
        public long id;

        public String title;
        public String description;
        public String externalLink;

        public long viewsCount;
        public long likes;
        public long previewId;
        public String previewUrl;
        public String videoPath;

        /**
         * Content kind derived from tbl: 3 for artists, 2 for news, 1 for clip, 0 otherwise; a
         * wrapping main-tab banner may replace it with the same codes.
         */
        public long type;

        /**
         * Both are milliseconds since the epoch, parsed in the device's default time zone; they
         * stay 0 when the key is absent or the date fails to parse.
         */
        public long createdAt;
        public long publishedAt;

        public long logoType;

        public String artistNameFirstLetter;

        public long sizeType;

        public String videoPerformer;
        public String artistProvenience;

        public boolean isMain;

        /**
         * Set to true only when this banner was parsed as the nested obj of a main-tab banner.
         */
        public boolean isMainTab;

        /**
         * Left null unless the item has genre or disc keys; an empty JSON array gives an empty
         * list.
         */
        public ArrayList<Genre> genres;
        public ArrayList<Disc> discs;
        
        public Pair<BannerInfo, BannerInfo> groupBanners;
        
        /**
         * Paths containing md5 are kept as given, and any other path goes through
         * CommonDefs.toCDNString; processBannerObject calls this only when path_video is present.
         */
        public void setCDNPath(String path){
            if(path.contains("md5"))
                this.videoPath = path;
            else
                this.videoPath = CommonDefs.toCDNString(path);
        }
    }

    /**
     * Entry of the main-tab layout as parsed by processMainTabBannerObject; group entries carry
     * only layout data, while other entries may wrap a full BannerInfo in banner.
     */
    public static class MainTabBannerInfo extends ResponseObject{
        public long id;
        public long bannerId;
        /**
         * Parent group id from parent_id; -100 stands for no group, both for group entries
         * themselves and for entries whose parent_id is 0 or missing.
         */
        public long groupIdentifier;
        public String title;
        public String description;
        /**
         * Codes: 1 rectangle, 2 square, 3 small, 4 group, 0 for anything else or a missing size.
         */
        public long sizeType;
        public boolean isMain;
        /**
         * Codes: 1 hit, 2 news, 3 premiere, 0 otherwise.
         */
        public long logoType;
        public String externalLink;
        public String preview;

        public boolean isPromoBanner = false;

        public BannerInfo banner;
    }
    
    public class NotificationInfo extends ResponseObject{
        public long id;
        public String title;
        public String description;
        public boolean noType;
        /**
         * Uses the same 1 clip, 2 news, 3 biography scheme as BannerInfo.type, mapped from the
         * numeric BANNER_TYPE codes in CONSTANT; 0 when the code is unknown.
         */
        public long objectType;
        public String preview;
        public long objectId;
    }
    
    public static class BeepInfo extends ResponseObject{
        public long id;
        public String title;
        public String phone;
        public long code;
    }

    /**
     * All times here are milliseconds except dayTimestamp.
     */
    public static class OnAirClipInfo extends ResponseObject{
        public String name;
        public long duration;
        /**
         * Time of day only, parsed from HH:mm:ss in GMT, so 01:30:00 becomes 5,400,000
         * milliseconds after midnight.
         */
        public long startTime;
        /**
         * start_timestamp arrives in seconds and is stored times 1000; endTimestamp adds duration,
         * so 1,000 s and 180 s give 1,000,000 and 1,180,000.
         */
        public long startTimestamp;
        public long endTimestamp;
        
        /**
         * Start of the current local day divided by 1000, set only when the item has a non-empty
         * date.
         */
        public long dayTimestamp;
        
        /**
         * Stays null when ad_url holds the text null, or when parsing stopped before it was
         * reached.
         */
        public String adUrl;
    }

    public static class ChatMessageInfo extends ResponseObject{
        public long id;
        public String text;
        public String author;
        public long date;
        public long authorId;
        public String authorPhoto;
        /**
         * Provider code: 2 facebook, 3 twitter, 4 vk, 5 when the provider is the text null, 1
         * otherwise.
         */
        public long authorSocial;
        
        public String authorHomepage;
    }

    public static class ProfileInfo extends ResponseObject{
        public long id;
        public String name;
        public String avatarUrl;
        /**
         * Holds a Prefs social constant for a recognized provider and 1 otherwise; gender and age
         * stay 0 when absent or JSON null.
         */
        public int socialId;
        public int gender;
        public int age;
    }

    public static class ArtistName extends ResponseObject{
        public String name;
    }

    /**
     * authorSex is 1 for M, 2 for F, 0 otherwise; authorSocial uses the same provider codes as
     * ChatMessageInfo, and createdAt is milliseconds in the device's default time zone.
     */
    public class Comment extends ResponseObject{
        public long id;
        public String comment;
        public String authorName;
        public String authorPhotoUrl;
        public long authorSex;
        public long authorSocial;
        public String authorHomepage;
        public long createdAt;
    }

    /**
     * Chooses the mapping in processObject; it must match the shape of the JSON being read,
     * because nothing checks it and missing keys simply leave defaults.
     */
    public enum ResponseObjectType{
        COMMENT,
        BANNER,
        MAIN_TAB_BANNER,
        NOTIFICATION,
        BEEP,
        ON_AIR_CLIP,
        CHAT_MESSAGE,
        PROFILE,
        ARTIST_NAME
    }

    /**
     * Literal values that appear inside replies; the process methods turn them into the numeric
     * codes stored on the parsed objects.
     */
    public interface CONSTANT{
        public static final int RESPONSE_CODE_OK = 0;
        public static final String BOOL_STRING_VALUE_YES = "Y";
        public static final String BOOL_STRING_VALUE_NO = "N";

        public static final String BANNER_SIZE_TYPE_BIG_QUAD = "square";
        public static final String BANNER_SIZE_TYPE_BIG_RECT = "rectangle";
        public static final String BANNER_SIZE_TYPE_LITTLE = "small";
        public static final String BANNER_SIZE_TYPE_GROUP = "group";

        public static final String BANNER_LOGO_TYPE_HIT = "hit";
        public static final String BANNER_LOGO_TYPE_NEWS = "news";
        public static final String BANNER_LOGO_TYPE_PREMIERE = "Premire";

        public static final String SOCIAL_FACEBOOK_IDENTITY = "facebook";
        public static final String SOCIAL_TWITTER_IDENTITY = "twitter";
        public static final String SOCIAL_VKONTAKTE_IDENTITY = "vk";
        
        public static final String ASD_PROFILE_PREFIX = "ASD-";
        
        public static final String BIOGRAPHY_TABLE = "artists";
        public static final String NEWS_TABLE = "news";
        public static final String VIDEOS_TABLE = "clip";
        
        /**
         * Numeric object_type values of notifications, translated by processNotificationObject
         * into the 3/2/1 content codes.
         */
        public static final int BANNER_TYPE_NEWS = 6;
        public static final int BANNER_TYPE_BIO = 7;
        public static final int BANNER_TYPE_VIDEO = 9;

        public static final String REQUEST_P = "$92;";
    }
    
    /**
     * Reply keys and date patterns, grouped by object kind; one key string can serve several
     * kinds, such as name for comments, main-tab banners, beeps, artists and profiles.
     */
    public interface JSON{
        // RESPONSE
        public static final String RESPONSE_CODE = "code";
        public static final String RESPONSE_DATA = "data";

        // COMMENT
        public static final String COMMENT_CREATED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        public static final String COMMENT_CREATED_AT = "created_at";
        public static final String COMMENT_AUTHOR_SEX = "sex";
        public static final String COMMENT_AUTHOR_NAME = "name";
        public static final String COMMENT_AUTHOR_PHOTO_URL = "src";
        public static final String COMMENT_OBJECT_ID = "object_id";
        public static final String COMMENT_TEXT = "comment";
        
        // MAIN TAB BANNER
        public static final String MAIN_TAB_BANNER_ID = "banner_id";
        public static final String MAIN_TAB_BANNER_OBJECT_ID = "object_id";
        public static final String MAIN_TAB_BANNER_TITLE = "name";
        public static final String MAIN_TAB_BANNER_DESC = "descr";
        public static final String MAIN_TAB_BANNER_SIZE_TYPE = "size";
        public static final String MAIN_TAB_BANNER_IS_MAIN = "main";
        public static final String MAIN_TAB_BANNER_PARENT_ID = "parent_id";
        public static final String MAIN_TAB_BANNER_LOGO_TYPE = "type";
        public static final String MAIN_TAB_BANNER_EXT_LINK = "url";
        public static final String MAIN_TAB_BANNER_PREVIEW = "image";
        public static final String MAIN_TAB_BANNER_OBJECT_TYPE = "object_type";
        public static final String MAIN_TAB_BANNER_OBJECT = "obj";
        public static final String MAIN_TAB_BANNER_N_VIEW = "n_view";
        
        // BANNER
        public static final String CREATED_AT = "created_at";
        /**
         * Banners use two patterns: created_at is a date only, while published_at includes the
         * time.
         */
        public static final String CREATED_DATE_FORMAT = "yyyy-MM-dd";
        public static final String PUBLISHED_AT = "published_at";
        public static final String PUBLISED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        public static final String ID = "id";
        public static final String OBJECTS = "items";
        public static final String TOTAL_COUNT = "count";
        public static final String REGISTER_SHOW_DIALOG = "display";
        public static final String REGISTER_MESSAGE = "message";
        public static final String PREVIEW_URL = "src";
        public static final String PREVIEW_ID = "file_image_id";
        public static final String VIDEO_PATH = "path_video";
        public static final String VIEWS = "view";
        public static final String LIKES = "rating_hand";
        public static final String TYPE = "type";
        public static final String LOGO_TYPE = "logo_type";
        public static final String TITLE = "title";
        public static final String DESC = "description";
        public static final String EXT_LINK = "external_link";
        public static final String GROUP_LITTLE_BANNERS = "group_little_banners";
        public static final String SIZE_TYPE = "size_type";
        public static final String VIDEO_PERFORMER = "performer";
        public static final String ARTIST_PROVENIENCE = "provenience";
        public static final String ARTIST_NAME = "name";
        public static final String TABLE_NAME = "tbl";
        public static final String ARTIST_GENRES = "genre";
        public static final String ARTIST_GENRE_NAME = "name";
        public static final String ARTIST_DISCS = "disc";
        public static final String ARTIST_DISC_NAME = "name";
        public static final String ARTIST_DISC_YEAR = "year";
        public static final String ARTIST_NAME_FIRST_LETTER = "char";
        public static final String ADDITIONAL_BIO_VIDEOS = "clips";
        public static final String ADDITIONAL_BIO_NEWS = "news";
        public static final String SESSION_ID = "europa_plus";
        public static final String IS_MAIN = "is_main";
        public static final String IS_ACTIVE = "is_active";
        
        // NOTIFICATION
        public static final String IS_PUBLISHED = "is_published";
        public static final String NOTIFICATION_ID = "push_id";
        public static final String NOTIFICATION_DESCRIPTION = "descr";
        public static final String NOTIFICATION_TITLE = "title";
        public static final String NOTIFICATION_OBJECT_NO_TYPE = "no_type";
        public static final String NOTIFICATION_OBJECT_TYPE = "object_type";
        public static final String NOTIFICATION_PREVIEW = "preview";
        public static final String NOTIFICATION_OBJECT_ID = "object_id";

        // BEEP
        public static final String BEEP_ID = "beep_id";
        public static final String BEEP_TITLE = "name";
        public static final String BEEP_PHONE = "phone";
        public static final String BEEP_CODE = "code";
        
        // PROGRAMM
        public static final String PROGRAMM_START = "start_time";
        public static final String PROGRAMM_TIME_FORMAT = "HH:mm:ss";
        public static final String PROGRAMM_DURATION = "duration";
        public static final String PROGRAMM_TITLE = "title";
        public static final String PROGRAMM_DATE = "date";
        public static final String PROGRAMM_DATE_FORMAT = "dd.MM.yyyy";
        public static final String PROGRAMM_AD_URL = "ad_url";
        public static final String PROGRAMM_START_TIMESTAMP = "start_timestamp"; // seconds
        
        // CHAT
        public static final String CHAT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        public static final String CHAT_TEXT = "text";
        public static final String CHAT_DATE = "date";
        public static final String CHAT_AUTHOR = "auth";
        public static final String CHAT_AUTHOR_SOCIAL = "loginza_provider";
        public static final String CHAT_AUTHOR_ID = "profile_id";
        public static final String CHAT_AUTHOR_HOMEPAGE = "loginza_identity";
        
        // PROFILE
        public static final String PROFILE_NAME = "name";
        public static final String PROFILE_AVATAR = "src";
        public static final String PROFILE_SOCIAL = "loginza_provider";
        public static final String PROFILE_GENDER = "sex";
        public static final String PROFILE_AGE = "age";
    }
    
    /**
     * Root reply as passed to the constructor.
     */
    private JSONObject mJSONObject;
    /**
     * Value of code; stays 0 if the key is missing or not an int.
     */
    private int mResponseCode;
    /**
     * Set when data is a string or any other value that is neither an object nor an array.
     */
    private String mDataString;
    /**
     * Set when data is a JSON object; next and getObjectAtIndex require it unless data itself was
     * an array.
     */
    private JSONObject mDataObject;
    /**
     * Item list: data.items when data is an object, data itself when it is an array, or items from
     * manualSetObjects.
     */
    private JSONArray mObjects;
    /**
     * Number of entries in mObjects, used as the upper bound by next and getObjectAtIndex.
     */
    private int mCountObjects;
    /**
     * Server-side total from count, which may exceed the received count; stays 0 when data is a
     * bare array.
     */
    private int mTotalObjectsCount;
    /**
     * Cursor for next; reset only by manualSetObjects.
     */
    private int mIteratorIndex = 0;
    /**
     * True when data was a bare array, which lets the list be read without mDataObject.
     */
    private boolean mShouldUseDataAsParcellableObjects = false;
    
    /**
     * All parsing happens here; a malformed reply doesn't throw but leaves the getters returning 0
     * or null.
     */
    public ResponseParserObject(JSONObject jsonObject){
        mJSONObject = jsonObject;
        init();
    }
    
    public int getResponseCode(){
        return mResponseCode;
    }
    
    public String getResponseDataString(){
        return mDataString;
    }
    
    /**
     * Size of the list actually received, as opposed to getTotalObjectsCount, which reports count
     * from the reply.
     */
    public int getReceivedObjectsCount(){
        return mCountObjects;
    }
    
    public int getTotalObjectsCount(){
        return mTotalObjectsCount;
    }
    
    /**
     * Returns the next item as the given type and advances the cursor, or null once all
     * mCountObjects items are consumed. Null also comes back when there is no list. If the element
     * at the cursor isn't a JSON object, getJSONObject fails before the cursor moves, so null is
     * returned and the cursor stays where it is.
     */
    public ResponseObject next(ResponseObjectType type){
        ResponseObject responseObject = null;
        JSONObject nextObject = null;
        
        // A reply whose data was a string or missing has neither an object nor an array to
        // iterate.
        if ((mDataObject == null) && (mShouldUseDataAsParcellableObjects == false))
            return responseObject;
        
        if (mObjects == null)
            return responseObject;
        
        try {
            if (mIteratorIndex < mCountObjects){
                nextObject = mObjects.getJSONObject(mIteratorIndex);
                // Advanced before processObject, so a partly parsed item still counts as consumed.
                mIteratorIndex += 1;
                
                responseObject = processObject(nextObject, type);
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        
        return responseObject;
    }
    
    /**
     * Random access to the same list without touching the cursor; an index at or past the end
     * gives null, and a negative one fails in getJSONObject and is logged, also giving null.
     */
    public ResponseObject getObjectAtIndex(int index, ResponseObjectType type){
        ResponseObject responseObject = null;
        JSONObject nextObject = null;
        
        if ((mDataObject == null) && (mShouldUseDataAsParcellableObjects == false))
            return responseObject;
        
        if (mObjects == null)
            return responseObject;
        
        try {
            if (index < mCountObjects){
                nextObject = mObjects.getJSONObject(index);
                responseObject = processObject(nextObject, type);
            }
        } catch (JSONException e) {
            Log.e(e);
        }
        
        return responseObject;
    }
    
    /**
     * Maps data itself rather than a list item, for replies whose data is a single object; null
     * when data was an array or a string.
     */
    public ResponseObject getParsedDataObject(ResponseObjectType type){
        return mDataObject == null ? null : processObject(mDataObject, type);
    }
    
    /**
     * Returns null when data isn't an object or lacks the key; present values go through
     * optString, so non-string values come back as text.
     */
    public String getStringValueFromDataObject(String key){
        if (mDataObject == null)
            return null;
        else if (mDataObject.has(key) == false)
            return null;
        
        return mDataObject.optString(key);
    }
    
    /**
     * A present key whose value isn't numeric still returns the optLong fallback of 0, so null
     * only means absence.
     */
    public Long getLongValueFromDataObject(String key){
        if (mDataObject == null)
            return null;
        else if (mDataObject.has(key) == false)
            return null;
        
        return mDataObject.optLong(key);
    }
    
    /**
     * Reads the session key from data with getString; no data object or a missing key gives null,
     * and a failed read is logged and also gives null.
     */
    public String getSessionId(){
        if (mDataObject == null)
            return null;
        else if (mDataObject.has(JSON.SESSION_ID) == false)
            return null;
        
        String result = null;
        try {
            result = mDataObject.getString(JSON.SESSION_ID);
        } catch (JSONException e) {
            Log.e(e);
        }
        
        return result;
    }
    
    /**
     * Replaces the item list with items and count taken from another object and rewinds the
     * cursor. mDataObject is left unchanged, so next still returns null unless the original reply
     * had an object or array in data. If count is missing, mObjects is cleared after mCountObjects
     * was already updated, and next returns null.
     */
    public void manualSetObjects(JSONObject object){
        try {
            // items is read as text and re-parsed, which accepts both a JSON array and a string
            // holding array text, because getString coerces the value to a string.
            mObjects = new JSONArray(object.getString(JSON.OBJECTS));
            mCountObjects = mObjects.length();
            mTotalObjectsCount = object.getInt(JSON.TOTAL_COUNT);
            mIteratorIndex = 0;
        } catch (JSONException e) {
            Log.e(e);
            mObjects = null;
        }
    }
    
    public JSONObject getDataObject(){
        return mDataObject;
    }

    /**
     * Order matters: code is read first, and a missing code throws before initObjects runs, so
     * data is then not read at all.
     */
    private void init(){
        try {
            mResponseCode = mJSONObject.getInt(JSON.RESPONSE_CODE);
            initObjects(mJSONObject);
            
            // Object data with items becomes the list; if count is missing, getInt throws after
            // mObjects and mCountObjects are set, so the items stay readable with a total of 0.
            if ((mDataObject != null) && (mDataObject.has(JSON.OBJECTS))){
                mObjects = new JSONArray(mDataObject.getString(JSON.OBJECTS));
                mCountObjects = mObjects.length();
                mTotalObjectsCount = mDataObject.getInt(JSON.TOTAL_COUNT);
            }else if(mShouldUseDataAsParcellableObjects){
                mCountObjects = mObjects.length();
            }
        } catch (JSONException e) {
            Log.e(e);
        }
    }
    
    /**
     * Sorts data by its runtime type into at most one of mDataObject, mObjects or mDataString; a
     * missing data key is logged and leaves all three null.
     */
    private void initObjects(JSONObject object){
        try {
            Object dataObjct = object.get(JSON.RESPONSE_DATA);
            if (dataObjct instanceof JSONObject){
                mDataObject = object.getJSONObject(JSON.RESPONSE_DATA);
            }else if (dataObjct instanceof JSONArray){
                mObjects = object.getJSONArray(JSON.RESPONSE_DATA);
                mShouldUseDataAsParcellableObjects = true;
            }else if (dataObjct instanceof String){
                mDataString = object.getString(JSON.RESPONSE_DATA);
            }else
                mDataString = object.getString(JSON.RESPONSE_DATA);
        } catch (JSONException e) {
            Log.e(e);
        }
    }
    
    private JSONObject getResponseData(JSONObject object){
        JSONObject dataObject = null;
        
        try {
            dataObject = object.getJSONObject(JSON.RESPONSE_DATA);
        } catch (JSONException e) {
            Log.e(e);
        }
        
        return dataObject;
    }
    
    private String getResponseStringData(JSONObject object){
        String dataString = null;
        
        try {
            dataString = object.getString(JSON.RESPONSE_DATA);
        } catch (JSONException e) {
            Log.e(e);
        }
        
        return dataString;
    }
    
    /**
     * Dispatches on type; a constant added to ResponseObjectType without a case here makes every
     * accessor return null for it.
     */
    private ResponseObject processObject(JSONObject object, ResponseObjectType type){
        ResponseObject responseObject = null;
        
        switch (type) {
            case COMMENT:
                responseObject = processCommentObject(object);
                break;
            case BANNER:
                responseObject = processBannerObject(object);
                break;
            case MAIN_TAB_BANNER:
                responseObject = processMainTabBannerObject(object);
                break;
            case NOTIFICATION:
                responseObject = processNotificationObject(object);
                break;
            case BEEP:
                responseObject = processBeepObject(object);
                break;
            case ON_AIR_CLIP:
                responseObject = processOnAirClipObject(object);
                break;
            case CHAT_MESSAGE:
                responseObject = processChatMessageObject(object);
                break;
            case PROFILE:
                responseObject = processProfileObject(object);
                break;
            case ARTIST_NAME:
                responseObject = processArtistNameObject(object);
                break;
            default:
                break;
        }
        
        return responseObject;
    }
    
    /**
     * Fields are filled in order inside one try block, so a missing comment, name, src, sex or
     * created_at key, or a bad date, stops parsing at that point; the partly filled Comment is
     * still returned.
     */
    private Comment processCommentObject(JSONObject object){
        Comment commentObj = new Comment();
        
        try {
            commentObj.id = object.optLong(JSON.ID);
            commentObj.comment = object.getString(JSON.COMMENT_TEXT);
            commentObj.authorName = object.getString(JSON.COMMENT_AUTHOR_NAME);
            commentObj.authorPhotoUrl = object.getString(JSON.COMMENT_AUTHOR_PHOTO_URL);

            // M gives 1, F gives 2 and any other text gives 0, ignoring case.
            String sex = object.getString(JSON.COMMENT_AUTHOR_SEX);
            commentObj.authorSex = 0L;

            if(sex.equalsIgnoreCase("M"))
                commentObj.authorSex = 1L;
            else if(sex.equalsIgnoreCase("F"))
                commentObj.authorSex = 2L;

            commentObj.createdAt = parseDate(object.getString(JSON.COMMENT_CREATED_AT), JSON.COMMENT_CREATED_DATE_FORMAT);

            // Provider code starts at 1 and becomes 5 for the text null; twitter, facebook or vk
            // anywhere in the value then gives 3, 2 or 4, so an empty provider stays 1.
            String social = object.optString(ResponseParserObject.JSON.CHAT_AUTHOR_SOCIAL);

            commentObj.authorSocial = 1L; // default
            if(social == null || social.equalsIgnoreCase("null"))
                commentObj.authorSocial = 5L;

            if(social.contains(ResponseParserObject.CONSTANT.SOCIAL_TWITTER_IDENTITY))
                commentObj.authorSocial = 3L;
            else if(social.contains(ResponseParserObject.CONSTANT.SOCIAL_FACEBOOK_IDENTITY))
                commentObj.authorSocial = 2L;
            else if(social.contains(ResponseParserObject.CONSTANT.SOCIAL_VKONTAKTE_IDENTITY))
                commentObj.authorSocial = 4L;

            // The key must be present and not JSON null, and an empty value is also skipped, so
            // authorHomepage stays null in those cases.
            if(object.has("loginza_identity") && !object.isNull("loginza_identity")){
                String homepage = object.optString("loginza_identity");

                if(homepage != null && homepage.length() > 0){
                    // Strips the ASD- prefix, so ASD-12345 is stored as 12345.
                    if(homepage.startsWith(CONSTANT.ASD_PROFILE_PREFIX))
                        homepage = homepage.substring(CONSTANT.ASD_PROFILE_PREFIX.length());

                    commentObj.authorHomepage = homepage;
                }
            }

        } catch (JSONException e) {
            Log.e(e);
        } catch (AnswerException e) {
            Log.e(e);
        }
        
        return commentObj;
    }
    
    /**
     * Reads an item with optXxx calls, so absent keys give 0 or empty strings; only the date and
     * tbl fields share one try block, and the genre and disc lists each have their own.
     */
    private BannerInfo processBannerObject(JSONObject object){
        BannerInfo banner = new BannerInfo();
        banner.id = object.optLong(JSON.ID);
        banner.title = object.optString(JSON.TITLE);
        banner.previewId = object.optLong(JSON.PREVIEW_ID);
        // previewUrl first takes src and may be replaced below by a YouTube thumbnail.
        banner.previewUrl = object.optString(JSON.PREVIEW_URL);

        String path_video_youtobe = object.optString(JSON.VIDEO_PATH);
        if(Utils.isYoutube("youtube://", path_video_youtobe))
        {
            String youtube_code = Utils.getYoutubeCode("youtube://", path_video_youtobe);
            String deviceSize = Utils.getDeviceScreenSize(null);

            if(deviceSize.equals("Small")){
                banner.previewUrl = "http://img.youtube.com/vi/"+youtube_code+"/mqdefault.jpg";
            }else if(deviceSize.equals("Normal")){
                banner.previewUrl = "http://img.youtube.com/vi/"+youtube_code+"/hqdefault.jpg";
            }else if(deviceSize.equals("XLarge") || deviceSize.equals("Large") || deviceSize.equals("Undefined")){
                banner.previewUrl = "http://img.youtube.com/vi/"+youtube_code+"/sddefault.jpg";
            }
        }

        // published_at, created_at and tbl are read in this order inside one try, so a date that
        // fails to parse skips the fields after it.
        try {
            if(object.has(JSON.PUBLISHED_AT))
                banner.publishedAt = parseDate(object.getString(JSON.PUBLISHED_AT), JSON.PUBLISED_DATE_FORMAT);

            if(object.has(JSON.CREATED_AT))
                banner.createdAt = parseDate(object.getString(JSON.CREATED_AT), JSON.CREATED_DATE_FORMAT);

            // tbl maps to 3 for artists, 2 for news, 1 for clip and 0 for other tables; without
            // tbl, type stays 0.
            if(object.has(JSON.TABLE_NAME)){
                String type = object.getString(JSON.TABLE_NAME);
                long typeid = 0L;

                if(type.equalsIgnoreCase(CONSTANT.BIOGRAPHY_TABLE))
                    typeid = 3;
                else if(type.equalsIgnoreCase(CONSTANT.NEWS_TABLE))
                    typeid = 2;
                else if(type.equalsIgnoreCase(CONSTANT.VIDEOS_TABLE))
                    typeid = 1;

                banner.type = typeid;
            }
        } catch (AnswerException e) {ThrowableExtension.printStackTrace(e);} catch (JSONException e) {ThrowableExtension.printStackTrace(e);}

        if(object.has(ResponseParserObject.JSON.VIDEO_PERFORMER))
            banner.videoPerformer = object.optString(ResponseParserObject.JSON.VIDEO_PERFORMER);


        if(object.has(ResponseParserObject.JSON.VIDEO_PATH))
            banner.setCDNPath(object.optString(ResponseParserObject.JSON.VIDEO_PATH));

        // An artist item carries its name under name, which overrides title.
        if(object.has(ResponseParserObject.JSON.ARTIST_NAME))
            banner.title = object.optString(ResponseParserObject.JSON.ARTIST_NAME);

        if(object.has(ResponseParserObject.JSON.ARTIST_NAME_FIRST_LETTER)) {
            banner.artistNameFirstLetter = object.optString(ResponseParserObject.JSON.ARTIST_NAME_FIRST_LETTER);
            if (banner.artistNameFirstLetter.equalsIgnoreCase("\ufffd"))
                banner.artistNameFirstLetter = "\ufffd";
        }

        if(object.has(ResponseParserObject.JSON.ARTIST_PROVENIENCE))
            banner.artistProvenience = object.optString(ResponseParserObject.JSON.ARTIST_PROVENIENCE);

        // likes comes from rating_hand and is 0 when absent.
        banner.likes = object.optLong(JSON.LIKES);

        // The value is read as text and re-parsed, which accepts an array or a string holding one;
        // if any element isn't an object, the whole list is dropped and genres stays null.
        if(object.has(ResponseParserObject.JSON.ARTIST_GENRES)){
            try {
                JSONArray array = new JSONArray(object.getString(ResponseParserObject.JSON.ARTIST_GENRES));
                ArrayList<ResponseParserObject.Genre> genres = new ArrayList<ResponseParserObject.Genre>();
                for (int i=0; i<array.length(); i++) {
                    ResponseParserObject.Genre item = new ResponseParserObject.Genre();
                    JSONObject jsonItem = array.getJSONObject(i);
                    item.id = jsonItem.optLong(JSON.ID);
                    item.name = jsonItem.optString(ResponseParserObject.JSON.ARTIST_GENRE_NAME);
                    genres.add(item);
                }
                banner.genres = genres;
            } catch (JSONException e) {
                Log.e(e);
            }
        }

        // Handled like genres; year is 0 for entries that have none.
        if(object.has(ResponseParserObject.JSON.ARTIST_DISCS)){
            try {
                JSONArray array = new JSONArray(object.getString(ResponseParserObject.JSON.ARTIST_DISCS));
                ArrayList<ResponseParserObject.Disc> discs = new ArrayList<ResponseParserObject.Disc>();
                for (int i=0; i<array.length(); i++) {
                    ResponseParserObject.Disc item = new ResponseParserObject.Disc();
                    JSONObject jsonItem = array.getJSONObject(i);
                    item.id = jsonItem.optLong(JSON.ID);
                    item.name = jsonItem.optString(ResponseParserObject.JSON.ARTIST_DISC_NAME);
                    item.year = jsonItem.optLong(ResponseParserObject.JSON.ARTIST_DISC_YEAR);

                    discs.add(item);
                }
                banner.discs = discs;
            } catch (JSONException e) {
                Log.e(e);
            }
        }

        return banner;
    }
    
    /**
     * Group entries get -100 ids and skip everything after the layout fields; other entries get a
     * parent group and, if obj is present, a nested BannerInfo.
     */
    private MainTabBannerInfo processMainTabBannerObject(JSONObject object){
        MainTabBannerInfo banner = new MainTabBannerInfo();
        banner.id = object.optLong(JSON.MAIN_TAB_BANNER_ID);
        banner.bannerId = object.optLong(JSON.MAIN_TAB_BANNER_OBJECT_ID);
        banner.title = object.optString(JSON.MAIN_TAB_BANNER_TITLE);
        banner.description = object.optString(JSON.MAIN_TAB_BANNER_DESC);

        // An unmatched or missing size leaves sizeType at 0.
        String sizeType = object.optString(JSON.MAIN_TAB_BANNER_SIZE_TYPE);
        if(sizeType.equalsIgnoreCase(CONSTANT.BANNER_SIZE_TYPE_BIG_QUAD)) {
            banner.sizeType = 2L;
        }else if(sizeType.equalsIgnoreCase(CONSTANT.BANNER_SIZE_TYPE_BIG_RECT)){
            banner.sizeType = 1L;
        }else if(sizeType.equalsIgnoreCase(CONSTANT.BANNER_SIZE_TYPE_LITTLE)){
            banner.sizeType = 3L;
        }else if(sizeType.equalsIgnoreCase(CONSTANT.BANNER_SIZE_TYPE_GROUP)){
            banner.sizeType = 4L;
        }

        // Only Y, in either case, makes the entry main.
        String isMain = object.optString(JSON.MAIN_TAB_BANNER_IS_MAIN);
        if(isMain.equalsIgnoreCase(CONSTANT.BOOL_STRING_VALUE_YES)){
            banner.isMain = true;
        }

        String logoType = object.optString(JSON.MAIN_TAB_BANNER_LOGO_TYPE);
        if(logoType.equalsIgnoreCase(CONSTANT.BANNER_LOGO_TYPE_HIT)){
            banner.logoType = 1L;
        }else if(logoType.equalsIgnoreCase(CONSTANT.BANNER_LOGO_TYPE_NEWS)){
            banner.logoType = 2L;
        }else if(logoType.equalsIgnoreCase(CONSTANT.BANNER_LOGO_TYPE_PREMIERE)){
            banner.logoType = 3L;
        }else
            banner.logoType = 0L;

        banner.externalLink = object.optString(JSON.MAIN_TAB_BANNER_EXT_LINK);
        banner.preview = object.optString(JSON.MAIN_TAB_BANNER_PREVIEW);

        // For a group, both ids are set to -100, overwriting the object_id read above.
        if(banner.sizeType == 4L){
            banner.bannerId = -100;
            banner.groupIdentifier = -100;
        }

        if(banner.sizeType != 4L)
        {
            // A parent_id of 0 or a missing one means no parent, stored as -100, the same value
            // group entries use.
            banner.groupIdentifier = object.optLong(JSON.MAIN_TAB_BANNER_PARENT_ID);

            if(banner.groupIdentifier == 0){
                banner.groupIdentifier = -100L;
            }

            try {
                int type = 0;

                // object_type holds table names, mapped like tbl in processBannerObject: artists
                // 3, news 2, clip 1, and anything else 0.
                if(object.has(JSON.MAIN_TAB_BANNER_OBJECT_TYPE)){
                    String bannerObject = object.getString(JSON.MAIN_TAB_BANNER_OBJECT_TYPE);
                    if(bannerObject.equalsIgnoreCase(CONSTANT.BIOGRAPHY_TABLE)) {
                        type = 3;
                    }else if(bannerObject.equalsIgnoreCase(CONSTANT.NEWS_TABLE)) {
                        type = 2;
                    }else if(bannerObject.equalsIgnoreCase(CONSTANT.VIDEOS_TABLE)) {
                        type = 1;
                    }
                }

                // If obj exists but isn't an object, getJSONObject fails, the error is logged and
                // banner stays null.
                if(object.has(JSON.MAIN_TAB_BANNER_OBJECT)){
                    JSONObject bannerObjectJSONObject = object.getJSONObject(JSON.MAIN_TAB_BANNER_OBJECT);
                    BannerInfo bannerObject = processBannerObject(bannerObjectJSONObject);
                    bannerObject.isMainTab = true;
                    // The nested banner's own tbl-based type is overwritten by the type from this
                    // wrapper, unless object_type is absent.
                    if (type != 0)
                        bannerObject.type = type;

                    banner.banner = bannerObject;
                }
            } catch (JSONException e) {
                Log.e(e);
            }
        }
        
        return banner;
    }
    
    /**
     * Uses only optXxx calls, so it never fails on missing keys; absent values give 0, false or an
     * empty string, except preview.
     */
    private NotificationInfo processNotificationObject(JSONObject object){
        NotificationInfo notification = new NotificationInfo();
        notification.id = object.optLong(JSON.NOTIFICATION_ID);
        notification.title = object.optString(JSON.NOTIFICATION_TITLE);
        notification.description = object.optString(JSON.NOTIFICATION_DESCRIPTION);
        // True only for Y, in either case.
        notification.noType = object.optString(JSON.NOTIFICATION_OBJECT_NO_TYPE).equalsIgnoreCase(CONSTANT.BOOL_STRING_VALUE_YES);

        // Example: object_type 7 becomes 3, 6 becomes 2, 9 becomes 1, and a missing or other value
        // becomes 0.
        int objectType = object.optInt(JSON.NOTIFICATION_OBJECT_TYPE);
        switch (objectType) {
            case CONSTANT.BANNER_TYPE_BIO:
                notification.objectType = 3;
                break;
            case CONSTANT.BANNER_TYPE_NEWS:
                notification.objectType = 2;
                break;
            case CONSTANT.BANNER_TYPE_VIDEO:
                notification.objectType = 1;
                break;
            default:
                notification.objectType = 0;
                break;
        }

        // An empty preview, which includes an absent key, is stored as null.
        String preview = object.optString(JSON.NOTIFICATION_PREVIEW);
        if(preview == null || preview.equalsIgnoreCase("")){
            preview = null;
        }
        notification.preview = preview;
        
        notification.objectId = object.optLong(JSON.NOTIFICATION_OBJECT_ID);

        return notification;
    }
    
    /**
     * Plain optXxx mapping: id comes from beep_id, and code is numeric and 0 when absent.
     */
    private BeepInfo processBeepObject(JSONObject object){
        BeepInfo beep = new BeepInfo();
        beep.id = object.optLong(JSON.BEEP_ID);
        beep.title = object.optString(JSON.BEEP_TITLE);
        beep.phone = object.optString(JSON.BEEP_PHONE);
        beep.code = object.optLong(JSON.BEEP_CODE);
        
        return beep;
    }

    /**
     * name is set before the try, so it survives any later failure; start, duration and date are
     * all required, and a missing one stops parsing with startTime, duration and both timestamps
     * left at 0.
     */
    private OnAirClipInfo processOnAirClipObject(JSONObject object){
        OnAirClipInfo clip = new OnAirClipInfo();
        clip.name = object.optString(JSON.PROGRAMM_TITLE);
        if (clip.name != null && clip.name.equalsIgnoreCase("")) // optString() returns "" for a missing value
            clip.name = null;

        try {
            String start;
            String duration;
            String date;

            start = object.getString(JSON.PROGRAMM_START);
            duration = object.getString(JSON.PROGRAMM_DURATION);
            date = object.getString(JSON.PROGRAMM_DATE);

            Log.d("OnAir", "OnAirClip parsing: name=" + object.optString(ResponseParserObject.JSON.PROGRAMM_TITLE) + "\n" +
                    "start: " + start + "\n" +
                    "duration: " + duration);

            if (start != null && !start.equalsIgnoreCase("")){
                // Uses the GMT overload so the time of day isn't shifted by the device's time
                // zone.
                clip.startTime = parseDate(start, JSON.PROGRAMM_TIME_FORMAT, TimeZone.getTimeZone("gmt"));
            }

            // duration arrives in seconds, so 180 becomes 180,000 ms; Long.valueOf expects plain
            // digits.
            if (duration != null && !duration.equalsIgnoreCase("")){
                clip.duration = Long.valueOf(duration) * 1000;
            }

            clip.startTimestamp = object.optLong(JSON.PROGRAMM_START_TIMESTAMP) * 1000;
            clip.endTimestamp = clip.startTimestamp + clip.duration;


            Log.d("OnAir", "OnAirClip parsed: \n" +
                    "start: " + clip.startTimestamp + "\n" +
                    "duration: " + clip.duration + "\n" +
                    "endTimestamp: " + clip.endTimestamp);
            
            // the day timestamp is taken from the current local day, not from the server value
            long currentDayTimestamp = Utils.startOfDay(System.currentTimeMillis(), TimeZone.getDefault()) / 1000;

            // date only decides whether dayTimestamp is set; its value isn't parsed.
            if (date != null && !date.equalsIgnoreCase(""))
                clip.dayTimestamp = currentDayTimestamp;

            // getString makes ad_url required; a missing key is logged and leaves adUrl null,
            // after all other fields are already set.
            String adUrl = object.getString(JSON.PROGRAMM_AD_URL);
            if (adUrl != null && !adUrl.equalsIgnoreCase("null"))
                clip.adUrl = object.getString(JSON.PROGRAMM_AD_URL);

        } catch (JSONException e) {
            Log.e(e);
        } catch (AnswerException e) {
            Log.e(e);
        }

        return clip;
    }

    /**
     * Unlike processCommentObject, only the date read is inside a try, so a bad date leaves date
     * at 0 while the remaining fields are still read.
     */
    private ChatMessageInfo processChatMessageObject(JSONObject object){
        ChatMessageInfo message = new ChatMessageInfo();
        message.id = object.optLong(JSON.ID);
        message.author = object.optString(JSON.CHAT_AUTHOR);
        message.text = object.optString(JSON.CHAT_TEXT);
        try {
            message.date = parseDate(object.getString(JSON.CHAT_DATE), JSON.CHAT_DATE_FORMAT);
        } catch (AnswerException e) {
            Log.e(e);
        } catch (JSONException e) {
            Log.e(e);            
        }
        message.authorId = object.optLong(JSON.CHAT_AUTHOR_ID);

        // The photo is kept only when src is present; otherwise authorPhoto stays null.
        if(object.has("src"))
            message.authorPhoto = object.optString("src");

        // Same provider codes as for comments: 1 by default, 5 for the text null, then 3 for
        // twitter, 2 for facebook and 4 for vk.
        String social = object.optString(ResponseParserObject.JSON.CHAT_AUTHOR_SOCIAL);

        message.authorSocial = 1L; // default
        if(social == null || social.equalsIgnoreCase("null"))
            message.authorSocial = 5L;

        if(social.contains(ResponseParserObject.CONSTANT.SOCIAL_TWITTER_IDENTITY))
            message.authorSocial = 3L;
        else if(social.contains(ResponseParserObject.CONSTANT.SOCIAL_FACEBOOK_IDENTITY))
            message.authorSocial = 2L;
        else if(social.contains(ResponseParserObject.CONSTANT.SOCIAL_VKONTAKTE_IDENTITY))
            message.authorSocial = 4L;

        // Homepage handling matches processCommentObject, including stripping the ASD- prefix.
        if(object.has("loginza_identity") && !object.isNull("loginza_identity")){
            String homepage = object.optString("loginza_identity");

            if(homepage != null && homepage.length() > 0){
                if(homepage.startsWith(CONSTANT.ASD_PROFILE_PREFIX))
                    homepage = homepage.substring(CONSTANT.ASD_PROFILE_PREFIX.length());

                message.authorHomepage = homepage;
            }
        }
        
        return message;
    }
    
    /**
     * Built with optXxx calls only, so missing keys give empty strings or 0 and nothing is thrown.
     */
    private ProfileInfo processProfileObject(JSONObject object){
        ProfileInfo profile = new ProfileInfo();
        profile.id = object.optLong(JSON.ID);
        profile.name = object.optString(JSON.PROFILE_NAME);
        profile.avatarUrl = object.optString(JSON.PROFILE_AVATAR);
        // Checks facebook first, then twitter, then vk, and stores the Prefs constants; any other
        // provider, including an empty one, gives 1.
        String social = object.optString(JSON.PROFILE_SOCIAL);
        if (social.contains(CONSTANT.SOCIAL_FACEBOOK_IDENTITY))
            profile.socialId = Prefs.SOCIAL_FACEBOOK;
        else if (social.contains(CONSTANT.SOCIAL_TWITTER_IDENTITY))
            profile.socialId = Prefs.SOCIAL_TWITTER;
        else if (social.contains(CONSTANT.SOCIAL_VKONTAKTE_IDENTITY))
            profile.socialId = Prefs.SOCIAL_VKONTAKTE;
        else
            profile.socialId = 1;
        // has plus isNull keeps a JSON null from reaching optInt, so gender and age stay 0 in that
        // case.
        if (object.has(JSON.PROFILE_GENDER) && ! object.isNull(JSON.PROFILE_GENDER))
            profile.gender = object.optInt(JSON.PROFILE_GENDER);
        if (object.has(JSON.PROFILE_AGE) && ! object.isNull(JSON.PROFILE_AGE))
            profile.age = object.optInt(JSON.PROFILE_AGE);
        
        return profile;
    }

    /**
     * Reads only name; an absent name gives an empty string.
     */
    private ArtistName processArtistNameObject(JSONObject object){
        ArtistName artistName = new ArtistName();
        artistName.name = object.optString(JSON.ARTIST_NAME);

        return artistName;
    }
    
    /**
     * Parses with the default locale and time zone and returns epoch milliseconds; a pattern
     * mismatch becomes an AnswerException carrying the input text, which each caller catches.
     */
    private Long parseDate(String dateString, String format) throws AnswerException{
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            Date date = sdf.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            throw new AnswerException("Date format: " + dateString);
        }
    }
    
    /**
     * Same as the two-argument form but in the given zone; with a time-only pattern the date part
     * is taken as the epoch day, so GMT yields milliseconds since midnight.
     */
    private Long parseDate(String dateString, String format, TimeZone tz) throws AnswerException{
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            sdf.setTimeZone(tz);
            Date date = sdf.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            throw new AnswerException("Date format: " + dateString);
        }
    }
}
