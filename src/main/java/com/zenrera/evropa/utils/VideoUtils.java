/*
 * Builds JW Player configurations that play one content URL with ad breaks taken from Schedule
 * entries. There are three variants: VAST breaks with a skip offset and skin, VAST breaks that a
 * standalone ad-app video can replace, and IMA breaks with autoplay settings. Each reads the
 * pre-roll preference once per call and drops schedules whose offset is "pre" when that preference
 * is off. Offsets are converted to seconds through DateMapper. Every schedule needs a non-null
 * offset, since it is compared directly.
 */
package com.zenrera.evropa.utils;

import android.util.Log;

import com.zenrera.evropa.entity.database.Schedule;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.mapper.DateMapper;
import com.zenrera.evropa.network.response.AdAppResponse;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.configuration.Skin;
import com.longtailvideo.jwplayer.media.ads.Ad;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.ads.AdType;
import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.ads.ImaAdvertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tool to build player configurations with ad schedules
 */
public class VideoUtils {

    public static PlayerConfig createPlayerOnlineConfig(String url, List<Schedule> adSchedulesList) {

        boolean isAddPreroll = HelperFactory.getPreferenceHelper().isNeedShowPreRoll();

        PlaylistItem video = new PlaylistItem(url);

        List<AdBreak> adSchedule = new ArrayList<>();
        // The skip offset ends up as the last non-zero value across all schedules, including
        // pre-roll ones dropped below, because it is read before the pre-roll check. It stays 0 if
        // none sets one.
        int skipOffset = 0;
        for (Schedule schedule : adSchedulesList) {

            if (schedule.getSkipoffset() != 0) {
                skipOffset = schedule.getSkipoffset();
            }

            if (schedule.getOffset().equalsIgnoreCase("pre") && !isAddPreroll) {
                continue;
            }
            Log.e("Hello", "AD offset: " + schedule.getOffset() + " | skipOffset: " + schedule.getSkipoffset());

            // The waterfall holds just this schedule's tag.
            String waterfall[] = {
                    schedule.getTag()
            };
            Ad ad = new Ad(AdSource.VAST, waterfall);
            AdBreak adBreak = new AdBreak(DateMapper.adOffsetTimeToadSeconds(schedule.getOffset()), ad);
            adBreak.setAdType(AdType.LINEAR);
            // The offset is given both to the constructor and to setOffset. Every break here is
            // linear, whatever the schedule's type.
            adBreak.setOffset(DateMapper.adOffsetTimeToadSeconds(schedule.getOffset()));
            adSchedule.add(adBreak);
        }

        Advertising advertising = null;
        if (!adSchedule.isEmpty()) {
            List<AdBreak> adBreaks = new ArrayList<>();
            // The Advertising block gets an empty break list and carries only the skip offset,
            // while the breaks themselves go on the playlist item. With no breaks, neither is set.
            advertising = new Advertising(AdSource.VAST, adBreaks);
            advertising.setSkipOffset(skipOffset);
            video.setAdSchedule(adSchedule);
        }

        List<PlaylistItem> playlist = new ArrayList<>();
        playlist.add(video);
        PlayerConfig.Builder playerBuilder = new PlayerConfig.Builder();
        playerBuilder.playlist(playlist);
        if (advertising != null) {
            playerBuilder.advertising(advertising);
        }
        playerBuilder.skin(Skin.GLOW);
        return playerBuilder.build();
    }

    public static PlayerConfig createVast_Vpaid_2_0PlayerConfig(String url, List<Schedule> adSchedulesList) {
        // Delegates with the shared EMPTY_DATA response, so the result depends on what that object
        // reports from isSuccess.
        return createVast_Vpaid_2_0PlayerConfig(AdAppResponse.EMPTY_DATA, url, adSchedulesList);
    }

    public static PlayerConfig createVast_Vpaid_2_0PlayerConfig(AdAppResponse adAppRepo, String contentPlayableUrl, List<Schedule> adSchedulesList) {
        boolean needShowAdApp = adAppRepo != null && adAppRepo.isSuccess();
        PlayerConfig config;
        // A successful ad-app response replaces everything: the playlist holds only its video
        // path, and the content URL and schedules are ignored.
        if (needShowAdApp) {
            List<PlaylistItem> playlist = new ArrayList<>();
            playlist.add(new PlaylistItem(adAppRepo.getVideo().getPath()));
            PlayerConfig.Builder playerBuilder = new PlayerConfig.Builder();
            playerBuilder.playlist(playlist);
            config = playerBuilder.build();
        } else {

            boolean isAddPreroll = HelperFactory.getPreferenceHelper().isNeedShowPreRoll();

            PlaylistItem video = new PlaylistItem(contentPlayableUrl);


            List<AdBreak> adSchedule = new ArrayList<>();
            for (Schedule schedule : adSchedulesList) {

                if (schedule.getOffset().equalsIgnoreCase("pre") && !isAddPreroll) {
                    continue;
                }
                Ad ad = new Ad(AdSource.VAST, schedule.getTag());
                AdBreak adBreak = new AdBreak(DateMapper.adOffsetTimeToadSeconds(schedule.getOffset()), ad);
                // Only the exact lowercase type linear gives a linear break. Any other value,
                // including null, gives a nonlinear break.
                adBreak.setAdType("linear".equals(schedule.getType()) ? AdType.LINEAR : AdType.NONLINEAR);
                adSchedule.add(adBreak);
            }

            // No Advertising block is set in this branch. Breaks are attached to the playlist item
            // only when at least one is left after filtering.
            if (!adSchedule.isEmpty()) {
                video.setAdSchedule(adSchedule);
            }

            List<PlaylistItem> playlist = new ArrayList<>();
            playlist.add(video);
            PlayerConfig.Builder playerBuilder = new PlayerConfig.Builder();
            playerBuilder.playlist(playlist);
            config = playerBuilder.build();
        }
        return config;
    }


    public static PlayerConfig createImaPlayerConfig(String url, List<Schedule> adSchedulesList) {

        boolean isAddPreroll = HelperFactory.getPreferenceHelper().isNeedShowPreRoll();
        PlaylistItem video = new PlaylistItem(url);

        List<AdBreak> adSchedule = new ArrayList<>();
        for (Schedule schedule : adSchedulesList) {

            if (schedule.getOffset().equalsIgnoreCase("pre") && !isAddPreroll) {
                continue;
            }

            Ad ad = new Ad(AdSource.IMA, schedule.getTag());
            AdBreak adBreak = new AdBreak(DateMapper.adOffsetTimeToadSeconds(schedule.getOffset()), ad);
            adBreak.setAdType("linear".equals(schedule.getType()) ? AdType.LINEAR : AdType.NONLINEAR);
            adSchedule.add(adBreak);

        }

        List<PlaylistItem> playlist = new ArrayList<>();
        playlist.add(video);
        PlayerConfig.Builder playerBuilder = new PlayerConfig.Builder();
        playerBuilder.playlist(playlist);

        // IMA advertising is attached only when some break is left after filtering, with ad breaks
        // set to play automatically and VPAID controls enabled. Otherwise the config plays the
        // content alone.
        if (!adSchedule.isEmpty()) {
            ImaAdvertising imaAdvertising = new ImaAdvertising(adSchedule);

            ImaSdkSettings sdkSettings = new ImaSdkSettings();
            sdkSettings.setAutoPlayAdBreaks(true);

            imaAdvertising.setImaSdkSettings(sdkSettings);
            imaAdvertising.setVpaidControls(true);

            playerBuilder.advertising(imaAdvertising);
        }
        return playerBuilder.build();
    }
}
