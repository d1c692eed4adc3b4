/*
 * Converts an ad break's offset string into milliseconds and orders breaks by that value.
 * calculateOffset must run on both objects before compareTo, because offsetMillis starts at the -3
 * sentinel and compareTo throws while either side still holds it. Pre-rolls sort before
 * everything, post-rolls after everything, and all other breaks by their millisecond offset.
 */
package com.longtailvideo.jwplayer.ads;

import android.support.annotation.NonNull;
import android.util.Log;

import com.longtailvideo.jwplayer.media.ads.AdBreak;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdBreakOffset implements Comparable {

    /**
     * Matches hours:minutes:seconds, then any one optional character, then up to three digits,
     * which are added to the total as milliseconds unchanged; group 4 is empty when no digits
     * follow.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("([0-9]+):([0-9]+):([0-9]+).?([0-9]{0,3})");
    /**
     * Stays at -3 when parsing fails, because every catch branch in calculateOffset only logs.
     */
    long offsetMillis = -3;
    AdBreak adBreak;

    // -3 means not yet calculated, -1 is a pre-roll and -2 a post-roll.
    @Override
    public final int compareTo(@NonNull Object another) {
        AdBreakOffset otherOffset = (AdBreakOffset) another;

        int result = -1;

        if (offsetMillis == -3 || otherOffset.offsetMillis == -3) {
            throw new UnsupportedOperationException("Cannot compare ImaAdBreaks when offset is unknown. Call ImaAdBreak.calculateOffset() first before comparing ImaAdBreaks");
        }

        // Equal values return 0 first, so two pre-rolls or two post-rolls compare as equal; a
        // pre-roll on this side keeps the -1 default.
        if ((float) offsetMillis == otherOffset.offsetMillis) {
            result = 0;
        } else if (offsetMillis != -1) {
            if (offsetMillis == -2) {
                result = 1;
            } else if (otherOffset.offsetMillis == -1) {
                result = 1;
            } else if (otherOffset.offsetMillis != -2) {
                result = Float.compare(offsetMillis, otherOffset.offsetMillis);
            }
        }

        return result;
    }

    public AdBreakOffset(AdBreak adBreak) {
        this.adBreak = adBreak;
    }

    public final long calculateOffset(long sourceMediaDurationMillis) {
        String offsetTime = adBreak.getOffset();
        // Keywords match case-insensitively, so "PRE" and "Post" are accepted too.
        if (offsetTime.equalsIgnoreCase("pre")) {
            offsetMillis = -1;
        } else if (offsetTime.equalsIgnoreCase("post")) {
            offsetMillis = -2;
        } else {
            if (offsetTime.contains("%")) {
                String percentString = offsetTime.substring(0, offsetTime.indexOf("%"));

                try {
                    // Duration is divided by 100 before multiplying, so any remainder below 100 ms
                    // is dropped; "50%" of 125,000 ms gives 1,250 * 50 = 62,500.
                    offsetMillis = (Long.parseLong(percentString) * (sourceMediaDurationMillis / 100L));
                } catch (NumberFormatException e) {
                    Log.e("JWPlayerSDK", "Invalid AdBreak offset: " + offsetTime);
                }
            } else if (offsetTime.contains(":")) {
                Matcher timeMatcher = TIME_PATTERN.matcher(offsetTime);
                if (timeMatcher.find()) {
                    String hoursString = timeMatcher.group(1);
                    String minutesString = timeMatcher.group(2);
                    String secondsString = timeMatcher.group(3);
                    String millisecondsString = timeMatcher.group(4);

                    try {
                        long milliseconds = millisecondsString.isEmpty() ? 0L : Long.parseLong(millisecondsString);
                        long seconds = Long.parseLong(secondsString) * 1000L;
                        long minutes = Long.parseLong(minutesString) * 60L * 1000L;
                        long hours = Long.parseLong(hoursString) * 60L * 60L * 1000L;
                        // For "01:02:03.250" this gives 3,600,000 + 120,000 + 3,000 + 250 =
                        // 3,723,250.
                        offsetMillis = seconds + minutes + hours + milliseconds;
                    } catch (NumberFormatException e) {
                        Log.e("JWPlayerSDK", "Invalid AdBreak offset timecode: " + offsetTime);
                    }
                } else {
                    Log.e("JWPlayerSDK", "Invalid AdBreak offset timecode: " + offsetTime);
                }
            } else if (offsetTime.contains(".")) {
                int index = offsetTime.indexOf(".");
                String wholeSecondsString = offsetTime.substring(0, index);
                String fractionString = offsetTime.substring(index + 1, offsetTime.length());
                try {
                    // The fraction is scaled by its digit count; "12.5" gives 12,000 + round(5 *
                    // 1000 / 10) = 12,500.
                    offsetMillis = Long.parseLong(wholeSecondsString) * 1000L + Math.round(Long.parseLong(fractionString) * 1000.0 / Math.pow(10, fractionString.length()));
                } catch (NumberFormatException e) {
                    Log.e("JWPlayerSDK", "Invalid AdBreak fractional offset: " + offsetTime);
                }
            } else {
                try {
                    // A plain number counts as seconds, so "30" becomes 30,000.
                    offsetMillis = Long.parseLong(offsetTime) * 1000L;
                } catch (NumberFormatException e) {
                    Log.e("JWPlayerSDK", "Invalid AdBreak offset: " + offsetTime);
                }
            }
        }

        return offsetMillis;
    }
}
