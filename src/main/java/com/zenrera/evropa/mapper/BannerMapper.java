/*
 * Converts banners between network responses, JSON and display values. getBannerType sorts a
 * banner by its object type string, and both the image path and the title branch on that type.
 * News and artist banners read from their linked object, while any other banner uses its own image
 * and description fields.
 */
package com.zenrera.evropa.mapper;

import com.zenrera.evropa.entity.database.Banner;
import com.zenrera.evropa.entity.database.BannerObject;
import com.zenrera.evropa.entity.enums.BannerType;
import com.zenrera.evropa.network.response.BannerResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BannerMapper {

    public static String bannerObjToJson(BannerObject bannerObject) {
        return new Gson().toJson(bannerObject);
    }

    public static BannerObject jsonToBannerObject(String json) {
        return new Gson().fromJson(json, BannerObject.class);
    }

    public static BannerType getBannerType(Banner banner) {
        // Matching is exact and case-sensitive; a null or unknown object type gives NO.
        return "news".equals(banner.getObjectType()) ? BannerType.NEWS :
                "artists".equals(banner.getObjectType()) ? BannerType.ARTISTS :
                BannerType.NO;
    }

    public static List<Banner> bannerResponseToBannerList(BannerResponse bannerResponse) {
        List<Banner> banners = new ArrayList<>();
        for (BannerResponse.BannerData bannerData : bannerResponse.getBannerDataList()) {
            banners.add(new Banner(bannerData));
        }
        return banners;
    }

    public static String bannerToImagePath(Banner banner) {
        String path;

        switch (getBannerType(banner)) {
            case NEWS:
            case ARTISTS:
                // News and artist banners take the image source of their linked object, so this
                // relies on getObj() returning a value.
                path = "http://media-portal.example" + banner.getObj().getSrc();
                break;
            default:
                path = "http://media-portal.example/api/v1.0/images/" + banner.getImage();
        }

        return path;
    }

    public static String bannerToTitle(Banner banner) {
        String title;

        switch (getBannerType(banner)) {
            case NEWS:
                title = banner.getObj().getTitle();
                break;
            case ARTISTS:
                // An artist object supplies a name here in place of a title.
                title = banner.getObj().getName();
                break;
            default:
                title = banner.getDescr();
        }

        return title;
    }
}
