/*
 * Sets ArtistsPageFragment's grid field to the R.id.list view on construction and clears it on
 * unbind.
 */
package com.zenrera.evropa.ui.fragments.artists;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

public class ArtistsPageFragment_ViewBinding implements Unbinder {
	private ArtistsPageFragment target;

	@UiThread
	public ArtistsPageFragment_ViewBinding(ArtistsPageFragment target, View source) {
		this.target = target;

		// Throws if the view is missing or is not a RecyclerView; the string names the field in
		// that error.
		target.recyclerViewArtists = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerViewArtists'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ArtistsPageFragment target = this.target;
		// A second unbind fails here, since the first one clears the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recyclerViewArtists = null;
	}
}
