/*
 * Derives a user's display values: the photo URL is the server host plus the user's src, and the
 * name is returned as stored.
 */
package com.zenrera.evropa.mapper;

import com.zenrera.evropa.entity.database.User;

public class ProfileMapper {

    public static String userToPhotoPath(User user) {

        return "http://tvchannel.example" + user.getSrc();
    }

    public static String userToName(User user) {
        return user.getName();
    }
}
