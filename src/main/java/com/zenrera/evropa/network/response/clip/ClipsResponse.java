/*
 * Gson model of a clip list reply whose data object holds a total count and one page of Clip
 * entities; items stays null if that key is absent.
 */
package com.zenrera.evropa.network.response.clip;

import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.network.response.BaseResponse;

import java.util.List;

public class ClipsResponse extends BaseResponse {

    private Data data;

    public int getCount() {
        return data.count;
    }

    public List<Clip> getClips() {
        return data.items;
    }

    public class Data {

        public int count;
        public List<Clip> items;
    }
}
