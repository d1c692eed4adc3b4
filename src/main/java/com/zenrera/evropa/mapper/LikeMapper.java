/*
 * Builds the ordered query parameters for a like request on a news item, artist or clip, always
 * with rate 1 and the stored session token.
 */
package com.zenrera.evropa.mapper;

import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.helpers.HelperFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class LikeMapper {

    public static Map<String, Object> getLikeQueryMapParameters(long objectId, DetailType objectType) {
        String likeObjectType = null;

        // Only NEWS, ARTIST and CLIP are mapped; any other DetailType leaves the "type" parameter
        // null, and a null objectType throws NullPointerException here.
        switch (objectType) {
            case NEWS:
                likeObjectType = "news";
                break;
            case ARTIST:
                likeObjectType = "artists";
                break;
            case CLIP:
                likeObjectType = "clip";
                break;
        }

        Map<String, Object> queryMap = new LinkedHashMap<>();

        queryMap.put("r", "vote/vote");
        queryMap.put("id", objectId);
        queryMap.put("type", likeObjectType);
        queryMap.put("rate", 1);
        queryMap.put("europa_plus", HelperFactory.getPreferenceHelper().getToken());

        return queryMap;
    }
}
