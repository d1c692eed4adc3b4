/*
 * Sends user actions and screen views to two analytics back ends: Flurry through the static
 * FlurryAgent, and Google Analytics through an EasyTracker tracker fetched on each call. The class
 * keeps no state of its own. Screen-view methods call both flurrySendViewScreen and
 * gaSendViewScreen. The read methods send a Flurry event with a title parameter and also a GA
 * event. The remaining methods send one GA event made of a category, an action, one label constant
 * and no value. sendEventViewOnlineBegin must come before sendEventViewOnlineEnd, and
 * configureFlurryAgeAndGender copies profile age and gender from preferences into Flurry.
 */
package com.zenrera.evropa.helpers;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.EuropaPlusTVApplication;
import com.zenrera.europaplustv.work.Connection;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    /**
     * Event names: Flurry receives them as the event name, while GA receives them as the event
     * label, and the artist events add a suffix to that label.
     */
    private static final String EVENT_READ_NEWS = "Read.News";
    private static final String EVENT_READ_VIDEO = "Read.Video";
    private static final String EVENT_READ_BIOGRAPHY = "Read.Biography";
    private static final String EVENT_VIEW_ONLINE = "View.Online";
    private static final String EVENT_REGISTER_BY_EMAIL = "Register.ByEmail";
    private static final String EVENT_UPLOAD_BIOGRAPHIES = "Upload.Biographies";
    private static final String EVENT_UPLOAD_VIDEO = "Upload.Video";
    private static final String EVENT_UPLOAD_NEWS = "Upload.News";
    private static final String EVENT_UPLOAD_COMMENTS_ONLINE = "UploadComment.Online";
    /**
     * Keys for the Flurry parameter maps built by the read and nickname methods.
     */
    private static final String EVENT_PARAM_TITLE = "Title";
    private static final String EVENT_PARAM_NICKNAME = "Nickname";
    private static final String EVENT_CONTINUE_REGISTRATION = "ClickContinue.Registration";
    private static final String EVENT_CLICK_ENTER = "ClickEnter.Login";
    private static final String EVENT_CLICK_LATER_REVIEW = "ClickLaterReview";
    private static final String EVENT_CLICK_WRITE_REVIEW = "ClickWriteReview";
    private static final String EVENT_CLICK_NEVER_WRITE_REVIEW = "ClickNeverWriteReview";
    private static final String EVENT_CLICK_SOCIAL_BUTTON = "ClickSocialButton.Login";
    private static final String EVENT_CLICK_REGISTRATION = "ClickRegistration.Login";
    private static final String EVENT_CLICK_SKIP = "ClickSkip.Login";
    private static final String EVENT_READ_ARTIST_BIOGRAPHY = "ReadArtist.Biography";
    private static final String EVENT_READ_ARTIST_NEWS = "ReadArtist.News";
    private static final String EVENT_READ_ARTIST_VIDEO = "ReadArtist.Video";
    private static final String EVENT_REMOVE_FROM_FAVORITE = "Remove.Favorite";
    private static final String EVENT_ADD_TO_FAVORITE = "Add.Favorite";
    private static final String EVENT_SOME_OPEN_IN_FAVORITE = "SomeOpen.Favorite";
    private static final String EVENT_CLICK_PROMO_BANNER = "ClickPromo.Main";
    private static final String EVENT_SHOW_PROMO_BANNER = "ShowPromoBanner.Main";
    private static final String EVENT_MAIN_PROMO_BANNERS_END = "EndPromoBanners.Main";
    private static final String EVENT_CLICK_ON_USER_AVATAR = "ClickAvatar.Online";
    private static final String EVENT_SEND_MESSAGE_TO_WALL = "SendMessageToWall.Online";
    private static final String EVENT_SEND_MESSAGE_TO_ONLINE = "SendMessageToBroadcast.Online";
    private static final String EVENT_CLICK_ENTER_FROM_SETTINGS = "ClickEnter.Settings";
    private static final String EVENT_EVALUATE_APPLICATION = "EvaluateApplication.Settings";
    private static final String EVENT_RESPONSE_ABOUT_PROBLEM = "ResponseAboutProblem.Settings";

    //Screen names
    private static final String SCREEN_MAIN = "Main";
    private static final String SCREEN_NEWS = "News";
    private static final String SCREEN_VIDEOS = "Videos";
    private static final String SCREEN_FAVORITES = "Favorite";
    private static final String SCREEN_BIOGRAPHIES = "Bio";
    private static final String SCREEN_PROGRAMM = "EPG";
    private static final String SCREEN_SETTINGS = "Settings";
    private static final String SCREEN_SEARCH = "Search";
    private static final String SCREEN_LOGIN = "Login";
    private static final String SCREEN_REGISTRATION = "Registration";
    private static final String SCREEN_ABOUT = "About";
    private static final String SCREEN_ABOUT_DEVELOPER = "AboutDeveloper";
    private static final String SCREEN_EULA = "Eula";
    private static final String SCREEN_ONLINE = "OnlinePage";
    private static final String SCREEN_YOUTUBE = "YoutubePlayer";
    private static final String SCREEN_VIDEO_PLAYER = "VideoPlayer";
    private static final String SCREEN_PHOTO_GALLERY = "PhotoGallery";
    private static final String SCREEN_BEEPS = "Beeps";

    //Flurry
    public static void sendEventReadNews(String title) {
        // Flurry gets the title in a one-entry map under the key Title; a fresh map is built on
        // every call, so nothing is shared between events.
        Map<String, String> params = new HashMap<>();
        params.put(EVENT_PARAM_TITLE, title);
        FlurryAgent.logEvent(EVENT_READ_NEWS, params);

        // GA tracker
        Tracker tracker = EasyTracker.getInstance(Connection.getContext());
        // GA event with category ui_action, action read and the event name as label; the null
        // value means no numeric value is attached. Here the tracker comes from
        // Connection.getContext(), while the other GA calls pass the application object.
        tracker.send(MapBuilder.createEvent("ui_action", "read", EVENT_READ_NEWS, null).build());
    }

    /**
     * Same Flurry-plus-GA pairing as sendEventReadNews, using the video event name.
     */
    public static void sendEventReadVideo(String title) {
        Log.i("Event", "Now youTitle");
        Map<String, String> params = new HashMap<>();
        params.put(EVENT_PARAM_TITLE, title);
        FlurryAgent.logEvent(EVENT_READ_VIDEO, params);

        // GA tracker
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "read", EVENT_READ_VIDEO, null).build());
    }

    /**
     * Same pairing for biographies; only Flurry receives the title, because the GA label is always
     * the fixed event name.
     */
    public static void sendEventReadBiography(String title) {
        Map<String, String> params = new HashMap<>();
        params.put(EVENT_PARAM_TITLE, title);
        FlurryAgent.logEvent(EVENT_READ_BIOGRAPHY, params);

        // GA tracker
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "read", EVENT_READ_BIOGRAPHY, null).build());
    }

    public static void sendEventViewOnlineBegin() {
        // Passing true starts a Flurry timed event; Flurry measures its length until
        // sendEventViewOnlineEnd ends the event with the same name, so the two calls must come in
        // that order.
        FlurryAgent.logEvent(EVENT_VIEW_ONLINE, true);
    }

    public static void sendEventViewOnlineEnd() {
        // Ends the timed event by name; it only has something to close after
        // sendEventViewOnlineBegin has run.
        FlurryAgent.endTimedEvent(EVENT_VIEW_ONLINE);
    }

    /**
     * Flurry-only event that carries the nickname under the Nickname key; no GA event is sent.
     */
    public static void sendEventRegisterByEmail(String nickname) {
        Map<String, String> params = new HashMap<>();
        params.put(EVENT_PARAM_NICKNAME, nickname);
        FlurryAgent.logEvent(EVENT_REGISTER_BY_EMAIL, params);
    }

    public static void sendEventUploadingBanners(String nickname) {
        Map<String, String> params = new HashMap<>();
        params.put(EVENT_PARAM_NICKNAME, nickname);
        FlurryAgent.logEvent(EVENT_REGISTER_BY_EMAIL, params);
    }

    /**
     * Each sendEventView method reports one screen to both back ends: to Flurry as an event named
     * View.<screen>, and to GA as an app view with that screen name. To add a screen, add a SCREEN
     * constant and a method that calls both helpers.
     */
    public static void sendEventViewMain() {
        flurrySendViewScreen(SCREEN_MAIN);
        gaSendViewScreen(SCREEN_MAIN);
    }

    public static void sendEventViewNews() {
        flurrySendViewScreen(SCREEN_NEWS);
        gaSendViewScreen(SCREEN_NEWS);
    }

    public static void sendEventViewOnline() {
        flurrySendViewScreen(SCREEN_ONLINE);
        gaSendViewScreen(SCREEN_ONLINE);
    }

    public static void sendEventViewVideos() {
        flurrySendViewScreen(SCREEN_VIDEOS);
        gaSendViewScreen(SCREEN_VIDEOS);
    }

    public static void sendEventViewBiographies() {
        flurrySendViewScreen(SCREEN_BIOGRAPHIES);
        gaSendViewScreen(SCREEN_BIOGRAPHIES);
    }

    public static void sendEventViewProgramm() {
        flurrySendViewScreen(SCREEN_PROGRAMM);
        gaSendViewScreen(SCREEN_PROGRAMM);
    }

    public static void sendEventViewSettings() {
        flurrySendViewScreen(SCREEN_SETTINGS);
        gaSendViewScreen(SCREEN_SETTINGS);
    }

    public static void sendEventViewSearch() {
        flurrySendViewScreen(SCREEN_SEARCH);
        gaSendViewScreen(SCREEN_SEARCH);
    }

    public static void sendEventViewLogin() { //LOGIN
        flurrySendViewScreen(SCREEN_LOGIN);
        gaSendViewScreen(SCREEN_LOGIN);
    }

    public static void sendEventViewRegistration() {
        flurrySendViewScreen(SCREEN_REGISTRATION);
        gaSendViewScreen(SCREEN_REGISTRATION);
    }

    public static void sendEventViewAbout() {
        flurrySendViewScreen(SCREEN_ABOUT);
        gaSendViewScreen(SCREEN_ABOUT);
    }

    public static void sendEventViewAboutDeveloper() {
        flurrySendViewScreen(SCREEN_ABOUT_DEVELOPER);
        gaSendViewScreen(SCREEN_ABOUT_DEVELOPER);
    }

    public static void sendEventViewEula() {
        flurrySendViewScreen(SCREEN_EULA);
        gaSendViewScreen(SCREEN_EULA);
    }

    public static void sendEventViewYoutube() {
        flurrySendViewScreen(SCREEN_YOUTUBE);
        gaSendViewScreen(SCREEN_YOUTUBE);
    }

    public static void sendEventViewVideoPlayer() {
        flurrySendViewScreen(SCREEN_VIDEO_PLAYER);
        gaSendViewScreen(SCREEN_VIDEO_PLAYER);
    }

    public static void sendEventViewPhotoGallery() {
        flurrySendViewScreen(SCREEN_PHOTO_GALLERY);
        gaSendViewScreen(SCREEN_PHOTO_GALLERY);
    }

    public static void sendEventViewBeeps() {
        flurrySendViewScreen(SCREEN_BEEPS);
        gaSendViewScreen(SCREEN_BEEPS);
    }

    /**
     * Unlike the other screen methods, this one reports the favorites screen to GA only, so Flurry
     * gets no View.Favorite event.
     */
    public static void sendEventViewFavorites() {
        gaSendViewScreen(SCREEN_FAVORITES);
    }

    //ConfigureFlurry
    public static void configureFlurryAgeAndGender() {
        // Both values are read from stored profile preferences on every call, so calling this
        // again after the profile changes sends the new values.
        int gender = Connection.getPrefs().getProfileSex();
        int age = Connection.getPrefs().getProfileAge();
        // A positive gender other than 1 or 2, for example 3, passes this check but matches
        // neither branch, so Flurry's gender is left as it was.
        if (gender > 0) {
            // profile sex 1 is reported to Flurry as male (1), 2 as female (0)
            if (gender == 1) {
                FlurryAgent.setGender((byte) 1);
            } else if (gender == 2) {
                FlurryAgent.setGender((byte) 0);
            }
        }
        // Age is passed on unchanged only when it is positive; 0 or a negative value skips the
        // call.
        if (age > 0) {
            FlurryAgent.setAge(age);
        }
    }

    /**
     * Flurry half of a screen view: it logs the plain name for profiling, then sends an event
     * named with a View. prefix, so Main becomes View.Main.
     */
    private static void flurrySendViewScreen(String screenName) {
        Log.i("Profiling", "Focused screen: " + screenName);
        screenName = "View." + screenName;
        FlurryAgent.logEvent(screenName);
    }

    /**
     * GA half of a screen view: it stores the screen name on the tracker and then sends an
     * app-view hit.
     */
    private static void gaSendViewScreen(String screenName) {
        Log.i("Profiling GA", "Focused screen: " + screenName);
        Log.i("Context", Connection.getContext() + " cont");
        // The tracker is fetched on every call rather than kept in a field, which is why the class
        // stays stateless.
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        // &cd is the GA screen-name field. It must be set before send so the app view carries this
        // name, and it stays on the tracker for later hits until the next screen view overwrites
        // it.
        tracker.set("&cd", screenName);
        tracker.send(MapBuilder.createAppView().build());
    }

    //Google Analytics
    public static void sendEventUploadNews() {
        // Each upload_list method sends one GA event with category ui_action, action upload_list
        // and its own label; none of them has a Flurry counterpart.
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        // createEvent takes category, action, label and value in that order, and build() turns the
        // builder into the map that send() posts.
        tracker.send(MapBuilder.createEvent("ui_action", "upload_list", EVENT_UPLOAD_NEWS, null).build());
    }

    public static void sendEventUploadVideos() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "upload_list", EVENT_UPLOAD_VIDEO, null).build());
    }

    public static void sendEventUploadBiographies() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "upload_list", EVENT_UPLOAD_BIOGRAPHIES, null).build());
    }

    public static void sendEventUploadComments() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "upload_list", EVENT_UPLOAD_COMMENTS_ONLINE, null).build());
    }

    /**
     * The three review-dialog methods share the action click_alert_dialog_button and differ only
     * in label, so later, write and never are told apart by the label alone.
     */
    public static void sendEventWriteReviewLater() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click_alert_dialog_button", EVENT_CLICK_LATER_REVIEW, null).build());
    }

    public static void sendEventWriteReview() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click_alert_dialog_button", EVENT_CLICK_WRITE_REVIEW, null).build());
    }

    public static void sendEventNeverWriteReview() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click_alert_dialog_button", EVENT_CLICK_NEVER_WRITE_REVIEW, null).build());
    }

    /**
     * Button clicks on the login and registration screens share the action click_button, and the
     * label names the button.
     */
    public static void sendEventContinueRegistration() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click_button", EVENT_CONTINUE_REGISTRATION, null).build());
    }

    public static void sendEventClickEnter() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click_button", EVENT_CLICK_ENTER , null).build());
    }

    public static void sendEventClickSocialButton() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click_button", EVENT_CLICK_SOCIAL_BUTTON, null).build());
    }

    public static void sendEventClickRegistration() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click_button", EVENT_CLICK_REGISTRATION, null).build());
    }

    public static void sendEventClickSkip() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click_button", EVENT_CLICK_SKIP, null).build());
    }

    /**
     * The artist methods append a colon and the artist name to the label, for example
     * ReadArtist.Biography:Name. A null name produces a label ending in :null through string
     * concatenation.
     */
    public static void sendEventReadArtistBiography(String artistName) {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "read", EVENT_READ_ARTIST_BIOGRAPHY + ":" + artistName, null).build());
    }

    public static void sendEventReadArtistNews(String artistName) {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "read", EVENT_READ_ARTIST_NEWS + ":" + artistName, null).build());
    }

    public static void sendEventReadArtistVideo(String artistName) {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "read", EVENT_READ_ARTIST_VIDEO + ":" + artistName, null).build());
    }

    /**
     * The favorites methods use the action favorite; add, remove and open are distinguished by
     * label.
     */
    public static void sendEventRemoveFavorites() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "favorite", EVENT_REMOVE_FROM_FAVORITE, null).build());
    }

    public static void sendEventAddFavorites() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "favorite", EVENT_ADD_TO_FAVORITE, null).build());
    }

    public static void sendEventSomeOpenInFavorites() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "favorite", EVENT_SOME_OPEN_IN_FAVORITE, null).build());
    }

    /**
     * Click and show events for promo banners both use the action click and differ by label, while
     * the end-of-banners event uses the action show.
     */
    public static void sendEventClickPromoBanner() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click", EVENT_CLICK_PROMO_BANNER, null).build());
    }

    public static void sendEventShowPromoBanner() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click", EVENT_SHOW_PROMO_BANNER, null).build());
    }

    public static void sendEventMainPromoBannersEnd() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "show", EVENT_MAIN_PROMO_BANNERS_END, null).build());
    }

    /**
     * Avatar click on the online page, sent with category ui_action and action click.
     */
    public static void sendEventClickUserAvatar() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click", EVENT_CLICK_ON_USER_AVATAR, null).build());
    }

    /**
     * The two message methods use the category user_action instead of ui_action, each with its own
     * action, so they group separately from the click events in GA reports.
     */
    public static void sendEventSendMessageToWall() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("user_action", "send_message", EVENT_SEND_MESSAGE_TO_WALL, null).build());
    }

    public static void sendEventSendMessageToOnline() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("user_action", "send_online_message", EVENT_SEND_MESSAGE_TO_ONLINE, null).build());
    }

    /**
     * Clicks on the settings screen (login, rating the app, reporting a problem) all use the
     * action click with separate labels.
     */
    public static void sendEventClickEnterFromSettings() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click", EVENT_CLICK_ENTER_FROM_SETTINGS, null).build());
    }

    public static void sendEventEvaluateApplication() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click", EVENT_EVALUATE_APPLICATION, null).build());
    }

    public static void sendEventResponseAboutProblem() {
        Tracker tracker = EasyTracker.getInstance(EuropaPlusTVApplication.getApp());
        tracker.send(MapBuilder.createEvent("ui_action", "click", EVENT_RESPONSE_ABOUT_PROBLEM, null).build());
    }
}
