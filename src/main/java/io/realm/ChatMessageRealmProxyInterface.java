/*
 * Declares getter and setter pairs for the persisted fields of a chat message record, one pair per
 * field with the same type on both sides. Every text-like value, date included, is a String.
 */
package io.realm;

public interface ChatMessageRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$date();
    public void realmSet$date(String value);
    public int realmGet$complited();
    public void realmSet$complited(int value);
    public String realmGet$social();
    public void realmSet$social(String value);
    public String realmGet$socialUserId();
    public void realmSet$socialUserId(String value);
    public String realmGet$src();
    public void realmSet$src(String value);
    public String realmGet$auth();
    public void realmSet$auth(String value);
    public String realmGet$loginzaProvider();
    public void realmSet$loginzaProvider(String value);
    public String realmGet$loginzaIdentity();
    public void realmSet$loginzaIdentity(String value);
    /**
     * profile_id is the one snake_case field here; each accessor name must match its field name
     * exactly, so renaming the field means renaming both methods.
     */
    public long realmGet$profile_id();
    public void realmSet$profile_id(long value);
}
