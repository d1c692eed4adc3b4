/*
 * Builds an RxCache proxy for CacheProvider that stores cached data as Gson-serialized files in
 * the app's internal files directory; getInstance returns that single proxy.
 */
package com.zenrera.evropa.helpers;

import android.content.Context;

import com.zenrera.evropa.network.cache.CacheProvider;

import io.rx_cache2.internal.RxCache;
import io.victoralbertos.jolyglot.GsonSpeaker;

public class CacheHelper {

    private CacheProvider cacheProvider;

    public CacheHelper(Context context) {
        cacheProvider = new RxCache.Builder().persistence(context.getFilesDir(), new GsonSpeaker()).using(CacheProvider.class);
    }

    public CacheProvider getInstance() {
        return cacheProvider;
    }
}
