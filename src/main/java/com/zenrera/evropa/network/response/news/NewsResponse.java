/*
 * Gson model of a news list reply; data starts as an empty Data, so it is still non-null when the
 * reply omits that key.
 */
package com.zenrera.evropa.network.response.news;

import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.network.response.BaseResponse;
import com.zenrera.evropa.network.response.Data;

import java.util.List;

public class NewsResponse extends BaseResponse {
    private Data<News> data = new Data<>();

    public long getNewsCount() {
        return data.getCount();
    }

    public List<News> getNewsData() {
        return data.getItems();
    }
}
