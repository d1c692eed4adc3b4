// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.ImaSdkSettings (the served IMA
// makes it an interface; the app creates it with new): settings handed to the IMA ad client.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    private boolean autoPlayAdBreaks;

    public boolean getAutoPlayAdBreaks() {
        return autoPlayAdBreaks;
    }

    public void setAutoPlayAdBreaks(boolean autoPlayAdBreaks) {
        this.autoPlayAdBreaks = autoPlayAdBreaks;
    }
}
