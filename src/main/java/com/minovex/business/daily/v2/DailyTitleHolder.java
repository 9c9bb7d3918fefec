/*
 * Finds the title card's views once; bindData loads the thumbnail at the given size and shows the
 * large gift only while the item's gift is enabled, and the page calls setRemainTime separately
 * each minute.
 */
package com.minovex.business.daily.v2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.ImageLoader;
import com.shuzizitianse.R;

/** The title card: today's picture, the gift while it is not claimed, the time to the next one. */
public class DailyTitleHolder extends AbsDailyHolder {
    public final View ivImageBack;
    public final View ivGifLarge;
    public final View startBtn;
    public final ImageView ivImage;
    private final TextView tvRemain;
    private final int thumbSize;

    public DailyTitleHolder(View itemView, int thumbSize) {
        super(itemView);
        ivImageBack = itemView.findViewById(R.id.ivImageBack);
        ivGifLarge = itemView.findViewById(R.id.ivGifLarge);
        startBtn = itemView.findViewById(R.id.startBtn);
        ivImage = itemView.findViewById(R.id.ivImage);
        tvRemain = itemView.findViewById(R.id.tvRemain);
        this.thumbSize = thumbSize;
    }

    public void bindData(DailyTitleItem item) {
        // A failed load shows the fail drawable.
        ImageLoader.with(ivImage).load(item.imgItem.imgEntity.getThumbUrl(thumbSize)).error(R.drawable.ic_img_fail).into(ivImage);
        ivGifLarge.setVisibility(item.gifEnabled ? View.VISIBLE : View.GONE);
    }

    public void setRemainTime(int day, int hour, int minute) {
        // Day, hour and minute fill the format string's placeholders in that order.
        tvRemain.setText(tvRemain.getResources().getString(R.string.pbn_daily_remain_time, day, hour, minute));
    }
}
