/*
 * Declares getter and setter pairs for a program item record. It has no id accessor, and its start
 * is held twice: as a String and as a long timestamp.
 */
package io.realm;

public interface ProgramItemRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$adUrl();
    public void realmSet$adUrl(String value);
    public String realmGet$startTime();
    public void realmSet$startTime(String value);
    public long realmGet$startTimestamp();
    public void realmSet$startTimestamp(long value);
    public String realmGet$date();
    public void realmSet$date(String value);
    /**
     * duration is a long, so it starts at 0 and cannot be null.
     */
    public long realmGet$duration();
    public void realmSet$duration(long value);
}
