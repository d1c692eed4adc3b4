/*
 * Declares the same getter and setter pairs as the clip interface, with the same names, types and
 * order, for a separate favorite clip record. Because each pair lines up with its clip
 * counterpart, a clip's values can be moved across one pair at a time with no conversion. A field
 * added to one interface has no counterpart in the other unless it is added there too.
 */
package io.realm;

public interface FavoriteClipRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    /**
     * The int counts and flags here can never be null, while every String field can.
     */
    public int realmGet$vote();
    public void realmSet$vote(int value);
    public int realmGet$countVote();
    public void realmSet$countVote(int value);
    public int realmGet$countComment();
    public void realmSet$countComment(int value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$pathVideo();
    public void realmSet$pathVideo(String value);
    public String realmGet$pathPoster();
    public void realmSet$pathPoster(String value);
    public String realmGet$youtubeCode();
    public void realmSet$youtubeCode(String value);
    public String realmGet$iviCode();
    public void realmSet$iviCode(String value);
    public long realmGet$typeId();
    public void realmSet$typeId(long value);
    public long realmGet$insertTypeId();
    public void realmSet$insertTypeId(long value);
    public int realmGet$currentOrder();
    public void realmSet$currentOrder(int value);
    public int realmGet$lastOrder();
    public void realmSet$lastOrder(int value);
    public String realmGet$performer();
    public void realmSet$performer(String value);
    public String realmGet$synopsis();
    public void realmSet$synopsis(String value);
    public int realmGet$ratingHand();
    public void realmSet$ratingHand(int value);
    public int realmGet$isPublished();
    public void realmSet$isPublished(int value);
    public int realmGet$view();
    public void realmSet$view(int value);
    /**
     * subtypeId and fileImageId are longs like id and read 0 when never set.
     */
    public long realmGet$subtypeId();
    public void realmSet$subtypeId(long value);
    public long realmGet$fileImageId();
    public void realmSet$fileImageId(long value);
    public String realmGet$src();
    public void realmSet$src(String value);
    public String realmGet$src312();
    public void realmSet$src312(String value);
}
