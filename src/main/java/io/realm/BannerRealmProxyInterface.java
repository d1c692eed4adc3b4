/*
 * Declares matching getter and setter pairs for every persisted field of a banner record, one pair
 * per field and one type per pair. Reads and writes of the stored values go through these methods,
 * so a field is only reachable under the exact name used here.
 */
package io.realm;

public interface BannerRealmProxyInterface {
    public long realmGet$bannerId();
    public void realmSet$bannerId(long value);
    public String realmGet$obj();
    public void realmSet$obj(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public int realmGet$nView();
    public void realmSet$nView(int value);
    /**
     * Three long fields appear here: bannerId, objectId and parentId. Being primitive, none of
     * them can be null and each starts at 0.
     */
    public long realmGet$objectId();
    public void realmSet$objectId(long value);
    public long realmGet$parentId();
    public void realmSet$parentId(long value);
    public String realmGet$objectType();
    public void realmSet$objectType(String value);
    public String realmGet$main();
    public void realmSet$main(String value);
    public String realmGet$size();
    public void realmSet$size(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$descr();
    public void realmSet$descr(String value);
}
