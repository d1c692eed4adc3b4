/*
 * Stores an artist in Realm, keyed by id. An instance is built either from a network ArtistItem or
 * by copying another Artist. Scalar fields are copied directly. The genre and disc lists are kept
 * as JSON text produced by ArtistsMapper. getGenre and getDisc parse that text again on every
 * call, while getGenreJson and getDiscJson return the raw stored string.
 */
package com.zenrera.evropa.entity.database;

import com.zenrera.evropa.mapper.ArtistsMapper;
import com.zenrera.evropa.network.response.artists.ArtistsResponse;
import com.zenrera.evropa.network.response.artists.Disc;
import com.zenrera.evropa.network.response.artists.Genre;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.List;

@RealmClass
public class Artist implements RealmModel {

    /**
     * Realm queries name fields by string, so this constant must stay equal to the field name
     * "id".
     */
    public static final String FIELD_ID = "id";

    /**
     * Being the primary key, id must be unique per row; Realm's copyToRealm throws on a duplicate,
     * while copyToRealmOrUpdate replaces the existing row.
     */
    @PrimaryKey
    private long id;
    private int isPublished;
    private long fileImageId;
    private int view;
    private String name;
    private String charObject;
    private String provenience;
    private int ratingHand;
    private String src312;
    private String src;
    private String genre;
    private String disc;

    /**
     * Reads the source's stored JSON through getGenreJson and getDiscJson, so the text is copied
     * as is rather than parsed into lists and serialized again.
     */
    public Artist(Artist artist) {
        this.id = artist.getId();
        this.isPublished = artist.getIsPublished();
        this.fileImageId = artist.getFileImageId();
        this.view = artist.getView();
        this.name = artist.getName();
        this.charObject = artist.getChar();
        this.provenience = artist.getProvenience();
        this.ratingHand = artist.getRatingHand();
        this.src312 = artist.getSrc312();
        this.src = artist.getSrc();
        this.genre = artist.getGenreJson();
        this.disc = artist.getDiscJson();
    }

    public Artist(ArtistsResponse.ArtistItem artist) {
        this.id = artist.id;
        this.isPublished = artist.isPublished;
        this.fileImageId = artist.fileImageId;
        this.view = artist.view;
        this.name = artist.name;
        this.charObject = artist.charObject;
        this.provenience = artist.provenience;
        this.ratingHand = artist.ratingHand;
        this.src312 = artist.src312;
        this.src = artist.src;
        // Each list becomes one JSON string, so this record keeps no separate Realm tables for
        // genres or discs.
        this.genre = ArtistsMapper.genreListToJson(artist.genre);
        this.disc = ArtistsMapper.discListToJson(artist.disc);
    }

    public Artist() {
    }

    public long getId() {
        return id;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public long getFileImageId() {
        return fileImageId;
    }

    public int getView() {
        return view;
    }

    public String getName() {
        return name;
    }

    public String getChar() {
        return charObject;
    }

    public String getProvenience() {
        return provenience;
    }

    public int getRatingHand() {
        return ratingHand;
    }

    public String getSrc312() {
        return src312;
    }

    public String getSrc() {
        return src;
    }

    /**
     * Each call parses the stored JSON again, so a caller in a loop should keep the result;
     * changes made to the returned list are never written back to this record.
     */
    public List<Genre> getGenre() {
        return ArtistsMapper.jsonToGenreList(genre);
    }

    public List<Disc> getDisc() {
        return ArtistsMapper.jsonToDiscList(disc);
    }

    public String getGenreJson() {
        return genre;
    }

    public String getDiscJson() {
        return disc;
    }
}
