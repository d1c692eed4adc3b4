// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (see AdView): a width and a
// height in dp, where FULL_WIDTH and AUTO_HEIGHT ask for the container's width and a fitting height.
package com.google.android.gms.ads;

public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
