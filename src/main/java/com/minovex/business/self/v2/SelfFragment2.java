/*
 * Builds a two-column grid where the header spans both columns. On resume it reloads the header
 * from the session and achievements, and the works through LoadMyWorksTask. The fragment registers
 * with SelfDataManager in onViewCreated and unregisters in onDestroyView, so a change reported
 * while its view exists reloads the works. Only the latest task is kept. A work click looks up the
 * picture in the database, falls back to its stored files, and hands it to checkAndOpenImage.
 */
package com.minovex.business.self.v2;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minovex.analytics.Analytics;
import com.minovex.business.color.storage.ColorStorage;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.business.self.SelfDataManager;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.user.session.UserSession;
import com.shuzizitianse.R;

/**
 * My works: the profile header (name or login, sync time, achievements, settings) and the works,
 * unfinished first. A tap on a work opens the continue dialog.
 */
public class SelfFragment2 extends BaseMainFragment implements SelfDataManager.Listener {
    private SelfViews views;
    private SelfAdapter2 adapter;
    private LoadMyWorksTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_self, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new SelfViews(view);
        adapter = new SelfAdapter2(this, views.smallTitle, this::onWorkClicked);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header spans both columns and each work takes one.
                return position == 0 ? 2 : 1;
            }
        });
        views.recyclerView.setLayoutManager(layoutManager);
        views.recyclerView.setAdapter(adapter);
        // The compact title bar shows once the header has scrolled away.
        views.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // GridLayoutManager extends LinearLayoutManager, so the cast holds. A first
                // visible position above 0 means the header has scrolled off.
                boolean headerGone = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0;
                views.titleBar.setVisibility(headerGone ? View.VISIBLE : View.GONE);
            }
        });
        SelfDataManager.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is rebuilt on each resume, so a sign-in or new achievement made on another
        // screen shows here.
        adapter.setHeader(createHeader());
        loadWorks();
    }

    @Override
    public void onSetPrimary(boolean isPrimary) {
        if (isPrimary) {
            Analytics.MyWorkScreen.showMyWork();
        }
    }

    @Override
    public void onWorkChanged(String id) {
        loadWorks();
    }

    private SelfAdapter2.HeaderData createHeader() {
        SelfAdapter2.UserInfo user = new SelfAdapter2.UserInfo();
        // An empty or missing user id counts as signed out, and the name slot then shows the login
        // text.
        user.notLoggedIn = TextUtils.isEmpty(UserSession.getUserId());
        user.name = user.notLoggedIn ? getString(R.string.pbn_myworks_login) : UserSession.getUserName();
        user.avatarRes = R.drawable.ic_avatar;
        SelfAdapter2.HeaderData header = new SelfAdapter2.HeaderData();
        header.userInfo = user;
        header.achieveCount = AchieveManager.getInstance().getReachedCount();
        return header;
    }

    private void loadWorks() {
        if (task != null) task.cancel(true);
        // The progress view stays visible until the task's callback hides it.
        views.progressView.setVisibility(View.VISIBLE);
        task = new LoadMyWorksTask(result -> {
            views.progressView.setVisibility(View.GONE);
            // An empty result shows the empty view and still passes the list on, leaving only the
            // header row.
            views.emptyView.setVisibility(result.items.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.setWorks(result.items);
        });
        task.start();
    }

    private void onWorkClicked(int position, MyWorkItem item, ImageView image, Object model) {
        Analytics.MyWorkScreen.clickPicture(position);
        // Looks up by the work's key. A null row falls back to the entity stored with the work's
        // files.
        ImgEntity img = ColorImageRepo.getInstance().getDatabase().imgDao().get(item.workKey);
        if (img == null) {
            img = ColorStorage.readImgEntity(item.workKey);
        }
        // When neither source has the picture, the click only logs the analytics event.
        if (img != null) {
            checkAndOpenImage(position, img, image, model, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager is process-wide, so without this it would keep calling loadWorks on this
        // fragment after its view is gone.
        SelfDataManager.getInstance().removeListener(this);
        if (task != null) task.cancel(true);
    }

    @Override
    protected void setupViews() {
        adapter = null;
    }
}
