/*
 * Stores one user comment as a Realm object that Gson can fill from JSON, mapping created_at and
 * the two loginza keys through @SerializedName and the rest by their Java names. Getters read
 * through realmGet$ accessors so the same code serves plain and Realm-managed instances. objectId
 * is the one field with a public setter, so it can be assigned after parsing. Comments can then be
 * selected by that value through OBJECT_ID_FIELD.
 */
package com.zenrera.evropa.entity.database;

import com.google.gson.annotations.SerializedName;

import io.realm.CommentRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

/**
 * @Description Комментарий
 */
@RealmClass
public class Comment
        implements RealmModel, CommentRealmProxyInterface {

    /**
     * Primary key, so Realm keeps one row per comment id. Storing a comment whose id already
     * exists targets that row's key.
     */
    @PrimaryKey
    private long id;
    private String name;
    private String comment;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Gson fills these two from loginza_provider and loginza_identity. The getters return them
     * unchanged.
     */
    @SerializedName("loginza_provider")
    private String loginzaProvider;
    @SerializedName("loginza_identity")
    private String loginzaIdentity;
    private String src;
    private String key;
    private String sex;
    /**
     * Has no JSON mapping name, so it stays 0 after parsing unless the JSON uses the key objectId
     * or setObjectId is called. Until then, a query on OBJECT_ID_FIELD for a nonzero value will
     * not match this comment.
     */
    private long objectId;

    /**
     * Must equal the Java field name objectId for Realm queries to find the field.
     */
    public static final String OBJECT_ID_FIELD = "objectId";
    public Comment() {
        // Realm proxies need their object context before use
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getId() {
        return realmGet$id();
    }

    public String getComment() {
        return realmGet$comment();
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getLoginzaProvider() {
        return realmGet$loginzaProvider();
    }

    public String getLoginzaIdentity() {
        return realmGet$loginzaIdentity();
    }

    public String getSrc() {
        return realmGet$src();
    }

    public String getSex() {
        return realmGet$sex();
    }

    public String getKey() {
        return realmGet$key();
    }

    public long getObjectId() {
        return realmGet$objectId();
    }

    /**
     * The only public setter in the class. On a managed comment it writes through the proxy, which
     * Realm allows only inside a write transaction.
     */
    public void setObjectId(long objectId) {
        realmSet$objectId(objectId);
    }

    /**
     * Bare field accessors for unmanaged instances. The Realm proxy overrides them on managed
     * objects, so they must not carry extra logic.
     */
    @Override
    public String realmGet$comment() {
        return comment;
    }

    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$loginzaIdentity() {
        return loginzaIdentity;
    }

    @Override
    public String realmGet$loginzaProvider() {
        return loginzaProvider;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$objectId() {
        return objectId;
    }

    @Override
    public String realmGet$sex() {
        return sex;
    }

    @Override
    public String realmGet$src() {
        return src;
    }

    @Override
    public void realmSet$comment(String comment) {
        this.comment = comment;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$loginzaIdentity(String loginzaIdentity) {
        this.loginzaIdentity = loginzaIdentity;
    }

    @Override
    public void realmSet$loginzaProvider(String loginzaProvider) {
        this.loginzaProvider = loginzaProvider;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    /**
     * Target of setObjectId. It accepts any long, including 0 and negatives, without checks.
     */
    @Override
    public void realmSet$objectId(long objectId) {
        this.objectId = objectId;
    }

    @Override
    public void realmSet$sex(String sex) {
        this.sex = sex;
    }

    @Override
    public void realmSet$src(String src) {
        this.src = src;
    }

}
