/*
 * Declares a getter and setter pair for each persisted User field, which Realm's generated proxy
 * implements so reads and writes go to the stored object. The types follow the stored columns. Ids
 * and numeric references are long, the flag-like fields and age are byte, and the rest, dates and
 * token included, are String. Because the dates are strings, nothing at this level checks their
 * format.
 */
package io.realm;

/**
 * Accessor contract for User fields. id is the primary key; statusId, fileImageId and regIp are
 * long.
 */
public interface UserRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$statusId();
    public void realmSet$statusId(long value);
    /**
     * sex, isExistingEmail, isVerified and age are bytes; a value must fit in -128..127.
     */
    public byte realmGet$sex();
    public void realmSet$sex(byte value);
    public String realmGet$login();
    public void realmSet$login(String value);
    public String realmGet$bday();
    public void realmSet$bday(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    /**
     * A byte flag, not a boolean, so callers decide which values stand for yes and no.
     */
    public byte realmGet$isExistingEmail();
    public void realmSet$isExistingEmail(byte value);
    public byte realmGet$isVerified();
    public void realmSet$isVerified(byte value);
    public String realmGet$password();
    public void realmSet$password(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$token();
    public void realmSet$token(String value);
    public String realmGet$tokenAt();
    public void realmSet$tokenAt(String value);
    public long realmGet$fileImageId();
    public void realmSet$fileImageId(long value);
    public long realmGet$regIp();
    public void realmSet$regIp(long value);
    public String realmGet$loginzaIdentity();
    public void realmSet$loginzaIdentity(String value);
    public String realmGet$loginzaProvider();
    public void realmSet$loginzaProvider(String value);
    public String realmGet$phoneCode();
    public void realmSet$phoneCode(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public String realmGet$src();
    public void realmSet$src(String value);
    /**
     * A byte holds at most 127, and a larger int cast to byte wraps around: (byte) 200 stores -56.
     */
    public byte realmGet$age();
    public void realmSet$age(byte value);
}
