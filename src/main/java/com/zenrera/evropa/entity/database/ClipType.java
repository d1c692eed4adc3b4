/*
 * Stores one clip type as a Realm object holding an id primary key, a name, a key, an order value
 * and two byte flags. Public getters read through realmGet$ accessors so they work on both plain
 * and Realm-managed instances. There are no public setters, so values arrive only through the
 * realmSet$ accessors.
 */
package com.zenrera.evropa.entity.database;

import io.realm.ClipTypeRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

/**
 * @Description Тип ленты
 */
@RealmClass
public class ClipType implements RealmModel, ClipTypeRealmProxyInterface {

    @PrimaryKey
    private long id;
    private String name;
    private String key;
    private int order;
    /**
     * Both flags are raw bytes. Unlike Clip.isPublished(), no getter turns them into a boolean, so
     * each caller decides which values count as set.
     */
    private byte is_published;
    private byte is_published_main;

    /**
     * Field names for Realm queries and sorting. They must equal the Java field names id and
     * order, so renaming either field means changing the matching constant.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String ORDER_FIELD_NAME = "order";

    public ClipType() {
        // Realm proxies need their object context before use
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getKey() {
        return realmGet$key();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public byte getIs_published() {
        return realmGet$is_published();
    }

    public byte getIs_published_main() {
        return realmGet$is_published_main();
    }

    /**
     * Bare field accessors for unmanaged instances. A Realm proxy overrides them on managed
     * objects, so logic added here would be skipped there.
     */
    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public byte realmGet$is_published() {
        return is_published;
    }

    @Override
    public byte realmGet$is_published_main() {
        return is_published_main;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    /**
     * Setters take any value unchecked, including null for name and key.
     */
    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$is_published(byte is_published) {
        this.is_published = is_published;
    }

    @Override
    public void realmSet$is_published_main(byte is_published_main) {
        this.is_published_main = is_published_main;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }
}
