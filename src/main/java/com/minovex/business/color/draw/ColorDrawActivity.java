/*
 * Runs the colouring of one picture. onCreate reads the extras and wires the views, then runs
 * prepare on an IO thread through RxJava. onPrepared, back on the main thread, turns the colour
 * numbers into ARGB values and starts ColorDrawInitTask, whose image arrives in
 * handleColorImageInitComplete. The fill view then reports taps through the ColorByNumListener
 * methods, which update the progress bars, count wrong taps and detect completion. Hints come from
 * TipsStorage, the shop or a rewarded video. save runs on pause, on back and once on completion.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minovex.adsdk.adsdk_lib.impl.base.BannerAdapterBase;
import com.minovex.analytics.Analytics;
import com.minovex.business.ads.AdHelper;
import com.minovex.business.ads.RewardAd;
import com.minovex.business.color.BitmapCache;
import com.minovex.business.color.draw.ad.ColoringAdHelper;
import com.minovex.business.color.draw.ad.EnterColoringAd;
import com.minovex.business.color.feedback.FeedbackPlayer;
import com.minovex.business.color.guide.GuideHelper;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.color.storage.ColorStorage;
import com.minovex.business.color.tips.HintGiftStore;
import com.minovex.business.pay.DailyFreeTipsManager;
import com.minovex.business.pay.PurchaseService;
import com.minovex.business.pay.ShopActivity;
import com.minovex.business.pay.TipsStorage;
import com.minovex.business.self.SelfDataManager;
import com.minovex.color.fill.ColorByNumListener;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.area.ColorRegionData;
import com.minovex.color.fill.model.area.image.ColorImageBase;
import com.minovex.color.fill.view.gestures.ZoomImageView;
import com.minovex.color.img.cache.ImgCacheHelper;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.utils.BitmapSaver;
import com.minovex.content.image.model.ColorImageData;
import com.minovex.content.image.model.ColorRegionDef;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.entities.DownloadCacheEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.PrefUtil;
import com.minovex.library.base.ToastUtil;
import com.shuzizitianse.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The colouring screen. It gets the picture's files from the content server when they are not on
 * disk yet, loads the work (ColorDrawInitTask), then lets the user fill the regions of the selected
 * number; hints point to a region still to fill. Progress is saved when leaving and when done; a
 * finished picture goes on to FinishColoringActivity, whose result goes back to the caller.
 */
public class ColorDrawActivity extends BaseActivity implements ColorByNumListener {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TRANSITION_NAME = "transitionName";
    public static final String EXTRA_START_TAG = "start_tag";
    public static final String EXTRA_CATE_NAME = "cate_name";
    public static final String EXTRA_HAS_AD = "has_ad";
    /**
     * Request codes that let onActivityResult tell the finish screen's result from the shop's.
     */
    private static final int REQUEST_FINISH = 1;
    private static final int REQUEST_SHOP = 2;
    /** The size a work is coloured at. */
    private static final int SIZE = 1024;
    /** The hints a new user is given on the first picture. */
    private static final int HINT_GIFT = 3;

    /**
     * Stays null when onCreate ends early for a missing id; onDestroy checks it before releasing
     * anything.
     */
    ColorDrawViewHolder binding;
    private String id;
    private String transitionName;
    private String cateName;
    /**
     * Defaults to 1; save passes startTag == 1 on to ColorStorage.saveProgress.
     */
    private int startTag;
    private boolean hasAd;
    private ColorImageData imageData;
    /**
     * One ARGB colour per number, with the same index as the region defs, the colour selection
     * view and the fill view's blocks.
     */
    private int[] colors;
    private FeedbackPlayer feedback;
    private BannerAdapterBase banner;
    private Disposable loading;
    private ColorDrawInitTask initTask;
    private RewardAd rewardAd;
    /**
     * Set once the picture is done, so completion runs once and onPause or back do not save over
     * the finished work.
     */
    private boolean completed;
    /**
     * This counter and hintsUsed are sent to analytics in onDestroy, only when above zero.
     */
    private int wrongTaps;
    private int hintsUsed;
    private View guide;

    public static void startForResult(Activity activity, String imgId, int startTag, String cateName,
                                      int requestCode, boolean hasAd) {
        // No transition name is put here, so it is null for screens started this way.
        Intent intent = new Intent(activity, ColorDrawActivity.class)
                .putExtra(EXTRA_ID, imgId)
                .putExtra(EXTRA_START_TAG, startTag)
                .putExtra(EXTRA_CATE_NAME, cateName)
                .putExtra(EXTRA_HAS_AD, hasAd);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        id = intent.getStringExtra(EXTRA_ID);
        transitionName = intent.getStringExtra(EXTRA_TRANSITION_NAME);
        cateName = intent.getStringExtra(EXTRA_CATE_NAME);
        startTag = intent.getIntExtra(EXTRA_START_TAG, 1);
        hasAd = intent.getBooleanExtra(EXTRA_HAS_AD, false);
        // Without a picture id nothing can load, so the screen cancels before any layout is set.
        if (TextUtils.isEmpty(id)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_color_draw);
        binding = ColorDrawViewHolder.create(this);
        // A bitmap left in BitmapCache by the previous screen is shown under the loading view
        // until the fill view is ready.
        Bitmap preview = BitmapCache.getInstance().getBitmap();
        if (preview != null) binding.tempImg.setImageBitmap(preview);
        binding.loadingContainer.setVisibility(View.VISIBLE);
        feedback = new FeedbackPlayer().setup(this);

        FillColorImageView fiv = binding.fillColorImageView;
        fiv.setColorByNumListener(this);
        binding.colorSelectionView.setOnColorSelectedListener(this::selectColor);
        // The gift flag is set right after adding the hints, so the HINT_GIFT hints are added only
        // while the store reports the gift not received.
        if (!HintGiftStore.isHintGiftReceived()) {
            TipsStorage.addTips(HINT_GIFT);
            HintGiftStore.setHintGiftReceived(true);
        }
        binding.tipsView.setNumber(TipsStorage.getTips());
        binding.tipsView.setOnClickListener(v -> onHintClicked());
        binding.btnMoreHint.setOnClickListener(v -> ShopActivity.startForResult(this, REQUEST_SHOP));
        binding.btnExit.setOnClickListener(v -> onBackPressed());
        binding.ivZoomBack.setOnClickListener(v -> fiv.reset());
        guide = findViewById(R.id.tvGuide);
        if (!GuideHelper.isGuideShowed()) {
            guide.setVisibility(View.VISIBLE);
            fiv.setOnFillFirstAreaCallback(this::onGuideDone);
        }

        // The banner is kept so a subscription from the shop, or onDestroy, can destroy it.
        if (!PurchaseService.isVipStatic()) {
            banner = AdHelper.getInstance().showBanner(this, binding.bannerContainer);
        }
        if (hasAd) {
            EnterColoringAd.showEnterAd(this);
        }
        new DailyFreeTipsManager(this).tryToShowDialog(shown -> binding.tipsView.setNumber(TipsStorage.getTips()));
        Analytics.ColoringPageScreen.showColoringPage();
        Analytics.PictureFinish.startColoring(id);

        // Any exception from prepare, whether database, network, file or JSON, ends in
        // handleColorImageInitError. The subscription is disposed in onDestroy.
        loading = Observable.fromCallable(this::prepare)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPrepared, e -> handleColorImageInitError());
    }

    /**
     * The picture's entry (from pbn.db, else from the server) and its files: the line art, the
     * region map and the colour numbers, downloaded when missing.
     */
    private ColorImageData prepare() throws IOException {
        // The local database is checked first. A picture found only on the server is cached before
        // use, and an unknown id fails the whole load.
        ColorImageRepo repo = ColorImageRepo.getInstance();
        ColorDatabase db = repo.getDatabase();
        ImgEntity img = db.imgDao().get(id);
        if (img == null) {
            img = repo.loadImgDetail(id).second;
            if (img == null) throw new IOException("no picture " + id);
            ImgCacheHelper.cache(img);
        }
        ColorStorage.saveImgEntity(img);
        File line = ColorFiles.mainFile(id);
        File region = ColorFiles.reFile(id);
        File numbers = ColorFiles.colorsFile(id);
        // If any of the three files is missing, all three are fetched again. The cache row is
        // inserted only after every download succeeds, since download throws on failure.
        if (!line.exists() || !region.exists() || !numbers.exists()) {
            DownloadCacheEntity cache = new DownloadCacheEntity();
            cache.imgId = id;
            cache.origin = img.getImageUrl(SIZE);
            cache.region = img.getRegion() + "?size=" + SIZE;
            cache.colored = img.getAltUrl();
            download(cache.origin, line);
            download(cache.region, region);
            download(img.getColors() + "?size=" + SIZE, numbers);
            db.downloadCacheDao().insert(cache);
        }
        // Only the type "colored" gives colour type 2. That type later saves the edited bitmap in
        // save, and it is passed on to the finish screen.
        int colorType = "colored".equals(img.getType()) ? 2 : 1;
        return parseColorNumbers(id, colorType, BitmapSaver.readString(new java.io.FileInputStream(numbers), "UTF-8"));
    }

    /**
     * Writes to a ".part" file and renames it when complete, so a broken transfer never leaves a
     * file under the final name that prepare would take as present. A response that is not
     * successful, or has no body, throws.
     */
    private static void download(String url, File to) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = ColorImageRepo.getInstance().getHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) throw new IOException("download " + url);
            File part = new File(to.getPath() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            if (!part.renameTo(to)) throw new IOException("store " + to);
        }
    }

    /**
     * The colour numbers: {"numbers": [{"color", "regions": [key...]}...], "centers": [{"region",
     * "x", "y", "size"}...], "defaults": [key...]}.
     */
    static ColorImageData parseColorNumbers(String id, int colorType, String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonArray numbers = root.getAsJsonArray("numbers");
        ColorRegionDef[] defs = new ColorRegionDef[numbers.size()];
        for (int i = 0; i < defs.length; i++) {
            JsonObject n = numbers.get(i).getAsJsonObject();
            Set<Integer> keys = new HashSet<>();
            for (JsonElement k : n.getAsJsonArray("regions")) keys.add(k.getAsInt());
            defs[i] = new ColorRegionDef(n.get("color").getAsString(), keys);
        }
        HashMap<Integer, ColorRegionData> centers = new HashMap<>();
        for (JsonElement e : root.getAsJsonArray("centers")) {
            JsonObject c = e.getAsJsonObject();
            centers.put(c.get("region").getAsInt(), new ColorRegionData(c.get("x").getAsInt(), c.get("y").getAsInt(), c.get("size").getAsInt()));
        }
        JsonArray defaults = root.has("defaults") ? root.getAsJsonArray("defaults") : new JsonArray();
        int[] defaultIds = new int[defaults.size()];
        for (int i = 0; i < defaultIds.length; i++) defaultIds[i] = defaults.get(i).getAsInt();
        return new ColorImageData(id, colorType, defs, centers, defaultIds);
    }

    /**
     * Runs on the main thread with the parsed data. The colours must be ready before the init task
     * reports back, since handleColorImageInitComplete hands them to the selection view.
     */
    private void onPrepared(ColorImageData data) {
        imageData = data;
        ColorRegionDef[] defs = data.getRegionDefs();
        colors = new int[defs.length];
        for (int i = 0; i < defs.length; i++) colors[i] = Color.parseColor(defs[i].colorHex);
        initTask = new ColorDrawInitTask(this, data, SIZE);
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void handleColorImageInitComplete(ColorImageBase image) {
        FillColorImageView fiv = binding.fillColorImageView;
        // The loading view and preview stay until the fill view reports it is ready, not merely
        // when the source is set.
        fiv.setOnImageEventListener(new ZoomImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                binding.loadingContainer.setVisibility(View.GONE);
                binding.tempImg.setVisibility(View.GONE);
            }
        });
        fiv.setColorSource(image);
        binding.colorSelectionView.setColors(colors);
        // The first number whose progress is below 1 is selected. If every number is already
        // complete, none is selected.
        int first = -1;
        for (int i = 0; i < colors.length; i++) {
            float progress = progressOf(i);
            binding.colorSelectionView.setProgress(i, progress);
            if (first < 0 && progress < 1f) first = i;
        }
        if (first >= 0) selectColor(first);
    }

    void handleColorImageInitError() {
        ToastUtil.show(R.string.pbn_err_msg_img_load_err);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * A number with no regions counts as done (1). With 3 of 12 regions filled the result is 0.25.
     */
    private float progressOf(int block) {
        Set<Integer> regions = binding.fillColorImageView.getBlockSet(block, false);
        if (regions == null || regions.isEmpty()) return 1f;
        return (float) binding.fillColorImageView.getFilledCount(block) / regions.size();
    }

    private void selectColor(int index) {
        binding.colorSelectionView.setSelected(index);
        binding.fillColorImageView.setSelectedBlock(index, colors[index]);
    }

    private void onHintClicked() {
        int block = binding.colorSelectionView.getSelected();
        if (block < 0) return;
        Analytics.ColoringPageScreen.clickHint(id);
        // The target is found before a tip is used, so a number with nothing left to fill costs no
        // hint.
        Integer target = unfilledRegion(block);
        if (target == null) return;
        // With no tip left the shop opens; its result comes back as REQUEST_SHOP.
        if (!TipsStorage.useTip()) {
            Analytics.ColoringPageScreen.clickGetHint();
            ShopActivity.startForResult(this, REQUEST_SHOP);
            return;
        }
        hintsUsed++;
        binding.tipsView.setNumber(TipsStorage.getTips());
        binding.tipsView.restartAnimation();
        binding.fillColorImageView.animateToArea(target);
    }

    /** A region of the number still to fill, the largest first; null when none is left. */
    private Integer unfilledRegion(int block) {
        Set<Integer> regions = binding.fillColorImageView.getBlockSet(block, true);
        Map<Integer, ?> filled = binding.fillColorImageView.getAreaMap();
        if (regions == null) return null;
        Integer best = null;
        int bestSize = -1;
        for (int key : regions) {
            ColorRegionData center = imageData.getRegionData().get(key);
            int size = center == null ? 0 : center.size;
            if (!filled.containsKey(key) && size > bestSize) {
                best = key;
                bestSize = size;
            }
        }
        return best;
    }

    private void onGuideDone() {
        guide.setVisibility(View.GONE);
        // Runs when the fill view reports the first filled area, and hides the guide shown in
        // onCreate.
        PrefUtil.putBoolean("guide_showed", true);
        Analytics.NewUserGuide.finishColoringNumber1();
    }

    @Override
    public void onNoColorSelected() {
        ToastUtil.show(R.string.pbn_draw_select_color);
    }

    @Override
    public boolean onMachineBusy() {
        return false;
    }

    @Override
    public void onFillStart() {
    }

    @Override
    public void onAreaFilled(int block, int filledCount, int regionCount) {
        // With 2 of 8 regions filled the bar for that number reads 0.25.
        binding.colorSelectionView.setProgress(block, (float) filledCount / regionCount);
        feedback.vibrate();
    }

    @Override
    public void onBlockComplete(int completeBlocks, int blockCount) {
        feedback.playCompleteSound();
        // When every number is complete the picture is finished. Otherwise the first number whose
        // bar is still below 1 is selected.
        if (completeBlocks == blockCount) {
            onPictureComplete();
            return;
        }
        for (int i = 0; i < colors.length; i++) {
            if (binding.colorSelectionView.getProgress(i) < 1f) {
                selectColor(i);
                return;
            }
        }
    }

    @Override
    public void onFillWrong() {
        wrongTaps++;
    }

    /**
     * Deselects the number, saves, and puts the saved thumbnail into BitmapCache for the next
     * screen. It then opens FinishColoringActivity for a result, which onActivityResult passes
     * back to this screen's caller.
     */
    private void onPictureComplete() {
        if (completed) return;
        completed = true;
        ColoringAdHelper.recordCompletedColor();
        Analytics.ColoringPageScreen.finishColoring();
        Analytics.PictureFinish.endColoring(id);
        AchieveManager.getInstance().recordEvent(AchieveEventData.AchieveEvent.FINISH, id);
        binding.fillColorImageView.setSelectedBlock(null, 0);
        save();
        BitmapCache.getInstance().setBitmap(BitmapFactory.decodeFile(ColorFiles.thumbFile(id).getAbsolutePath()));
        Intent intent = new Intent(this, FinishColoringActivity.class)
                .putExtra(FinishColoringActivity.KEY_INTENT_ID, id)
                .putExtra(FinishColoringActivity.KEY_INTENT_CATE_NAME, cateName)
                .putExtra(FinishColoringActivity.KEY_INTENT_START_TAG, startTag)
                .putExtra(FinishColoringActivity.KEY_INTENT_COLOR_TYPE, imageData.getColorType())
                .putExtra(FinishColoringActivity.KEY_INTENT_PREVIOUS_TRANSITION, transitionName);
        startActivityForResult(intent, REQUEST_FINISH);
    }

    /** Saves the work: its files, its row of My works, and how far it is coloured. */
    private void save() {
        FillColorImageView fiv = binding.fillColorImageView;
        // Nothing is saved before the picture has loaded or while the fill view is not ready.
        if (imageData == null || !fiv.isMachineReady() || fiv.getBlockCount() < 0) return;
        ColorStorage.saveProgress(id, startTag == 1, fiv);
        if (imageData.getColorType() == 2) {
            BitmapSaver.saveBitmap(fiv.getEditedBitmap(), ColorFiles.coloredFile(id));
        }
        // The total is the sum of every number's regions. With numbers of 10 and 6 regions and 4
        // areas filled, the row stores 4 of 16.
        int total = 0;
        for (int i = 0; i < colors.length; i++) {
            Set<Integer> regions = fiv.getBlockSet(i, false);
            total += regions == null ? 0 : regions.size();
        }
        ProgressEntity progress = new ProgressEntity();
        progress.imgId = id;
        progress.filled = fiv.getAreaMap().size();
        progress.total = total;
        progress.updateTime = System.currentTimeMillis();
        ColorImageRepo.getInstance().getDatabase().progressDao().insert(progress);
        SelfDataManager.getInstance().update(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FINISH) {
            // The finish screen's result is forwarded unchanged, and this screen closes with it.
            setResult(resultCode, data);
            finish();
        } else if (requestCode == REQUEST_SHOP) {
            // The video shows once this screen is resumed again, which comes after this call.
            if (resultCode == ShopActivity.RESULT_WATCH_VIDEO) binding.rootLayout.post(this::showHintVideo);
            // After a subscription the banner is removed at once; the VIP check in onCreate only
            // applies on the next start.
            if (resultCode == ShopActivity.RESULT_SUB_SUCCESS && banner != null) {
                banner.destroy();
                banner = null;
            }
            binding.tipsView.setNumber(TipsStorage.getTips());
        }
    }

    /** A rewarded video earns one hint. */
    private void showHintVideo() {
        if (rewardAd == null) {
            rewardAd = new RewardAd(AdHelper.REWARDED);
            rewardAd.rewardCallback = (unit, rewarded) -> {
                rewardAd.reset();
                if (rewarded) {
                    TipsStorage.addTips(1);
                    binding.tipsView.setNumber(TipsStorage.getTips());
                }
            };
        }
        // isReady(true) asks for a video when none is ready, so a later tap may find one.
        if (rewardAd.isReady(true) && rewardAd.show(this)) {
            rewardAd.setShown(true);
        } else {
            ToastUtil.show(R.string.pbn_err_msg_tip_video_not_ready);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishing, onBackPressed or completion has already saved. After completion the work
        // was saved by onPictureComplete.
        if (!completed && !isFinishing()) save();
    }

    @Override
    public void onBackPressed() {
        if (!completed) save();
        // A back press always reports RESULT_OK, even for an unfinished picture.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null binding means onCreate returned early and nothing below was set up.
        if (binding == null) return;
        if (loading != null) loading.dispose();
        if (initTask != null) initTask.cancel(true);
        // Unregisters the showing video, so a close after this screen is gone does not run the
        // callback that updates its views.
        if (rewardAd != null) RewardAd.cancelAd(rewardAd.adUnitId);
        if (wrongTaps > 0) Analytics.PictureWrongArea.pictureWrongArea(id, wrongTaps);
        if (hintsUsed > 0) Analytics.PictureCostHint.pictureCostHint(id, hintsUsed);
        if (banner != null) banner.destroy();
        binding.fillColorImageView.releaseMachine();
        binding.tipsView.release(this);
        feedback.release();
    }
}
