/*
 * Stores one clip record as a Realm object that Gson can also fill from JSON, taking snake_case
 * keys from @SerializedName and matching other fields by their Java names. Every public getter
 * reads through a realmGet$ accessor, and every write goes through a realmSet$ accessor. The same
 * code therefore works on a plain in-memory instance, where those accessors touch the private
 * fields, and on a Realm-managed proxy, which overrides them to reach the database. Two copy
 * constructors build a Clip field by field from another Clip or from a FavoriteClip. The string
 * constants name fields for Realm queries.
 */
package com.zenrera.evropa.entity.database;

import com.google.gson.annotations.SerializedName;

import io.realm.ClipRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

/**
 * @Description Экземпляр ленты сайта
 */
@RealmClass
public class Clip
        implements RealmModel, ClipRealmProxyInterface {

    /**
     * Primary key of the Clip table, so Realm keeps one row per value. Both copy constructors
     * carry it over unchanged, so a copy stored in this table refers to the same key as its
     * source.
     */
    @PrimaryKey
    private long id;
    /**
     * Заголовок
     */
    private String title;
    @SerializedName("file_image_id")
    private long fileImageId;
    @SerializedName("created_at")
    private String createdAt;
    /** Исполнитель */
    private String performer;
    @SerializedName("path_video")
    private String pathVideo;
    private int view;
    @SerializedName("rating_hand")
    private int ratingHand;
    /**
     * currentOrder and lastOrder are the only fields with public setters, so they are the only
     * values callers can change after a Clip is built.
     */
    @SerializedName("current_order")
    private int currentOrder; //Текущий порядок
    @SerializedName("youtube_code")
    private String youtubeCode;
    private String src312;
    private String src;
    /**Опубликовать или нет */
    @SerializedName("is_published")
    private int isPublished;
    @SerializedName("last_order")
    private int lastOrder;
    private String synopsis;
    @SerializedName("path_poster")
    private String pathPoster;
    private int vote;
    @SerializedName("count_vote")
    private int countVote;
    @SerializedName("type_id")
    private long typeId;
    @SerializedName("subtype_id")
    private long subtypeId;
    @SerializedName("count_comment")
    private int countComment;
    @SerializedName("insert_type_id")
    private long insertTypeId;
    @SerializedName("ivi_code")
    private String iviCode;


    /**
     * Field names used as strings in Realm queries and sorts. They must equal the Java field
     * names, not the JSON keys: here "createdAt", not "created_at". Renaming typeId, id or
     * createdAt means changing these strings too, or queries that use them stop finding the field.
     */
    public static final String TYPE_ID_FIELDS = "typeId";
    public static final String ID_FIELD = "id";
    public static final String CREATE_AT = "createdAt";


    public Clip() {
        // Realm proxies need their object context before use
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies each of the 23 fields of another Clip through its getters. If the source is a managed
     * proxy, its stored values are read, and the new object gets its own copies. A field added to
     * the class must also be added here, or copies keep its default value.
     */
    public Clip(Clip copyClip) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The id is copied as is, so the copy and its source share a primary key value.
        realmSet$id(copyClip.getId());
        realmSet$title(copyClip.getTitle());
        realmSet$fileImageId(copyClip.getFileImageId());
        realmSet$createdAt(copyClip.getCreatedAt());
        realmSet$performer(copyClip.getPerformer());
        realmSet$pathVideo(copyClip.getPathVideo());
        realmSet$view(copyClip.getView());
        realmSet$ratingHand(copyClip.getRatingHand());
        realmSet$youtubeCode(copyClip.getYoutubeCode());
        realmSet$src312(copyClip.getSrc312());
        realmSet$src(copyClip.getSrc());
        // The flag is rebuilt from the boolean rather than copied raw. A source holding 1 gives 1,
        // and a source holding 0, 2 or -1 gives 0, so the copy only ever holds 0 or 1.
        realmSet$isPublished(copyClip.isPublished() ? 1 : 0);
        realmSet$lastOrder(copyClip.getLastOrder());
        realmSet$currentOrder(copyClip.getCurrentOrder());
        realmSet$synopsis(copyClip.getSynopsis());
        realmSet$pathPoster(copyClip.getPathPoster());
        realmSet$vote(copyClip.getVote());
        realmSet$countVote(copyClip.getCountVote());
        realmSet$typeId(copyClip.getTypeId());
        realmSet$subtypeId(copyClip.getSubtypeId());
        realmSet$countComment(copyClip.getCountComment());
        realmSet$insertTypeId(copyClip.getInsertTypeId());
        realmSet$iviCode(copyClip.getIviCode());
    }

    /**
     * Builds a Clip back from a FavoriteClip, the reverse of FavoriteClip(Clip). A Clip sent
     * through FavoriteClip and back keeps every field, except that an isPublished value other than
     * 0 or 1 comes back as 0.
     */
    public Clip(FavoriteClip favoriteClip) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(favoriteClip.getId());
        realmSet$title(favoriteClip.getTitle());
        realmSet$fileImageId(favoriteClip.getFileImageId());
        realmSet$createdAt(favoriteClip.getCreatedAt());
        realmSet$performer(favoriteClip.getPerformer());
        realmSet$pathVideo(favoriteClip.getPathVideo());
        realmSet$view(favoriteClip.getView());
        realmSet$ratingHand(favoriteClip.getRatingHand());
        realmSet$youtubeCode(favoriteClip.getYoutubeCode());
        realmSet$src312(favoriteClip.getSrc312());
        realmSet$src(favoriteClip.getSrc());
        realmSet$isPublished(favoriteClip.isPublished() ? 1 : 0);
        realmSet$lastOrder(favoriteClip.getLastOrder());
        realmSet$currentOrder(favoriteClip.getCurrentOrder());
        realmSet$synopsis(favoriteClip.getSynopsis());
        realmSet$pathPoster(favoriteClip.getPathPoster());
        realmSet$vote(favoriteClip.getVote());
        realmSet$countVote(favoriteClip.getCountVote());
        realmSet$typeId(favoriteClip.getTypeId());
        realmSet$subtypeId(favoriteClip.getSubtypeId());
        realmSet$countComment(favoriteClip.getCountComment());
        realmSet$insertTypeId(favoriteClip.getInsertTypeId());
        realmSet$iviCode(favoriteClip.getIviCode());
    }

    /**
     * Like every getter here, this reads through realmGet$ rather than the field. On a managed
     * proxy the private field is not filled, and only the overridden accessor returns the stored
     * value.
     */
    public long getId() {
        return realmGet$id();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public long getFileImageId() {
        return realmGet$fileImageId();
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public String getPerformer() {
        return realmGet$performer();
    }

    public String getPathVideo() {
        return realmGet$pathVideo();
    }

    public int getView() {
        return realmGet$view();
    }

    public int getRatingHand() {
        return realmGet$ratingHand();
    }

    public String getYoutubeCode() {
        return realmGet$youtubeCode();
    }

    public String getSrc312() {
        return realmGet$src312();
    }

    public String getSrc() {
        return realmGet$src();
    }

    /**
     * True only when the stored int is exactly 1. Zero, negative and values above 1 all read as
     * not published.
     */
    public boolean isPublished() {
        return realmGet$isPublished() == 1;
    }

    public int getLastOrder() {
        return realmGet$lastOrder();
    }

    /**
     * Goes through realmSet$, so on a managed Clip the write reaches the database. Realm accepts
     * such writes only inside a write transaction.
     */
    public void setLastOrder(int lastOrder) {
        realmSet$lastOrder(lastOrder);
    }

    public int getCurrentOrder() {
        return realmGet$currentOrder();
    }

    public void setCurrentOrder(int currentOrder) {
        realmSet$currentOrder(currentOrder);
    }

    public String getSynopsis() {
        return realmGet$synopsis();
    }

    public String getPathPoster() {
        return realmGet$pathPoster();
    }

    public int getVote() {
        return realmGet$vote();
    }

    public int getCountVote() {
        return realmGet$countVote();
    }

    public long getTypeId() {
        return realmGet$typeId();
    }

    public long getSubtypeId() {
        return realmGet$subtypeId();
    }

    public int getCountComment() {
        return realmGet$countComment();
    }

    public long getInsertTypeId() {
        return realmGet$insertTypeId();
    }

    public String getIviCode() {
        return realmGet$iviCode();
    }

    /**
     * Plain field accessors used by unmanaged instances. A Realm proxy overrides each of them, so
     * they must stay bare reads and writes: any extra logic here would run only for unmanaged
     * objects.
     */
    @Override
    public int realmGet$countComment() {
        return countComment;
    }

    @Override
    public int realmGet$countVote() {
        return countVote;
    }

    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public int realmGet$currentOrder() {
        return currentOrder;
    }

    @Override
    public long realmGet$fileImageId() {
        return fileImageId;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$insertTypeId() {
        return insertTypeId;
    }

    @Override
    public int realmGet$isPublished() {
        return isPublished;
    }

    @Override
    public String realmGet$iviCode() {
        return iviCode;
    }

    @Override
    public int realmGet$lastOrder() {
        return lastOrder;
    }

    @Override
    public String realmGet$pathPoster() {
        return pathPoster;
    }

    @Override
    public String realmGet$pathVideo() {
        return pathVideo;
    }

    @Override
    public String realmGet$performer() {
        return performer;
    }

    @Override
    public int realmGet$ratingHand() {
        return ratingHand;
    }

    @Override
    public String realmGet$src() {
        return src;
    }

    @Override
    public String realmGet$src312() {
        return src312;
    }

    @Override
    public long realmGet$subtypeId() {
        return subtypeId;
    }

    @Override
    public String realmGet$synopsis() {
        return synopsis;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public long realmGet$typeId() {
        return typeId;
    }

    @Override
    public int realmGet$view() {
        return view;
    }

    @Override
    public int realmGet$vote() {
        return vote;
    }

    @Override
    public String realmGet$youtubeCode() {
        return youtubeCode;
    }

    /**
     * Setters store whatever they are given with no checks. Null strings are accepted, and so is
     * any int.
     */
    @Override
    public void realmSet$countComment(int countComment) {
        this.countComment = countComment;
    }

    @Override
    public void realmSet$countVote(int countVote) {
        this.countVote = countVote;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$currentOrder(int currentOrder) {
        this.currentOrder = currentOrder;
    }

    @Override
    public void realmSet$fileImageId(long fileImageId) {
        this.fileImageId = fileImageId;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$insertTypeId(long insertTypeId) {
        this.insertTypeId = insertTypeId;
    }

    /**
     * Any int can be stored here, but the copy constructors only ever pass 0 or 1, and
     * isPublished() treats only 1 as true.
     */
    @Override
    public void realmSet$isPublished(int isPublished) {
        this.isPublished = isPublished;
    }

    @Override
    public void realmSet$iviCode(String iviCode) {
        this.iviCode = iviCode;
    }

    @Override
    public void realmSet$lastOrder(int lastOrder) {
        this.lastOrder = lastOrder;
    }

    @Override
    public void realmSet$pathPoster(String pathPoster) {
        this.pathPoster = pathPoster;
    }

    @Override
    public void realmSet$pathVideo(String pathVideo) {
        this.pathVideo = pathVideo;
    }

    @Override
    public void realmSet$performer(String performer) {
        this.performer = performer;
    }

    @Override
    public void realmSet$ratingHand(int ratingHand) {
        this.ratingHand = ratingHand;
    }

    @Override
    public void realmSet$src(String src) {
        this.src = src;
    }

    @Override
    public void realmSet$src312(String src312) {
        this.src312 = src312;
    }

    @Override
    public void realmSet$subtypeId(long subtypeId) {
        this.subtypeId = subtypeId;
    }

    @Override
    public void realmSet$synopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    /**
     * typeId is the field named by TYPE_ID_FIELDS, so values set here decide which type queries
     * match this clip.
     */
    @Override
    public void realmSet$typeId(long typeId) {
        this.typeId = typeId;
    }

    @Override
    public void realmSet$view(int view) {
        this.view = view;
    }

    @Override
    public void realmSet$vote(int vote) {
        this.vote = vote;
    }

    @Override
    public void realmSet$youtubeCode(String youtubeCode) {
        this.youtubeCode = youtubeCode;
    }

}
