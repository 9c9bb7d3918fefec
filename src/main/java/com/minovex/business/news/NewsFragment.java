/*
 * Inflates a list, loads the news for the default locale's language on the IO scheduler, and fills
 * the adapter on the main thread. show and the adapter share the news list. show replaces its
 * contents only when the loader returns a non-null list, so a failed or empty load leaves the
 * earlier items in place. A row click logs the news id and, when the news has an image, opens the
 * colouring screen for it.
 */
package com.minovex.business.news;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.analytics.Analytics;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.common.base.BaseFragment;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.shuzizitianse.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** The news page: the server's news in the user's language; a tap opens the news' picture. */
public class NewsFragment extends BaseFragment {
    private final List<NewsBean> news = new ArrayList<>();
    private RecyclerView.Adapter<NewsHolder> adapter;
    private Disposable loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.rv_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        // Only the language code is passed, such as "en", with no country part.
        String lang = Locale.getDefault().getLanguage();
        // The subscription is kept so onDestroyView can stop it before show reaches an adapter
        // whose view is gone.
        loading = Observable.fromCallable(() -> ColorImageRepo.getInstance().loadNewsBeans(lang))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, Throwable::printStackTrace);
    }

    /**
     * Only the pair's first element is read here.
     */
    private void show(Pair<List<NewsBean>, String> result) {
        // A null list leaves the shown items and the adapter untouched.
        if (result.first != null) {
            news.clear();
            news.addAll(result.first);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSetPrimary(boolean isPrimary) {
        if (isPrimary) {
            Analytics.NewsScreen.showNews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a load that is still in flight so its result is not delivered to this view.
        loading.dispose();
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        NewsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
        }
    }

    private class Adapter extends RecyclerView.Adapter<NewsHolder> {
        @Override
        public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
        }

        @Override
        public void onBindViewHolder(NewsHolder holder, int position) {
            NewsBean bean = news.get(position);
            holder.title.setText(bean.getTitle());
            holder.content.setText(bean.getContent());
            // The listener captures this row's bean. A recycled holder gets a new listener with
            // the new row's bean when it is bound again.
            holder.itemView.setOnClickListener(v -> {
                Analytics.NewsScreen.clickNews(bean.getId());
                // News without an image only logs the click.
                if (!TextUtils.isEmpty(bean.getImage())) {
                    // The picture id is the news' image field. The other arguments are the same
                    // for every news item.
                    ColorDrawActivity.startForResult(getActivity(), bean.getImage(), 1, "news", 13, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return news.size();
        }
    }
}
