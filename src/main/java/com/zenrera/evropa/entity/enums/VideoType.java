/*
 * Four video categories: online, favorite, plain video and custom ad entries.
 */
package com.zenrera.evropa.entity.enums;

public enum VideoType {
    ONLINE,
    FAVORITE,
    VIDEO,
    CUSTOM_AD
}
