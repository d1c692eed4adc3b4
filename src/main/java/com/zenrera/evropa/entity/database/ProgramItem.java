/*
 * Maps one programme entry from JSON into a Realm object with read-only public getters; values are
 * set by Gson or by the realmSet$ methods. No field is a primary key, so Realm does not enforce
 * uniqueness on stored entries.
 */
package com.zenrera.evropa.entity.database;

import com.google.gson.annotations.SerializedName;

import io.realm.ProgramItemRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class ProgramItem implements RealmModel, ProgramItemRealmProxyInterface{

    /**
     * Java field name of the numeric start time, for Realm queries or sorting by start; the string
     * startTime is a separate field.
     */
    public static final String FIELD_TIME_STAMP = "startTimestamp";

    private String title;

    /**
     * startTime and startTimestamp come from separate JSON keys, and nothing here keeps them
     * consistent.
     */
    @SerializedName("start_time")
    private String startTime;

    @SerializedName("start_timestamp")
    private long startTimestamp;

    /**
     * With Gson's default naming, duration and date read JSON keys spelled like the fields.
     */
    private long duration;

    private String date;

    @SerializedName("ad_url")
    private String adUrl;

    /**
     * The context injection runs only when this is a Realm proxy subclass; on a plain instance the
     * constructor does nothing.
     */
    public ProgramItem(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    public String getTitle() {
        return realmGet$title();
    }

    public String getStartTime() {
        return realmGet$startTime();
    }


    public long getStartTimestamp() {
        return realmGet$startTimestamp();
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public String getDate() {
        return realmGet$date();
    }

    public String getAdUrl() {
        return realmGet$adUrl();
    }

    public String realmGet$adUrl() {
        return adUrl;
    }

    public String realmGet$date() {
        return date;
    }

    public long realmGet$duration() {
        return duration;
    }

    public String realmGet$startTime() {
        return startTime;
    }

    public long realmGet$startTimestamp() {
        return startTimestamp;
    }

    public String realmGet$title() {
        return title;
    }

    public void realmSet$adUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void realmSet$date(String date) {
        this.date = date;
    }

    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    public void realmSet$startTime(String startTime) {
        this.startTime = startTime;
    }

    public void realmSet$startTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }
}
