/*
 * Gson model of an artist list reply: the payload's data object carries a total count and one page
 * of ArtistItem records, and the two getters read them straight through. Both getters assume the
 * reply contained a data object.
 */
package com.zenrera.evropa.network.response.artists;

import com.zenrera.evropa.network.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ArtistsResponse extends BaseResponse {

    private ArtistsData data;

    public int getArtistsCount() {
        return data.count;
    }

    public List<ArtistItem> getArtistsItems() {
        return data.items;
    }

    public class ArtistsData {
        public int count;
        public List<ArtistItem> items = new ArrayList<>();
    }

    public class ArtistItem {
        public long id;
        public String name;
        public int view;
        public String src;
        /**
         * The JSON key is a Java keyword, so the field takes another name and the annotation maps
         * it back.
         */
        @SerializedName("char") public String charObject;
        public String provenience;
        public List<Genre> genre = new ArrayList<>();
        public List<Disc> disc = new ArrayList<>();
        public String src312;
        @SerializedName("file_image_id") public long fileImageId;
        @SerializedName("is_published") public int isPublished;
        @SerializedName("rating_hand") public int ratingHand;

        public ArtistItem() {
        }
    }
}
