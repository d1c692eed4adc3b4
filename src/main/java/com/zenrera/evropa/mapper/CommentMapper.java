/*
 * Static helpers that turn Comment records into the strings a comment list shows, and build the
 * request parameters for posting a comment. Dates go from the server's "yyyy-MM-dd HH:mm:ss" form
 * to "HH:mm dd-MM-yyyy", counters are shortened with a unit suffix, and each Comment becomes one
 * ListCommentItem. No state is shared, so each method can be called on its own.
 */
package com.zenrera.evropa.mapper;

import android.text.TextUtils;

import com.zenrera.evropa.entity.database.Comment;
import com.zenrera.evropa.entity.listitems.ListCommentItem;
import com.zenrera.evropa.helpers.HelperFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommentMapper {

    public static String commentToImageUrl(Comment comment) {

        return "http://tvchannel.example" + comment.getSrc();
    }

    public static String commentToDate(Comment comment) {
        String createdAt = comment.getCreatedAt();

        return commentDateToCorrectDate(createdAt);
    }

    /**
     * Removes a leading "ASD-" marker from the login identity; null, empty or unprefixed values
     * come back unchanged.
     */
    public static String commentToLoginLink(Comment comment) {
        String result = comment.getLoginzaIdentity();

        if (!TextUtils.isEmpty(result) && result.startsWith("ASD-")) {
            result = result.substring("ASD-".length());
        }

        return result;
    }

    /**
     * Values under 1000, negatives included, are printed as they are. Otherwise exp is the whole
     * power of 1000 and the quotient is truncated: 1500 gives exp 1 and "1K", and 2500000 gives
     * exp 2 and "2M".
     */
    public static String commentCounterToStringWithSuffix(long counter) {
        if (counter < 1000) {
            return String.valueOf(counter);
        }

        int exp = (int) (Math.log(counter) / Math.log(1000));

        return String.format(Locale.getDefault(), "%d%c", (int) (counter / Math.pow(1000,
                exp)), "KMGTPE".charAt(exp - 1));
    }

    public static List<ListCommentItem> commentsToListCommentItems(List<Comment> items) {
        List<ListCommentItem> result = new ArrayList<>();

        for (Comment comment : items) {
            result.add(
                    ListCommentItem
                            .createCommentListItem(comment)
            );
        }

        return result;
    }

    /**
     * On a ParseException the input string is returned unchanged, so callers get the raw server
     * text instead of an error.
     */
    public static String commentDateToCorrectDate(String date) {

        SimpleDateFormat simpleDateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());

        SimpleDateFormat simpleDateFormatComment = new SimpleDateFormat("HH:mm dd-MM-yyyy",
                Locale.getDefault());

        try {
            date = simpleDateFormatComment.format(simpleDateFormatServer.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Uses a HashMap, so unlike the other mappers the parameter order is not kept; the session
     * token is attached under "europa_plus".
     */
    public static Map<String, Object> getSendCommentQueryParameters(String type, long objectId, String text) {
        Map<String, Object> queryMap = new HashMap<>();

        queryMap.put("r", "comment/add");
        queryMap.put("object_id", objectId);
        queryMap.put("object_type", type);
        queryMap.put("comment", text);
        queryMap.put("europa_plus", HelperFactory.getPreferenceHelper().getToken());

        return queryMap;
    }
}
