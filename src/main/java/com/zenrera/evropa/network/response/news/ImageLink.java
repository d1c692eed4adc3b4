/*
 * Plain data holder for an image link with its index and tag.
 */
package com.zenrera.evropa.network.response.news;

public class ImageLink {
    public String link;
    public String index;
    public String tag;
}
