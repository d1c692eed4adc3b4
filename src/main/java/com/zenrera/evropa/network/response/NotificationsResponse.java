/*
 * Count plus list of notifications under data; both getters dereference data directly, so a
 * response without data throws on either call.
 */
package com.zenrera.evropa.network.response;

import com.zenrera.evropa.entity.database.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationsResponse extends BaseResponse {

    private Data data;

    public int getCount() {
        return data.count;
    }

    public List<Notification> getNotifications() {
        return data.items;
    }

    public class Data {
        public int count;
        public List<Notification> items = new ArrayList<>();
    }
}
