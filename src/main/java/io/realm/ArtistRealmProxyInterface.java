/*
 * Declares one getter and one setter for each persisted field of an artist record, each pair
 * sharing one type. Realm model classes implement such interfaces so that field access runs
 * through these methods and can read or write a stored row.
 */
package io.realm;

public interface ArtistRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$charObject();
    public void realmSet$charObject(String value);
    public String realmGet$genre();
    public void realmSet$genre(String value);
    public String realmGet$provenience();
    public void realmSet$provenience(String value);
    public String realmGet$disc();
    public void realmSet$disc(String value);
    /**
     * ratingHand, isPublished and view are ints, so unlike the String fields they can never hold
     * null, and an unset value reads as 0.
     */
    public int realmGet$ratingHand();
    public void realmSet$ratingHand(int value);
    public int realmGet$isPublished();
    public void realmSet$isPublished(int value);
    public int realmGet$view();
    public void realmSet$view(int value);
    public long realmGet$fileImageId();
    public void realmSet$fileImageId(long value);
    public String realmGet$src();
    public void realmSet$src(String value);
    public String realmGet$src312();
    public void realmSet$src312(String value);
}
