/*
 * Starts the app's screens and external links from a given activity. Each open method builds an
 * explicit Intent for its target, adds the extras that screen needs, and passes it to
 * openActivity(), which chooses between startActivity and startActivityForResult by request code.
 * Callers identify themselves with one of the ACTIVITY_CODE constants.
 */
package com.zenrera.evropa.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenrera.europaplustv.EPAboutActivity;
import com.zenrera.europaplustv.EulaActivity;
import com.zenrera.europaplustv.RegisterActivity;
import com.zenrera.evropa.ui.activities.MainActivity;
import com.zenrera.evropa.ui.activities.detail.DetailActivity;
import com.zenrera.evropa.ui.activities.player.PlayerClipActivity;
import com.zenrera.evropa.ui.activities.profile.ReportActivity;
import com.zenrera.evropa.ui.activities.sign.SignInActivity;

import java.util.Locale;

public class Router {

    /**
     * Codes that callers pass as fromActivityCode to name the screen they open from.
     */
    public static final int ACTIVITY_CODE_MAIN = 10;
    public static final int ACTIVITY_CODE_DETAIL = 20;
    public static final int ACTIVITY_CODE_PLAYER = 30;
    public static final int ACTIVITY_CODE_SIGN_IN = 40;
    public static final int ACTIVITY_CODE_SIGN_UP = 50;
    public static final int ACTIVITY_CODE_AGREEMENT = 60;
    public static final int ACTIVITY_CODE_ABOUT = 70;
    public static final int ACTIVITY_CODE_PLAYER_CLIP = 80;
    public static final int ACTIVITY_CODE_ON_BOARDING = 90;
    public static final int ACTIVITY_CODE_REPORT = 100;

    public static void openMainActivity(Activity from, int fromActivityCode) {
        Intent intent = new Intent(from, MainActivity.class);
            Router.openActivity(from, intent, fromActivityCode);
    }

    public static void openDetailActivity(Activity from, int fromActivityCode, int detailType, String contentJson) {
        Intent intent = new Intent(from, DetailActivity.class);
        // The extra keys here are the names the target screen is given its data under; changing
        // one on this side alone breaks that hand-off.
        intent.putExtra("field_detail_type", detailType);
        intent.putExtra("field_detail_content_json", contentJson);
        Router.openActivity(from, intent, fromActivityCode);
    }

    /**
     * Same screen and type key as the JSON overload, but sends a numeric id so the content is
     * found by id.
     */
    public static void openDetailActivity(Activity from, int fromActivityCode, int detailType, long contentId) {
        Intent intent = new Intent(from, DetailActivity.class);
        intent.putExtra("field_detail_type", detailType);
        intent.putExtra("field_detail_id", contentId);
        Router.openActivity(from, intent, fromActivityCode);
    }

    public static void openSignInActivity(Activity from, int fromActivityCode) {
        Intent intent = new Intent(from, SignInActivity.class);
        Router.openActivity(from, intent, fromActivityCode);
    }

    public static void openSignUpActivity(Activity from, int fromActivityCode, int requestCode) {
        Intent intent = new Intent(from, RegisterActivity.class);
        // The only route that passes a caller's request code, so it alone can return a result to
        // the caller's onActivityResult(); a code of 0 turns that off.
        Router.openActivity(from, intent, fromActivityCode, requestCode);
    }

    public static void openAgreementActivity(Activity from, int fromActivityCode) {
        Intent intent = new Intent(from, EulaActivity.class);
        Router.openActivity(from, intent, fromActivityCode);
    }

    public static void openAboutActivity(Activity from, int fromActivityCode) {
        Intent intent = new Intent(from, EPAboutActivity.class);
        Router.openActivity(from, intent, fromActivityCode);
    }

    public static void openReportActivity(Activity from, int fromActivityCode) {
        Intent intent = new Intent(from, ReportActivity.class);
        Router.openActivity(from, intent, fromActivityCode);
    }

    public static void openPlayerClipActivity(Activity from, int fromActivityCode, String videoUrl) {
        Intent intent = new Intent(from, PlayerClipActivity.class);
        intent.putExtra("field_video_url", videoUrl);
        Router.openActivity(from, intent, fromActivityCode);
    }

    public static void openExternalLink(Activity from, String url) {
        Uri uri = Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url : String.format(Locale.getDefault(), "http://%s", url));
        // An implicit view intent lets the system choose the app; if none can handle the URI,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Router.openActivity(from, intent, 0);
    }

    /**
     * Always passes request code 0, so every route that calls this uses startActivity and never
     * returns a result.
     */
    private static void openActivity(Activity from, Intent intent, int fromActivityCode) {
        Router.openActivity(from, intent, fromActivityCode, 0);
    }

    private static void openActivity(Activity from, Intent intent, int fromActivityCode, int requestCode) {
        // Zero is the no-result marker: zero calls startActivity, while any other value calls
        // startActivityForResult, and the same code comes back to the caller with the result.
        if (requestCode == 0) {
            from.startActivity(intent);
        } else {
            from.startActivityForResult(intent, requestCode);
        }
    }
}
