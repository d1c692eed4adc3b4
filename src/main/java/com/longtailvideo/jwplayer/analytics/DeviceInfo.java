/*
 * Snapshot of application and device facts, set once in the constructor and serialized to a flat
 * JSON object under fixed lowercase keys; booleans are written as 1 or 0 and a constant 1 is
 * written under "sdkplatform".
 */
package com.longtailvideo.jwplayer.analytics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.longtailvideo.jwplayer.utils.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo implements JsonSerializable {
    private String applicationName;
    private String bundleId;
    private String sdkVersion;
    private String deviceId;
    private String deviceModel;
    private boolean systemCaptionsEnabled;
    private boolean textToSpeechEnabled;
    /**
     * DeviceInfoFactory passes a comma-separated list of media codec names here.
     */
    private String hardwareAcceleration;

    public DeviceInfo(String applicationName, String bundleId, String sdkVersion, String deviceId, String deviceModel, boolean systemCaptionsEnabled, boolean textToSpeechEnabled, String hardwareAcceleration) {
        this.applicationName = applicationName;
        this.bundleId = bundleId;
        this.sdkVersion = sdkVersion;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.systemCaptionsEnabled = systemCaptionsEnabled;
        this.textToSpeechEnabled = textToSpeechEnabled;
        this.hardwareAcceleration = hardwareAcceleration;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // A null value makes JSONObject.put remove the key rather than store it, so absent
            // fields are simply left out of the JSON.
            result.put("applicationname", this.applicationName);
            result.put("bundleid", this.bundleId);
            result.put("iossdkversion", this.sdkVersion);
            result.put("mobiledeviceid", this.deviceId);
            result.put("mobiledevicemodel", this.deviceModel);
            result.put("sdkplatform", 1);
            // Both flags become the integer 1 when true and 0 when false; the negated ternary
            // below gives the same mapping.
            result.put("texttospeech", this.textToSpeechEnabled ? 1 : 0);
            result.put("systemcaptions", !this.systemCaptionsEnabled ? 0 : 1);
            result.put("hardwareacceleration", this.hardwareAcceleration);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
}
