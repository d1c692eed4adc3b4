/*
 * Declares getter and setter pairs for the persisted fields of a clip type record: a long id, a
 * name, an int order, a key and two byte flags.
 */
package io.realm;

public interface ClipTypeRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$order();
    public void realmSet$order(int value);
    public String realmGet$key();
    public void realmSet$key(String value);
    /**
     * The two flags are bytes, narrower than the int flags of the other records, so passing an int
     * to a setter needs an explicit cast.
     */
    public byte realmGet$is_published();
    public void realmSet$is_published(byte value);
    public byte realmGet$is_published_main();
    public void realmSet$is_published_main(byte value);
}
