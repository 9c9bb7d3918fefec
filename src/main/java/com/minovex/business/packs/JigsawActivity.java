/*
 * Shows the packs in a two-column grid and rebuilds the list on every resume, so works finished
 * elsewhere can unlock packs. onResume fetches the packs, then maps the repository's pack list to
 * item data. toItems counts the finished works once and marks a pack locked while that count is
 * below its unlock count. The items list is shared by the resume subscriber, the adapter and the
 * click handler, which also moves the selection highlight through it.
 */
package com.minovex.business.packs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.packs.widget.PackItemViewHolder;
import com.minovex.common.base.BaseActivity;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.pack.PackInfo;
import com.minovex.data.pack.PackRepository;
import com.minovex.library.base.ToastUtil;
import com.shuzizitianse.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The packs: each pack's picture, locked until the user has finished as many pictures as the pack
 * asks. A tap on an open pack colours its picture.
 */
public class JigsawActivity extends BaseActivity {
    private final List<PackItemViewHolder.PackItemData> items = new ArrayList<>();
    private RecyclerView.Adapter<Holder> adapter;
    private Disposable loading;

    public static void start(Context context) {
        context.startActivity(new Intent(context, JigsawActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jigsaw);
        RecyclerView recyclerView = findViewById(R.id.rv_packs);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Disposes an earlier fetch so two resumes cannot both write into items.
        if (loading != null) loading.dispose();
        // The fetch result itself is ignored. The list is read back from the repository and the
        // database is counted inside map, on the thread fetchPacks emits on, before the switch to
        // the main thread.
        loading = PackRepository.getInstance().fetchPacks()
                .map(result -> toItems(PackRepository.getInstance().getPackList()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Fresh item objects replace the old ones, so a selection made on the old
                    // objects is not carried over.
                    items.clear();
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace);
    }

    private static List<PackItemViewHolder.PackItemData> toItems(List<PackInfo> packs) {
        int finished = 0;
        // Reads every work row and counts those in state 2.
        for (MyWorkEntity work : ColorImageRepo.getInstance().getDatabase().myWorkDao().getAll()) {
            if (work.getState() == 2) finished++;
        }
        List<PackItemViewHolder.PackItemData> list = new ArrayList<>();
        for (PackInfo pack : packs) {
            // Locked while finished is below the unlock count. For example, 3 finished works lock
            // a pack that needs 5 and open one that needs 3.
            list.add(new PackItemViewHolder.PackItemData(pack, finished < pack.getUnlockCount()));
        }
        return list;
    }

    private void onItemClicked(PackItemViewHolder.PackItemData data) {
        if (data.locked) {
            // A locked pack only shows a toast with the count it needs, with no selection and no
            // navigation.
            ToastUtil.show(getString(R.string.pbn_jigsaw_paint_to_unlock, data.pack.getUnlockCount()));
            return;
        }
        // Compares by identity, so only the clicked object is selected and every other item is
        // cleared.
        for (PackItemViewHolder.PackItemData item : items) item.isSelected = item == data;
        adapter.notifyDataSetChanged();
        // Opens the pack's detail picture by id, with the same fixed arguments for every pack.
        ColorDrawActivity.startForResult(this, data.pack.getDetail().getId(), 1, "packs", 13, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loading is still null when the activity is destroyed before its first resume.
        if (loading != null) loading.dispose();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PackItemViewHolder views;

        Holder(PackItemViewHolder views) {
            super(views.root);
            this.views = views;
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new PackItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pack, parent, false)));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            PackItemViewHolder.PackItemData data = items.get(position);
            // Binds with a null second argument, then sets the highlight from the shared selection
            // flag.
            holder.views.bind(data, null);
            holder.views.setBorderHighlight(data.isSelected);
            // Captures this position's data object, which onItemClicked matches against items by
            // identity.
            holder.itemView.setOnClickListener(v -> onItemClicked(data));
        }

        @Override
        public void onViewRecycled(Holder holder) {
            // Hands the holder back to the item views when it leaves the screen for reuse.
            holder.views.recycle();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
