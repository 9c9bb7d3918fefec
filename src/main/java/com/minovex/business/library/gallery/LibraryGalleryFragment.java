/*
 * Reads its category from the arguments, then on every resume loads that category's pictures with
 * their unlock records on an io thread and swaps them into the shared items list on the main
 * thread. The inner adapter draws items, preferring a saved thumbnail file over the url, and
 * routes taps to onItemClicked. Locked pictures go through the reward controller, whose callback
 * reloads and opens; onSetPrimary reports time on the page.
 */
package com.minovex.business.library.gallery;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.library.reward.RewardAdController;
import com.minovex.business.library.reward.RewardAdControllerImpl;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.library.base.ToastUtil;
import com.shuzizitianse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One category's pictures in a grid. A tap opens the picture; a locked one is first unlocked by a
 * rewarded ad.
 */
public class LibraryGalleryFragment extends BaseMainFragment {
    private CategoryEntity category;
    private final List<ImgEntityAccessProxy> items = new ArrayList<>();
    private RecyclerView.Adapter<ItemHolder> adapter;
    private RewardAdController rewardController;
    private Disposable loading;
    /**
     * Set when the page becomes primary; 0 until then, so nothing is reported before it was first
     * shown.
     */
    private long shownAt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The category must be passed under "data"; without arguments this throws.
        category = getArguments().getParcelable("data");
        RecyclerView recyclerView = view.findViewById(R.id.rv_gallery);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        rewardController = RewardAdControllerImpl.create();
        rewardController.setActivity(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        if (loading != null) loading.dispose();
        ColorImageRepo repo = ColorImageRepo.getInstance();
        loading = Observable.fromCallable(() -> repo.toProxies(repo.getCategoryStore().getImgs(category.getId())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    items.clear();
                    items.addAll(list);
                    // After setupViews the adapter is null and only the list is replaced.
                    if (adapter != null) adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace);
    }

    private void onItemClicked(int position, ItemHolder holder) {
        // Lock state comes from the last load, so a fresh unlock shows only after load runs again.
        ImgEntityAccessProxy proxy = items.get(position);
        if (!proxy.isLocked()) {
            checkAndOpenImage(position, proxy.getEntity(), holder.image, holder.model, category.getTitle());
            return;
        }
        // Code 1: unlocked (the record is saved), then it opens; 3: no video ready.
        rewardController.setCallback(code -> {
            if (code == 1) {
                // load refreshes the lock marks in the background while the picture opens at once
                // from the captured holder's image and model.
                load();
                checkAndOpenImage(position, proxy.getEntity(), holder.image, holder.model, category.getTitle());
            } else if (code == 3) {
                ToastUtil.show(R.string.pbn_err_msg_tip_video_not_ready);
            }
        });
        rewardController.showReward(proxy.getEntity().getId());
    }

    /** The time spent on a category is reported when another page is shown. */
    @Override
    public void onSetPrimary(boolean isPrimary) {
        if (isPrimary) {
            shownAt = SystemClock.elapsedRealtime();
        } else if (shownAt > 0 && category != null) {
            // Reports the milliseconds since shownAt, cast to int, with the category's name.
            Analytics.LibraryScreen.leaveLibrary(category.getName(), (int) (SystemClock.elapsedRealtime() - shownAt));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposed before the controller is released so a late result does not reach the gone
        // views.
        if (loading != null) loading.dispose();
        rewardController.destroy();
    }

    @Override
    protected void setupViews() {
        // Only the adapter is dropped; load and the click path keep using items and the
        // controller.
        adapter = null;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View lock;
        /**
         * What was loaded into image, a File or a url string, so opening can reuse the same
         * source.
         */
        Object model;

        ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
            lock = view.findViewById(R.id.v_lock);
        }
    }

    private class Adapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            ImgEntityAccessProxy proxy = items.get(position);
            File thumb = ColorFiles.thumbFile(proxy.getEntity().getId());
            // A thumbnail file saved for this id wins over the remote url at this fragment's thumb
            // size.
            holder.model = thumb.exists() ? thumb : proxy.getEntity().getThumbUrl(getThumbSize());
            ImageLoader.with(holder.image).load(holder.model).error(R.drawable.ic_img_fail).into(holder.image);
            holder.lock.setVisibility(proxy.isLocked() ? View.VISIBLE : View.GONE);
            // The position is read at click time, not bind time, so it stays right after rows
            // move.
            holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition(), holder));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
