/*
 * Maps a user account between JSON and a Realm object keyed by id, with a getter and setter for
 * every field, each routed through the matching realmGet$/realmSet$ accessor. Gson fills the
 * fields through the @SerializedName keys, and a Realm proxy subclass can override the accessors
 * so the getters read stored values. Yes/no flags are kept as bytes and read back as booleans,
 * while their setters still take bytes, so callers write 0 or nonzero and read false or true.
 */
package com.zenrera.evropa.entity.database;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.UserRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class User implements RealmModel, UserRealmProxyInterface {

    /**
     * Primary key: Realm keeps id unique across stored User objects.
     */
    @PrimaryKey
    private long id;

    /**
     * statusId comes from the JSON key status_id; its values are not checked against any list
     * here.
     */
    @SerializedName("status_id")
    private long statusId;

    /**
     * sex and age are bytes, so each holds only -128 to 127.
     */
    private byte sex;
    private String login, bday, email;

    /**
     * Stored as a byte because the JSON sends a number; getIsExistingEmail reads any nonzero value
     * as true.
     */
    @SerializedName("is_existing_email")
    private byte isExistingEmail;

    @SerializedName("is_verified")
    private byte isVerified;


    /**
     * password and name have no JSON annotation and are mapped by their field names like any other
     * string.
     */
    private String password, name;

    @SerializedName("created_at")
    private String createdAt;

    private String token;

    /**
     * token and tokenAt are separate strings from different JSON keys; nothing here checks that
     * they were set together.
     */
    @SerializedName("token_at")
    private String tokenAt;

    @SerializedName("file_image_id")
    private long fileImageId;

    /**
     * regIp is a long; nothing here converts it to or from an address string.
     */
    @SerializedName("reg_ip")
    private long regIp;

    @SerializedName("loginza_identity")
    private String loginzaIdentity;

    @SerializedName("loginza_provider")
    private String loginzaProvider;

    /**
     * The phone code and number are kept as two strings and never joined here.
     */
    @SerializedName("phone_code")
    private String phoneCode;

    @SerializedName("phone_number")
    private String phoneNumber;

    private String src;

    /**
     * age is a byte kept apart from bday; nothing here derives one from the other.
     */
    private byte age;

    /**
     * No-argument constructor for Realm and Gson; the context injection runs only when this is a
     * Realm proxy subclass.
     */
    public User(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }




    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public long getStatusId() {
        return realmGet$statusId();
    }

    public void setStatusId(long statusId) {
        realmSet$statusId(statusId);
    }

    public byte getSex() {
        return realmGet$sex();
    }

    public void setSex(byte sex) {
        realmSet$sex(sex);
    }

    public String getLogin() {
        return realmGet$login();
    }

    public void setLogin(String login) {
        realmSet$login(login);
    }

    public String getBday() {
        return realmGet$bday();
    }

    public void setBday(String bday) {
        realmSet$bday(bday);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    /**
     * Tests for nonzero, unlike the News flags, which need exactly 1: a stored 2 or -1 reads true
     * here.
     */
    public boolean getIsExistingEmail() {
        return realmGet$isExistingEmail() != 0;
    }

    /**
     * Takes a byte rather than a boolean, so pass 1 to set the flag and 0 to clear it;
     * getIsExistingEmail reads back any nonzero value as true.
     */
    public void setIsExistingEmail(byte isExistingEmail) {
        realmSet$isExistingEmail(isExistingEmail);
    }

    /**
     * Same nonzero rule as getIsExistingEmail: 0 reads false, anything else true.
     */
    public boolean getIsVerified() {
        return realmGet$isVerified() != 0;
    }

    /**
     * Byte setter matching the stored form; getIsVerified turns the byte into a boolean.
     */
    public void setIsVerified(byte isVerified) {
        realmSet$isVerified(isVerified);
    }

    public String getPassword() {
        return realmGet$password();
    }

    public void setPassword(String password) {
        realmSet$password(password);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(String createdAt) {
        realmSet$createdAt(createdAt);
    }

    public String getToken() {
        return realmGet$token();
    }

    public void setToken(String token) {
        realmSet$token(token);
    }

    public String getTokenAt() {
        return realmGet$tokenAt();
    }

    public void setTokenAt(String tokenAt) {
        realmSet$tokenAt(tokenAt);
    }

    public long getFileImageId() {
        return realmGet$fileImageId();
    }

    public void setFileImageId(long fileImageId) {
        realmSet$fileImageId(fileImageId);
    }

    public long getRegIp() {
        return realmGet$regIp();
    }

    public void setRegIp(long regIp) {
        realmSet$regIp(regIp);
    }

    public String getLoginzaIdentity() {
        return realmGet$loginzaIdentity();
    }

    public void setLoginzaIdentity(String loginzaIdentity) {
        realmSet$loginzaIdentity(loginzaIdentity);
    }

    public String getLoginzaProvider() {
        return realmGet$loginzaProvider();
    }

    public void setLoginzaProvider(String loginzaProvider) {
        realmSet$loginzaProvider(loginzaProvider);
    }

    public String getPhoneCode() {
        return realmGet$phoneCode();
    }

    public void setPhoneCode(String phoneCode) {
        realmSet$phoneCode(phoneCode);
    }

    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        realmSet$phoneNumber(phoneNumber);
    }

    public String getSrc() {
        return realmGet$src();
    }

    public void setSrc(String src) {
        realmSet$src(src);
    }

    public byte getAge() {
        return realmGet$age();
    }

    public void setAge(byte age) {
        realmSet$age(age);
    }

    /**
     * The realmGet$/realmSet$ methods below read and write only the plain fields; every public
     * accessor above calls them, so a proxy that overrides them changes what the getters and
     * setters do.
     */
    public byte realmGet$age() {
        return age;
    }

    public String realmGet$bday() {
        return bday;
    }

    public String realmGet$createdAt() {
        return createdAt;
    }

    public String realmGet$email() {
        return email;
    }

    public long realmGet$fileImageId() {
        return fileImageId;
    }

    public long realmGet$id() {
        return id;
    }

    public byte realmGet$isExistingEmail() {
        return isExistingEmail;
    }

    public byte realmGet$isVerified() {
        return isVerified;
    }

    public String realmGet$login() {
        return login;
    }

    public String realmGet$loginzaIdentity() {
        return loginzaIdentity;
    }

    public String realmGet$loginzaProvider() {
        return loginzaProvider;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$password() {
        return password;
    }

    public String realmGet$phoneCode() {
        return phoneCode;
    }

    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    public long realmGet$regIp() {
        return regIp;
    }

    public byte realmGet$sex() {
        return sex;
    }

    public String realmGet$src() {
        return src;
    }

    public long realmGet$statusId() {
        return statusId;
    }

    public String realmGet$token() {
        return token;
    }

    public String realmGet$tokenAt() {
        return tokenAt;
    }

    public void realmSet$age(byte age) {
        this.age = age;
    }

    public void realmSet$bday(String bday) {
        this.bday = bday;
    }

    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void realmSet$email(String email) {
        this.email = email;
    }

    public void realmSet$fileImageId(long fileImageId) {
        this.fileImageId = fileImageId;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    public void realmSet$isExistingEmail(byte isExistingEmail) {
        this.isExistingEmail = isExistingEmail;
    }

    public void realmSet$isVerified(byte isVerified) {
        this.isVerified = isVerified;
    }

    public void realmSet$login(String login) {
        this.login = login;
    }

    public void realmSet$loginzaIdentity(String loginzaIdentity) {
        this.loginzaIdentity = loginzaIdentity;
    }

    public void realmSet$loginzaProvider(String loginzaProvider) {
        this.loginzaProvider = loginzaProvider;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$password(String password) {
        this.password = password;
    }

    public void realmSet$phoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void realmSet$regIp(long regIp) {
        this.regIp = regIp;
    }

    public void realmSet$sex(byte sex) {
        this.sex = sex;
    }

    public void realmSet$src(String src) {
        this.src = src;
    }

    public void realmSet$statusId(long statusId) {
        this.statusId = statusId;
    }

    public void realmSet$token(String token) {
        this.token = token;
    }

    public void realmSet$tokenAt(String tokenAt) {
        this.tokenAt = tokenAt;
    }
}
