/*
 * Puts the header at position 0 and the works after it, so a work's index is its adapter position
 * minus one and the count is the works plus one. setHeader refreshes only row 0, while setWorks
 * replaces the list and redraws every row. Each work row loads its thumbnail file when it exists
 * and the entity's url otherwise. It keeps that model on the holder so a click can pass the same
 * model and image view to the fragment.
 */
package com.minovex.business.self.v2;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minovex.ImageLoader;
import com.minovex.business.color.storage.ColorFiles;
import com.shuzizitianse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The My works page: the profile header, then the works. */
public class SelfAdapter2 extends android.support.v7.widget.RecyclerView.Adapter<SelfHolder2> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_WORK = 1;

    public static class UserInfo {
        public boolean notLoggedIn;
        public String name;
        public String avatarUrl;
        public int avatarRes;
    }

    public static class HeaderData {
        public UserInfo userInfo;
        public int achieveCount;
    }

    private final Fragment fragment;
    private final SelfViews.SmallTitleViews smallTitle;
    private final WorkClickListener onWorkClicked;
    private HeaderData header;
    private final List<MyWorkItem> works = new ArrayList<>();

    SelfAdapter2(Fragment fragment, SelfViews.SmallTitleViews smallTitle, WorkClickListener onWorkClicked) {
        this.fragment = fragment;
        this.smallTitle = smallTitle;
        this.onWorkClicked = onWorkClicked;
    }

    void setHeader(HeaderData header) {
        this.header = header;
        // Only the header row is refreshed; the work rows are not bound again.
        notifyItemChanged(0);
    }

    void setWorks(List<MyWorkItem> list) {
        works.clear();
        works.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header even when there are no works, and getItemCount is then 1.
        return position == 0 ? TYPE_HEADER : TYPE_WORK;
    }

    @Override
    public SelfHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new SelfTitleHolder2(inflater.inflate(R.layout.item_self_header, parent, false), smallTitle);
        }
        return new WorkHolder(inflater.inflate(R.layout.item_my_work, parent, false));
    }

    @Override
    public void onBindViewHolder(SelfHolder2 holder, int position) {
        // header is whatever setHeader last set, and null before its first call.
        if (holder instanceof SelfTitleHolder2) {
            ((SelfTitleHolder2) holder).onBindData(fragment, header);
            return;
        }
        // Shifted by one for the header row, so position 3 shows works index 2.
        MyWorkItem item = works.get(position - 1);
        WorkHolder workHolder = (WorkHolder) holder;
        File thumb = ColorFiles.thumbFile(item.workKey);
        // A local thumbnail wins over the remote url.
        workHolder.model = thumb.exists() ? thumb : item.getEntity().getUrl();
        // The memory cache is skipped, so the image is loaded again on every bind. A failed load
        // shows the fail drawable.
        ImageLoader.with(fragment).load(workHolder.model).skipMemoryCache(true).error(R.drawable.ic_img_fail).into(workHolder.image);
        // The flag shows only for works in state 2.
        workHolder.flag.setVisibility(item.getEntity().getState() == 2 ? View.VISIBLE : View.GONE);
        // Passes the adapter position captured at bind time, not the works index.
        holder.itemView.setOnClickListener(v -> onWorkClicked.onWorkClicked(position, item, workHolder.image, workHolder.model));
    }

    @Override
    public int getItemCount() {
        return works.size() + 1;
    }

    interface WorkClickListener {
        void onWorkClicked(int position, MyWorkItem item, ImageView image, Object model);
    }

    static class WorkHolder extends SelfHolder2 {
        final ImageView image;
        final View flag;
        Object model;

        WorkHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            flag = itemView.findViewById(R.id.iv_flag);
        }
    }
}
