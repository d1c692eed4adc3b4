/*
 * Two pagination modes, STANDARD and SEARCH, chosen as a tag by callers.
 */
package com.zenrera.evropa.entity.enums;

public enum PaginationMode {
    STANDARD,
    SEARCH
}
