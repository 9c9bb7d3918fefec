/*
 * Lists the achievements. onCreate reports the page view, then inflates one text row per entry of
 * AchieveManager.ACHIEVEMENTS into ll_achievements, showing the title, the capped count and the
 * goal. A row is selected when its achievement is reached. Nothing refreshes the rows after
 * creation.
 */
package com.minovex.business.achieve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.analytics.Analytics;
import com.minovex.common.base.BaseActivity;
import com.minovex.data.userachieve.AchieveManager;
import com.shuzizitianse.R;

/** The achievements, each with the user's count towards it; reached ones are marked. */
public class AchieveActivity extends BaseActivity {
    /** The page lists every achievement; My works passes no achievement id. */
    public static void start(Activity activity, String achievementId) {
        activity.startActivity(new Intent(activity, AchieveActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achieve);
        Analytics.Achievement.showAchievement();
        ViewGroup list = findViewById(R.id.ll_achievements);
        AchieveManager manager = AchieveManager.getInstance();
        for (AchieveManager.Achievement a : AchieveManager.ACHIEVEMENTS) {
            TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.item_achievement, list, false);
            // The count is capped at the goal so a row never shows more than it. For example, a
            // count of 7 toward a goal of 5 shows 5.
            int count = Math.min(manager.getCount(a.event), a.goal);
            row.setText(getString(R.string.pbn_achieve_row, a.title, count, a.goal));
            // The selected state is what marks a reached achievement's row.
            row.setSelected(manager.isReached(a));
            list.addView(row);
        }
    }
}
