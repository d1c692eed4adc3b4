/*
 * Factories that tag a News with the NEWS view type or a Clip with the CLIP view type; the payload
 * is handed to ListItem as a plain Object, so readers must cast it according to the view type.
 */
package com.zenrera.evropa.entity.listitems;

import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.News;

public class ListContentItem extends ListItem {

    public ListContentItem(int viewType, Object data) {
        super(viewType, data);
    }

    public static ListContentItem createNewsListItem(News news) {
        return new ListContentItem(Constants.ListItemTypes.NEWS, news);
    }

    public static ListContentItem createClipsListItem(Clip clip) {
        return new ListContentItem(Constants.ListItemTypes.CLIP, clip);
    }
}
