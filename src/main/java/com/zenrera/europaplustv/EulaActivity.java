/*
 * Shows the terms page in a web view that stays hidden behind a progress bar until a page finishes
 * loading; on a load error it falls back to a copy bundled in the app's assets, and the back
 * controls finish the activity.
 */
package com.zenrera.europaplustv;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenrera.common.fragments.IBaseActivity;
import com.zenrera.evropa.helpers.AnalyticsHelper;

public class EulaActivity extends IBaseActivity.BaseActivity implements View.OnClickListener{

	private WebView mWebView;
	private ProgressBar mProgressView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sends the analytics event each time onCreate runs, including when the activity is
		// recreated.
		AnalyticsHelper.sendEventViewEula();
		
		setContentView(R.layout.activity_eula);
		
		setupUI();
	}
	
	private void setupUI(){

		((ImageView)findViewById(R.id.icon_back)).setImageResource(R.drawable.top_bar_back_button_background);

		findViewById(R.id.icon_back).setOnClickListener(this);
		
		mWebView = (WebView)findViewById(R.id.webView);
		mProgressView = (ProgressBar)findViewById(R.id.progressBar);
		// Stays hidden until onPageFinished reveals it and removes the progress bar.
		mWebView.setVisibility(View.INVISIBLE);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mWebView.setVisibility(View.VISIBLE);
				mProgressView.setVisibility(View.GONE);
			}

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading the bundled asset then fires onPageFinished, which reveals the view.
                mWebView.loadUrl("file:///android_asset/eula.html");
            }
		});
		mWebView.loadUrl(CommonDefs.toBackendUrl("http://www.media-site.example/pages/androidterms"));
	}
	
    @Override
	public void onClick(View v) {
    	
		switch (v.getId()) {
		
		case R.id.icon_back:{
			
			finish();

			break;
		}
		case R.id.button_back:{
			
			finish();
			
			break;
		}
		default:
			break;
		}
	}
}
