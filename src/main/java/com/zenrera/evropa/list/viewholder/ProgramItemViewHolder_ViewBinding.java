/*
 * Binds and releases the three ProgramItemViewHolder fields by hand. The constructor looks up each
 * view in the source view by id and type, and unbind clears the fields again, which it may do only
 * once per binding.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProgramItemViewHolder_ViewBinding implements Unbinder {
    private ProgramItemViewHolder target;

    @UiThread
    public ProgramItemViewHolder_ViewBinding(ProgramItemViewHolder target, View source) {
        this.target = target;

        // The time id resolves through the imported support library R, while the other two ids
        // name the app's R in full. A missing or wrongly typed view fails here, and the quoted
        // description names the field in that error.
        target.timeTextView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeTextView'", TextView.class);
        target.nameTextView = Utils.findRequiredViewAsType(source, com.zenrera.europaplustv.R.id.program_name, "field 'nameTextView'", TextView.class);
        target.voiceImageView = Utils.findRequiredViewAsType(source, com.zenrera.europaplustv.R.id.voice, "field 'voiceImageView'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ProgramItemViewHolder target = this.target;
        // A second unbind throws instead of doing nothing, because the target is cleared just
        // below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timeTextView = null;
        target.nameTextView = null;
        target.voiceImageView = null;
    }
}
