/*
 * Stores a banner in Realm, keyed by bannerId and filled from a BannerResponse.BannerData. Most
 * fields are copied directly. The nested obj is serialized to a JSON string through BannerMapper.
 * getObj parses that string back into a BannerObject on every call, so changes to the returned
 * object are never saved.
 */
package com.zenrera.evropa.entity.database;

import com.zenrera.evropa.mapper.BannerMapper;
import com.zenrera.evropa.network.response.BannerResponse;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Banner implements RealmModel {

    /**
     * Realm queries refer to fields by string, so these values must match the field names bannerId
     * and main exactly.
     */
    public static final String FIELD_BANNER_ID = "bannerId";
    public static final String FIELD_MAIN = "main";

    @PrimaryKey
    private long bannerId;
    private String name;
    private String descr;
    private String url;
    /**
     * main is kept as text, so any query on FIELD_MAIN must compare against a string value, not a
     * number or boolean.
     */
    private String main;
    private long parentId;
    private long objectId;
    private String image;
    private int nView;
    private String size;
    private String type;
    private String objectType;
    private String obj;

    public Banner() {
    }

    public Banner(BannerResponse.BannerData banner) {
        this.bannerId = banner.bannerId;
        this.name = banner.name;
        this.descr = banner.descr;
        this.url = banner.url;
        this.main = banner.main;
        this.parentId = banner.parentId;
        this.objectId = banner.objectId;
        this.image = banner.image;
        this.nView = banner.nView;
        this.size = banner.size;
        this.type = banner.type;
        this.objectType = banner.objectType;
        // The nested object becomes one JSON string, which is why BannerObject itself does not
        // need to be a Realm model.
        this.obj = BannerMapper.bannerObjToJson(banner.obj);
    }

    public long getBannerId() {
        return bannerId;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public String getUrl() {
        return url;
    }

    public String getMain() {
        return main;
    }

    public long getParentId() {
        return parentId;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getImage() {
        return image;
    }

    public int getnView() {
        return nView;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getObjectType() {
        return objectType;
    }

    /**
     * Builds a new BannerObject from the stored JSON on each call rather than caching it.
     */
    public BannerObject getObj() {
        return BannerMapper.jsonToBannerObject(obj);
    }
}
