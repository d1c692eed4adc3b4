/*
 * Factories for news-list entries: a News tagged ITEM, or a carousel entry tagged CAROUSEL whose
 * data is a URL string rather than a News, so readers must check the view type before casting.
 */
package com.zenrera.evropa.entity.listitems;

import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.entity.database.News;

public class ListNewsItem extends ListItem {

    public ListNewsItem(int viewType, Object data) {
        super(viewType, data);
    }

    public static ListNewsItem createNewsItem(News data) {
        return new ListNewsItem(Constants.ListItemTypes.ITEM, data);
    }

    public static ListNewsItem createCarouselItem(String url) {
        return new ListNewsItem(Constants.ListItemTypes.CAROUSEL, url);
    }
}
