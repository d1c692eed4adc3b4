/*
 * Keeps clip records in a Realm table of their own, separate from Clip, with the same 23 fields
 * and the same getter and setter layout. FavoriteClip(Clip) copies a Clip field by field, and Clip
 * has a matching constructor that copies back, so records convert in both directions. Unlike Clip,
 * no field here carries @SerializedName, so Gson would match JSON keys by Java field names.
 * Getters read through realmGet$ accessors so they work on plain and managed instances alike.
 */
package com.zenrera.evropa.entity.database;

import io.realm.FavoriteClipRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

/**
 * @Description Экземпляр ленты сайта
 */
@RealmClass
public class FavoriteClip
        implements RealmModel, FavoriteClipRealmProxyInterface {

    /**
     * Primary key of this table. It is copied from the Clip, so a clip and its FavoriteClip share
     * an id value. Primary keys are checked per table, so the two rows do not collide.
     */
    @PrimaryKey
    private long id;
    /**
     * Заголовок
     */
    private String title;
    private long fileImageId;
    private String createdAt;
    /** Исполнитель */
    private String performer;
    private String pathVideo;
    private int view;
    private int ratingHand;
    private int currentOrder; //Текущий порядок
    private String youtubeCode;
    private String src312;
    private String src;
    /**Опубликовать или нет */
    private int isPublished;
    /**
     * lastOrder and currentOrder are the only fields with public setters, so they are the only
     * values callers can change after a copy is made.
     */
    private int lastOrder;
    private String synopsis;
    private String pathPoster;
    private int vote;
    private int countVote;
    private long typeId;
    private long subtypeId;
    private int countComment;
    private long insertTypeId;
    private String iviCode;


    /**
     * Field names for Realm queries and sorts. They must match the Java field names typeId, id and
     * createdAt, as the equivalent constants in Clip do.
     */
    public static final String TYPE_ID_FIELDS = "typeId";
    public static final String ID_FIELD = "id";
    public static final String CREATED_AT_FIELDS = "createdAt";

    public FavoriteClip() {
        // Realm proxies need their object context before use
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Called with new, this object is never a RealmObjectProxy, so the injection is skipped and
     * the realmSet$ calls below fill the plain fields. The result stays unmanaged until it is
     * handed to Realm.
     */
    public FavoriteClip(Clip copyClip) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Reads go through the Clip getters, so a managed Clip supplies its stored values, and
        // this copy does not change when the source row changes.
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
        // Normalised through the boolean: a Clip holding 1 gives 1, while 0, 2 or -1 give 0.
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
        // Each of the 23 fields is copied. A field added to both types needs a line here and in
        // Clip(FavoriteClip), or conversion leaves it at its default.
        realmSet$iviCode(copyClip.getIviCode());
    }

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
     * True only for a stored 1. Every other int, including values above 1, reads as false.
     */
    public boolean isPublished() {
        return realmGet$isPublished() == 1;
    }

    public int getLastOrder() {
        return realmGet$lastOrder();
    }

    /**
     * Writes through realmSet$, so on a managed FavoriteClip the change reaches the database and
     * must happen inside a Realm write transaction.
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
     * Bare field accessors for unmanaged instances. A Realm proxy overrides each one, so logic
     * added here would run only on plain objects.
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
     * Setters store values unchecked. Null strings and any int or long are accepted.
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
     * Any int can be stored, but FavoriteClip(Clip) only passes 0 or 1.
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
     * typeId is the field named by TYPE_ID_FIELDS, so the value set here decides which type
     * queries match this record.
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
