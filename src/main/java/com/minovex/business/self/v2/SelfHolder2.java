/*
 * The shared holder type for header and work rows, so one adapter can return either kind.
 */
package com.minovex.business.self.v2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A row of the My works page. */
public class SelfHolder2 extends RecyclerView.ViewHolder {
    public SelfHolder2(View itemView) {
        super(itemView);
    }
}
