/*
 * Stores a chat message in Realm, keyed by id. Gson fills it from JSON, and the message is read
 * back only through its getters. Because no constructor is declared, the implicit no-argument one
 * serves both Realm and Gson.
 */
package com.zenrera.evropa.entity.database;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class ChatMessage implements RealmModel {

    /**
     * Primary key: copyToRealm throws if a row with the same id exists, while copyToRealmOrUpdate
     * replaces it.
     */
    @PrimaryKey
    private long id;
    private String auth;
    private String text;
    private String date;
    private long profile_id;
    private int complited;
    private String social;
    /**
     * These annotations affect only Gson's JSON keys; Realm still names its columns after the Java
     * fields.
     */
    @SerializedName("social_user_id")
    private String socialUserId;
    @SerializedName("loginza_provider")
    private String loginzaProvider;
    @SerializedName("loginza_identity")
    private String loginzaIdentity;
    private String src;

    public long getId() {
        return id;
    }

    public String getAuth() {
        return auth;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public long getProfile_id() {
        return profile_id;
    }

    public int getComplited() {
        return complited;
    }

    public String getSocial() {
        return social;
    }

    public String getSocialUserId() {
        return socialUserId;
    }

    public String getLoginzaProvider() {
        return loginzaProvider;
    }

    public String getLoginzaIdentity() {
        return loginzaIdentity;
    }

    public String getSrc() {
        return src;
    }
}
