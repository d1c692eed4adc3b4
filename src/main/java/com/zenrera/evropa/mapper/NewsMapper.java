/*
 * Static conversions for the news feed: News records become list items, a carousel item holding
 * its News list as Gson JSON, or content items, and JSON strings are turned back into News
 * objects. The update methods change the caller's list in place and keep a carousel at index 0 if
 * one is already there, so a feed can be refreshed without losing or duplicating the carousel.
 * Also builds the article HTML URL and the query parameters for fetching one news item by id.
 */
package com.zenrera.evropa.mapper;

import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.entity.listitems.ListContentItem;
import com.zenrera.evropa.entity.listitems.ListNewsItem;
import com.zenrera.evropa.network.response.news.NewsResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsMapper {

    public static ListNewsItem newsToListItem(News news) {

        return ListNewsItem.createNewsItem(news);
    }

    public static ListNewsItem newsToCarousel(List<News> carouselItems) {

        return ListNewsItem.createCarouselItem(listToJson(carouselItems));
    }

    private static List<ListNewsItem> updateNewsListItems(List<News> items) {
        List<ListNewsItem> result = new ArrayList<>();

        for (News news : items) {
            result.add(ListNewsItem.createNewsItem(news));
        }

        return result;
    }

    /**
     * Only replaces an existing carousel at index 0; a list that is empty or starts with a normal
     * item is left untouched, so no carousel is added.
     */
    public static void updateCarouselItems(List<ListNewsItem> listItems, List<News> carouselItems) {
        if (!listItems.isEmpty() && listItems.get(0).getType() == Constants.ListItemTypes.CAROUSEL) {
            listItems.remove(0);

            // Add new Carousel items as first News Item
            listItems.add(0, ListNewsItem.createCarouselItem(listNewsToJson(carouselItems)));
        }
    }

    /**
     * Keeps the first item if it is the carousel, drops everything else, then appends one news
     * item per new News in order. Without a carousel, the list ends up holding only the new items.
     */
    public static void updateNewsItems(List<ListNewsItem> originalItems, List<News> newItems) {
       if (!originalItems.isEmpty() && originalItems.get(0).getType() == Constants.ListItemTypes.CAROUSEL) {
           ListNewsItem carousel = originalItems.get(0);
           originalItems.clear();
           originalItems.add(carousel);
       } else {
           originalItems.clear();
       }

        originalItems.addAll(NewsMapper.updateNewsListItems(newItems));
    }

    /**
     * Always parses as a list of String arrays; T is inferred from the caller's target, so the
     * result must be used as List<String[]>.
     */
    public static <T> T stringToList(String newsList) {
        Gson gson = new Gson();

        Type type = new TypeToken<List<String[]>>() {}.getType();

        return gson.fromJson(newsList, type);
    }

    public static List<News> stringToListNews(String newsList) {
        Gson gson = new Gson();

        Type type = new TypeToken<List<News>>(){}.getType();
        return gson.fromJson(newsList, type);
    }

    public static <T> String listToJson(List<T> listToJson) {
        Gson gson = new Gson();
        return gson.toJson(listToJson);
    }

    public static String listNewsToJson(List<News> data) {
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    public static String newsToImagePath(News news) {
        return "http://tvchannel.example" + news.getSrc();
    }

    public static String newsToDate(News news) {
        String createdAt = news.getPublishedAt();

        return DateMapper.serverDateToContentDate(createdAt);
    }

    /**
     * For id 42 this yields the api.php URL with r=content/get, model=news and id=42.
     */
    public static String getHtmlUrl(long newsId) {
        return String.format(Locale.getDefault(),
                "http://tvchannel.example/api/v1.0/api.php?r=%s&model=%s&id=%d",
                    "content/get", "news", newsId);
    }

    public static List<ListContentItem> newsResponseToAdditionalNews(NewsResponse newsResponse) {
        return newsListToListContentItems(newsResponse.getNewsData());
    }

    public static List<ListContentItem> newsListToListContentItems(List<News> newsList) {
        List<ListContentItem> result = new ArrayList<>();

        for (News news : newsList) {
            result.add(ListContentItem.createNewsListItem(news));
        }

        return result;
    }

    /**
     * Serializes a new News constructed from the given one, not the given instance itself.
     */
    public static String newsToJson(News news) {
        Gson gson = new Gson();
        return gson.toJson(new News(news));
    }

    public static News jsonToNews(String jsonNews) {
        Gson gson = new Gson();

        return gson.fromJson(jsonNews, News.class);
    }

    /**
     * Filters the news/get request by id equality through the search_data[where][eq][id] key.
     */
    public static Map<String, Object> getNewsByIdQueryParameters(long newsId) {
        Map<String, Object> queryMap = new LinkedHashMap<>();

        queryMap.put("r", "news/get");
        queryMap.put("search_data[where][eq][id]", newsId);

        return queryMap;
    }
}
