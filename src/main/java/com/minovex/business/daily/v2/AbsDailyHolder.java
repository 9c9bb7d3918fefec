/*
 * Common base for the daily list's view holders; recycle is an empty hook that subclasses override
 * to release resources.
 */
package com.minovex.business.daily.v2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbsDailyHolder extends RecyclerView.ViewHolder {

    public AbsDailyHolder(View itemView) {
        super(itemView);
    }

    public void recycle() {

    }
}
