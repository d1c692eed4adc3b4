/*
 * Converts artist data between network responses, database entities, JSON strings and display
 * text, and builds the query maps for the artist endpoints. Every method is static. The only one
 * that reads outside state is the random offset, which takes the stored artists count from the
 * preference helper. Query maps are LinkedHashMaps, so the parameters keep their insertion order,
 * with the route "r" first.
 */
package com.zenrera.evropa.mapper;

import android.text.TextUtils;

import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.entity.database.Artist;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.network.response.artists.ArtistsResponse;
import com.zenrera.evropa.network.response.artists.Disc;
import com.zenrera.evropa.network.response.artists.Genre;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ArtistsMapper {

    public static String genreListToJson(List<Genre> genres) {
        return new Gson().toJson(genres);
    }

    public static List<Genre> jsonToGenreList(String genresJson) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<Genre> element type, which Gson needs in
        // order to build Genre objects instead of generic maps.
        Type genresListType = new TypeToken<List<Genre>>() {}.getType();
        return gson.fromJson(genresJson, genresListType);
    }

    public static String discListToJson(List<Disc> discs) {
        return new Gson().toJson(discs);
    }

    public static List<Disc> jsonToDiscList(String discsJson) {
        Gson gson = new Gson();
        // As with genres, the token keeps the Disc element type for Gson.
        Type discsListType = new TypeToken<List<Disc>>() {}.getType();
        return gson.fromJson(discsJson, discsListType);
    }

    public static List<Artist> artistsResponseToArtistsList(ArtistsResponse artistsResponse) {
        List<Artist> artists = new ArrayList<>();

        // Creates one Artist per response item, in response order; an empty response gives an
        // empty list.
        for (ArtistsResponse.ArtistItem artistItem : artistsResponse.getArtistsItems()) {
            artists.add(new Artist(artistItem));
        }

        return artists;
    }

    public static Map<String, Object> getArtistsQueryParameters(int start, int count, String letter, int offset) {
        Map<String, Object> query = new LinkedHashMap<>();

        query.put("r", "artists/get");
        // The caller passes the start index, unlike the search query, which multiplies its page
        // by 20.
        query.put("search_data[limit][start]", start);
        query.put("search_data[limit][count]", count);
        query.put("search_data[sort][orderby]", "id");
        query.put("search_data[sort][direction]", Constants.ParamsConstants.ASC);
        query.put("offset", offset);

        // A null or empty letter adds no character filter, so the query is not limited to one
        // letter.
        if (!TextUtils.isEmpty(letter)) {
            query.put("search_data[where][eq][char]", letter);
        }

        return query;
    }

    public static String getHtmlUrl(long id) {
        // The route and the model are fixed; only the id, filled into %d, varies between calls.
        return String.format(Locale.getDefault(),
                "http://media-portal.example/api/v1.0/api.php?r=%s&model=%s&id=%d", "content/get", "artists", id);
    }

    public static String artistToImageUrl(Artist artist) {
        return "http://media-portal.example" + artist.getSrc();
    }

    public static String artistToName(Artist artist) {
        return artist.getName();
    }

    public static String artistToJson(Artist artist) {
        // Serializes a new Artist built from the given one rather than the argument itself.
        return new Gson().toJson(new Artist(artist));
    }

    public static Artist jsonToArtist(String artistJson) {
        return new Gson().fromJson(artistJson, Artist.class);
    }

    public static String genresListToString(List<Genre> genres) {
        List<String> genresNames = new ArrayList<>();
        for (Genre genre : genres) {
            genresNames.add(genre.getName());
        }
        // The names are joined with a comma and a space: two genres named "Pop" and "Rock" give
        // "Pop, Rock", and an empty list gives an empty string.
        return TextUtils.join(", ", genresNames);
    }

    public static String discsListToString(List<Disc> discsList) {
        List<String> discsNames = new ArrayList<>();
        for (Disc disc : discsList) {
            discsNames.add(disc.getName());
        }
        // Puts one disc name per line, with no newline after the last one.
        return TextUtils.join("\n", discsNames);
    }

    public static Map<String, Object> getArtistByIdQueryParameters(long id) {
        Map<String, Object> query = new LinkedHashMap<>();

        query.put("r", "artists/get");
        query.put("search_data[where][eq][id]", id);

        return query;
    }

    public static Map<String, Object> getArtistsBySearchQueryParameters(int page, String query) {
        Map<String, Object> parameters = new LinkedHashMap<>();

        parameters.put("r", "search/get");
        // The page is zero-based and steps by 20: page 2 asks for items 40 to 59.
        parameters.put("search_data[limit][start]", page * 20);
        parameters.put("search_data[limit][count]", 20);
        parameters.put("msg", query);
        parameters.put("tbls", "artists");

        return parameters;
    }

    // Random offset within the first three quarters of the stored artists count
    public static int getArtistsRandomOffset() {
        // For example, a count of 10 gives a bound of 10 - 2 = 8, so the offset is 0 to 7. A count
        // of 3 gives a bound of 3, since 3 / 4 is 0. A count of zero returns 0 without calling
        // Random, whose nextInt needs a positive bound.
        int count = HelperFactory.getPreferenceHelper().getArtistsCount();
        return count == 0 ? 0 : new Random().nextInt(count - count / 4);
    }
}
