/*
 * Maps clips to list items, display text, JSON and query maps, and picks a preview image for each
 * clip. clipToImagePath tries its sources in a fixed order: a YouTube code, the two stored image
 * paths, the video path, the poster, and finally a fixed placeholder URL. Favorite state comes
 * from DatabaseHelper by clip id, and both query builders page in steps of 20.
 */
package com.zenrera.evropa.mapper;

import android.text.TextUtils;

import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.listitems.ListContentItem;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClipsMapper {

    public static List<ListContentItem> clipsListToListContentItems(List<Clip> clips) {
        List<ListContentItem> listClipsItems = new ArrayList<>();
        for (Clip clip : clips) {
            listClipsItems.add(ListContentItem.createClipsListItem(clip));
        }
        return listClipsItems;
    }

    public static String clipToImagePath(Clip clip) {
        // Defaults to the highest-resolution thumbnail.
        return clipToImagePath(clip, true);
    }

    public static String clipToImagePath(Clip clip, boolean maxQuality) {
        String imagePath;

        if (!TextUtils.isEmpty(clip.getYoutubeCode())) {
            String code = clip.getYoutubeCode();

            // Everything after the first "?" is dropped, so "abc?t=10" becomes "abc" and query
            // options stay out of the thumbnail path.
            if (code.contains("?")) {
                String[] parts = code.split("\\?");
                code = parts[0];
            }
            // maxQuality chooses the maxresdefault image; otherwise the smaller hqdefault image is
            // used.
            imagePath = String.format(Locale.getDefault(), maxQuality ? "https://img.youtube.com/vi/%s/maxresdefault.jpg" : "https://img.youtube.com/vi/%s/hqdefault.jpg", code);
        } else if (!TextUtils.isEmpty(clip.getSrc())) {
            imagePath = "http://media-portal.example" + clip.getSrc();
        } else if (!TextUtils.isEmpty(clip.getSrc312())) {
            imagePath = "http://media-portal.example" + clip.getSrc312();
        } else {
            if (!TextUtils.isEmpty(clip.getPathVideo())) {
                String path = clip.getPathVideo();
                if (path.contains("youtube://")) {
                    path = path.substring("youtube://".length());
                    imagePath = String.format(Locale.getDefault(), maxQuality ? "https://img.youtube.com/vi/%s/maxresdefault.jpg" : "https://img.youtube.com/vi/%s/hqdefault.jpg", path);
                } else {
                    String pathPoster = clip.getPathPoster();
                    // A video that is not on YouTube uses its poster path as it stands, without
                    // the host prefix, and falls back to the placeholder when there is no poster.
                    imagePath = !TextUtils.isEmpty(pathPoster) ? pathPoster : "http://i.imgur.com/DvpvklR.png";
                }
            } else {
                imagePath = "http://i.imgur.com/DvpvklR.png";
            }
        }

        return imagePath;
    }

    public static String clipToTitle(Clip clip) {
        // With a performer the result reads "Performer - Title"; without one, it is only the
        // title.
        return (!TextUtils.isEmpty(clip.getPerformer()) ? clip.getPerformer() + " - " : "") +
                clip.getTitle();
    }

    public static String clipToDate(Clip clip) {
        return DateMapper.serverDateToContentDate(clip.getCreatedAt());
    }

    public static String clipToJson(Clip clip) {
        // Serializes a copy made by the Clip copy constructor, not the argument itself.
        return new Gson().toJson(new Clip(clip));
    }

    public static Clip jsonToClip(String clipJson) {
        return new Gson().fromJson(clipJson, Clip.class);
    }

    public static Map<String, Object> getClipsByTypeQueryParameters(int page, long clipType) {
        Map<String, Object> query = new LinkedHashMap<>();

        query.put("r", "clip/findallbytypeid");
        // The page is zero-based: page 1 asks for items 20 to 39, sorted newest first by creation
        // time.
        query.put("search_data[limit][start]", page * 20);
        query.put("search_data[limit][count]", 20);
        query.put("search_data[sort][orderby]", "created_at");
        query.put("search_data[sort][direction]", Constants.ParamsConstants.DESC);
        query.put("allowYoutube", 1);
        // Only published clips of the given type id are requested.
        query.put("search_data[where][eq][is_published]", 1);
        query.put("type_id", clipType);

        return query;
    }

    public static Map<String, Object> getClipsBySearchQueryParameters(int page, String query) {
        Map<String, Object> parameters = new LinkedHashMap<>();

        parameters.put("r", "search/get");
        parameters.put("search_data[limit][start]", page * 20);
        parameters.put("search_data[limit][count]", 20);
        parameters.put("msg", query);
        // Searches the clip table only, with the same paging as the type query.
        parameters.put("tbls", "clip");
        parameters.put("allowYoutube", 1);

        return parameters;
    }

    public static boolean isClipFavorite(Clip clip) {
        // Queries the local database on each call, so the result follows the current favorite
        // state.
        return DatabaseHelper.isClipFavorite(clip.getId());
    }
}
