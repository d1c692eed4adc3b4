/*
 * Holds two player flags, mute and control visibility, and implements Parcelable so they can
 * travel inside Android bundles and intents.
 */
package com.zenrera.evropa.entity.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class JwPlayerSetting implements Parcelable {
    private boolean isMute;
    private boolean isShowControls;

    public JwPlayerSetting(boolean isMute, boolean isShowControls) {
        this.isMute = isMute;
        this.isShowControls = isShowControls;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public boolean isShowControls() {
        return isShowControls;
    }

    public void setShowControls(boolean showControls) {
        isShowControls = showControls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each boolean is written as one byte, 1 or 0, and the Parcel constructor reads them back
        // in the same order, mute then controls; changing one order without the other would swap
        // the flags.
        parcel.writeByte((byte) (isMute ? 1 : 0));
        parcel.writeByte((byte) (isShowControls ? 1 : 0));
    }

    protected JwPlayerSetting(Parcel in) {
        // Any nonzero byte reads back as true.
        isMute = in.readByte() != 0;
        isShowControls = in.readByte() != 0;
    }

    /**
     * Android finds this static CREATOR field by name when rebuilding instances from a Parcel,
     * including arrays through newArray.
     */
    public static final Parcelable.Creator<JwPlayerSetting> CREATOR = new Parcelable.Creator<JwPlayerSetting>() {
        @Override
        public JwPlayerSetting createFromParcel(Parcel in) {
            return new JwPlayerSetting(in);
        }

        @Override
        public JwPlayerSetting[] newArray(int size) {
            return new JwPlayerSetting[size];
        }
    };
}
