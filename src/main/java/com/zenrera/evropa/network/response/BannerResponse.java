/*
 * Gson model for a banner list: a count plus banner items, whose snake_case JSON keys map onto
 * fields through @SerializedName.
 */
package com.zenrera.evropa.network.response;

import com.zenrera.evropa.entity.database.BannerObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BannerResponse extends BaseResponse {

    private Data data;

    /**
     * Falls back to a new empty list when the response had no data, so callers can iterate without
     * a null check.
     */
    public List<BannerData> getBannerDataList() {
        return data != null ? data.items : new ArrayList<BannerData>();
    }

    /**
     * Unlike the list getter, this reads data directly and throws if data is null.
     */
    public int getCount() {
        return data.count;
    }


    public class Data {
        public int count;
        public List<BannerData> items = new ArrayList<>();
    }

    public class BannerData {

        @SerializedName("banner_id")
        public long bannerId;

        public String type;
        public String url;
        public String image;
        public String size;
        public String main;
        public String name;
        public String descr;

        @SerializedName("object_type")
        public String objectType;

        @SerializedName("object_id")
        public long objectId;

        @SerializedName("parent_id")
        public long parentId;

        @SerializedName("n_view")
        public int nView;

        public BannerObject obj;
    }
}
