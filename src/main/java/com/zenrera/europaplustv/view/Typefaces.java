/*
 * Caches typefaces by name, loading fonts/<name>.ttf from the app assets once and returning the
 * cached instance afterwards.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

    private static final Hashtable<String, Typeface> sTypefacesCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context context, String fontname) {
        // The lock covers both the check and the load, so concurrent first requests create one
        // typeface; a failed load returns null without caching, so each later call tries again.
        synchronized (sTypefacesCache) {
            if (!sTypefacesCache.containsKey(fontname)) {
                try {
                    String fontPath = "fonts/" + fontname + ".ttf";
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                    sTypefacesCache.put(fontname, typeface);
                }
                catch (Exception e) {
                    return null;
                }
            }
            return sTypefacesCache.get(fontname);
        }
    }
}
