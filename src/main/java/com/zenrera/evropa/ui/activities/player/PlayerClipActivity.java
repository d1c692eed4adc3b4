/*
 * Builds a player from the intent's clip URL and the ad schedulers read from DatabaseHelper, makes
 * it the whole content view and starts it at once. Each lifecycle callback after that is passed on
 * to the player.
 */
package com.zenrera.evropa.ui.activities.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.services.PlayerService;
import com.zenrera.evropa.ui.widgets.CustomJWPlayer;
import com.zenrera.evropa.utils.VideoUtils;

/**
 * Plays one clip ("field_video_url") full screen with the stored ad schedule; the radio pauses
 * while it is in front.
 */
public class PlayerClipActivity extends AppCompatActivity {

    private CustomJWPlayer playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra and the schedulers are read only here. A missing extra gives null from
        // getStringExtra, and that null goes into the config unchanged.
        playerView = new CustomJWPlayer(this, VideoUtils.createVast_Vpaid_2_0PlayerConfig(
                getIntent().getStringExtra("field_video_url"), DatabaseHelper.getSchedulers()));
        setContentView(playerView);
        playerView.play();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.onResume();
        // This runs on every resume and is paired with PlaybackResume in onPause, so the radio
        // starts again whenever this screen leaves the foreground.
        PlayerService.PlaybackPause(getBaseContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.onPause();
        PlayerService.PlaybackResume(getBaseContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.onDestroy();
    }
}
