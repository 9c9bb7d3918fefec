/*
 * Library page of the main screen. initViews hides the pager, registers with CategoryCache and
 * starts a category load. The local or remote result reaches onCategoriesLoaded, which builds one
 * tab per visible category or shows a retry view. Once categories exist and the page is primary,
 * loadPacks fetches packs and JigsawPopController hands back a popup Runnable, which waits in
 * pendingPacksPopup until the fragment is both resumed and primary. The banner refreshes when
 * coloring records change, and banner taps lead to Facebook, the gift tab or an image.
 */
package com.minovex.business.library;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.log.LogUtil;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.business.library.banner.LibraryBanner;
import com.minovex.business.library.banner.LibraryBannerBean;
import com.minovex.business.library.banner.LibraryBannerGlideImageLoader;
import com.minovex.business.library.banner.LibraryBannerList;
import com.minovex.business.library.banner.LibraryBannerProvider;
import com.minovex.business.library.banner.LibraryBannerViewHolder;
import com.minovex.business.library.banner.LibraryTabPagerAdapter;
import com.minovex.business.library.bonus.BonusManager;
import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.packs.JigsawActivity;
import com.minovex.common.base.PageVisibilityCallback;
import com.minovex.common.utils.DimenUtils;
import com.minovex.common.utils.FacebookHelper;
import com.minovex.common.util.PageSwitchHelper;
import com.minovex.common.data.Result;
import com.minovex.data.colorrepo.CategoryCache;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ClassifyEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.pack.PackInfo;
import com.minovex.data.pack.PackRepository;
import com.minovex.data.record.ColorRecordRepository;
import com.minovex.library.base.NetUtil;
import com.minovex.library.base.ToastUtil;
import com.minovex.ui.dialog.UpgradeDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.shuzizitianse.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class LibraryFragment extends BaseMainFragment implements PageVisibilityCallback, CategoryCache.CategoryListener {

    /**
     * Time of the last accepted image open. checkAndOpenImage uses it for a 1500 ms tap debounce.
     */
    private long lastClickTime;
    /**
     * Holds the popup Runnable from JigsawPopController until runPendingPacksPopup finds the
     * fragment resumed and primary. It is null when nothing is waiting.
     */
    private Runnable pendingPacksPopup;

    private CoordinatorLayout rootLayout;
    private ProgressBar progressBar;
    private LibraryBanner banner;
    private LibraryBannerList bannerData;
    /**
     * Makes sure banner setup runs only once per view.
     */
    private boolean bannerInitialized = false;

    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private FragmentPagerItems pagerItems;
    private PagerAdapter pagerAdapter;

    /**
     * Assigned at the end of onSetPrimary. runPendingPacksPopup and onResume read it to decide
     * whether the popup may appear.
     */
    private boolean isPrimary;
    private Disposable packsSubscription;
    private JigsawPopController jigsawPopController;
    private View retryView;
    /**
     * True once tabs have been built from a non-empty category list. While it is true, later
     * category results are ignored and pack loading is allowed.
     */
    private boolean hasCategories;
    private boolean inMultiWindow;
    private DailyClaimManager dailyManager;
    private DailyClaimManager.ClaimChangeListener dailyListener;

    private ColorRecordRepository recordRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_library, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);


        // A change to a coloring record refreshes the banners keyed by that record's id. The state
        // argument is not read.
        recordRepository = new ColorRecordRepository(getActivity()) {
            @Override
            protected void onRecordChanged(String id, int state) {
                refreshBannersForTag(id);
            }
        };
        // The repository is registered once per view and unregistered in onDestroyView.
        recordRepository.register();
    }

    @Override
    public void onSetPrimary(boolean isPrimary) {
        LogUtil.info("LibraryFragment", "onSetPrimary " + isPrimary);
        if (isPrimary) {
            Analytics.LibraryScreen.showLibrary();
            if (hasCategories) {
                runPendingPacksPopup();
                // The fetch is posted, so it starts only after isPrimary is assigned below.
                handler.post(() -> loadPacks());
            }
        } else {
            // Leaving the page hides a visible popup. A Runnable that has not run yet stays in
            // pendingPacksPopup.
            if (jigsawPopController != null) {
                jigsawPopController.dismissPopup();
            }
        }
        this.isPrimary = isPrimary;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startAutoPlay();
        }
        // Returning to a primary page that has tabs first runs any waiting popup, then fetches
        // packs again, which may produce a new popup.
        if (hasCategories && isPrimary) {
            runPendingPacksPopup();
            loadPacks();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            // Pairs with startAutoPlay in onResume, so the banner does not cycle while the page is
            // paused.
            banner.stopAutoPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (banner != null) {
            banner.releaseBanner();
        }
        if (recordRepository != null) {
            recordRepository.unregister();
        }
        if (jigsawPopController != null) {
            // Cancelling the load keeps a finished thumbnail load from handing a popup to a
            // fragment that no longer has a view.
            jigsawPopController.cancelLoading();
        }
        if (packsSubscription != null) {
            // Disposing stops pack results from reaching onPacksLoaded after the view is gone.
            packsSubscription.dispose();
        }
        CategoryCache.getInstance().removeListener(this);
        CategoryCache.getInstance().cancelLoads();
        // A new view loads its categories and sets up its banner again.
        hasCategories = false;
        bannerInitialized = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The daily listener is added in initViews but removed only here, so it outlives the view.
        registerDailyListener(false);
    }

    @Override
    protected void clearPendingAction(ImgEntity imgEntity) {
        super.clearPendingAction(imgEntity);
        // Saves a classify entry for the image with the current time. subscribe() with no
        // callbacks only starts the save.
        ClassifyEntity classifyEntity = new ClassifyEntity();
        classifyEntity.setTime(System.currentTimeMillis());
        classifyEntity.setImgId(imgEntity.getId());
        classifyEntity.setClassify(4);
        ColorImageRepo.getInstance().saveClassify(classifyEntity).subscribe();
    }

    public void setCurrentPage(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    private void initViews(View view) {
        appBarLayout = view.findViewById(R.id.appbar);
        rootLayout = view.findViewById(R.id.rootLayout);
        banner = view.findViewById(R.id.bannerLayout);
        progressBar = view.findViewById(R.id.progressBar);
        pagerItems = FragmentPagerItems.with(getContext()).create();
        pagerAdapter = new LibraryTabPagerAdapter(getChildFragmentManager(), pagerItems);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = view.findViewById(R.id.tableLayout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                UpgradeDialog.dismissIfShowing();
                PageSwitchHelper.onPageSwitched();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The pager and tab bar stay hidden, with the progress bar shown, until onCategoriesLoaded
        // calls setLoading(false).
        viewPager.setVisibility(View.INVISIBLE);
        appBarLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The listener is added before the load starts, so it is in place for any result the load
        // delivers.
        CategoryCache.getInstance().addListener(this);
        CategoryCache.getInstance().loadCategories(3);
        // bannerData must exist before initMultiWindow runs, because initBanner passes it to
        // banner.setup.
        bannerData = LibraryBannerProvider.createBanners();

        initMultiWindow();

        dailyManager = new DailyClaimManager();
        registerDailyListener(true);
    }

    private void initMultiWindow() {
        // isInMultiWindowMode exists only from API 24 (N), so older devices are always treated as
        // full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            inMultiWindow = activity.isInMultiWindowMode();
            if (inMultiWindow) {
                // In multi-window mode the banner is hidden and never set up, so bannerInitialized
                // stays false.
                banner.setVisibility(View.GONE);
            } else {
                initBanner();
                banner.setVisibility(View.VISIBLE);
                appBarLayout.setExpanded(true, true);
            }

        } else {
            inMultiWindow = false;
            initBanner();
        }

    }

    private void loadPacks() {
        // Disposing the previous subscription means only the newest fetch delivers results.
        if (packsSubscription != null) {
            packsSubscription.dispose();
        }
        packsSubscription = PackRepository.getInstance().fetchPacks()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onPacksLoaded)
                .subscribe();
    }

    private void onPacksLoaded(Result result) throws Exception {
        if (result == Result.FAILURE) {
            return;
        }
        // After a result that is not a failure, the list is read from the repository rather than
        // from the result. An empty list shows nothing.
        List<PackInfo> list = PackRepository.getInstance().getPackList();
        if (list.isEmpty()) {
            return;
        }
        showPacks(list);
    }

    private void showPacks(List<PackInfo> list) {
        ensureJigsawPopController();
        // setPendingAction receives the popup Runnable once the thumbnail has loaded.
        jigsawPopController.showPopupForPacks(list, this::setPendingAction);
    }

    private void setPendingAction(Runnable runnable) {
        // A newer Runnable replaces one that has not run yet, so at most one popup waits at a
        // time.
        pendingPacksPopup = runnable;
        runPendingPacksPopup();
    }

    private void runPendingPacksPopup() {
        // The waiting popup runs only when the fragment is resumed and primary, and is then
        // cleared so it shows once. Otherwise it stays for onResume or onSetPrimary to run.
        if (pendingPacksPopup == null) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        if (!isPrimary) {
            return;
        }
        pendingPacksPopup.run();
        pendingPacksPopup = null;
    }


    /**
     * Creates the controller once, anchored to rootLayout and sharing the fragment's handler. Taps
     * on its popup open JigsawActivity.
     */
    private void ensureJigsawPopController() {
        if (jigsawPopController != null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        this.jigsawPopController = new JigsawPopController(activity, rootLayout, handler, this::openJigsaw);
    }

    private void openJigsaw() {
        if (getContext() != null) {
            JigsawActivity.start(getContext());
        }
    }


    private void initBanner() {
        if (bannerInitialized) {
            return;
        }
        bannerInitialized = true;
        // The image loader receives this fragment, and clicks come back to onBannerClicked with
        // the holder and the banner position.
        banner.setup(bannerData,  new LibraryBannerGlideImageLoader(this), this::onBannerClicked);
    }

    private void onBannerClicked(com.youth.banner.loader.BannerViewHolder holder, int index) {
        if (getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // index is the banner position and is used to index bannerData.getBanners(). Each entry
        // there is cast to LibraryBannerBean.
        LibraryBannerBean data = (LibraryBannerBean) bannerData.getBanners().get(index);
        if (data != null) {
            onBannerItemClick(activity, index, data, ((LibraryBannerViewHolder) holder));
        }
    }

    /**
     * Shows or hides the view offered when loading the categories failed.
     */
    private void showRetryView(boolean show) {
        LogUtil.debug("LibraryFragment", "showRetryView " + show);
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (show) {
            // The retry view is inflated once and then reused every time it is shown or hidden.
            if (retryView == null) {
                retryView = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, rootLayout, false);
            }
            // The view is added only when it has no parent. Because hiding removes it, the tips
            // and the click listener are set again each time it is added back.
            if (retryView.getParent() == null) {
                // The view is full width, wraps its height and is centred in the coordinator
                // layout.
                CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                lp.topMargin = 0;
                rootLayout.addView(retryView, lp);
                TextView tvRetryTips = retryView.findViewById(R.id.tv_retry_tips);
                initRetryTips(tvRetryTips);

                retryView.findViewById(R.id.btn_try_again).setOnClickListener(this::onRetryClicked);
            }
            appBarLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
        } else {
            // Hiding removes the view from rootLayout instead of changing its visibility.
            if (retryView != null && retryView.getParent() != null) {
                rootLayout.removeView(retryView);
            }
            appBarLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    private void onRetryClicked(View view) {
        performRetry();
    }

    private void performRetry() {
        LogUtil.debug("LibraryFragment", "performRetry");
        // The steps run in order: hide the retry view, show the progress bar, cancel running
        // loads, then start a new one. The result comes back through onLocalLoaded or
        // onRemoteLoaded.
        showRetryView(false);
        setLoading(true);
        CategoryCache.getInstance().cancelLoads();
        CategoryCache.getInstance().loadCategories(3);
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            viewPager.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            appBarLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void onCategoriesLoaded(List<CategoryEntity> list) {
        setLoading(false);
        // A null or empty list leaves hasCategories false and shows the retry view instead of
        // tabs.
        if (list == null || list.isEmpty()) {
            hasCategories = false;
            setLoading(false);
            showRetryView(true);
            return;
        }
        hasCategories = true;
        setLoading(false);
        showRetryView(false);
        // Old tabs are dropped before the new ones are built.
        pagerItems.clear();
        int pos = 0;
        for (CategoryEntity category : list) {
            if (category.isHidden()) {
                // hidden categories get no tab
                continue;
            }
            Bundle args = new Bundle();
            args.putParcelable("data", category);
            // pos counts only visible categories, so "index" holds the tab position. For [A,
            // hidden B, C], A gets 0 and C gets 1.
            args.putInt("index", pos);
            pagerItems.add(FragmentPagerItem.of(category.getTitle(), LibraryGalleryFragment.class, args));
            pos++;
        }
        pagerAdapter.notifyDataSetChanged();
        // Binding after notifyDataSetChanged lets the tab strip read the new titles.
        tabLayout.setViewPager(viewPager);

        if (pagerItems.size() > 0) {
            showBonusTab();
        }
    }

    private void registerDailyListener(boolean register) {
        if (register) {
            // The listener is added only when none exists yet, so calling this again does not add
            // it twice.
            if (dailyListener == null) {
                dailyListener = this::onDailyChanged;
                dailyManager.addListener(dailyListener);
            }
        } else {
            if (dailyListener != null) {
                dailyManager.removeListener(dailyListener);
            }
        }

    }

    private void onDailyChanged(boolean claimed) {
        if (bannerData != null) {
            // In either claim state, the GIFT banner entry is passed to the banner again.
            banner.setData(bannerData.findByType(LibraryBannerBean.BannerType.GIFT));
        }
    }

    private void showBonusTab() {
        // Runs only when BonusManager has an entry keyed "bonus". The page switch is posted, so it
        // runs after the main-thread work that built the tabs.
        if (BonusManager.getInstance().find("bonus") != null) {
            handler.post(this::scrollToBonusTab);
        }
    }

    private void scrollToBonusTab() {
        // Index 1 is the second tab.
        setCurrentPage(1);
    }

    // CategoryCache Listener

    @Override
    public void onLocalLoaded(List<CategoryEntity> list, Throwable throwable) {
        // Once tabs exist, later results are ignored, also when a posted result runs. Results that
        // arrive off the main thread are posted to handler.
        if (hasCategories) {
            return;
        }
        // An empty local list is ignored, leaving the decision to the remote result, which can
        // show the retry view. The throwable is not read.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onCategoriesLoaded(list);
        } else {
            handler.post(() -> dispatchCategories(list));
        }
    }

    private void dispatchCategories(List<CategoryEntity> list) {
        // hasCategories is checked again because another result may have built the tabs between
        // posting and running.
        if (!hasCategories) onCategoriesLoaded(list);
    }

    @Override
    public void onRemoteLoaded(List<CategoryEntity> list, Throwable throwable) {
        // The remote list is shown as it comes. A non-empty list builds tabs, while a null or
        // empty one shows the retry view.
        if (hasCategories) {
            return;
        }
        // A detached fragment skips the update.
        if (isDetached()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onCategoriesLoaded(list);
        } else {
            handler.post(() -> this.dispatchCategoriesFromWorker(list));
        }
    }

    private void dispatchCategoriesFromWorker(List<CategoryEntity> list) {
        // The same recheck as dispatchCategories, for the remote path.
        if (!hasCategories) onCategoriesLoaded(list);
    }

    public void onBannerItemClick(Activity activity, int index, LibraryBannerBean data, LibraryBannerViewHolder itemHolder) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // The analytics position is 1-based, so the first banner reports 1.
        Analytics.BannerDialog.clickBannerPicture(index + 1);

        if (data.type == LibraryBannerBean.BannerType.TIKTOK) {
            // TikTok banners call the helper before the network check, then continue through the
            // checks below.
            App.getInstance().getTiktokHelper().canOpenProfile(getActivity(), 0);
        }

        // Without a network connection, a toast is shown and the tap goes no further. Facebook and
        // gift banners are also stopped by this check.
        if (!NetUtil.isNetworkAvailable(activity.getApplicationContext())) {
            ToastUtil.show(R.string.pbn_err_msg_network);
            return;
        }
        if (data.isFacebook()) {
            FacebookHelper.openFacebookPage(activity);
            return;
        } else if (data.isGift()) {
            MainActivity act = ((MainActivity) getActivity());
            if (act == null) {
                return;
            }
            // Gift banners call MainActivity.gotoTab(1).
            act.gotoTab(1);
            return;
        }

        // A banner without an imageKey does nothing more.
        if (TextUtils.isEmpty(data.imageKey)) {
            return;
        }
        String imageId = data.imageKey;
        ImgEntity img = data.image;
        // With no loaded ImgEntity, the draw screen is started by id. Otherwise the image goes
        // through checkAndOpenImage and its debounce.
        if (img == null) {
            ColorDrawActivity.startForResult(activity, imageId, 1, "banner", 13, false);
        } else {
            checkAndOpenImage(index, img, itemHolder.image, itemHolder.getData(), "banner");
        }
    }

    @Override
    protected void checkAndOpenImage(int index, ImgEntity img, ImageView image, Object data, String from) {
        long curTime = System.currentTimeMillis();
        // Taps within 1500 ms of the last accepted tap are dropped, and lastClickTime is not
        // updated for them. For example, after a tap accepted at 1000, a tap at 2000 is dropped
        // (1000 ms), and a tap at 2600 passes (1600 ms).
        if (curTime - lastClickTime < 1500) {
            return;
        }
        lastClickTime = curTime;
        super.checkAndOpenImage(index, img, image, data, from);
    }

    private void refreshBannersForTag(String tag) {
        if (bannerData == null) {
            return;
        }
        List<LibraryBannerBean> list = bannerData.getBannersByKey(tag);
        // Each banner entry keyed by the tag is set on the banner view again. A null list means no
        // banner uses that tag.
        if (list != null) {
            for (LibraryBannerBean data : list) {
                banner.setData(data);
            }
        }
    }

    @Override
    protected String getCategoryName(String id) {
        // Returns null, so no category name is supplied for images on this page.
        return null;
    }

    @Override
    protected int getThumbSize() {
        // Thumbnail size for this page: 500 scaled by DimenUtils.
        return DimenUtils.scale(500);
    }

    @Override
    protected void setupViews() {
        pagerAdapter = null;
    }
}
