/*
 * Runs a social login flow in a full-screen translucent dialog that hosts a web view, and reports
 * the outcome through a listener. show() loads the request URL behind a spinner. The web view
 * client loads every navigation back into the same view, so each URL passes through onPageStarted,
 * where it is checked against the success and error redirect URLs. A caught redirect fires the
 * listener, hides the browser and sets a flag so the next onPageFinished dismisses the dialog, and
 * dismiss tears the web view down. Any other finished page is revealed, and its HTML goes to a
 * script bridge that reloads the request URL when the page contains a server error code of 500;
 * load errors report failure and dismiss at once.
 */
package com.zenrera.europaplustv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.AdvancedWebView;

public class EPSocialLoginDialog extends Dialog {

    /**
     * Shared by every instance to make the web view fill its padded container.
     */
    private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private String mRequestUrl;
    /**
     * Substrings that catchRedirect looks for in each started URL; their hosts also receive HTTP
     * auth credentials in isDialogHost. A null value turns that check off.
     */
    private String mResultRedirectUrl,mErrorRedirectUrl;
    private EPSocialLoginDialogListener mListener;
    private FrameLayout mContent;
    private AdvancedWebView mBrowser;
    private View mProgressView;

    /**
     * succeeded gets the full URL that contained the result redirect; failed gets either the
     * WebView error code, or 0 with the error_description query value.
     */
    public interface EPSocialLoginDialogListener {
        void    succeeded(String url);
        void    failed(int errorCode,String description,String failedUrl);
    }

    /**
     * Only stores the arguments; the views are built in onCreate.
     */
    public EPSocialLoginDialog(Context context, String requestUrl,String resultRedirectUrl,String errorRedirectUrl, EPSocialLoginDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mRequestUrl = requestUrl;
        mResultRedirectUrl = resultRedirectUrl;
        mErrorRedirectUrl = errorRedirectUrl;
        mListener = listener;
    }

    public EPSocialLoginDialog(Context context, int theme) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        // Pixels of padding around the web view inside its container.
        int padding = 10;
        setUpWebView(padding);
        // The content frame holds the padded web view container with the progress overlay stacked
        // above it.
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first show, so mBrowser and mProgressView exist by
        // the next lines.
        super.show();
        mBrowser.setVisibility(View.INVISIBLE);
        mProgressView.setVisibility(View.VISIBLE);

        // With a null request URL nothing loads and the spinner stays up.
        if (mRequestUrl!=null)
            mBrowser.loadUrl(mRequestUrl,true);
    }

    @Override
    public void dismiss(){
        // Loading about:blank and clearing cache and history before destroy drops the login page's
        // state; an exception here is only logged so that super.dismiss() still runs.
        try{
            if (mBrowser!=null) {
                mBrowser.loadUrl("about:blank");
                mBrowser.clearCache(true);
                mBrowser.clearHistory();
                mBrowser.clearView();

                Log.e("SocialLoginDialog", "Destroy browser");

                if(Build.VERSION.SDK_INT < 19)
                    mBrowser.freeMemory();

                mBrowser.destroy();
            }
        }catch (Exception ignore){
            Log.e(ignore);
        }
        // Kept in its own try so that a failure in the base dismiss is only logged.
        try {
            super.dismiss();
        }catch (Exception e){
            Log.e(e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mBrowser = new AdvancedWebView(getContext());
        mBrowser.setVerticalScrollBarEnabled(false);
        mBrowser.setHorizontalScrollBarEnabled(false);
        // The client's constructor touches mBrowser, so mBrowser must be assigned before this
        // line.
        mBrowser.setWebViewClient(new EPWebViewClient());
        // From API 17 on, exposes showHTML to page script as window.HTMLOUT; onPageFinished relies on this name.
        if (Build.VERSION.SDK_INT >= 17)
            mBrowser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        mBrowser.getSettings().setJavaScriptEnabled(true);
        mBrowser.setLayoutParams(FILL);
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mBrowser);

        mContent.addView(webViewContainer);

        mProgressView = createProgressView();
        mContent.addView(mProgressView);
    }

    /**
     * Full-size frame with a centred spinner; the click listener makes the overlay clickable, so
     * taps are consumed while it is visible instead of reaching the web view below.
     */
    private View createProgressView(){
        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar spinner = new ProgressBar(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layout.addView(spinner,lp);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("is everything all right?", "enjoy the day!");
            }
        });
        return layout;
    }

    private class EPWebViewClient extends WebViewClient {

        public EPWebViewClient(){
            mBrowser.clearHistory();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Log.e("onReceivedHttpAuthRequest", "host: " + host);
            // Credentials go only to hosts of the dialog's own URLs; any other host gets the
            // superclass's default handling.
            if (isDialogHost(host))
                handler.proceed("api", Utils.simplePassword());
            else
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        private boolean isDialogHost(String host) {
            if (host == null)
                return false;
            for (String u : new String[]{mRequestUrl, mResultRedirectUrl, mErrorRedirectUrl}) {
                if (u != null && host.equalsIgnoreCase(Uri.parse(u).getHost()))
                    return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("SocialLoginDialog", "Redirect url: " + url);
            // Returning true after loading the URL here keeps every navigation inside this dialog,
            // so catchRedirect sees it.
            if (view instanceof AdvancedWebView)
                ((AdvancedWebView)view).loadUrl(url,true);
            else
                view.loadUrl(url);
            return true;
        }

        /**
         * Set when a redirect is caught; it is never reset, so onPageFinished dismisses instead of
         * showing the page.
         */
        boolean needDismiss = false;

        @Override
        public void onPageStarted(WebView view, String url,Bitmap favicon){

            Log.e("SocialLoginDialog", "onPageStarted " + url);

            if (catchRedirect(url)) {
                mBrowser.setVisibility(View.INVISIBLE);
                needDismiss = true;
            }

            super.onPageStarted(view, url, favicon);
            mProgressView.setVisibility(View.VISIBLE);
        }

        /**
         * Matches by substring, so anything after the redirect URL, such as a query, does not
         * matter, and success is checked first. An error redirect counts only if it carries
         * error_description: with error URL ".../err", the URL ".../err?error_description=denied"
         * calls failed(0, "denied", url). Without that parameter it returns false and the page
         * shows as usual.
         */
        private boolean catchRedirect(String url){
            Log.e("catchRedirect", "url " + url);
            if (mResultRedirectUrl!=null && url.contains(mResultRedirectUrl)){
                Log.e("SocialLoginDialog", "Result redirect url: " + url);
                if (mListener !=null)
                    mListener.succeeded(url);
                return true;
            }else if (mErrorRedirectUrl!=null && url.contains(mErrorRedirectUrl)){
                Uri uri = Uri.parse(url);
                Log.e("SocialLoginDialog", "Result redirect url: " + url);
                String reason = uri.getQueryParameter("error_description");
                if (reason != null) {
                    if (mListener !=null)
                        mListener.failed(0,reason,url);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Reports the WebView's own error code and dismisses at once, without waiting for
            // onPageFinished.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("SocialLoginDialog", "Error: code=" + errorCode+",desc="+description+",failingUrl="+failingUrl);

            if (mListener != null)
                mListener.failed(errorCode, description, failingUrl);

            dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.e("SocialLoginDialog", "onPageFinished " + url);
            super.onPageFinished(view, url);

            mContent.setBackgroundColor(Color.TRANSPARENT);

            // The dialog closes only after the caught redirect page has finished loading.
            if (needDismiss)
                dismiss();
            else {
                // Sends the page's HTML, wrapped in a head tag, to showHTML through the HTMLOUT
                // bridge.
                mBrowser.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

                mBrowser.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);

                // Clears history after each shown page, leaving only the current entry.
                mBrowser.clearHistory();
            }
        }
    }

    class MyJavaScriptInterface {

        @JavascriptInterface
        public void showHTML(String html){

            // A text match for "code":500 anywhere in the page resets the browser and reloads the
            // request URL; any other content is ignored.
            if(html.contains("\"code\":500")){//server error
                Log.e("server side:","response error: "+"500");

                if (mBrowser!=null) {

                    mBrowser.loadUrl("about:blank");
                    mBrowser.clearCache(true);
                    mBrowser.clearHistory();
                    mBrowser.clearView();

                    if (Build.VERSION.SDK_INT < 19)
                        mBrowser.freeMemory();

                    mBrowser.loadUrl(mRequestUrl,true);
                }
            }
        }
    }
}
