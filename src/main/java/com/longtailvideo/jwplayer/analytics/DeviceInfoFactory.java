/*
 * Builds a DeviceInfo from the running Context by querying the package manager, secure settings,
 * build constants, the captioning and accessibility services and the media codec list. create does
 * all the gathering in one call and needs no prior setup. The two private helpers turn the
 * device's codec list into one comma-separated string of codec names.
 */
package com.longtailvideo.jwplayer.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.CaptioningManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.longtailvideo.jwplayer.utils.DeviceUtils;

public final class DeviceInfoFactory {
    public static DeviceInfo create(Context context) {
        ApplicationInfo applicationInfo = null;
        boolean captionsEnabled = false;
        PackageManager packageManager = context.getPackageManager();
        // If the app's own package cannot be found, the exception is printed and the label falls
        // back to "Unknown".
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        String applicationName = applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : "Unknown";
        String bundleId = context.getPackageName();
        String sdkVersion = DeviceUtils.getSdkVersion(context);
        // Reads the per-device "android_id" secure setting.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String deviceModel = Build.MODEL;
        // CaptioningManager exists only from API 19, so older devices report captions as off.
        if (Build.VERSION.SDK_INT >= 19) {
            captionsEnabled = ((CaptioningManager) context.getSystemService("captioning")).isEnabled();
        }
        // The touch exploration state is what DeviceInfo receives as its text-to-speech flag.
        boolean touchExplorationEnabled = ((AccessibilityManager) context.getSystemService("accessibility")).isTouchExplorationEnabled();
        // Below API 21 the codecs are listed by index; from 21 on, MediaCodecList(ALL_CODECS) is used.
        String codecNames = Build.VERSION.SDK_INT < 21 ? getCodecNames() : joinCodecNames(new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos());
        return new DeviceInfo(applicationName, bundleId, sdkVersion, deviceId, deviceModel, captionsEnabled, touchExplorationEnabled, codecNames);
    }

    private static String getCodecNames() {
        // Fills the array by index through the older static MediaCodecList API, then joins it like
        // the newer path does.
        MediaCodecInfo[] mediaCodecInfos = new MediaCodecInfo[MediaCodecList.getCodecCount()];
        for (int i = 0; i < mediaCodecInfos.length; i++) {
            mediaCodecInfos[i] = MediaCodecList.getCodecInfoAt(i);
        }
        return joinCodecNames(mediaCodecInfos);
    }

    /**
     * Appends a comma after every name except the last; for example codecs named A, B and C give
     * "A,B,C", and an empty array yields no names at all.
     */
    private static String joinCodecNames(MediaCodecInfo[] codecNamesArray) {
        String s = "";
        for (int i = 0; i < codecNamesArray.length; i++) {
            MediaCodecInfo codecInfo = codecNamesArray[i];
            if (i != codecNamesArray.length - 1) {
                s = s + codecInfo.getName() + ",";
            } else {
                s += codecInfo.getName();
            }
        }
        return s;
    }
}
