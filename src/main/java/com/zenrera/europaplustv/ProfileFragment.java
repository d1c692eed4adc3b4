/*
 * Profile tab that inflates a fresh layout on every onCreateView, without reusing an earlier view,
 * and fills its one text view with the tab's title string. The same string resource is returned as
 * the top-bar title.
 */
package com.zenrera.europaplustv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ProfileFragment extends EuropaPlusInTabFragment {

	View mView = null;
	private TextView mTextView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_profile, null, false);
		setupUi(mView, savedInstanceState);
		return mView;
	}
	
	private void setupUi(View view, Bundle savedInstanceState) {
		super.setupUI(view, savedInstanceState);
		
		mTextView = (TextView) mView.findViewById(R.id.textView);
		mTextView.setText(getString(R.string.tab_profile_title));
	}

	@Override
	protected int getTopBarTitleId() {
		return R.string.tab_profile_title;
	}
	
}
