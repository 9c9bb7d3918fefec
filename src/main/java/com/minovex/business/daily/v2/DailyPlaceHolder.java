/*
 * Placeholder row holder with no views; the adapter binds nothing here.
 */
package com.minovex.business.daily.v2;

import android.view.View;

public class DailyPlaceHolder extends AbsDailyHolder {
    public DailyPlaceHolder(View itemView) {
        super(itemView);
    }
}
