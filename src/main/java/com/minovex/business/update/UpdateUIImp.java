/*
 * Shows the update dialog and starts the download service when the user accepts. handleUpdateInfo
 * drops versions that are not newer, consults the A/B channel switch and replaces any open dialog.
 * Confirming asks for storage permission; granting it dismisses the dialog and starts
 * ApkDownloadService with the update data and Wi-Fi-only off. The activity and version client are
 * fixed at creation, and only the dialog reference changes.
 */
package com.minovex.business.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.common.log.LogUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.minovex.App;
import com.minovex.AppConfig;
import com.minovex.abtest.AbTestConfig;
import com.minovex.abtest.AbTestManager;
import com.minovex.business.update.v2.AppVersionClient;
import com.minovex.business.update.v2.UpdateUI;
import com.minovex.library.base.ContextHolder;
import com.minovex.library.base.ToastUtil;
import com.minovex.restful.bean.UpdateResp;
import com.minovex.ui.dialog.UpdateDialog;
import com.shuzizitianse.R;

import java.util.Locale;

public class UpdateUIImp implements UpdateUI{

    private static final boolean SHOW_ALERT_ON_MOBILE_NET = false;

    private final Activity mActivity;
    private final AppVersionClient mVersionClient;
    /**
     * The current dialog, replaced on each handleUpdateInfo and dismissed by destroy.
     */
    private UpdateDialog mVersionDialog;

    public static UpdateUI create(Activity activity, AppVersionClient client){
        return new UpdateUIImp(activity, client);
    }

    private UpdateUIImp(Activity activity, AppVersionClient client) {
        mActivity = activity;
        mVersionClient = client;
    }

    @Override
    public void handleUpdateInfo(UpdateResp.Data updateData) {
        // 525 is this build's version code
        if (updateData.getVersionCode() <= 525L) {
            LogUtil.log("remote not has new version");
            return;
        }


        // A switch for this channel can suppress the dialog even when a newer version exists.
        if (!checkABTestEnableDialog()){
            return;
        }
        // Dismissing the previous dialog keeps at most one on screen.
        if (mVersionDialog != null) {
            mVersionDialog.dismiss();
        }
        mVersionDialog = new UpdateDialog(mActivity, updateData.getDescription(), () -> {
            requestPerm(updateData);
        });
        mVersionDialog.show();
        mVersionDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void destroy() {
        if(mVersionDialog != null){
            mVersionDialog.dismiss();
        }
    }

    /**
     * The first entry whose channel equals AppConfig.channel decides: value "0" disables the
     * dialog and any other value enables it. With no switches or no matching entry, the dialog
     * shows. Example: [{channel "x", value "0"}] on channel "x" returns false.
     */
    private static boolean checkABTestEnableDialog(){
        AbTestConfig.ChannelSwitch[] switches = AbTestManager.getInstance().getConfig(App.getInstance()).updateDialogSwitches;

        if (switches == null || switches.length == 0){
            return true;
        }

        for (AbTestConfig.ChannelSwitch entry : switches) {
            if (entry.channel != null) {
                if (entry.channel.equals(AppConfig.channel)) {
                    return !"0".equals(entry.value);
                }
            }
        }
        return true;
    }

    private void requestPerm(UpdateResp.Data updateData) {
        Dexter.withActivity(mActivity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        if (mVersionDialog != null) {
                            mVersionDialog.dismiss();
                        }
                        // Here the download starts over any network; the Wi-Fi-only choice is
                        // offered only by confirmDownload.
                        startDownload(updateData, false);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // On denial the dialog stays open, so the user can confirm again.
                        ToastUtil.show(R.string.tt_permission_denied);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Goes straight to the system prompt without showing a rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Returns true only when the network-state permission is granted and the active network is
     * mobile; any exception, such as one from a null active network, is logged and gives false.
     */
    private boolean checkIsMobileNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            PackageManager pm = ContextHolder.getContext().getPackageManager();
            boolean hasPerm = pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                    ContextHolder.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;

            if (!hasPerm || cm == null) {
                return false;
            } else if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil.error("BaseManager", "get network state error");
        }
        return false;
    }

    private void confirmDownload(UpdateResp.Data data) {
        if (checkIsMobileNetwork()) {
            String message = "当前正在使用移动网络\n安装包大小:" +
                    String.format(Locale.getDefault(), "%.2fMB", data.getSize() / 1024f / 1024f);
            new AlertDialog.Builder(mActivity)
                    .setMessage(message).setPositiveButton("继续下载", (dialog, which) -> {
                        dialog.dismiss();
                        startDownload(data, false);
            }).setNegativeButton("仅WIFI", (dialog, which) -> {
                // Wi-Fi only: the service limits the request to Wi-Fi networks.
                startDownload(data, true);
            }).show();
        } else {
            startDownload(data, false);
        }

    }

    /**
     * The extra keys "data" and "onlyWifi" must match those read in
     * ApkDownloadService.onStartCommand.
     */
    private void startDownload(UpdateResp.Data data, boolean onlyWIFI) {
        ToastUtil.show("开始下载");
        Intent intent = new Intent(mActivity, ApkDownloadService.class);
        intent.putExtra("data", data);
        intent.putExtra("onlyWifi", onlyWIFI);
        mActivity.startService(intent);
    }

}
