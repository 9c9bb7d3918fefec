/*
 * Caches the views of one inflated banner item, found by id in the constructor, for the image
 * loader to fill. It also carries state written by the loader: the last model loaded, an enabled
 * flag and the value passed to setLoadComplete. getItemView hands the root back to the carousel
 * library.
 */
package com.minovex.business.library.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shuzizitianse.R;

public class LibraryBannerViewHolder extends com.youth.banner.loader.BannerViewHolder {
    public final View rootView;

    public final ImageView image;

    public final TextView title;

    public final TextView subtitle;

    public final View button;

    public final View space;

    public final ProgressBar loading;

    public final ViewGroup cardContainer;
    public final ViewGroup linearContainer;

    /**
     * The last model handed to the loader: a drawable resource id, a thumbnail File or a URL
     * string, depending on the banner type; TIKTOK binds leave it unchanged.
     */
    private Object data;
    private boolean enabled = true;
    private boolean expanded;

    LibraryBannerViewHolder(View rootView) {
        this.rootView = rootView;
        this.image = rootView.findViewById(R.id.view_image);

        this.title = rootView.findViewById(R.id.view_text);
        this.subtitle = rootView.findViewById(R.id.view_sub_text);

        this.button = rootView.findViewById(R.id.view_btn);
        this.space = rootView.findViewById(R.id.space);

        this.loading = rootView.findViewById(R.id.pb_loading);
        this.cardContainer = rootView.findViewById(R.id.container_cv);
        this.linearContainer = rootView.findViewById(R.id.container_l);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setEnabledFlag(boolean flag) {
        this.enabled = flag;
    }

    public void setLoadComplete(boolean b) {
        expanded = b;
    }

    @Override
    public View getItemView() {
        return rootView;
    }

    /**
     * Both containers always change together, so a slide never shows one text block without the
     * other.
     */
    public void setContainerVisible(boolean visible) {
        if (visible) {
            linearContainer.setVisibility(View.VISIBLE);
            cardContainer.setVisibility(View.VISIBLE);
        } else {
            cardContainer.setVisibility(View.GONE);
            linearContainer.setVisibility(View.GONE);
        }
    }
}
