/*
 * Gson model combining a news block and a clips block, each with its own count and item list,
 * flattened through four getters.
 */
package com.zenrera.evropa.network.response;

import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.News;

import java.util.ArrayList;
import java.util.List;

public class NewsClipsResponse extends BaseResponse {

    private Data data;

    /**
     * Every getter walks data and then news or clips without null checks, so a response missing
     * either block throws.
     */
    public int getNewsCount() {
        return data.news.count;
    }

    public int getClipsCount() {
        return data.clips.count;
    }

    public List<News> getNews() {
        return data.news.items;
    }

    public List<Clip> getClips() {
        return data.clips.items;
    }


    public class Data {
        public NewsData news;
        public ClipsData clips;
    }

    public class NewsData {
        public int count;
        public List<News> items = new ArrayList<>();
    }

    public class ClipsData {
        public int count;
        public List<Clip> items = new ArrayList<>();
    }
}
