package com.zenrera.evropa.utils.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the picture with a box blur: every pixel becomes the mean of
 * the (2 * radius + 1) pixels around it, first along the rows, then along the columns; pixels
 * beyond the edges repeat the edge pixel. Used for the blurred header behind an artist's photo.
 */
public class BlurTransformation implements Transformation {

    private final int radius;

    /**
     * @param context not needed by the box blur; kept so callers pass what they have
     * @param radius  blur radius in pixels
     */
    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Two buffers of width * height ints are held at once; a 1000 x 1000 picture needs 4 MB
        // each.
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // Each pass blurs along the rows and writes its result transposed, so the second pass
        // over the transposed picture blurs the columns and turns it back.
        blurRows(pixels, transposed, width, height, radius);
        // Width and height are swapped here because the input is now the transposed picture,
        // height x width.
        blurRows(transposed, pixels, height, width, radius);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        // Picasso requires the input to be recycled when a different bitmap is returned.
        source.recycle();
        return result;
    }

    /**
     * Box blur of every row of in (width x height) with a running sum per channel; the result
     * goes to out transposed (height x width).
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        // Radius 2 gives a window of 5 pixels; radius 0 gives a window of 1, which copies the
        // picture unchanged.
        int window = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            // Each sum is at most 255 per window pixel, so an int holds it for any radius below
            // about four million.
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, width)];
                // The unsigned shift keeps alpha in 0..255 when the top bit is set; a signed shift
                // would make it negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Integer division truncates: 10, 10 and 11 give 31 / 3 = 10. Each result is
                // written at [x][y] of the transposed output.
                out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                // Slides the window one pixel right: the leftmost pixel leaves, the next one enters.
                int leaving = in[row + clamp(x - radius, width)];
                // On the last x the entering index is past the row; clamp keeps it in range, and
                // that final sum is never used.
                int entering = in[row + clamp(x + radius + 1, width)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int size) {
        // Keeps index within 0..size-1, so every read beyond an edge returns the edge pixel.
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }

    @Override
    public String key() {
        // The radius is part of the key so Picasso caches each radius separately; the context
        // plays no part.
        return "blur(" + radius + ")";
    }
}
