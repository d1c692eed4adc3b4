/*
 * Static conversions for stored data: advertising JSON into Schedule rows, string lists into
 * arrays, and a comment list trimmed to its first entries in reverse order.
 */
package com.zenrera.evropa.mapper;

import com.zenrera.evropa.entity.JsonAdvertising;
import com.zenrera.evropa.entity.database.Comment;
import com.zenrera.evropa.entity.database.Schedule;

import java.util.ArrayList;
import java.util.List;

public class DatabaseMapper {

    /**
     * Adds one Schedule per entry of the schedule map, each carrying that entry's break id,
     * offset, skip offset, tag and type, plus the advertising's single client value.
     */
    public static List<Schedule> advertisingToSchedulers(JsonAdvertising advertising) {
        List<Schedule> schedules = new ArrayList<>();

        for (String key : advertising.getAdvertising().getScheduleMap().keySet()) {

            schedules.add(new Schedule(
                            advertising.getAdvertising().getScheduleMap().get(key).adbreakid,
                            advertising.getAdvertising().getClient(),
                            advertising.getAdvertising().getScheduleMap().get(key).offset,
                            advertising.getAdvertising().getScheduleMap().get(key).skipoffset,
                            advertising.getAdvertising().getScheduleMap().get(key).tag,
                            advertising.getAdvertising().getScheduleMap().get(key).type
                    )
            );
        }

        return schedules;
    }

    public static String[] stringListToArray(List<String> data) {
        return data.toArray(new String[data.size()]);
    }

    /**
     * Takes the first limit comments and inserts each at index 0, so they come out reversed: A, B,
     * C, D with limit 3 gives C, B, A.
     */
    public static List<Comment> getLastComments(List<Comment> comments, int limit) {
        int counter = 0;
        List<Comment> lastComments = new ArrayList<>();

        for (Comment comment : comments) {
            lastComments.add(0, comment);
            counter++;
            if (counter >= limit) {
                break;
            }
        }

        return lastComments;
    }
}
