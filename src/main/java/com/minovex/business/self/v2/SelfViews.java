/*
 * Looks up the my-works screen's views once from the root view: the title bar, the list, the
 * progress overlay and the empty state. The compact title's header, name, badge, header background
 * and achievement dot are searched only within the title bar, so they must sit inside
 * R.id.title_bar. SmallTitleViews is an inner class, so each instance keeps a reference to the
 * SelfViews that created it.
 */
package com.minovex.business.self.v2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuzizitianse.R;

class SelfViews {
    View titleBar;
    RecyclerView recyclerView;
    FrameLayout progressView;
    LinearLayout emptyView;
    SmallTitleViews smallTitle;

    SelfViews(View v) {
        titleBar = v.findViewById(R.id.title_bar);
        recyclerView = v.findViewById(R.id.rv_mywork);
        progressView = v.findViewById(R.id.f_progress);
        emptyView = v.findViewById(R.id.l_empty);

        smallTitle = new SmallTitleViews();
        smallTitle.headerView = titleBar.findViewById(R.id.iv_header_small);
        smallTitle.nameView = titleBar.findViewById(R.id.tv_name_small);
        smallTitle.badgeView = titleBar.findViewById(R.id.btn_badge_small);
        smallTitle.headerBgView = titleBar.findViewById(R.id.iv_header_bg_small);
        smallTitle.dotView = titleBar.findViewById(R.id.achieve_dot_small);

    }

    class SmallTitleViews {
        ImageView headerView;
        TextView nameView;
        View badgeView;
        ImageView headerBgView;
        View dotView;
    }
}
