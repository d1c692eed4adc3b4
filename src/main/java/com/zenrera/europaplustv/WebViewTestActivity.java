/*
 * Loads one fixed page in a WebView with wide viewport, overview zoom, narrow columns, JavaScript
 * and on-demand plugins enabled, and intercepts every link the page follows, showing its URL as a
 * short toast instead of loading it.
 */
package com.zenrera.europaplustv;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.europaplustv.tool.Utils;

public class WebViewTestActivity extends IBaseActivity.BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview_test);

		WebView webview = (WebView)findViewById(R.id.webView);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Utils.showShortToast(WebViewTestActivity.this, url);

				// Returning true cancels the navigation, so the WebView stays on the initial page.
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient());
		webview.loadUrl("http://tvchannel.example/api/v1.0/api.php?r=content/get&model=news&id=11989&width=800&height=1205&version=2");
	}

}
