/*
 * Month header row holder; the adapter sets the month item's title on its one TextView.
 */
package com.minovex.business.daily.v2;

import android.view.View;
import android.widget.TextView;

import com.shuzizitianse.R;

public class DailyMonthHolder extends AbsDailyHolder {
    public TextView tv;

    public DailyMonthHolder(View itemView) {
        super(itemView);
        tv = itemView.findViewById(R.id.textView);
    }

}
