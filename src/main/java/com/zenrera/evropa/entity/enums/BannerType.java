package com.zenrera.evropa.entity.enums;

/**
 * Closed set of banner kinds; NO stands for the absence of a banner rather than a missing value.
 */
public enum BannerType {
    NEWS,       // banner for news
    ARTISTS,    // banner for artists
    NO          // no banner
}
