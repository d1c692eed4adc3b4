// Stand-in for the YouTube player API's com.google.android.youtube.player.YouTubeBaseActivity (not
// on Maven Central): the activity a YouTubePlayerView is shown in. The stand-in player runs no
// player service, so there is nothing to pass the activity's lifecycle on to.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
