/*
 * Gson model for an ad response holding link, video and image entries, each with an id and a path;
 * isSuccess() decides whether the ad can be used.
 */
package com.zenrera.evropa.network.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AdAppResponse {

    /**
     * Shared placeholder with the flag false and no data, so isSuccess() on it returns false.
     */
    public static AdAppResponse EMPTY_DATA = new AdAppResponse(false);

    private Data data;
    @SerializedName("success")
    private boolean isSuccess;

    public AdAppResponse() {

    }

    private AdAppResponse(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        // Requires the server flag plus a video with a non-empty path; for example, success true
        // with an empty video path yields false.
        return isSuccess && data != null && data.video != null && !TextUtils.isEmpty(data.video.getPath());
    }

    /**
     * Dereferences data without a null check, so call this and getVideo only after isSuccess()
     * returned true.
     */
    public AdData getLink() {
        return data.link;
    }

    public AdData getVideo() {
        return data.video;
    }

    private AdData getImage() {
        return data.image;
    }

    private static class Data {
        public AdData link;
        public AdData video;
        public AdData image;
    }

    public static class AdData {
        private long id;
        private String path;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
