/*
 * Holds one ad break entry as a Realm object keyed by adbreakid, with getters and setters that go
 * through the realmGet$/realmSet$ accessors. It can be filled either by the six-argument
 * constructor or field by field through the setters. type has a getter but no public setter, so
 * after construction it changes only through realmSet$type.
 */
package com.zenrera.evropa.entity.database;

import io.realm.RealmModel;
import io.realm.ScheduleRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class Schedule implements RealmModel, ScheduleRealmProxyInterface{

    /**
     * String primary key: Realm keeps adbreakid unique across stored Schedule objects.
     */
    @PrimaryKey
    private String adbreakid;
    private String client, offset, tag, type;
    /**
     * skipoffset is an int while offset is a String, so the two are read and set with different
     * types.
     */
    private int skipoffset;


    /**
     * No-argument constructor for Realm; the injection runs only on a proxy subclass.
     */
    public Schedule(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The arguments are in a different order from the fields: skipoffset comes fourth, between
     * offset and tag.
     */
    public Schedule(String adbreakid, String client, String offset,  int skipoffset, String tag, String type) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$adbreakid(adbreakid);
        realmSet$client(client);
        realmSet$offset(offset);
        realmSet$skipoffset(skipoffset);
        realmSet$tag(tag);
        realmSet$type(type);

    }

    public String getAdbreakid() {
        return realmGet$adbreakid();
    }

    public void setAdbreakid(String adbreakid) {
        realmSet$adbreakid(adbreakid);
    }

    public String getClient() {
        return realmGet$client();
    }

    public void setClient(String client) {
        realmSet$client(client);
    }

    public String getOffset() {
        return realmGet$offset();
    }

    public void setOffset(String offset) {
        realmSet$offset(offset);
    }

    public int getSkipoffset() {
        return realmGet$skipoffset();
    }

    public void setSkipoffset(int skipoffset) {
        realmSet$skipoffset(skipoffset);
    }

    public String getType() {
        return realmGet$type();
    }

    public String getTag() {
        return realmGet$tag();
    }

    public void setTag(String tag) {
        realmSet$tag(tag);
    }

    public String realmGet$adbreakid() {
        return adbreakid;
    }

    public String realmGet$client() {
        return client;
    }

    public String realmGet$offset() {
        return offset;
    }

    public int realmGet$skipoffset() {
        return skipoffset;
    }

    public String realmGet$tag() {
        return tag;
    }

    public String realmGet$type() {
        return type;
    }

    public void realmSet$adbreakid(String adbreakid) {
        this.adbreakid = adbreakid;
    }

    public void realmSet$client(String client) {
        this.client = client;
    }

    public void realmSet$offset(String offset) {
        this.offset = offset;
    }

    public void realmSet$skipoffset(int skipoffset) {
        this.skipoffset = skipoffset;
    }

    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }
}
