/*
 * Stand-in for the Toutiao (Pangle CN) ad SDK, which no registry serves: called members only; the
 * ads are plain, see adnetworks.StandInAds.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adnetworks.StandInAds;

/** Loads ads; each answer comes at once on the main thread. */
public class TTAdNative {
    private static final long SPLASH_MS = 5000;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        StandInAds.post(() -> {
            if (StandInAds.failLoads()) listener.onError(20001, "no ad");
            else listener.onBannerAdLoad(new Banner());
        });
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        StandInAds.post(() -> {
            if (StandInAds.failLoads()) {
                listener.onError(20001, "no ad");
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) ads.add(new Feed());
            listener.onFeedAdLoad(ads);
        });
    }

    /**
     * In this stub timeoutMs is ignored and a failed load calls onTimeout, never onError. The SDK
     * reports a failed load through onError.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        StandInAds.post(() -> {
            if (StandInAds.failLoads()) listener.onTimeout();
            else listener.onSplashAdLoad(new Splash());
        });
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    /** The banner holds its close button in field a, whose d() answers it, as the SDK does. */
    private class Banner implements TTBannerAd {
        private final LinearLayout view = new LinearLayout(context);
        @SuppressWarnings("unused")
        private final CloseHolder a;
        private TTBannerAd.AdInteractionListener listener;

        Banner() {
            TextView creative = StandInAds.creative(context, "Toutiao");
            creative.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(view, 1);
            });
            Button close = new Button(context);
            close.setText("x");
            view.addView(creative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            view.addView(close);
            a = new CloseHolder(close);
        }

        @Override
        public View getBannerView() {
            return view;
        }

        @Override
        public void setBannerInteractionListener(TTBannerAd.AdInteractionListener listener) {
            this.listener = listener;
            StandInAds.post(() -> listener.onAdShow(view, 1));
        }
    }

    public static class CloseHolder {
        private final View close;

        CloseHolder(View close) {
            this.close = close;
        }

        public View d() {
            return close;
        }
    }

    private class Feed implements TTFeedAd {
        @Override
        public int getImageMode() {
            return 3;
        }

        @Override
        public TTImage getIcon() {
            // The icon and the image list carry a null URL in this stub, unlike the SDK, whose
            // loaded ads give image URLs.
            return new TTImage(null);
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(null));
        }

        @Override
        public Bitmap getAdLogo() {
            return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        }

        @Override
        public String getTitle() {
            return "Stand-in ad";
        }

        @Override
        public String getDescription() {
            return "A plain stand-in ad.";
        }

        @Override
        public String getButtonText() {
            return "Open";
        }

        @Override
        public View getAdView() {
            return StandInAds.creative(context, "Toutiao video");
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
            for (View v : clickViews) {
                if (v != null) v.setOnClickListener(c -> listener.onAdClicked(c, this));
            }
            for (View v : creativeViews) {
                v.setOnClickListener(c -> listener.onAdCreativeClick(c, this));
            }
            StandInAds.post(() -> listener.onAdShow(this));
        }
    }

    /** A splash with a skip button; it times out after 5 s. */
    private class Splash implements TTSplashAd {
        private final LinearLayout view = new LinearLayout(context);
        private TTSplashAd.AdInteractionListener listener;
        private boolean done;

        Splash() {
            view.setOrientation(LinearLayout.VERTICAL);
            TextView creative = StandInAds.creative(context, "Toutiao splash");
            creative.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(view, 1);
            });
            Button skip = new Button(context);
            skip.setText("Skip");
            skip.setOnClickListener(v -> finish(true));
            view.addView(creative, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            view.addView(skip);
        }

        private void finish(boolean skipped) {
            if (done || listener == null) return;
            done = true;
            if (skipped) listener.onAdSkip();
            else listener.onAdTimeOver();
        }

        @Override
        public View getSplashView() {
            view.postDelayed(() -> finish(false), SPLASH_MS);
            return view;
        }

        @Override
        public void setSplashInteractionListener(TTSplashAd.AdInteractionListener listener) {
            this.listener = listener;
            if (listener != null) StandInAds.post(() -> listener.onAdShow(view, 1));
        }
    }
}
