package com.evterio.neimeng.utls;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageBinder {
    /** Shows the image at path (a file or a URL) in view. */
    public static void loadImage(Context context, String path, ImageView view) {
        Glide.with(context).load(path).into(view);
    }
}
