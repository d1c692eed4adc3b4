/*
 * Maps push notifications: paging parameters for the list request, a drawable for a notification
 * type, and the DetailType that a notification's object type opens.
 */
package com.zenrera.evropa.mapper;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.entity.database.Notification;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.receiver.NotificationsManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationsMapper {

    /**
     * The page is zero-based and turned into an item offset: page 2 with pageSize 20 gives start
     * 40 and count 20, sorted by push_id in the DESC direction.
     */
    public static Map<String, Object> getNotificationsQueryParameters(int page, int pageSize) {
        Map<String, Object> queryParameters = new LinkedHashMap<>();

        queryParameters.put("r", "push/get");
        queryParameters.put("search_data[limit][start]", page * pageSize);
        queryParameters.put("search_data[limit][count]", pageSize);
        queryParameters.put("search_data[sort][orderby]", "push_id");
        queryParameters.put("search_data[sort][direction]", Constants.ParamsConstants.DESC);

        return queryParameters;
    }

    /**
     * isDefaultIcon overrides type; types 1 to 3 choose the video, news or bio icon, and any other
     * type falls back to the manager's icon.
     */
    public static int getNotificationIcon(int type, boolean isDefaultIcon) {
        if (isDefaultIcon) {
            return NotificationsManager.getNotificationIcon();
        }

        switch (type) {
            case 1:
                return R.drawable.ic_notification_type_video;
            case 2:
                return R.drawable.ic_notification_type_news;
            case 3:
                return R.drawable.ic_notification_type_bio;
            default:
                return NotificationsManager.getNotificationIcon();
        }
    }

    /**
     * Returns an ordinal, so callers depend on the declaration order of DetailType; object types
     * 6, 9 and 7 map to news, clip and artist, and anything else maps to UNKNOWN.
     */
    public static int notificationToDetailTypeOrdinal(Notification notification) {
        switch (notification.getObjectType()) {
            case 6:
                return DetailType.NEWS.ordinal();
            case 9:
                return DetailType.CLIP.ordinal();
            case 7:
                return DetailType.ARTIST.ordinal();
            default:
                return DetailType.UNKNOWN.ordinal();
        }
    }
}
