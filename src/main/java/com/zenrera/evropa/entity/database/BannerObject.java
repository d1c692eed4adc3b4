/*
 * Maps, through Gson, the object a banner points to. It is not a Realm model, so Banner keeps it
 * only as JSON text. @SerializedName ties the snake_case JSON keys to camel-case fields. The class
 * has no setters or constructor, so only deserialization fills it, and keys that are absent leave
 * the Java defaults: 0 or null.
 */
package com.zenrera.evropa.entity.database;

import com.google.gson.annotations.SerializedName;

public class BannerObject {

    private long id;
    private String title;
    @SerializedName("is_published")
    private int isPublished;
    @SerializedName("is_active")
    private int isActive;
    @SerializedName("is_mobile")
    private int isMobile;
    /**
     * Declared as int here, while Artist keeps fileImageId as long, so a JSON value outside the
     * int range fails to parse.
     */
    @SerializedName("file_image_id")
    private int fileImageId;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("published_at")
    private String publishedAt;
    private int view;
    @SerializedName("rating_hand")
    private int ratingHand;
    private String src;
    private String name;
    /**
     * The JSON key "char" is a Java keyword, so the annotation maps it onto _char, which getChar
     * returns.
     */
    @SerializedName("char")
    private String _char;
    private String provenience;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsMobile() {
        return isMobile;
    }

    public int getFileImageId() {
        return fileImageId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public int getView() {
        return view;
    }

    public int getRatingHand() {
        return ratingHand;
    }

    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }

    public String getChar() {
        return _char;
    }

    public String getProvenience() {
        return provenience;
    }
}
