// Stand-in for the Plus1 (WapStart) ad SDK's Plus1Request (ru.wapstart.plus1.sdk), as MainFragment
// builds it: a plain record of what the banner request asks for; nothing is sent anywhere.
package ru.wapstart.plus1.sdk;

public class Plus1Request {

    private int mApplicationId;
    private boolean mDisabledOpenLinkAction;

    public Plus1Request setApplicationId(int applicationId) {
        mApplicationId = applicationId;
        return this;
    }

    public int getApplicationId() {
        return mApplicationId;
    }

    public Plus1Request setDisabledOpenLinkAction(boolean disabled) {
        mDisabledOpenLinkAction = disabled;
        return this;
    }

    public boolean isDisabledOpenLinkAction() {
        return mDisabledOpenLinkAction;
    }
}
