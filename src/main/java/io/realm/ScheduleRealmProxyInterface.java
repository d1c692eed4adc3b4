/*
 * Declares getter and setter pairs for a schedule record of six fields, with no id accessor.
 */
package io.realm;

public interface ScheduleRealmProxyInterface {
    public String realmGet$adbreakid();
    public void realmSet$adbreakid(String value);
    public String realmGet$offset();
    public void realmSet$offset(String value);
    /**
     * skipoffset is an int while offset is a String, so the two cannot be compared without
     * converting one of them.
     */
    public int realmGet$skipoffset();
    public void realmSet$skipoffset(int value);
    public String realmGet$client();
    public void realmSet$client(String value);
    public String realmGet$tag();
    public void realmSet$tag(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
}
