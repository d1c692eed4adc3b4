/*
 * Detail content kinds: news, artist, clip, plus a separate UNKNOWN value.
 */
package com.zenrera.evropa.entity.enums;

public enum DetailType {
    UNKNOWN,
    NEWS,
    ARTIST,
    CLIP
}
