/*
 * Shares app content as plain text through the system chooser. Each public method builds a
 * localized message from a string resource and a page URL whose final path segment is the item id.
 * It then hands both to one private helper, which joins them with a space.
 */
package com.zenrera.evropa.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ShareCompat;

import com.zenrera.europaplustv.R;

import java.util.Locale;

public class ShareUtils {

    private static void share(Activity activity, String text, String url) {
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setText(String.format(Locale.getDefault(), "%s %s", text, url))
                .createChooserIntent();
        // Starting is skipped when nothing can handle the chooser, so the call then does nothing
        // instead of throwing.
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(shareIntent);
        }
    }

    public static void shareOnline(Activity activity, String url) {
        share(activity, activity.getString(R.string.share_online_text), url);
    }

    public static void shareNews(Activity activity, String title, long id) {

        String url = String.format(Locale.getDefault(), "http://www.musictv.example/news/view/id/%d", id);
        String shareText = String.format(activity.getString(R.string.share_news_text), title);
        share(activity, shareText, url);
    }

    public static void shareClip(Activity activity, String title, String performer, long id) {

        String url = String.format(Locale.getDefault(), "http://www.musictv.example/video/view/id/%d", id);
        // The resource is formatted with the performer first and the title second, so its
        // placeholders must follow that order.
        String shareText = String.format(activity.getString(R.string.share_video_text), performer, title);
        share(activity, shareText, url);
    }

    public static void shareArtist(Activity activity, String artist, long id) {

        String url = String.format(Locale.getDefault(), "http://www.musictv.example/artist/view/id/%d", id);
        String title = String.format(activity.getString(R.string.share_bio_text), artist);
        share(activity, title, url);
    }
}
