/*
 * Loads the daily pictures from the database on an io thread whenever the fragment resumes or the
 * category cache finishes a load, then rebuilds the adapter on the main thread. A minute timer on
 * the inherited handler keeps the title countdown current while resumed. Claiming, by gift or
 * start, records the claim and has the adapter move the picture from the title card into its
 * placeholder; opening goes through checkAndOpenImage.
 */
package com.minovex.business.daily.v2;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minovex.analytics.Analytics;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.data.colorrepo.CategoryCache;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.shuzizitianse.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The Daily tab: the daily pictures under their month headers. Until today's gift is claimed, the
 * newest picture shows in the title card with the time to the next one, and a placeholder keeps
 * its place in the list; claiming moves it there.
 */
public class DailyFragment extends BaseMainFragment implements DailyAdapter2.DailyItemClickListener, CategoryCache.CategoryListener {
    private DailyAdapter2 adapter;
    private View progressBar;
    private Disposable loading;
    /**
     * Reposts itself every minute; onResume removes a pending run before starting it and onPause
     * removes it, so one chain runs at most.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateRemainTime();
            handler.postDelayed(this, 60 * 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_daily, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        adapter = new DailyAdapter2(getContext());
        adapter.setDailyItemClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_daily);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A picture and the placeholder that keeps a picture's place take one column.
                int type = adapter.getItemViewType(position);
                return type == DailyAdapter2.ITEM_TYPE_IMG || type == DailyAdapter2.ITEM_TYPE_PLACE ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Every holder the adapter makes must be an AbsDailyHolder, or this cast fails on recycle.
        recyclerView.setRecyclerListener(holder -> ((AbsDailyHolder) holder).recycle());
        // The title card's time is set once its holder shows, then every minute.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Matched by view identity, so only the holder the adapter now reports as title
                // triggers an update.
                if (adapter != null && adapter.getTitleHolder() != null && adapter.getTitleHolder().itemView == child) {
                    updateRemainTime();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
        // The daily pictures come with the categories, which the library loads; each load that
        // ends reads them again.
        CategoryCache.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
        handler.removeCallbacks(tick);
        tick.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    @Override
    public void onSetPrimary(boolean isPrimary) {
        if (isPrimary) {
            Analytics.DailyScreen.showDailyPage();
        }
    }

    @Override
    public void onLocalLoaded(List<CategoryEntity> categories, Throwable error) {
        // Posted through handler so load runs there whatever thread the cache calls from; load
        // reads the database itself instead of taking the list passed in.
        handler.post(this::load);
    }

    @Override
    public void onRemoteLoaded(List<CategoryEntity> categories, Throwable error) {
        handler.post(this::load);
    }

    private void load() {
        // Disposing the previous query keeps a slower earlier result from overwriting a newer one.
        if (loading != null) loading.dispose();
        loading = Observable.fromCallable(() -> ColorImageRepo.getInstance().getDatabase().imgDao().getDaily())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, Throwable::printStackTrace);
    }

    private void show(List<ImgEntity> imgs) {
        // An empty result leaves the progress bar and the list as they were; a null adapter, set
        // by setupViews, skips the update.
        if (imgs.isEmpty() || adapter == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        List<DailyImgItem> items = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++) {
            ImgEntity img = imgs.get(i);
            int day = DailyItemHelper.toCalendar(img.getDay()).get(Calendar.DAY_OF_MONTH);
            // Only item 0 can be new, and only while its state is 0; number is the day of month,
            // so a day string ending in -07 gives 7.
            items.add(new DailyImgItem(img, i == 0 && img.getState() == 0, day));
        }
        adapter.clearData();
        if (DailyClaimManager.isClaimedToday()) {
            adapter.appendImgBean(items);
        } else {
            // Unclaimed: item 0 stays out of the grid, goes to the title card with the gift on,
            // and a placeholder marks its place; with one picture the grid part is empty.
            adapter.appendImgBean(items.subList(1, items.size()));
            adapter.appendTitleBean(new DailyTitleItem(true, items.get(0)));
            adapter.appendPlaceBean(items.get(0));
        }
        adapter.notifyDataSetChanged();
    }

    /** The time left until the next daily picture, at midnight. */
    private void updateRemainTime() {
        if (adapter == null) return;
        Calendar now = Calendar.getInstance();
        // The clone keeps today's date and zone, then the time is set to 00:00:00 and moved one
        // day on; milliseconds stay from now, so they cancel out.
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.add(Calendar.DAY_OF_MONTH, 1);
        // Whole minutes left, split into days, hours and minutes: at 21:30:40 it is 149 minutes,
        // shown as 0 days, 2 hours, 29 minutes.
        long minutes = (next.getTimeInMillis() - now.getTimeInMillis()) / 60000;
        adapter.setTitleRemainTime((int) (minutes / 1440), (int) (minutes / 60 % 24), (int) (minutes % 60));
    }

    private void claim(DailyImgItem item) {
        DailyClaimManager.markClaimed(true);
        // The adapter gives back the notification to run, or null when there is none.
        Runnable notify = adapter.moveTitleToPlace(item);
        if (notify != null) notify.run();
    }

    @Override
    public void onImgClicked(int position, DailyImgItem item, ImageView ivImg, Object imgObj) {
        Analytics.DailyScreen.clickDailyPicture();
        checkAndOpenImage(position, item.imgEntity, ivImg, imgObj, "daily");
    }

    @Override
    public void onTitleGifClicked(boolean isGifEnable, DailyImgItem item, DailyTitleHolder holder) {
        if (isGifEnable) {
            Analytics.DailyScreen.clickTitleGift();
            claim(item);
        }
    }

    @Override
    public void onStartClicked(DailyImgItem item, DailyTitleHolder holder) {
        // Claims first, then opens; openTitle looks the item's position up after the move.
        claim(item);
        openTitle(item, holder);
    }

    @Override
    public void onTitlePreviewClicked(DailyImgItem item, DailyTitleHolder holder) {
        openTitle(item, holder);
    }

    private void openTitle(DailyImgItem item, DailyTitleHolder holder) {
        // The position is the item's index in the adapter's data, -1 if absent, and the model is
        // the thumbnail url at the adapter's size.
        checkAndOpenImage(adapter.getData().indexOf(item), item.imgEntity, holder.ivImage,
                item.imgEntity.getThumbUrl(adapter.thumbSize), "daily");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onViewCreated, so cache loads no longer reach this
        // fragment.
        CategoryCache.getInstance().removeListener(this);
    }

    @Override
    protected void setupViews() {
        // show, updateRemainTime and the attach listener all check for this null adapter.
        if (loading != null) loading.dispose();
        adapter = null;
    }
}
