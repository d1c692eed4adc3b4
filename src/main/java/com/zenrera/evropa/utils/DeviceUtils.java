/*
 * Assembles one space-separated description of the device: its display name, the OS release with
 * the matching SDK code name, and the app's version code. Each part has its own fallback, so the
 * combined string is still built when a lookup fails.
 */
package com.zenrera.evropa.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenrera.europaplustv.EuropaPlusTVApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

public class DeviceUtils {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "unknown model";
        }

        // The case-sensitive prefix check avoids repeating the maker when the model already starts
        // with it. An empty manufacturer also matches, which returns the model alone.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return String.format("%s %s", manufacturer, model);
        }
    }

    public static String getDeviceOsVersion() {
        String version = Build.VERSION.RELEASE;

        String codeName = "";
        try {
            // Scans the version-code constants for ones equal to the running SDK level, and the
            // last match wins. If none matches, the result keeps a trailing space after the
            // release.
            for (Field field : Build.VERSION_CODES.class.getFields())
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) codeName = field.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return String.format("%s %s", version, codeName);
    }

    public static String getVersionCode() {
        String versionCode = "unknown version code";
        try {
            PackageInfo pInfo = EuropaPlusTVApplication.getApp().getPackageManager().getPackageInfo(EuropaPlusTVApplication.getApp().getPackageName(), 0);
            // Prefixes the integer code with v, so version code 42 becomes v42.
            versionCode = String.format(Locale.getDefault(), "v%d", pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getFullDeviceInfo() {
        return String.format("%s %s %s", getDeviceName(), getDeviceOsVersion(), getVersionCode());
    }
}
