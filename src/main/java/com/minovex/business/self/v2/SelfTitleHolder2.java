/*
 * Binds the profile header of the my-works screen: the avatar, the name, a sync tip, the
 * achievement badge and its count. Every change is mirrored onto a compact title bar whose views
 * are passed in from outside. onBindData first wires the click listeners once, then applies
 * HeaderData. A logged-out user gets a pink, button-styled name that leads to login, and a
 * logged-in user sees a plain name with the last sync time. The avatar and its white background
 * circle load with a circle crop and are copied into the compact title once ready.
 */
package com.minovex.business.self.v2;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.user.session.UserSession;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.self.login.LoginActivity;
import com.minovex.business.setting.SettingActivity;
import com.minovex.common.utils.DeviceUtils;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.ui.widget.RubikTextView;
import com.shuzizitianse.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelfTitleHolder2 extends SelfHolder2 {
    /**
     * The Locale.US format keeps the sync time's digits and layout the same whatever the device
     * locale is.
     */
    private static final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    View containerView;
    Toolbar toolbar;

    ImageView ivHeaderBg;
    ImageView ivHeader;
    TextView tvName;
    TextView tvTip;
    View btnBadge;
    RubikTextView achieveNum;
    View ivSetting;

    SelfViews.SmallTitleViews smallTitle;

    /**
     * onBindData calls setupEvent on every bind, and this flag keeps the listeners from being
     * attached more than once per holder.
     */
    boolean bSetupEvent = false;

    public SelfTitleHolder2(View v, SelfViews.SmallTitleViews smallTitle) {
        super(v);
        containerView = v;
        this.smallTitle = smallTitle;

        toolbar = v.findViewById(R.id.toolbar);

        ivHeaderBg = v.findViewById(R.id.iv_header_bg);
        ivHeader = v.findViewById(R.id.iv_header);
        tvName = v.findViewById(R.id.tv_name);
        tvTip = v.findViewById(R.id.tv_sync_tip);
        btnBadge = v.findViewById(R.id.btn_badge);
        achieveNum = v.findViewById(R.id.achieveNum);
        ivSetting = v.findViewById(R.id.iv_setting);
        // When achievements are off, both badges are hidden. Setting a zero count also hides the
        // number and the compact dot.
        if (!AchieveManager.isAchieveEnabled()) {
            btnBadge.setVisibility(View.GONE);
            smallTitle.badgeView.setVisibility(View.GONE);
            setAchieveNum(0);
        }
        // This keeps the view's current typeface family and only adds bold.
        achieveNum.setTypeface(achieveNum.getTypeface(), Typeface.BOLD);
    }

    public View getContainerView() {
        return containerView;
    }

    void setupEvent(Fragment f) {
        if (!bSetupEvent) {
            bSetupEvent = true;

            // The listeners capture the fragment from the first bind, and getActivity is read when
            // the click happens.
            ivSetting.setOnClickListener(v -> SettingActivity.start(f.getActivity()));

            // The avatar, the name and their compact copies open login only when there is no user
            // id. For a logged-in user the tap does nothing.
            ivHeader.setOnClickListener(v -> {
                if (TextUtils.isEmpty(UserSession.getUserId())) {
                    Analytics.MyWorkScreen.clickLogIn();
                    LoginActivity.start(f.getActivity());
                }
            });

            btnBadge.setOnClickListener(v -> {
                Analytics.MyWorkScreen.clickAchievementIcon();
                AchieveActivity.start(f.getActivity(), null);
            });
            tvName.setOnClickListener(v -> {
                if (TextUtils.isEmpty(UserSession.getUserId())) {
                    Analytics.MyWorkScreen.clickLogIn();
                    LoginActivity.start(f.getActivity());
                }
            });


            smallTitle.headerView.setOnClickListener(v -> {
                if (TextUtils.isEmpty(UserSession.getUserId())) {
                    Analytics.MyWorkScreen.clickLogIn();
                    LoginActivity.start(f.getActivity());
                }
            });

            smallTitle.badgeView.setOnClickListener(v -> {
                Analytics.MyWorkScreen.clickAchievementIcon();
                AchieveActivity.start(f.getActivity(), null);
            });
            smallTitle.nameView.setOnClickListener(v -> {
                if (TextUtils.isEmpty(UserSession.getUserId())) {
                    Analytics.MyWorkScreen.clickLogIn();
                    LoginActivity.start(f.getActivity());
                }
            });
        }
    }


    public void onBindData(Fragment f, SelfAdapter2.HeaderData h) {
        setupEvent(f);

        // A null HeaderData leaves the views untouched. A missing userInfo skips the profile
        // refresh but still applies the count.
        if (h !=null) {
            if (h.userInfo != null) {
                updateUI(f, h.userInfo);
            }
            setAchieveNum(h.achieveCount);
        }
    }

    public void updateUI(Fragment f, SelfAdapter2.UserInfo info) {
        String tip = null;

        // Each branch resets the background, width, gravity and color that the other branch
        // changes, so a holder can switch between the logged-in and logged-out looks when rebound.
        if (!info.notLoggedIn) {
            tvName.setBackground(null);
            tvName.setTextColor(tvName.getResources().getColor(R.color.white));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvName.getLayoutParams();
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            tvName.setLayoutParams(layoutParams);
            tvName.setGravity(Gravity.START);
            // The stored sync time is in seconds, and Date needs milliseconds, so 90 s becomes
            // 90,000 ms. A value of zero or less selects the generic sync message.
            long last = UserSession.getLastSyncTime() * 1000L;
            if (last > 0) {
                tip = tvName.getResources().getString(R.string.pbn_myworks_last_sync_prefix) + " ";
                tip += mTimeFormat.format(new Date(last));
            } else {
                tip = tvName.getResources().getString(R.string.pbn_cloud_msg_user_data_sync);
            }
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvName.getLayoutParams();
            // The button-style name gets a fixed width, 1.34 times larger on tablets. Because the
            // result is stored back into an int it is truncated, so 100 px becomes 134 and 75 px
            // becomes 100.
            layoutParams.width = tvName.getResources().getDimensionPixelOffset(R.dimen.banner_btn_text_size);
            if (DeviceUtils.isTablet(tvName.getContext())) {
                layoutParams.width *= 1.34F;
            }
            tvName.setLayoutParams(layoutParams);
            tvName.setGravity(Gravity.CENTER);
            tvName.setBackgroundResource(R.drawable.button_open);
            tvName.setTextColor(tvName.getResources().getColor(R.color.colorPink));
            tip = tvName.getResources().getString(R.string.pbn_myworks_unlog);
        }


        tvName.setText(info.name);
        tvTip.setText(tip);
        smallTitle.nameView.setText(info.name);

        // A plain white drawable is cropped into a circle behind the avatar, and the compact title
        // receives the same circle when it is ready.
        ImageLoader.with(f)
                .load(new ColorDrawable(tvName.getResources().getColor(R.color.white)))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(new DrawableImageViewTarget(ivHeaderBg) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        smallTitle.headerBgView.setImageDrawable(resource);
                    }
                });
        // A non-empty avatar URL wins. A null or empty URL falls back to the bundled avatar
        // resource.
        Object avatar = !TextUtils.isEmpty(info.avatarUrl) ? info.avatarUrl : info.avatarRes;
        ImageLoader.with(f)
                .load(avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(new DrawableImageViewTarget(ivHeader) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        smallTitle.headerView.setImageDrawable(resource);

                    }
                });
    }

    /**
     * The count text is always set. At zero or below, the number turns INVISIBLE and keeps its
     * space, while the compact dot turns GONE.
     */
    public void setAchieveNum(int num) {
        if (this.achieveNum != null) {
            achieveNum.setText(num + "");
            achieveNum.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (smallTitle != null && smallTitle.dotView != null) {
            smallTitle.dotView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
