/*
 * Hosts the tab pages in a view pager with a bottom row of tab views built from MainPageTabItems,
 * kept in step with the pager through its page listener. First-time users go to the consent screen
 * before anything else; otherwise each creation and new intent acts on a deeplink, and each
 * creation asks for an app update. Colouring results may bring the rate-us dialog over the current
 * page, via the handler cleared on destroy.
 */
package com.minovex.business.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.analytics.Analytics;
import com.minovex.analytics.PicScanAnalyzer;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.gdpr.GdprActivity;
import com.minovex.business.library.bonus.BonusManager;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.business.update.AppVersionClientImp;
import com.minovex.business.update.UpdateUIImp;
import com.minovex.business.update.v2.AppVersionClient;
import com.minovex.business.update.v2.UpdateUI;
import com.minovex.common.base.BaseActivity;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.library.base.PrefUtil;
import com.shuzizitianse.R;

/**
 * The main screen: the tab pages in a pager with the bottom tab bar. On first run it sends the
 * user to the consent screen first.
 */
public class MainActivity extends BaseActivity {
    private static final String EXTRA_DEEPLINK = "deeplink";
    /**
     * Request code for the colouring screen; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_COLOR = 13;

    private ViewPager viewPager;
    private ViewGroup tabBar;
    /**
     * Shared with pages through getPicScanAnalyze; once a page clears it, that returns null.
     */
    private PicScanAnalyzer picScanAnalyzer;
    private AppVersionClient versionClient;
    private UpdateUI updateUI;
    private final Handler handler = new Handler();

    /** With clearTop, the main screen already running is brought back instead of a new one. */
    public static void start(Activity activity, boolean clearTop, DeeplinkData deeplink) {
        Intent intent = new Intent(activity, MainActivity.class).putExtra(EXTRA_DEEPLINK, deeplink);
        if (clearTop) {
            // With an existing main screen, activities above it close and it gets the intent in
            // onNewIntent instead of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }

    public static PicScanAnalyzer getPicScanAnalyze(Fragment fragment) {
        Activity activity = fragment.getActivity();
        // Null when the fragment is detached or hosted by another activity.
        return activity instanceof MainActivity ? ((MainActivity) activity).picScanAnalyzer : null;
    }

    public static void destroyPicScanAnalyze(Fragment fragment) {
        if (fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) fragment.getActivity()).picScanAnalyzer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the consent flag is saved, this screen only opens the consent screen and finishes;
        // return skips all setup, so the view and client fields below stay null.
        if (!PrefUtil.getBoolean("pref_key_gdpr_showed", false)) {
            startActivity(new Intent(this, GdprActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        picScanAnalyzer = new PicScanAnalyzer();
        viewPager = findViewById(R.id.vp_main);
        // Keeps every page alive, so switching tabs never recreates one.
        viewPager.setOffscreenPageLimit(MainPageTabItems.getCount());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkTab(position);
            }
        });
        tabBar = findViewById(R.id.ll_tabs);
        for (int i = 0; i < MainPageTabItems.getCount(); i++) {
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.item_main_tab, tabBar, false);
            tab.setText(MainPageTabItems.getTitleRes(i));
            // A final copy gives each tab's click handler its own index.
            final int position = i;
            tab.setOnClickListener(v -> onTabClicked(position));
            tabBar.addView(tab);
        }
        // The page listener fires only on changes, so the first tab is marked here.
        checkTab(0);
        Analytics.HomeScreen.showHome();
        handleDeeplink(getIntent().getParcelableExtra(EXTRA_DEEPLINK));
        checkUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeeplink(intent.getParcelableExtra(EXTRA_DEEPLINK));
    }

    private void handleDeeplink(DeeplinkData deeplink) {
        if (deeplink == null) {
            return;
        }
        // A colouring id wins over a bonus id; both getters must give non-null strings. The
        // colouring screen's result comes back under REQUEST_COLOR.
        if (!deeplink.getColoringId().isEmpty()) {
            Analytics.Deeplink.showPicDeeplink(deeplink.getColoringId());
            ColorDrawActivity.startForResult(this, deeplink.getColoringId(), 1, "deeplink", REQUEST_COLOR, false);
        } else if (!deeplink.getBonusId().isEmpty()) {
            Analytics.Deeplink.showScrDeeplink(deeplink.type);
            // The id waits in BonusManager under "bonus" for the library, then the first tab is
            // shown.
            BonusManager.getInstance().put("bonus", deeplink.getBonusId());
            gotoTab(0);
        }
    }

    /** At most once a day the server is asked for a newer version; the dialog offers it. */
    private void checkUpdate() {
        versionClient = AppVersionClientImp.create();
        updateUI = UpdateUIImp.create(this, versionClient);
        versionClient.fetch(resp -> {
            // Only a successful response with data reaches the dialog, and only then is the shown
            // mark set.
            if (resp != null && resp.isSuccess() && resp.getData() != null) {
                updateUI.handleUpdateInfo(resp.getData());
                versionClient.setUpdateDialogShowed();
            }
        });
    }

    private void onTabClicked(int position) {
        switch (MainPageTabItems.getType(position)) {
            case PageType_Library:
                Analytics.HomeScreen.clickLibrary();
                break;
            case PageType_Daily:
                Analytics.HomeScreen.clickDaily();
                break;
            case PageType_Activity:
                Analytics.HomeScreen.clickNews();
                break;
            case PagetType_MyWorks:
                Analytics.HomeScreen.clickMywork();
                break;
        }
        gotoTab(position);
    }

    /** The pager's page listener marks the tab. */
    public void gotoTab(int position) {
        viewPager.setCurrentItem(position, false);
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    private void checkTab(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TextView tab = (TextView) tabBar.getChildAt(i);
            tab.setSelected(i == position);
            // Each tab's top icon switches between its selected and plain forms; the other sides
            // stay empty.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, MainPageTabItems.getIconRes(i, i == position), 0, 0);
        }
    }

    /** A picture coloured to the end may bring the rate-us dialog over the current page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a colouring result with RESULT_OK or code 12 goes on.
        if (requestCode != REQUEST_COLOR || (resultCode != RESULT_OK && resultCode != 12)) {
            return;
        }
        // Looks up the current page by the tag FragmentPagerAdapter gives its pages, built from
        // the pager id and index; with no page found, no dialog.
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + getCurrentPage());
        if (page != null) {
            RateUsManager.tryCreate(null, handler, page);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // updateUI is null when onCreate stopped at the consent check, so this also skips
        // versionClient.
        if (updateUI != null) {
            updateUI.destroy();
            versionClient.cancel();
        }
        // Drops anything still queued on this handler, which RateUsManager was given.
        handler.removeCallbacksAndMessages(null);
    }
}
