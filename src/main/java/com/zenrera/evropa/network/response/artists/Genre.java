package com.zenrera.evropa.network.response.artists;

/**
 * One entry of an artist's "genre" array.
 */
public class Genre {
    private long id;
    private String name;

    /**
     * Only the name is exposed; Gson also fills the id.
     */
    public String getName() {
        return name;
    }
}
