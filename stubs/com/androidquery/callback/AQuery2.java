/*
 * Stand-in for AQuery2, which ships inside the Toutiao ad SDK (no registry serves it): it loads
 * an image URL into a view through the served Glide.
 */
package com.androidquery.callback;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AQuery2 {
    private final Context context;
    private View view;

    public AQuery2(Context context) {
        this.context = context;
    }

    public AQuery2 id(View view) {
        this.view = view;
        return this;
    }

    public AQuery2 image(String url) {
        if (view instanceof ImageView) Glide.with(context).load(url).into((ImageView) view);
        return this;
    }
}
