/*
 * Maps a push notification from JSON into a Realm object keyed by pushId, implementing RealmModel
 * instead of extending RealmObject. Public getters read through realmGet$ accessors so a Realm
 * proxy can supply stored values. There are no public setters, so values arrive only through Gson
 * or the realmSet$ methods. isHasType turns the noType string into a boolean flag.
 */
package com.zenrera.evropa.entity.database;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.NotificationRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class Notification implements RealmModel, NotificationRealmProxyInterface{

    /**
     * Holds the Java field name of the primary key, not the JSON key push_id.
     */
    public static String NOTIFICATION_ID = "pushId";

    @SerializedName("push_id")
    @PrimaryKey
    private long pushId;

    private String title;
    private String descr;

    @SerializedName("object_type")
    private int objectType;

    @SerializedName("object_id")
    private long objectId;

    @SerializedName("no_type")
    private String noType;

    private String preview;

    @SerializedName("test_device")
    private String testDevice;

    private String version;

    /**
     * No-argument constructor used by Realm and Gson; the context injection runs only on a Realm
     * proxy subclass.
     */
    public Notification(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns pushId; there is no separate id field.
     */
    public long getId() {
       return realmGet$pushId();
    }

    public String getTitle() {
        return realmGet$title();
    }

    /**
     * Exposes the descr field under a longer name.
     */
    public String getDescription() {
        return realmGet$descr();
    }

    public long getObjectId() {
        return realmGet$objectId();
    }

    public int getObjectType() {
        return realmGet$objectType();
    }

    public String getPreview() {
        return realmGet$preview();
    }

    public String realmGet$descr() {
        return descr;
    }

    public String realmGet$noType() {
        return noType;
    }

    public long realmGet$objectId() {
        return objectId;
    }

    public int realmGet$objectType() {
        return objectType;
    }

    public String realmGet$preview() {
        return preview;
    }

    public long realmGet$pushId() {
        return pushId;
    }

    public String realmGet$testDevice() {
        return testDevice;
    }

    public String realmGet$title() {
        return title;
    }

    public String realmGet$version() {
        return version;
    }

    public void realmSet$descr(String descr) {
        this.descr = descr;
    }

    public void realmSet$noType(String noType) {
        this.noType = noType;
    }

    public void realmSet$objectId(long objectId) {
        this.objectId = objectId;
    }

    public void realmSet$objectType(int objectType) {
        this.objectType = objectType;
    }

    public void realmSet$preview(String preview) {
        this.preview = preview;
    }

    public void realmSet$pushId(long pushId) {
        this.pushId = pushId;
    }

    public void realmSet$testDevice(String testDevice) {
        this.testDevice = testDevice;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public void realmSet$version(String version) {
        this.version = version;
    }

    /**
     * True only when noType is "Y" in any case: null or empty fails the TextUtils.isEmpty check
     * first, which also keeps equalsIgnoreCase from running on null, so "y" passes while "Yes" or
     * "N" fails.
     */
    public boolean isHasType(){
        return !TextUtils.isEmpty(realmGet$noType()) && realmGet$noType().equalsIgnoreCase("Y");
    }

    public String getVersion() {
        return realmGet$version();
    }

    public String getTestDevice() {
        return realmGet$testDevice();
    }
}
