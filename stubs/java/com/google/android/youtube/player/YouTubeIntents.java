// Stand-in for the YouTube player API's com.google.android.youtube.player.YouTubeIntents (not on
// Maven Central): looks the YouTube app up in the package manager and builds the intents that play
// a video or a playlist in it.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class YouTubeIntents {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    private static PackageInfo youTubePackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isYouTubeInstalled(Context context) {
        return youTubePackage(context) != null;
    }

    /** The installed YouTube app's version code, -1 when it is not installed. */
    public static int getInstalledYouTubeVersionCode(Context context) {
        PackageInfo info = youTubePackage(context);
        return info == null ? -1 : info.versionCode;
    }

    /** The installed YouTube app's version name, null when it is not installed. */
    public static String getInstalledYouTubeVersionName(Context context) {
        PackageInfo info = youTubePackage(context);
        return info == null ? null : info.versionName;
    }

    public static Intent createPlayVideoIntent(Context context, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
                .setPackage(YOUTUBE_PACKAGE);
    }

    public static Intent createPlayPlaylistIntent(Context context, String playlistId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=" + playlistId))
                .setPackage(YOUTUBE_PACKAGE);
    }
}
