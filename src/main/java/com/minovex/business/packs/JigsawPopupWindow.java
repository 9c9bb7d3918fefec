/*
 * Inflates the popup layout once at construction, sized to wrap its content. Each show fills in
 * the picture and the pack-count text, sets the click action and places the window at the bottom
 * end of the anchor's window.
 */
package com.minovex.business.packs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.shuzizitianse.R;

/** A small popup over the library offering the packs: the newest pack's picture and their count. */
public class JigsawPopupWindow extends PopupWindow {

    public JigsawPopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_jigsaw, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(Activity activity, View anchor, Bitmap picture, int packNum, Runnable onClick) {
        View content = getContentView();
        ((ImageView) content.findViewById(R.id.iv_image)).setImageBitmap(picture);
        ((TextView) content.findViewById(R.id.tv_tip)).setText(activity.getString(R.string.pbn_jigsaw_popup, packNum));
        // The whole content view is the click target, and the click does not dismiss the popup
        // itself.
        content.setOnClickListener(v -> onClick.run());
        // The position is relative to the window that holds the anchor, not to the anchor view,
        // with no offset.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.END, 0, 0);
    }
}
