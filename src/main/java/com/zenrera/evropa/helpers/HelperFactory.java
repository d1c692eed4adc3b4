/*
 * Holds process-wide static references to the preference helper, the API service and the cache
 * provider. setHelpers builds all three from one Context and also sets up the default Realm
 * configuration. The getters return null before setHelpers runs and after releaseHelpers, which
 * drops the three references but leaves the Realm configuration in place.
 */
package com.zenrera.evropa.helpers;

import android.content.Context;

import com.zenrera.evropa.network.EvropaPlusTVService;
import com.zenrera.evropa.network.cache.CacheProvider;

public class HelperFactory {

    private static PreferenceHelper preferenceHelper;
    private static EvropaPlusTVService apiService;
    private static CacheProvider cacheProvider;

    public static void setHelpers(Context context) {
        preferenceHelper = new PreferenceHelper(context);
        apiService = new ApiHelper(context).getInstance();
        cacheProvider = new CacheHelper(context).getInstance();
        // initializing db helper to initialize realm configuration
        new DatabaseHelper(context);
    }

    public static void releaseHelpers() {
        preferenceHelper = null;
        apiService = null;
        cacheProvider = null;
    }

    public static EvropaPlusTVService getApiService() {
        return apiService;
    }

    public static CacheProvider getCacheProvider() {
        return cacheProvider;
    }

    public static PreferenceHelper getPreferenceHelper() {
        return preferenceHelper;
    }
}
