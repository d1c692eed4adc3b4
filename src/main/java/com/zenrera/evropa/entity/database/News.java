/*
 * Maps a news item between JSON and a Realm-stored object: Gson fills the fields through the
 * @SerializedName keys, and Realm stores them with id as the primary key. Every public getter
 * reads through a realmGet$ accessor rather than the field, so a Realm proxy subclass can supply
 * stored values while a plain instance returns its own fields. The three flags are kept as ints
 * and exposed as booleans that are true only for the value 1. A copy constructor builds a new News
 * from another one's getter values.
 */
package com.zenrera.evropa.entity.database;

import com.google.gson.annotations.SerializedName;

import io.realm.NewsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class News extends RealmObject implements NewsRealmProxyInterface{

    /**
     * Both constants hold the Java field names, not the JSON keys, so they match the names Realm
     * queries and sorts on this class use.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_PUBLISHED_AT = "publishedAt";

    /**
     * Primary key: Realm keeps only one stored News per id value.
     */
    @PrimaryKey
    private long id;
    private String title, content;

    /**
     * Kept as an int because the JSON sends a number; getIsPublished treats only 1 as true, and
     * isActive and isMobile follow the same rule.
     */
    @SerializedName("is_published")
    private int isPublished;

    @SerializedName("is_active")
    private int isActive;

    @SerializedName("is_mobile")
    private int isMobile;

    @SerializedName("file_image_id")
    private long fileImageId;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("published_at")
    private String publishedAt;


    private int view;

    @SerializedName("rating_hand")
    private int ratingHand;

    private String src312, src;

    /**
     * Realm needs a no-argument constructor; the instanceof check runs the context injection only
     * when this is a Realm proxy subclass.
     */
    public News(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies every field of item through its getters, so item must not be null. The flags pass
     * through the boolean getters and back, so they are normalised: a source isActive of 1 stays
     * 1, but 2 or -1 becomes 0.
     */
    public News(News item){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(item.getId());
        // setTitle ends in realmSet$title, so the title is stored the same way as the other
        // fields.
        setTitle(item.getTitle());
        realmSet$content(item.getContent());

        realmSet$isPublished(item.getIsPublished() ? 1 : 0);
        realmSet$isActive(item.getIsActive() ? 1 : 0);
        realmSet$isMobile(item.getIsMobile() ? 1 : 0);

        realmSet$fileImageId(item.getFileImageId());
        realmSet$createdAt(item.getCreatedAt());
        realmSet$publishedAt(item.getPublishedAt());
        realmSet$view(item.getView());

        realmSet$ratingHand(item.getRatingHand());
        realmSet$src312(item.getSrc312());
        realmSet$src(item.getSrc());

    }

    public long getId() {
        return realmGet$id();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    /**
     * Compares with 1 rather than testing for nonzero, so any value other than 1 reads as false.
     */
    public boolean getIsPublished() {
        return realmGet$isPublished() == 1;
    }

    public boolean getIsActive() {
        return realmGet$isActive() == 1;
    }


    public boolean getIsMobile() {
        return realmGet$isMobile() == 1;
    }


    public long getFileImageId() {
        return realmGet$fileImageId();
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public String getPublishedAt() {
        return realmGet$publishedAt();
    }

    public int getView() {
        return realmGet$view();
    }

    public int getRatingHand() {
        return realmGet$ratingHand();
    }

    public String getSrc312() {
        return realmGet$src312();
    }

    public String getSrc() {
        return realmGet$src();
    }

    public String getContent() {
        return realmGet$content();
    }

    /**
     * The realmGet$/realmSet$ pairs below touch only the plain fields; every public getter above
     * goes through them.
     */
    public String realmGet$content() {
        return content;
    }

    public String realmGet$createdAt() {
        return createdAt;
    }

    public long realmGet$fileImageId() {
        return fileImageId;
    }

    public long realmGet$id() {
        return id;
    }

    public int realmGet$isActive() {
        return isActive;
    }

    public int realmGet$isMobile() {
        return isMobile;
    }

    public int realmGet$isPublished() {
        return isPublished;
    }

    public String realmGet$publishedAt() {
        return publishedAt;
    }

    public int realmGet$ratingHand() {
        return ratingHand;
    }

    public String realmGet$src() {
        return src;
    }

    public String realmGet$src312() {
        return src312;
    }

    public String realmGet$title() {
        return title;
    }

    public int realmGet$view() {
        return view;
    }

    public void realmSet$content(String content) {
        this.content = content;
    }

    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void realmSet$fileImageId(long fileImageId) {
        this.fileImageId = fileImageId;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    public void realmSet$isActive(int isActive) {
        this.isActive = isActive;
    }

    public void realmSet$isMobile(int isMobile) {
        this.isMobile = isMobile;
    }

    public void realmSet$isPublished(int isPublished) {
        this.isPublished = isPublished;
    }

    public void realmSet$publishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void realmSet$ratingHand(int ratingHand) {
        this.ratingHand = ratingHand;
    }

    public void realmSet$src(String src) {
        this.src = src;
    }

    public void realmSet$src312(String src312) {
        this.src312 = src312;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public void realmSet$view(int view) {
        this.view = view;
    }
}
