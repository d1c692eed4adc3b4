/*
 * Plain data holder pairing a video code with its index.
 */
package com.zenrera.evropa.network.response.news;

public class YoutubeCode {

    public String code;
    public String index;
}
