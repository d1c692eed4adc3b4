/*
 * Declares getter and setter pairs for the persisted fields of a news record, one pair per field
 * and one type per pair. Dates such as publishedAt and createdAt are Strings, so any parsing or
 * ordering by date happens outside this interface.
 */
package io.realm;

public interface NewsRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$publishedAt();
    public void realmSet$publishedAt(String value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public int realmGet$ratingHand();
    public void realmSet$ratingHand(int value);
    public int realmGet$isPublished();
    public void realmSet$isPublished(int value);
    public int realmGet$view();
    public void realmSet$view(int value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public long realmGet$fileImageId();
    public void realmSet$fileImageId(long value);
    public String realmGet$src();
    public void realmSet$src(String value);
    public String realmGet$src312();
    public void realmSet$src312(String value);
    /**
     * isMobile and isActive are ints like isPublished, so each can hold any int value, not just 0
     * or 1.
     */
    public int realmGet$isMobile();
    public void realmSet$isMobile(int value);
    public int realmGet$isActive();
    public void realmSet$isActive(int value);
}
