/*
 * Persists the app's settings and session state in the application's default SharedPreferences,
 * behind one shared instance from getInstance. Each setter writes one or two keys, and most write
 * with commit, while each getter reads with a fixed default, so an unset value comes back as that
 * default. Every method except the two count setters is synchronized on the instance, which makes
 * the increment methods whole read-modify-write steps against other synchronized callers.
 * Authorization keeps the token and login on disk but the password only in a field, and stream
 * URLs pass through CommonDefs.toCDNString unless they contain "md5".
 */
package com.zenrera.europaplustv.work;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.zenrera.europaplustv.CommonDefs;

public class Prefs {
    /**
     * Static and held in memory only; it is never written to the preferences, so it starts as
     * false on each process start.
     */
    public static boolean sIsTabletDevice = false;

    /**
     * These strings are the stored key names, so changing a value here makes the data saved under
     * the old name unreachable.
     */
    public static final class KEY {
        public static final String AUTH_TOKEN = "auth_token";

        public static final String AUTH_LOGIN = "auth_login";
        public static final String AUTH_PASSWORD = "auth_password";

        public static final String PLAY_AUDIO_IN_BACKGROUND = "play_audio_in_background";

        public static final String RUN_FIRST_TIME = "first_time_run";
        public static final String CHECK_NOTIFICATIONS_LAUNCHED = "check_notifications_lauched";
        public static final String CHECK_NOTIFICATIONS_LAUNCH_TIME = "check_notifications_launch_time";
        public static final String CHECK_NOTIFICATIONS_LAST_CHECK_TIME = "check_notifications_last_check_time";
        public static final String PROFILE_NAME = "profile_name";
        public static final String PROFILE_PHOTO = "profile_photo";
        public static final String PROFILE_SEX = "profile_sex";
        public static final String PROFILE_AGE = "profile_age";
        public static final String PROFILE_SOCIAL = "profile_social";
        public static final String ACTIVE_SOCIAL = "active_social";

        public static final String VIDEO_STREAM_URL = "video_stream_url";
        public static final String CURRENT_VIDEO_STREAM_URL_IDX = "video_stream_url_idx";
        public static final String AUDIO_STREAM_URL = "audio_stream_url";

        public static final String ONLINE_MESSAGE_TARGET = "online_message_target";

        public static final String REQUEST_BIO_RANDOM_OFFSET = "request_bio_random_offset";
        public static final String REQUEST_BIO_FAKE_RANDOM_OFFSET = "request_bio_fake_random_offset";
        public static final String REMOTE_TOTAL_COUNT_BIO = "remote_total_count_bio";

        public static final String LAUNCHED_BACKGROUND_AUDIO = "launched_background_audio";

        public static final String COUNT_VIEWED_NEWS_IN_SESSION = "count_viewed_news_in_session";

        public static final String FULLSCREEN_ADMOB_BANNER_DISPLAYS_COUNT = "fullscreen_admob_displays_count";

        public static final String TIME_PREVIOUS_AD_MAIN = "time_previous_ad_main";
        public static final String TIME_PREVIOUS_AD_BIOGRAPHY = "time_previous_ad_biography";
        public static final String TIME_PREVIOUS_AD_BIOGRAPHY_ITEM = "time_previous_ad_biography_item";
        public static final String TIME_PREVIOUS_AD_NEWS = "time_previous_ad_news";
        public static final String TIME_PREVIOUS_AD_NEWS_ITEM = "time_previous_ad_news_item";
        public static final String TIME_PREVIOUS_AD_VIDEO = "time_previous_ad_video";
        public static final String TIME_PREVIOUS_AD_VIDEO_ITEM = "time_previous_ad_video_item";

        public static final String MY_IP = "my_ip";
    }

    /**
     * Values stored under KEY.ONLINE_MESSAGE_TARGET; an unset entry reads as WALL.
     */
    public static final class ONLINE_MESSAGE_TARGET {
        public static final int WALL = 1;
        public static final int TV = 2;
    }

    /**
     * Values stored under KEY.ACTIVE_SOCIAL and KEY.PROFILE_SOCIAL, where SOCIAL_INACTIVE is also
     * the default when nothing is stored.
     */
    public static final int SOCIAL_INACTIVE = 1;
    public static final int SOCIAL_FACEBOOK = 2;
    public static final int SOCIAL_TWITTER = 3;
    public static final int SOCIAL_VKONTAKTE = 4;
    public static final int SOCIAL_EMAIL = 5;

    /**
     * getProfileSex returns 0 when nothing is stored, which matches neither constant.
     */
    public static final int PROFILE_SEX_MALE = 1;
    public static final int PROFILE_SEX_FEMALE = 2;

    /**
     * An instance field that is not persisted, so it falls back to 0 whenever a new instance is
     * made.
     */
    public long PROMO_BANNER_ID = 0;

    private static Prefs sInstance = null;
    private Context mContext = null;
    private SharedPreferences mPrefs = null;
    // The password of setAuth is held for this run only and never written to the preferences.
    private String mPassword = null;

    public Prefs(Context context) {
        // Keeping the application context rather than the caller's lets the long-lived singleton
        // avoid holding on to an activity.
        mContext = context.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Locks on the class, so concurrent first calls build only one instance; the first caller's
     * context is used, and later contexts are ignored.
     */
    public synchronized static Prefs getInstance(Context context) {
        if (sInstance == null) sInstance = new Prefs(context);
        return sInstance;
    }

    public synchronized boolean isAuthorized() {
        String token = getToken();
        // Authorization means only that a token is stored; nothing here checks whether it is still
        // valid.
        return token != null;
    }

    public synchronized void setToken(String token) {
        if (token == null) {
            // Removing the key, instead of storing null, makes getToken and isAuthorized report
            // the logged-out state.
            mPrefs.edit().remove(KEY.AUTH_TOKEN).commit();
        } else {
            mPrefs.edit().putString(KEY.AUTH_TOKEN, token).commit();
        }
    }

    public synchronized String getToken() {
        return mPrefs.getString(KEY.AUTH_TOKEN, null);
    }

    public synchronized void clearAuth() {
        // Removes the password key as well as the login, so no stored password entry can outlive a
        // logout.
        mPrefs.edit().remove(KEY.AUTH_LOGIN).remove(KEY.AUTH_PASSWORD).commit();
        mPassword = null;
    }

    public synchronized Pair<String, String> getAuth() {
        Pair<String, String> result = null;
        String login = mPrefs.getString(KEY.AUTH_LOGIN, null);
        if (login != null) {
            // The password comes from the field, so after a process restart this returns (login,
            // null) even though the login survived.
            result = new Pair<String, String>(login, mPassword);
        }
        return result;
    }

    public synchronized void setAuth(String login, String password) {
        // Writes the login and removes any stored password in one commit; the password itself goes
        // only into mPassword below.
        mPrefs.edit().putString(KEY.AUTH_LOGIN, login).remove(KEY.AUTH_PASSWORD).commit();
        mPassword = password;
    }

    public synchronized void setPlayAudioInBackground(boolean value) {
        mPrefs.edit().putBoolean(KEY.PLAY_AUDIO_IN_BACKGROUND, value).commit();
    }

    public synchronized boolean isShouldPlayAudioInBackground() {
        return mPrefs.getBoolean(KEY.PLAY_AUDIO_IN_BACKGROUND, false);
    }

    public synchronized boolean isFirstTimeRunning() {
        return mPrefs.getBoolean(KEY.RUN_FIRST_TIME, true);
    }

    public synchronized void setFirstTimeRunning(boolean val) {
        mPrefs.edit().putBoolean(KEY.RUN_FIRST_TIME, val).commit();
    }

    public synchronized boolean isCheckNotificationsLaunched() {
        long lastCheckTime = getLastCheckNotificationsTime();
        long currentTime = System.currentTimeMillis();
        // True only when the last check lies within the past hour (3,600,000 ms): last check at
        // 10:00 and now 10:30 gives 1,800,000 and true, 11:01 gives false, a clock set earlier
        // than the stored time gives false, and the default 0 gives false.
        return !(currentTime < lastCheckTime || currentTime - lastCheckTime > 1000 * 60 * 60);
    }

    public synchronized void setCheckNotificationsLaunched(boolean val) {
        mPrefs.edit().putBoolean(KEY.CHECK_NOTIFICATIONS_LAUNCHED, val).commit();
    }

    public synchronized long getLastCheckNotificationsTime() {
        return mPrefs.getLong(KEY.CHECK_NOTIFICATIONS_LAST_CHECK_TIME, 0);
    }

    public synchronized void setLastCheckNotificationsTime(long val) {
        mPrefs.edit().putLong(KEY.CHECK_NOTIFICATIONS_LAST_CHECK_TIME, val).commit();
    }

    public synchronized long getLaunchCheckNotificationsTime() {
        return mPrefs.getLong(KEY.CHECK_NOTIFICATIONS_LAUNCH_TIME, 0);
    }

    public synchronized void setLaunchCheckNotificationsTime(long val) {
        mPrefs.edit().putLong(KEY.CHECK_NOTIFICATIONS_LAUNCH_TIME, val).commit();
    }

    public synchronized int getActiveSocial() {
        return mPrefs.getInt(KEY.ACTIVE_SOCIAL, SOCIAL_INACTIVE);
    }

    public synchronized void setActiveSocial(int val) {
        mPrefs.edit().putInt(KEY.ACTIVE_SOCIAL, val).commit();
    }

    public synchronized String getProfileName() {
        return mPrefs.getString(KEY.PROFILE_NAME, null);
    }

    public synchronized void setProfileName(String val) {
        mPrefs.edit().putString(KEY.PROFILE_NAME, val).commit();
    }

    public synchronized String getProfilePhoto() {
        return mPrefs.getString(KEY.PROFILE_PHOTO, null);
    }

    public synchronized void setProfilePhoto(String val) {
        mPrefs.edit().putString(KEY.PROFILE_PHOTO, val).commit();
    }

    public synchronized int getProfileSex() {
        return mPrefs.getInt(KEY.PROFILE_SEX, 0);
    }

    public synchronized void setProfileSex(int val) {
        mPrefs.edit().putInt(KEY.PROFILE_SEX, val).commit();
    }

    public synchronized int getProfileAge() {
        return mPrefs.getInt(KEY.PROFILE_AGE, 0);
    }

    public synchronized void setProfileAge(int val) {
        mPrefs.edit().putInt(KEY.PROFILE_AGE, val).commit();
    }

    public synchronized int getProfileSocial() {
        return mPrefs.getInt(KEY.PROFILE_SOCIAL, SOCIAL_INACTIVE);
    }

    public synchronized void setProfileSocial(int val) {
        mPrefs.edit().putInt(KEY.PROFILE_SOCIAL, val).commit();
    }

    public synchronized void setVideoStreamUrl(String value, int streamIdx) {

        // URL с подписью md5 в cdn не преобразуется

        if (!value.contains("md5")) {
            value = CommonDefs.toCDNString(value);
        }

        // The URL and its index go into one editor, so a single commit stores both together.
        mPrefs.edit().putString(KEY.VIDEO_STREAM_URL, value).putInt(KEY.CURRENT_VIDEO_STREAM_URL_IDX, streamIdx).commit();
    }

    public synchronized String getVideoStreamUrl() {
        // This built-in URL is returned until setVideoStreamUrl has stored one.
        return mPrefs.getString(KEY.VIDEO_STREAM_URL, "rtsp://video.example/tv/200p_main.sdp");
    }

    public synchronized int getVideoStreamUrlIdx() {
        return mPrefs.getInt(KEY.CURRENT_VIDEO_STREAM_URL_IDX, 0);
    }

    public synchronized void setAudioStreamUrl(String value) {

        // URL с подписью md5 в cdn не преобразуется

        if (value == null) {
            // Passing null clears the entry, after which getAudioStreamUrl returns null.
            mPrefs.edit().remove(KEY.AUDIO_STREAM_URL).commit();
        } else {
            if (!value.contains("md5")) {
                value = CommonDefs.toCDNString(value);
            }

            mPrefs.edit().putString(KEY.AUDIO_STREAM_URL, value).commit();
        }
    }

    public synchronized void setMyIp(String value) {
        // apply updates the in-memory value at once but writes to disk asynchronously, unlike the
        // commit used by the other setters.
        mPrefs.edit().putString(KEY.MY_IP, value).apply();
    }

    public synchronized String getMyIp() {
        return mPrefs.getString(KEY.MY_IP, "");
    }

    public synchronized String getAudioStreamUrl() {
        return mPrefs.getString(KEY.AUDIO_STREAM_URL, null);
    }

    public synchronized boolean isOnlineMessageTargetWall() {
        // Any stored value other than WALL, including TV, gives false.
        return mPrefs.getInt(KEY.ONLINE_MESSAGE_TARGET, ONLINE_MESSAGE_TARGET.WALL) == ONLINE_MESSAGE_TARGET.WALL;
    }

    public synchronized int getOnlineMessageTarget() {
        return mPrefs.getInt(KEY.ONLINE_MESSAGE_TARGET, ONLINE_MESSAGE_TARGET.WALL);
    }

    public synchronized void setOnlineMessageTarget(int val) {
        mPrefs.edit().putInt(KEY.ONLINE_MESSAGE_TARGET, val).commit();
    }

    public synchronized int getRequestBioRandomOffset() {
        return mPrefs.getInt(KEY.REQUEST_BIO_RANDOM_OFFSET, 0);
    }

    public synchronized void setRequestBioRandomOffset(int val) {
        mPrefs.edit().putInt(KEY.REQUEST_BIO_RANDOM_OFFSET, val).commit();
    }

    public synchronized int getRequestBioFakeRandomOffset() {
        // Returns -1 until a value is stored, so a stored 0 stays distinct from never set.
        return mPrefs.getInt(KEY.REQUEST_BIO_FAKE_RANDOM_OFFSET, -1);
    }

    public synchronized void setRequestBioFakeRandomOffset(int val) {
        mPrefs.edit().putInt(KEY.REQUEST_BIO_FAKE_RANDOM_OFFSET, val).commit();
    }

    public synchronized int getTotalRemoteBioCount() {
        return mPrefs.getInt(KEY.REMOTE_TOTAL_COUNT_BIO, 385);
    }

    public synchronized void setTotalRemoteBioCount(int val) {
        mPrefs.edit().putInt(KEY.REMOTE_TOTAL_COUNT_BIO, val).commit();
    }


    public synchronized void setLaunchedBackgroundAudio(boolean value) {
        mPrefs.edit().putBoolean(KEY.LAUNCHED_BACKGROUND_AUDIO, value).commit();
    }

    public synchronized boolean isLaunchedBackgroundAudio() {
        return mPrefs.getBoolean(KEY.LAUNCHED_BACKGROUND_AUDIO, false);
    }

    /**
     * Runs under the instance lock, so two synchronized callers cannot both read the same count;
     * starting from the default 0 the first call stores 1, and from 3 it stores 4.
     */
    public synchronized void incrementCountViewedNews() {
        int currentValue = getCountViewedNews();
        currentValue++;
        setCountViewedNews(currentValue);
    }

    /**
     * Not synchronized, so a direct call can interleave with incrementCountViewedNews and
     * overwrite its result.
     */
    public void setCountViewedNews(int count) {
        mPrefs.edit().putInt(KEY.COUNT_VIEWED_NEWS_IN_SESSION, count).commit();
    }

    public synchronized int getCountViewedNews() {
        return mPrefs.getInt(KEY.COUNT_VIEWED_NEWS_IN_SESSION, 0);
    }

    /**
     * Same read, add one and store pattern as incrementCountViewedNews, with the count starting at
     * 0.
     */
    public synchronized void incrementCountDisplayedFullscreenAdmobs() {
        int currentValue = getCountDisplayedFullscreenAdmobs();
        currentValue++;
        setCountDisplayedFullscreenAdmobs(currentValue);
    }

    public void setCountDisplayedFullscreenAdmobs(int count) {
        mPrefs.edit().putInt(KEY.FULLSCREEN_ADMOB_BANNER_DISPLAYS_COUNT, count).commit();
    }

    public synchronized int getCountDisplayedFullscreenAdmobs() {
        return mPrefs.getInt(KEY.FULLSCREEN_ADMOB_BANNER_DISPLAYS_COUNT, 0);
    }

    /**
     * The caller's string is used directly as the key, so passing one of the
     * KEY.TIME_PREVIOUS_AD_* names keeps each page's time apart; 0 comes back when none is stored.
     */
    public synchronized long getPreviousTimeAd(String typePage) {
        return mPrefs.getLong(typePage, 0);
    }

    /**
     * No check is made on typePage, so any key name, including one used by another setting, is
     * overwritten.
     */
    public synchronized void setPreviousTimeAd(String typePage, long timePreviousAd) {
        mPrefs.edit().putLong(typePage, timePreviousAd).commit();
    }
}
