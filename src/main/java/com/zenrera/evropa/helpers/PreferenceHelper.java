/*
 * Stores and reads small app settings in the app's default SharedPreferences. These cover the auth
 * token, player and radio state, the preroll and artist-count values, notification-check
 * timestamps, a saved IP string and one-way flags. Each setter writes one key with apply(), which
 * updates the in-memory values at once and persists them to disk in the background, so a getter
 * called right after sees the new value. Getters supply defaults when a key is absent, so a fresh
 * install reads as first launch, preroll enabled, not authorized and zero artists.
 */
package com.zenrera.evropa.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Helper class that accesses the current user's preferences, read / write's to the SharedPreferences file
 */
public class PreferenceHelper {
    private static final String SHARED_TOKEN = "shared_token";
    private static final String SHARED_BACKGROUND_PLAYER = "shared_background_player";
    private static final String SHARED_IP_ADRESS = "shared_ip_adress";
    private static final String SHARED_IS_FIRST_LAUNCH = "shared_is_first_launch";

    private static final String RADIO_PLAYING_NOW = "shared_radio_playing_now";

    private static final String USE_PREROLL_FIELD = "shared_show_preroll_field";

    private static final String ARTISTS_COUNT_FIELD = "shared_artists_count_field";

    private static final String CHECK_NOTIFICATIONS_LAUNCHED = "check_notifications_lauched";
    private static final String CHECK_NOTIFICATIONS_LAST_CHECK_TIME = "check_notifications_last_check_time";
    private static final String CHECK_NOTIFICATIONS_LAUNCH_TIME = "check_notifications_launch_time";

    private static final String IS_HIDE_COMMENTS_TIP_SHOWN = "shared_is_hide_comments_tip_shown";

    private SharedPreferences mPreferences;

    public PreferenceHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Determine whether or not the user is authorized.
     *
     * @return - true if authorized, false otherwise
     */
    public boolean isAuthorized() {
        // Any non-empty stored token counts as authorized, and the token's content is not checked
        // further. A missing key yields the empty default, which gives false.
        return !TextUtils.isEmpty(getToken());
    }

    public void setNeedShowPreRoll(boolean isShowPreroll) {
        mPreferences.edit().putBoolean(USE_PREROLL_FIELD, isShowPreroll).apply();
    }

    public boolean isNeedShowPreRoll() {
        // Defaults to true, so the preroll is shown until false has been saved.
        return mPreferences.getBoolean(USE_PREROLL_FIELD, true);
    }

    public void setArtistsCount(int count) {
        mPreferences.edit().putInt(ARTISTS_COUNT_FIELD, count).apply();
    }

    public int getArtistsCount() {
        return mPreferences.getInt(ARTISTS_COUNT_FIELD, 0);
    }

    /**
     * Return the current token.
     *
     * @return - empty string or the specific token.
     */
    public String getToken() {
        return mPreferences.getString(SHARED_TOKEN, "");
    }

    /**
     * Save the currently authenticated token
     *
     * @param val - the provided token
     */
    public void setToken(String val) {
        // Saving an empty string makes isAuthorized return false.
        mPreferences.edit().putString(SHARED_TOKEN, val).apply();
    }


    /**
     * Set value of background player state (whether its needed to play music in background after exiting
     * the app
     *
     * @param isPlaying
     */
    public void setBackgroundPlaying(boolean isPlaying) {
        mPreferences.edit().putBoolean(SHARED_BACKGROUND_PLAYER, isPlaying).apply();
    }

    /**
     * Get value of background player state
     *
     * @return - value of the background player state from preferences
     */
    public boolean getBackgroundPlaying() {
        return mPreferences.getBoolean(SHARED_BACKGROUND_PLAYER, false);
    }

    public void setRadioPlayingNow(boolean isPlayingNow) {
        mPreferences.edit().putBoolean(RADIO_PLAYING_NOW, isPlayingNow).apply();
    }

    public boolean isRadioPlayingNow() {
        return mPreferences.getBoolean(RADIO_PLAYING_NOW, false);
    }

    public synchronized boolean isCheckNotificationsLaunched() {
        long lastCheckTime = getLastCheckNotificationsTime();
        long now = System.currentTimeMillis();
        // True only when the last check time is not in the future and is at most one hour
        // (3,600,000 ms) old. For example, a last check at 10:00 with now at 10:30 gives true.
        // With the default 0, the gap is the full epoch time and gives false, as does a stored
        // time later than now.
        return  (now >= lastCheckTime && (now - lastCheckTime) <= 60*60*1000); // within the last hour
    }

    public synchronized void setCheckNotificationsLaunched(boolean val) {
        mPreferences.edit().putBoolean(CHECK_NOTIFICATIONS_LAUNCHED, val).apply();
    }


    public synchronized long getLastCheckNotificationsTime() {
        return mPreferences.getLong(CHECK_NOTIFICATIONS_LAST_CHECK_TIME, 0L);
    }

    public synchronized void setLastCheckNotificationsTime(long val) {
        mPreferences.edit().putLong(CHECK_NOTIFICATIONS_LAST_CHECK_TIME, val).apply();
    }

    public synchronized long getLaunchCheckNotificationsTime() {
        return mPreferences.getLong(CHECK_NOTIFICATIONS_LAUNCH_TIME, 0L);
    }

    public synchronized void setLaunchCheckNotificationsTime(long val) {
        mPreferences.edit().putLong(CHECK_NOTIFICATIONS_LAUNCH_TIME, val).apply();
    }

    /**
     * SharedPreferences keeps listeners by weak reference, so the caller must hold its own
     * reference for callbacks to keep arriving. The listener fires for a change to any key in this
     * file.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unRegisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public synchronized void setIp(String ip) {
        mPreferences.edit().putString(SHARED_IP_ADRESS, ip).apply();
    }

    public synchronized String getIp() {
        return mPreferences.getString(SHARED_IP_ADRESS, "");
    }

    /**
     * Stores false, so isFirstLaunch, which defaults to true while the key is absent, returns
     * false from then on. No method here sets it back to true.
     */
    public void setFirstLaunch() {
        mPreferences.edit().putBoolean(SHARED_IS_FIRST_LAUNCH, false).apply();
    }

    public boolean isFirstLaunch() {
        return mPreferences.getBoolean(SHARED_IS_FIRST_LAUNCH, true);
    }

    public boolean isHideCommentsHintShown() {
        return mPreferences.getBoolean(IS_HIDE_COMMENTS_TIP_SHOWN, false);
    }

    public void setHideCommentsHintShown() {
        // One-way flag: once set, isHideCommentsHintShown stays true.
        mPreferences.edit().putBoolean(IS_HIDE_COMMENTS_TIP_SHOWN, true).apply();
    }
}
