/*
 * Declares getter and setter pairs for the persisted fields of a comment record, one pair per
 * field with a matching type. Apart from the long id and objectId, every value, createdAt
 * included, is a String.
 */
package io.realm;

public interface CommentRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$comment();
    public void realmSet$comment(String value);
    public String realmGet$key();
    public void realmSet$key(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$sex();
    public void realmSet$sex(String value);
    public String realmGet$loginzaProvider();
    public void realmSet$loginzaProvider(String value);
    public String realmGet$loginzaIdentity();
    public void realmSet$loginzaIdentity(String value);
    public String realmGet$src();
    public void realmSet$src(String value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    /**
     * objectId is a primitive long, so a comment always carries a number here, 0 if it was never
     * set.
     */
    public long realmGet$objectId();
    public void realmSet$objectId(long value);
}
