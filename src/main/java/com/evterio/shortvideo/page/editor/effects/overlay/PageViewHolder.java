/*
 * Wraps one RecyclerView item view; the constructor only passes the view to the base class, and
 * mImageView is left for other code to assign.
 */
package com.evterio.shortvideo.page.editor.effects.overlay;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evterio.shortvideo.quview.CircularImageView;

class PageViewHolder extends RecyclerView.ViewHolder {
    CircularImageView mImageView;
    public PageViewHolder(View itemView) {
        super(itemView);
    }
}
