package io.realm;

/**
 * Accessor contract for Notification fields. pushId is the primary key and, like objectId, a long;
 * objectType is an int. noType holds the Y/N flag as a String.
 */
public interface NotificationRealmProxyInterface {
    /**
     * Accessors come in get/set pairs, one pair per field; a field added to the model needs both
     * here.
     */
    public long realmGet$pushId();
    public void realmSet$pushId(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$descr();
    public void realmSet$descr(String value);
    public int realmGet$objectType();
    public void realmSet$objectType(int value);
    /**
     * objectId is a long, so ids beyond the int range fit.
     */
    public long realmGet$objectId();
    public void realmSet$objectId(long value);
    /**
     * This is compared as text, not as a boolean.
     */
    public String realmGet$noType();
    public void realmSet$noType(String value);
    public String realmGet$preview();
    public void realmSet$preview(String value);
    public String realmGet$testDevice();
    public void realmSet$testDevice(String value);
    public String realmGet$version();
    public void realmSet$version(String value);
}
