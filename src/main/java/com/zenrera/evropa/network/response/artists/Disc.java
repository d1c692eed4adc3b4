package com.zenrera.evropa.network.response.artists;

/**
 * One entry of an artist's "disc" array.
 */
public class Disc {
    private long id;
    private String name;
    private String year;

    /**
     * Only the name is exposed; Gson fills id and year as well.
     */
    public String getName() {
        return name;
    }
}
