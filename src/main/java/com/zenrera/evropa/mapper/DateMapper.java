/*
 * Static converters between server time values and display strings. Server dates arrive as
 * "yyyy-MM-dd HH:mm:ss" and are reformatted either for content ("dd MMMM в HH:mm", with the month
 * spelled out in the device locale) or for comments ("HH:mm dd-MM-yyyy"). Input that cannot be
 * parsed is returned as given.
 */
package com.zenrera.evropa.mapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateMapper {

    /**
     * The timestamp is in seconds and is multiplied by 1000 for Date; the result is hours and
     * minutes in the device's default time zone.
     */
    public static String timestampToProgramTime(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return simpleDateFormat.format(new Date(timestamp * 1000L));
    }

    /**
     * Converts "H:M:S" to total seconds; for example, "00:01:30" becomes 0 + 60 + 30 = "90". Any
     * failure, such as fewer than three parts, a non-number or null input, is caught and the input
     * is returned unchanged.
     */
    public static String adOffsetTimeToadSeconds(String offsetTime) {
        try {
            String[] times = offsetTime.split(":");

            int hour = Integer.parseInt(times[0]);
            int min = Integer.parseInt(times[1]);
            int sec = Integer.parseInt(times[2]);

            int time = hour * 60 * 60 + min * 60 + sec;

            return String.valueOf((time));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return offsetTime;
    }

    public static String serverDateToContentDate(String date) {
        try {
            SimpleDateFormat simpleDateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(simpleDateFormatServer.parse(date));
            calendar.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            SimpleDateFormat simpleDateFormatComment = new SimpleDateFormat("dd MMMM в HH:mm",
                    Locale.getDefault());

            date = simpleDateFormatComment.format(calendar.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String serverDateToCommentDate(String date) {
        try {
            SimpleDateFormat simpleDateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(simpleDateFormatServer.parse(date));
            calendar.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            SimpleDateFormat simpleDateFormatComment = new SimpleDateFormat("HH:mm dd-MM-yyyy",
                    Locale.getDefault());

            date = simpleDateFormatComment.format(calendar.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
