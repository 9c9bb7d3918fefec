/*
 * Gives the app one static entry point for analytics: each call sends a fixed category, action and
 * optional value or count to AnalyticsSdk. Nested classes group these strings by screen, dialog or
 * flow, so callers write calls like Analytics.RateDialog.showRateDlg() and never spell event names
 * themselves. Only the flag and queue below are shared state, and both are guarded by one lock.
 * init starts AppInitializer and the SDK, then runs the work that runWhenReady queued before that
 * point. Some helpers also set and report an SDK user tag, or a user property, with the same
 * string they log.
 */
package com.minovex.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.minovex.App;
import com.minovex.data.sync.model.ErrorInfo;
import com.minovex.business.self.login.TLoginException;
import com.minovex.common.analyze.AnalyticsSdk;
import com.minovex.common.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * All members are static, and every nested helper ends in one of the forwarding methods below or
 * in a direct AnalyticsSdk call.
 */
public final class Analytics {
    /**
     * Becomes true only inside init, after AppInitializer.init and AnalyticsSdk.init have both
     * returned. It is read and written only while holding lock, so its value always agrees with
     * the contents of pendingTasks.
     */
    private static boolean initialized;

    /**
     * Monitor shared by init and runWhenReady. It makes "check initialized, then queue or run" a
     * single step, so a task cannot be added to the list after init has already walked it.
     */
    private static final Object lock = new Object();
    /**
     * Tasks waiting for init, kept in the order they were queued. LinkedList is not thread-safe by
     * itself, so every access goes through lock.
     */
    private static final List<Runnable> pendingTasks = new LinkedList<>();

    /**
     * Order matters here: both initializers run first, and only then are the flag set and the
     * queued tasks run. Because of this, a queued task that logs an event always reaches an SDK
     * that has already been initialized. The tasks run on the thread that calls init and while it
     * holds lock, so a slow task holds up any runWhenReady call made from another thread in the
     * meantime.
     */
    public static void init(App app) {
        AppInitializer.init(app);
        AnalyticsSdk.init(app);

        synchronized (lock) {
            initialized = true;
            // The early return only skips the loop when nothing was queued. An empty list would
            // give the same result.
            if (pendingTasks.size() == 0) return;

            // Each task runs under the lock. If a task itself calls runWhenReady on this thread,
            // the reentrant monitor lets it in, and because initialized is already true that task
            // runs at once instead of being added to the list while the list is being iterated.
            for (Runnable task : pendingTasks) {
                task.run();
            }
        }
    }

    /**
     * Pure pass-through. It adds no checks, so null or empty strings reach the SDK unchanged.
     */
    public static void trackLabeledEvent(String label, String event) {
        AnalyticsSdk.trackLabeledEvent(label, event);
    }

    public static void setDebugMode(boolean enable) {
        AnalyticsSdk.setDebugMode(enable);
    }

    /**
     * ActiveUserTags checks this before doing any work.
     */
    public static boolean isEnabled() {
        return AnalyticsSdk.isEnabled();
    }

    public static void setReleaseMode(boolean enable) {
        AnalyticsSdk.setReleaseMode(enable);
    }

    /**
     * Before init the task is only stored, and it runs later on init's thread. After init it runs
     * at once on the caller's thread, before this method returns. In both cases it runs while lock
     * is held.
     */
    public static void runWhenReady(Runnable task) {
        synchronized (lock) {
            if (!initialized) {
                pendingTasks.add(task);
            } else {
                task.run();
            }
        }
    }

    /**
     * The two-string form that most helpers below build on.
     */
    public static void trackEvent(String category, String action) {
        AnalyticsSdk.trackEvent(category, action);
    }

    /**
     * Same as trackEvent, with a third string as the event value. Helpers use the value for ids,
     * outcomes or flags.
     */
    public static void trackEventWithValue(String category, String action, String value) {
        AnalyticsSdk.trackEventWithValue(category, action, value);
    }

    /**
     * Deprecated, but several helpers below still call it. Their int arguments widen to long when
     * passed.
     */
    @Deprecated
    public static void trackEventWithCount(String category, String action, long value) {
        AnalyticsSdk.trackEventWithCount(category, action, value);
    }

    /**
     * Forwards a whole Bundle of parameters under one category, with no action string.
     */
    public static void trackEventBundle(String category, Bundle bundle) {
        AnalyticsSdk.trackEventBundle(category, bundle);
    }

    /**
     * Both events add the "Jigsaw_" prefix to picId in the value. For example, picId "12" is sent
     * as "Jigsaw_12".
     */
    public static class JigsawState {
        public static void finishJigsaw(String picId) {
            Analytics.trackEventWithValue("act_Jigsaw_state", "finish_Jigsaw", "Jigsaw_" + picId);
        }
        public static void unlockPic(String picId) {
            Analytics.trackEventWithValue("act_Jigsaw_state", "unlock_pic", "Jigsaw_" + picId);
        }
    }

    /**
     * Every action here uses the category scr_motiv_Jigsaw and the same "Jigsaw_" prefixed value
     * as JigsawState.
     */
    public static class JigsawMotivDialog {
        public static void showMotivJigsaw(String picId) {
            Analytics.trackEventWithValue("scr_motiv_Jigsaw", "show_motiv_Jigsaw", "Jigsaw_" + picId);
        }
        public static void clickLockJigsawPic(String picId) {
            Analytics.trackEventWithValue("scr_motiv_Jigsaw", "click_lock_Jigsaw_pic", "Jigsaw_" + picId);
        }
        public static void clickJigsawGrayShare(String picId) {
            Analytics.trackEventWithValue("scr_motiv_Jigsaw", "click_Jigsaw_grayshare", "Jigsaw_" + picId);
        }
        public static void clickJigsawShare(String picId) {
            Analytics.trackEventWithValue("scr_motiv_Jigsaw", "click_Jigsaw_share", "Jigsaw_" + picId);
        }
        public static void clickJigsawPicDownload(String picId) {
            Analytics.trackEventWithValue("scr_motiv_Jigsaw", "click_Jigsaw_pic_download", "Jigsaw_" + picId);
        }
    }

    /**
     * Fixed strings only, with no value. Each method sends one action under dlg_confirm_2_hints.
     */
    public static class ConfirmTwoHintsDialog {
        public static void showConfirmTwoHints() {
            Analytics.trackEvent("dlg_confirm_2_hints", "show_confirm_2_hints");
        }
        public static void clickContinue() {
            Analytics.trackEvent("dlg_confirm_2_hints", "click_continue");
        }
        public static void clickLeave() {
            Analytics.trackEvent("dlg_confirm_2_hints", "click_leave");
        }
    }

    /**
     * Each method takes three steps with one tag string: it logs the tag as an event, sets it as
     * an SDK user tag, then reports that tag, all under the group "user_tags". Unlike
     * ActiveUserTags, nothing here checks isEnabled first.
     */
    public static class UserTags {
        public static void marketing4Active7d() {
            Analytics.trackEvent("user_tags", "marketing_4active_7d");
            AnalyticsSdk.setUserTag("user_tags", "marketing_4active_7d");
            AnalyticsSdk.reportUserTag("user_tags", "marketing_4active_7d");
        }
        public static void marketingShare3pic() {
            Analytics.trackEvent("user_tags", "marketing_share_3pic");
            AnalyticsSdk.setUserTag("user_tags", "marketing_share_3pic");
            AnalyticsSdk.reportUserTag("user_tags", "marketing_share_3pic");
        }
        public static void marketingShare5pic() {
            Analytics.trackEvent("user_tags", "marketing_share_5pic");
            AnalyticsSdk.setUserTag("user_tags", "marketing_share_5pic");
            AnalyticsSdk.reportUserTag("user_tags", "marketing_share_5pic");
        }
        public static void marketingDownload1picOneDay() {
            Analytics.trackEvent("user_tags", "marketing_download_1pic_1day");
            AnalyticsSdk.setUserTag("user_tags", "marketing_download_1pic_1day");
            AnalyticsSdk.reportUserTag("user_tags", "marketing_download_1pic_1day");
        }
        public static void marketingDownload3pic() {
            Analytics.trackEvent("user_tags", "marketing_download_3pic");
            AnalyticsSdk.setUserTag("user_tags", "marketing_download_3pic");
            AnalyticsSdk.reportUserTag("user_tags", "marketing_download_3pic");
        }
        public static void marketingDownload5pic() {
            Analytics.trackEvent("user_tags", "marketing_download_5pic");
            AnalyticsSdk.setUserTag("user_tags", "marketing_download_5pic");
            AnalyticsSdk.reportUserTag("user_tags", "marketing_download_5pic");
        }

        public static void marketingShare1picOneDay() {
            Analytics.trackEvent("user_tags", "marketing_share_1pic_1day");
            AnalyticsSdk.setUserTag("user_tags", "marketing_share_1pic_1day");
            AnalyticsSdk.reportUserTag("user_tags", "marketing_share_1pic_1day");
        }

        /**
         * The tag is built from both numbers. For example, pic 3 and day 7 give
         * "marketing_finish_3pic_7day", and this string is then used for the event, the user tag
         * and the report.
         */
        public static void marketingFinish(int pic, int day) {
            // Locale.US keeps %d as plain ASCII digits, so the tag does not change with the device
            // language.
            String tag = String.format(Locale.US, "marketing_finish_%dpic_%dday", pic, day);
            Analytics.trackEvent("user_tags", tag);
            AnalyticsSdk.setUserTag("user_tags", tag);
            AnalyticsSdk.reportUserTag("user_tags", tag);
        }
    }

    /**
     * These events are sent straight to AnalyticsSdk rather than through the forwarding methods
     * above. The outcome is the same, because those methods only delegate.
     */
    public static class DataSync {
        /**
         * The value is always "download_data". No upload variant of success is logged here.
         */
        public static void syncSuccess() {
            AnalyticsSdk.trackEventWithValue("act_data_sync_result", "data_sync_success", "download_data");
        }

        /**
         * The flag only picks the value, "download_data" or "upload_data". In this file the only
         * caller passes true.
         */
        private static void syncFailed(boolean download) {
            AnalyticsSdk.trackEventWithValue("act_data_sync_result", "data_sync_failed", download ? "download_data" : "upload_data");
        }

        /**
         * Sends two events: first the general failure under act_data_sync_result, then the details
         * under r_download_fail. A null info still sends both, using "unknown" for the action and
         * the value.
         */
        public static void downloadFailed(ErrorInfo info) {
            syncFailed(true);
            if (info == null) {
                AnalyticsSdk.trackEventWithValue("r_download_fail", "unknown", "unknown");
                return;
            }
            // The action is "e" followed by the code, so code 3 becomes "e3". The message is sent
            // unchanged as the value.
            AnalyticsSdk.trackEventWithValue("r_download_fail", "e" + info.code, info.message);
        }
    }

    /**
     * The login type string goes out as the value, so success, failure and cancel can each be
     * split by type.
     */
    public static class LogInResult {
        public static void logInSuccess(String type){
            Analytics.trackEventWithValue("act_log_in_result","log_in_success",type);
        }
        public static void logInFailed(String type){
            Analytics.trackEventWithValue("act_log_in_result","log_in_failed",type);
        }
        public static void logInCancel(String type){
            Analytics.trackEventWithValue("act_log_in_result","log_in_cancel",type);
        }
        /**
         * The code is turned into an "e"-prefixed action, as in DataSync. The message goes through
         * StringUtils.truncate with a limit of 50 before it is sent.
         */
        public static void logInFail(TLoginException e){
            Analytics.trackEventWithValue("r_login_fail","e"+e.code, StringUtils.truncate(e.msg,50));
        }
    }


    /**
     * Fixed strings only, with the category dlg_confirm_logout.
     */
    public static class LogoutDialog {
        public static void showConfirmLogout(){
            Analytics.trackEvent("dlg_confirm_logout","show_confirm_logout");
        }
        public static void clickLogOut(){
            Analytics.trackEvent("dlg_confirm_logout","click_log_out");
        }
        public static void clickCancelLogout(){
            Analytics.trackEvent("dlg_confirm_logout","click_cancel");
        }
    }

    /**
     * Three fixed actions under dlg_log_in: the dialog was shown, or one of the two sign-in
     * buttons was pressed.
     */
    public static class LogInDialog {
        public static void showLogIn(){
            Analytics.trackEvent("dlg_log_in","show_log_in");
        }
        public static void clickFacebookLogin(){
            Analytics.trackEvent("dlg_log_in","click_facebook_login");
        }
        public static void clickGoogleLogin(){
            Analytics.trackEvent("dlg_log_in","click_google_login");
        }
    }

    /**
     * Every action carries the achievement id as its value.
     */
    public static class ClaimAchievementDialog {
        public static void showClaimAchievement(String id) {
            Analytics.trackEventWithValue("dlg_claim_achievement","show_claim_achievement",id);
        }
        public static void clickClaim(String id){
            Analytics.trackEventWithValue("dlg_claim_achievement", "click_claim",id);
        }
        public static void clickCloseClaim(String id){
            Analytics.trackEventWithValue("dlg_claim_achievement","click_close",id);
        }
    }

    /**
     * achievementComplete sends the id as the action, not as the value, so each id shows up as its
     * own action name. The other methods put the id in the value.
     */
    public static class Achievement {
        public static void achievementComplete(String id){
            Analytics.trackEvent("act_achievement_complete", id);
        }
        public static void showAchievement() {
            Analytics.trackEvent("scr_achievement", "show_achievement");
        }
        public static void clickLockAchievementCard(String id){
            Analytics.trackEventWithValue("scr_achievement", "click_lock_achievement_card", id);
        }
        public static void showBonusCard(String id){
            Analytics.trackEventWithValue("scr_achievement", "show_bonus_card", id);
        }
        public static void clickGetBonus(String id){
            Analytics.trackEventWithValue("scr_achievement", "click_get_bonus",id);
        }
    }

    public static class OpenFacebook {
        public static void openFacebook(boolean isLink) {
            // The boolean is sent as the text "link" or "app".
            Analytics.trackEventWithValue("act_open_facebook", "open_facebook", (isLink ? "link" : "app"));
        }

        /**
         * The boolean goes out as a count of 1 or 0 through the deprecated count method.
         */
        public static void installFb(boolean isInstalled) {
            Analytics.trackEventWithCount("act_open_facebook", "installFb", (isInstalled ? 1L : 0L));
        }
    }

    /**
     * The deeplink string is passed through unchanged as the value.
     */
    public static class Deeplink {
        public static void showScrDeeplink(String deeplink) {
            Analytics.trackEventWithValue("scr_deeplink", "show_scr_deeplink", deeplink);
        }

        public static void showPicDeeplink(String deeplink) {
            Analytics.trackEventWithValue("scr_deeplink", "show_pic_deeplink", deeplink);
        }
    }

    /**
     * keyName becomes the action, so each test key forms its own action under ab_test, and
     * keyValue is the value.
     */
    public static class AbTest {
        public static void abTest(String keyName, String keyValue) {
            Analytics.trackEventWithValue("ab_test", keyName, keyValue);
        }
    }

    /**
     * Each method returns early, without sending anything, when isEnabled is false. Otherwise it
     * does the same event, set-tag and report sequence as UserTags, under "user_tags". The
     * Activity argument is not read.
     */
    public static class ActiveUserTags {

        /**
         * For example, day 3 gives the action and tag "day3_active".
         */
        public static void dayActive(Activity activity, int day) {
            if (!Analytics.isEnabled()) return;
            String action = "day" + day + "_active";
            Analytics.trackEvent("user_tags", action);
            AnalyticsSdk.setUserTag("user_tags", action);
            AnalyticsSdk.reportUserTag("user_tags", action);
        }

        /**
         * For example, days 7 gives "active_7_days".
         */
        public static void activeDays(Activity activity, int days) {
            if (!Analytics.isEnabled()) return;
            String action = "active_" + days + "_days";
            Analytics.trackEvent("user_tags", action);
            AnalyticsSdk.setUserTag("user_tags", action);
            AnalyticsSdk.reportUserTag("user_tags", action);
        }

        /**
         * For example, pics 10 gives "finish_10_pics".
         */
        public static void finishPics(Activity activity, int pics) {
            if (!Analytics.isEnabled()) return;
            String action = "finish_" + pics + "_pics";
            Analytics.trackEvent("user_tags", action);
            AnalyticsSdk.setUserTag("user_tags", action);
            AnalyticsSdk.reportUserTag("user_tags", action);
        }

    }

    /**
     * Fixed strings only, under dlg_first_reward. Each string is sent exactly as written.
     */
    public static class FirstRewardDialog {
        public static void showFirstReward() {
            Analytics.trackEvent("dlg_first_reward", "show_dlg_firstreward");
        }
        public static void clickWatch() {
            Analytics.trackEvent("dlg_first_reward", "cilck_watch");
        }
        public static void clickFirstRewardClose() {
            Analytics.trackEvent("dlg_first_reward", "click_close");
        }
    }

    /**
     * The value in these dialogs is the bare picId, with no "p_" prefix. PictureFinish and
     * PictureShow add that prefix.
     */
    public static class Dialogs {
        public static class DeleteDialog {
            public static void showDeleteDlg(String picId) {
                Analytics.trackEventWithValue("dlg_delete", "show_delete_dlg", picId);
            }
            public static void closeDeleteDlg(String picId) {
                Analytics.trackEventWithValue("dlg_delete", "close_delete_dlg", picId);
            }
            public static void confirmDelete(String picId) {
                Analytics.trackEventWithValue("dlg_delete", "confirm_delete", picId);
            }
        }

        public static class RestartDialog {
            public static void showRestartDlg(String picId) {
                Analytics.trackEventWithValue("dlg_restart", "show_restart_dlg", picId);
            }
            public static void closeRestartDlg(String picId) {
                Analytics.trackEventWithValue("dlg_restart", "close_restart_dlg", picId);
            }
            public static void confirmRestart(String picId) {
                Analytics.trackEventWithValue("dlg_restart", "confirm_restart", picId);
            }
        }

        /**
         * Six actions under dlg_click_finish_picture, all keyed by picId.
         */
        public static class FinishPictureDialog {
            public static void showFinishPictureDlg(String picId) {
                Analytics.trackEventWithValue("dlg_click_finish_picture", "show_finish_picture_dlg", picId);
            }
            public static void closeFinishPictureDlg(String picId) {
                Analytics.trackEventWithValue("dlg_click_finish_picture", "close_colored_picture_dlg", picId);
            }
            public static void clickShare(String picId) {
                Analytics.trackEventWithValue("dlg_click_finish_picture", "click_share", picId);
            }
            public static void clickRestart(String picId) {
                Analytics.trackEventWithValue("dlg_click_finish_picture", "click_restart", picId);
            }

            public static void clickDelete(String picId) {
                Analytics.trackEventWithValue("dlg_click_finish_picture", "cilck_delete", picId);
            }
            public static void clickDownload(String picId) {
                Analytics.trackEventWithValue("dlg_click_finish_picture", "click_download", picId);
            }
        }

        /**
         * Five actions under dlg_click_colored_picture. Each one sends picId as the value.
         */
        public static class ColoredPictureDialog {
            public static void showColoredPictureDlg(String picId) {
                Analytics.trackEventWithValue("dlg_click_colored_picture", "show_colored_picture_dlg", picId);
            }
            public static void closeColoredDlg(String picId) {
                Analytics.trackEventWithValue("dlg_click_colored_picture", "close_colored_picture_dlg", picId);
            }
            public static void clickContinue(String picId) {
                Analytics.trackEventWithValue("dlg_click_colored_picture", "click_continue", picId);
            }
            public static void clickRestartColored(String picId) {
                Analytics.trackEventWithValue("dlg_click_colored_picture", "click_restart", picId);
            }
            public static void clickDeleteColored(String picId) {
                Analytics.trackEventWithValue("dlg_click_colored_picture", "click_delete", picId);
            }
        }
    }

    public static class PictureLoadFailed {
        /**
         * A null err chooses the two-string form. The action is "p_" plus picId, so picId "42"
         * gives "p_42", and err, when present, becomes the value.
         */
        public static void pictureLoadFailed(String picId, String err) {
            if (err != null) {
                Analytics.trackEventWithValue("picture_load_failed", "p_" + picId, err);
            } else {
                Analytics.trackEvent("picture_load_failed", "p_" + picId);
            }
        }
    }

    /**
     * The counts are passed unchanged as event counts.
     */
    public static class PictureLoad {
        public static void loadCount(int picCount) {
            Analytics.trackEventWithCount("picture_load", "load_count", picCount);
        }
        public static void loadFailCount(int picCount) {
            Analytics.trackEventWithCount("picture_load", "load_fail_count", picCount);
        }
    }

    /**
     * The action holds the picture id, as "p_" plus picId, and clickCount goes out as the count.
     */
    public static class PictureWrongArea {
        public static void pictureWrongArea(String picId, int clickCount) {
            Analytics.trackEventWithCount("picture_click_wrong_area", "p_" + picId, clickCount);
        }
    }

    /**
     * Same pattern as PictureWrongArea, with hintCount as the count.
     */
    public static class PictureCostHint {
        public static void pictureCostHint(String picId, int hintCount) {
            Analytics.trackEventWithCount("picture_cost_hint", "p_" + picId, hintCount);
        }
    }

    /**
     * There are two schemes. The deprecated *Rate methods put "p_"+picId in the action and the
     * step name in the value under picture_finish_rate. Their replacements under pic_finish swap
     * these: the step is the action and "p_"+picId is the value.
     */
    public static class PictureFinish {
        @Deprecated
        public static void startColoringRate(String picId) {
            Analytics.trackEventWithValue("picture_finish_rate", "p_" + picId, "start_coloring");
        }
        public static void startColoring(String picId) {
            Analytics.trackEventWithValue("pic_finish", "start_coloring", "p_" + picId);
        }
        public static void endColoring(String picId) {
            Analytics.trackEventWithValue("pic_finish", "end_coloring", "p_" + picId);
        }

        @Deprecated
        public static void finishRate(String picId) {
            Analytics.trackEventWithValue("picture_finish_rate", "p_" + picId, "finish");
        }
        /**
         * Same swap as startColoring: the step "finish" is the action and the prefixed id is the
         * value.
         */
        public static void finish(String picId) {
            Analytics.trackEventWithValue("pic_finish", "finish", "p_" + picId);
        }

        @Deprecated
        public static void shareRate(String picId) {
            Analytics.trackEventWithValue("picture_finish_rate", "p_" + picId, "share");
        }
        public static void share(String picId) {
            Analytics.trackEventWithValue("pic_finish", "share", "p_" + picId);
        }
        @Deprecated
        public static void downloadRate(String picId) {
            Analytics.trackEventWithValue("picture_finish_rate", "p_" + picId, "download");
        }
        public static void download(String picId) {
            Analytics.trackEventWithValue("pic_finish", "download", "p_" + picId);
        }

    }

    /**
     * Uses the same two schemes as PictureFinish, with picture_show_rate for the old methods and
     * pic_show for the new ones. showColoringPageRate has no pic_show counterpart in this class.
     */
    public static class PictureShow {

        @Deprecated
        public static void showRate(String picId) {
            Analytics.trackEventWithValue("picture_show_rate", "p_" + picId, "show");
        }
        public static void show(String picId) {
            Analytics.trackEventWithValue("pic_show", "show", "p_" + picId);
        }
        @Deprecated
        public static void clickRate(String picId) {
            Analytics.trackEventWithValue("picture_show_rate", "p_" + picId, "click");
        }
        public static void click(String picId) {
            Analytics.trackEventWithValue("pic_show", "click", "p_" + picId);
        }
        @Deprecated
        public static void showColoringPageRate(String picId) {
            Analytics.trackEventWithValue("picture_show_rate", "p_" + picId, "show_coloring_page");
        }

    }

    public static class ScanPictureTime {
        /**
         * timeSecond is sent as the count, unchanged, under act_scan_picture_time.
         */
        public static void clickPictureTime(long timeSecond) {
            Analytics.trackEventWithCount("act_scan_picture_time","click_picture", timeSecond);
        }
    }

    public static class PictureCostTime {
        /**
         * The action is "p_" plus imageId, and the time is the count.
         */
        public static void picCostTime(String imageId, long timeSecond) {
            Analytics.trackEventWithCount("pic_cost_time", "p_" + imageId, timeSecond);
        }
    }

    /**
     * Fixed strings only, under dlg_join_facebook.
     */
    public static class JoinFacebookDialog {
        public static void showJoinFacebookDlg() {
            Analytics.trackEvent("dlg_join_facebook", "show_dlg_join_facebook");
        }
        public static void closeJoinFacebookDlg() {
            Analytics.trackEvent("dlg_join_facebook", "close_dlg_join_facebook");
        }
        public static void clickJoinNow() {
            Analytics.trackEvent("dlg_join_facebook", "click_join_now");
        }
    }
    /**
     * The raw picId is the value for all four actions.
     */
    public static class SpecificPictureDialog {
        public static void showSpecificPicDlg(String picId) {
            Analytics.trackEventWithValue("dlg_specific_pic", "show_dlg_specific_pic", picId);
        }
        public static void closeSpecificPicDlg(String picId) {
            Analytics.trackEventWithValue("dlg_specific_pic", "close_dlg_specific_pic", picId);
        }
        public static void clickGo(String picId) {
            Analytics.trackEventWithValue("dlg_specific_pic", "click_go", picId);
        }
        public static void clickOk(String picId) {
            Analytics.trackEventWithValue("dlg_specific_pic", "click_ok", picId);
        }
    }

    /**
     * Three fixed actions under scr_feedback.
     */
    public static class FeedbackScreen {
        public static void showFeedback() {
            Analytics.trackEvent("scr_feedback", "show_feedback");
        }
        public static void clickFeedbackBack() {
            Analytics.trackEvent("scr_feedback", "click_back");
        }
        public static void clickSubmit() {
            Analytics.trackEvent("scr_feedback", "click_submit");
        }
    }

    /**
     * clickVibration and clickSounds send the caller's value string as given. The other methods
     * send fixed actions.
     */
    public static class SettingScreen {
        public static void showSetting() {
            Analytics.trackEvent("scr_setting", "show_setting");
        }
        public static void clickVibration(String value) {
            Analytics.trackEventWithValue("scr_setting", "click_vibration", value);
        }
        public static void clickSounds(String value) {
            Analytics.trackEventWithValue("scr_setting", "click_sounds", value);
        }
        public static void clickWriteReview() {
            Analytics.trackEvent("scr_setting", "click_write_review");
        }
        public static void clickFeedbackSetting() {
            Analytics.trackEvent("scr_setting", "click_feedback");
        }
        public static void clickPrivacyPolicy() {
            Analytics.trackEvent("scr_setting", "click_privacy_policy");
        }
        public static void clickTermsOfUse() {
            Analytics.trackEvent("scr_setting", "click_terms_of_use");
        }
    }

    /**
     * clickNews sends the caller's action string as the value under the fixed action click_news.
     */
    public static class NewsScreen {
        public static void showNews() {
            Analytics.trackEvent("scr_news", "show_scr_news");
        }
        public static void clickNews(String action) {
            Analytics.trackEventWithValue("scr_news", "click_news", action);
        }
    }

    public static class MyWorkScreen {
        public static void showMyWork() {
            Analytics.trackEvent("scr_mywork", "show_mywork");
        }
        /**
         * Here count goes out through the deprecated count method rather than as a value.
         */
        public static void clickPicture(int count) {
            Analytics.trackEventWithCount("scr_mywork", "click_picture", count);
        }
        public static void clickAchievementIcon() {
            Analytics.trackEvent("scr_mywork", "click_achievement_icon");
        }
        public static void clickLogIn(){
            Analytics.trackEvent("scr_mywork","click_log_in");
        }
    }

    public static class DailyScreen {
        public static void showDailyPage() {
            Analytics.trackEvent("scr_daily", "show_daily_page");
        }
        public static void clickDailyPicture() {
            Analytics.trackEvent("scr_daily", "click_picture");
        }
        /**
         * The lock state picks the action, either click_lock_gift or click_open_gift.
         */
        public static void clickGift(boolean isLocked) {
            Analytics.trackEvent("scr_daily", isLocked ? "click_lock_gift" : "click_open_gift");
        }
        public static void clickPicSurprise() {
            Analytics.trackEvent("scr_daily", "click_pic_surprise");
        }
        public static void clickPicStart() {
            Analytics.trackEvent("scr_daily", "click_pic_start");
        }
        public static void clickTitleGift() {
            Analytics.trackEvent("scr_daily", "click_title_gift");
        }
    }

    /**
     * Two fixed actions under act_notify_daily.
     */
    public static class NotifyDaily {
        public static void showNotification() {
            Analytics.trackEvent("act_notify_daily", "show_notification");
        }
        public static void clickNotification() {
            Analytics.trackEvent("act_notify_daily", "click_notification");
        }
    }

    /**
     * Fixed strings only, under dlg_newversion.
     */
    public static class NewVersionDialog {
        public static void showNewVersion() {
            Analytics.trackEvent("dlg_newversion", "show_dlg_newversion");
        }
        public static void clickUpdate() {
            Analytics.trackEvent("dlg_newversion", "click_update");
        }
        public static void clickNewVersionClose() {
            Analytics.trackEvent("dlg_newversion", "click_close");
        }
    }

    /**
     * Fixed strings only, under dlg_rate.
     */
    public static class RateDialog {
        public static void showRateDlg() {
            Analytics.trackEvent("dlg_rate", "show_dlg_rate");
        }
        public static void closeRateDlg() {
            Analytics.trackEvent("dlg_rate", "close_dlg_rate");
        }
        public static void clickRateWriteReview() {
            Analytics.trackEvent("dlg_rate", "click_write_review");
        }
        public static void clickNotNow() {
            Analytics.trackEvent("dlg_rate", "click_notnow");
        }
    }

    /**
     * Every plan sends the same category. The action comes from purchaseResultStatus, and the plan
     * name is the value.
     */
    public static class PurchaseResult {
        public static void weeklyPurchase(boolean isSuccess, boolean canceled){
            Analytics.trackEventWithValue("act_purchase_result", purchaseResultStatus(isSuccess,canceled), "weekly");
        }
        public static void monthlyPurchase(boolean isSuccess, boolean canceled){
            Analytics.trackEventWithValue("act_purchase_result", purchaseResultStatus(isSuccess,canceled), "monthly");
        }
        public static void level1Purchase(boolean isSub, boolean isSuccess, boolean canceled){
            Analytics.trackEventWithValue("act_purchase_result", purchaseResultStatus(isSuccess,canceled), "level1");
        }
        public static void level2Purchase(boolean isSub, boolean isSuccess, boolean canceled){
            Analytics.trackEventWithValue("act_purchase_result", purchaseResultStatus(isSuccess,canceled), "level2");
        }

        /**
         * Success takes priority over canceled. For example, (true, true) gives success, (false,
         * false) gives failed, and (false, true) gives cancel.
         */
        private static String purchaseResultStatus(boolean isSuccess, boolean canceled){
            if (isSuccess){
                return "purchase_result_success";
            } else{
                if (!canceled){
                    return "purchase_result_failed";
                }else {
                    return "purchase_result_cancel";
                }
            }
        }
    }

    /**
     * Fixed actions under scr_purchase, one for each plan or hint option on the page.
     */
    public static class PurchaseScreen {
        public static void showPurchasePage() {
            Analytics.trackEvent("scr_purchase", "show_purchase_page");
        }
        public static void closePurchasePage() {
            Analytics.trackEvent("scr_purchase", "close_purchase_page");
        }
        public static void clickWeeklyPlan() {
            Analytics.trackEvent("scr_purchase", "click_weekly_plan");
        }
        public static void clickMonthlyPlan() {
            Analytics.trackEvent("scr_purchase", "click_monthly_plan");
        }
        public static void clickHintLevel1() {
            Analytics.trackEvent("scr_purchase", "click_hint_package_level1");
        }
        public static void clickHintLevel2() {
            Analytics.trackEvent("scr_purchase", "click_hint_package_level2");
        }
        public static void clickHintWatchVideo() {
            Analytics.trackEvent("scr_purchase", "click_hint_watchvideo");
        }
    }

    public static class TiktokShareResult {
        public static void shareSuccess(){
            Analytics.trackEvent("act_tiktok_share_result","share_success");
        }
        /**
         * errorMsg is sent unchanged as the value.
         */
        public static void shareFail(String errorMsg){
            Analytics.trackEventWithValue("act_tiktok_share_result","share_fail",errorMsg);
        }
        public static void shareCancel(){
            Analytics.trackEvent("act_tiktok_share_result","share_cancel");
        }
    }

    /**
     * The category string is sent exactly as written, so every event in this group is stored under
     * that name.
     */
    public static class VideoGeneratingResult {
        public static void generatingSuccess(){
            Analytics.trackEvent("act_video_gererating_result","generating_success");
        }
        public static void generatingFail(){
            Analytics.trackEvent("act_video_gererating_result","generating_fail");
        }
        public static void generatingCancel(){
            Analytics.trackEvent("act_video_gererating_result","generating_cancel");
        }
    }

    /**
     * Fixed actions under scr_finish_coloring_page, with no values.
     */
    public static class FinishColoringPage {
        public static void showFinishColoringPage(){
            Analytics.trackEvent("scr_finish_coloring_page","show_finish_coloring_page");
        }
        public static void clickContinue(){
            Analytics.trackEvent("scr_finish_coloring_page","click_continue");
        }
        public static void clickDownload(){
            Analytics.trackEvent("scr_finish_coloring_page","click_download");
        }
        public static void clickShare(){
            Analytics.trackEvent("scr_finish_coloring_page","click_share");
        }
        public static void clickAnimate(){
            Analytics.trackEvent("scr_finish_coloring_page","click_animate");
        }
        public static void clickTiktokShare(){
            Analytics.trackEvent("scr_finish_coloring_page","click_tiktok_share");
        }

    }

    public static class RewardedAd {
        /**
         * The value is always the fixed "coloring_page". The other methods here use picId as the
         * value.
         */
        public static void tryToPrepareAd() {
            Analytics.trackEventWithValue("ad_rewarded", "try_to_prepare_ad", "coloring_page");
        }
        public static void tryToShow(String picId) {
            Analytics.trackEventWithValue("ad_rewarded", "try_to_show", picId);
        }
        public static void showAd(String picId) {
            Analytics.trackEventWithValue("ad_rewarded", "show_ad", picId);
        }
        public static void clickAd(String picId) {
            Analytics.trackEventWithValue("ad_rewarded", "click_ad", picId);
        }
        public static void getReward(String picId) {
            Analytics.trackEventWithValue("ad_rewarded", "get_reward", picId);
        }
        public static void closeAd(String picId) {
            Analytics.trackEventWithValue("ad_rewarded", "close_ad", picId);
        }
    }

    public static class AdRewardedResult {
        /**
         * Four outcomes are possible: the action is success or fail, and the value is hint or
         * picture. For example, type 2 with isSuccess false sends action "fail" with value
         * "picture".
         */
        public static void rewardedResult(int type, boolean isSuccess){
            // type==1 hint, any other type picture
            if (type==1){
                if (isSuccess){
                    Analytics.trackEventWithValue("act_adrewarded_result","success","hint");
                }else {
                    Analytics.trackEventWithValue("act_adrewarded_result","fail","hint");
                }
            }else{
                if (isSuccess){
                    Analytics.trackEventWithValue("act_adrewarded_result","success","picture");
                }else {
                    Analytics.trackEventWithValue("act_adrewarded_result","fail","picture");
                }
            }
        }
    }

    public static class ColoringPageScreen {
        public static void showColoringPage() {
            Analytics.trackEvent("scr_coloring_page", "show_coloring_page");
        }
        /**
         * The boolean becomes the value "with_ad" or "without_ad".
         */
        public static void clickBack(boolean adShown) {
            Analytics.trackEventWithValue("scr_coloring_page", "click_back", adShown ? "with_ad" : "without_ad");
        }
        /**
         * Only clickHint carries picId. clickGetHint sends no value.
         */
        public static void clickHint(String picId) {
            Analytics.trackEventWithValue("scr_coloring_page", "click_hint", picId);
        }
        public static void clickGetHint() {
            Analytics.trackEvent("scr_coloring_page", "click_get_hint");
        }
        public static void finishColoring() {
            Analytics.trackEvent("scr_coloring_page", "finish_coloring");
        }

    }

    public static class BannerDialog {
        /**
         * The int id is turned into a string with String.valueOf, so 5 is sent as "5".
         */
        public static void clickBannerPicture(int tappedId) {
            Analytics.trackEventWithValue("dlg_banner", "click_picture", String.valueOf(tappedId));
        }
    }

    public static class LibraryScreen {

        public static void showLibrary() {
            Analytics.trackEvent("scr_library", "show_library");
        }

        /**
         * The category becomes part of the action, so each category has its own "leave_" action.
         * stayMillis goes out as the count.
         */
        public static void leaveLibrary(String category, int stayMillis) {
            Analytics.trackEventWithCount("scr_library", "leave_" + category, stayMillis);
        }

        /**
         * The banner and window methods send fixed actions under scr_library.
         */
        public static void showMotivJigsawBanner() {
            Analytics.trackEvent("scr_library", "show_motiv_Jigsaw_banner");
        }
        public static void clickMotivJigsawBanner() {
            Analytics.trackEvent("scr_library", "click_motiv_Jigsaw_banner");
        }

        public static void showWindow() {
            Analytics.trackEvent("scr_library", "show_window");
        }
        public static void clickWindow() {
            Analytics.trackEvent("scr_library", "click_window");
        }
        public static void showTiktokBanner() {
            Analytics.trackEvent("scr_library", "show_tiktok_banner");
        }
    }

    /**
     * Fixed actions under scr_home, one for each place the home screen leads to.
     */
    public static class HomeScreen {
        public static void showHome() {
            Analytics.trackEvent("scr_home", "show_home");
        }

        public static void clickLibrary() {
            Analytics.trackEvent("scr_home", "click_library");
        }

        public static void clickDaily() {
            Analytics.trackEvent("scr_home", "click_daily");
        }

        public static void clickMywork() {
            Analytics.trackEvent("scr_home", "click_mywork");
        }

        public static void clickNews() {
            Analytics.trackEvent("scr_home", "click_News");
        }
    }

    /**
     * Two fixed actions under dlg_daily_hints_gift.
     */
    public static class DailyHintsGiftDialog {
        public static void showDailyHintsDlg(){
            Analytics.trackEvent("dlg_daily_hints_gift","show_dlg_daily_hints");
        }
        public static void clickClaim(){
            Analytics.trackEvent("dlg_daily_hints_gift","click_claim");
        }
    }
    public static class NewUserGuide {
        public static void showPic(int index) {
            // The parentheses add 1 before the string is joined, so index 0 gives "show_pic1".
            // Without them the result would be "show_pic01".
            Analytics.trackEvent("act_guide_newuser", "show_pic" + (index + 1));
        }
        public static void finishPic(int index) {
            Analytics.trackEvent("act_guide_newuser", "finish_pic" + (index + 1));
        }
        /**
         * A fixed action with no index.
         */
        public static void finishColoringNumber1() {
            Analytics.trackEvent("act_guide_newuser", "finish_coloring_number1");
        }
    }


    /**
     * Launch-time facts, all sent under act_launch_app. Counts go through the deprecated count
     * method, and strings are sent as values.
     */
    public static class LaunchApp {
        public static void userTag(String userTag){
            Analytics.trackEventWithValue("act_launch_app","user_tag",userTag);
        }
        public static void mediaSource(String source){
            Analytics.trackEventWithValue("act_launch_app","media_source",source);
        }
        public static void retentionDay(int day){
            Analytics.trackEventWithCount("act_launch_app","retention_day",day);
        }
        public static void countFinishColoring(int count){
            Analytics.trackEventWithCount("act_launch_app","count_finish_coloring",count);
        }
        public static void premiumUser(String user){
            Analytics.trackEventWithValue("act_launch_app","premium_user",user);
        }
        /**
         * A separate fixed action, rather than userTag with a null value.
         */
        public static void userTagIsNull(){
            Analytics.trackEvent("act_launch_app","user_tag_is_NULL");
        }

        /**
         * Sends country three ways: as an event value, as a user tag under act_launch_app, and as
         * a user property. The Activity argument is not read.
         */
        public static void userCountry(Activity activity,String country) {

            Analytics.trackEventWithValue("act_launch_app", "user_country", country);
            AnalyticsSdk.setUserTag("act_launch_app", country);
            AnalyticsSdk.setUserProperty("user", country, "user_country");
        }

        public static void imageGroupNum(String tag) {
            Analytics.trackEventWithValue("act_launch_app", "imageGroupNum", tag);
        }

        /**
         * Goes through runWhenReady, so a call made before init is held until init runs it, while
         * a later call sends at once. The lambda captures tag, so the queued task keeps the value
         * from the time of the call.
         */
        public static void loadConfigDeferred(String tag) {
            Analytics.runWhenReady(() -> {
                loadConfig(tag);
            });
        }

        /**
         * The actual send. Only the deferred path above calls it.
         */
        private static void loadConfig(String tag) {
            Analytics.trackEventWithValue("act_launch_app", "load_config", tag);
        }

        /**
         * The caller chooses the action, so any key becomes its own action under act_launch_app.
         */
        public static void launchEvent(String key, String value) {
            Analytics.trackEventWithValue("act_launch_app", key, value);
        }

        public static void firstTouchNotify() {
            Analytics.trackEvent("act_launch_app", "first_touch_notify");
        }

        /**
         * The boolean becomes "log_in" or "log_out".
         */
        public static void loginInState(boolean isLoginIn){
            Analytics.trackEventWithValue("act_launch_app", "login_in_state", isLoginIn? "log_in":"log_out");
        }
    }

    /**
     * Four fixed actions under act_load_picture: the load started, succeeded, failed or was
     * cancelled.
     */
    public static class LoadPicture {
        public static void loadPic(){
            Analytics.trackEvent("act_load_picture","load_pic");
        }
        public static void loadResultSuccess(){
            Analytics.trackEvent("act_load_picture","load_result_success");
        }
        public static void loadResultFailed(){
            Analytics.trackEvent("act_load_picture","load_result_failed");
        }
        public static void loadResultCancel(){
            Analytics.trackEvent("act_load_picture","load_result_cancel");
        }
    }

    /**
     * A single fixed action, sent when the policy is accepted.
     */
    public static class PolicyConfirm {
        public static void clickAccept(){
            Analytics.trackEvent("act_policyconfirm","click_accept");
        }
    }


}
