/*
 * Holds a program row's time text, name text and indicator image, bound by id in the constructor.
 * ProgramAdapter sets the time and name and switches the image's visibility on every bind.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrera.europaplustv.R;

public class ProgramItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(android.support.v4.R.id.time)
    public TextView timeTextView;
    @BindView(R.id.program_name)
    public TextView nameTextView;
    @BindView(R.id.voice)
    public ImageView voiceImageView;

    public ProgramItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
