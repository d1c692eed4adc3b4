/*
 * Gson model of a clips reply nested one level deeper than ClipsResponse: data holds a clips
 * object whose count and items the getters return. Both getters assume data and clips were sent.
 */
package com.zenrera.evropa.network.response.clip;

import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.network.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ClipsByTypeResponse extends BaseResponse {

    private Data data;

    public int getCount() {
        return data.clips.count;
    }

    public List<Clip> getClips() {
        return data.clips.items;
    }

    public class Data {

        public ClipData clips;
    }

    public class ClipData {

        public int count;
        public List<Clip> items = new ArrayList<>();
    }
}
