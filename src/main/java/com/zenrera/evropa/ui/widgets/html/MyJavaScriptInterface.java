package com.zenrera.evropa.ui.widgets.html;

import android.webkit.JavascriptInterface;

/**
 * JavaScript interface that receives html from a web view
 */
public class MyJavaScriptInterface {

    /**
     * Only methods with this annotation can be called from page JavaScript.
     */
    @JavascriptInterface
    public void processHTML(String html) {
    }
}
