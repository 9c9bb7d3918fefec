/*
 * Robolectric tests of the update check that runs when MainActivity starts, its UpdateDialog,
 * ApkDownloadService's DownloadManager job and the hand-off to the installer. setUp marks consent
 * as shown so MainActivity stays open and runs the check. download() starts the service directly,
 * then fakes a finished download by writing the destination file and setting the request's status.
 * It registers signatures for the installed package and for the archive, then broadcasts
 * ACTION_DOWNLOAD_COMPLETE. The two install tests differ only in the archive's signature.
 */
package com.minovex.business.update;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;
import com.minovex.TestSupport;
import com.minovex.business.gdpr.GdprHelper;
import com.minovex.business.main.MainActivity;
import com.minovex.restful.bean.UpdateResp;
import com.minovex.ui.dialog.UpdateDialog;
import com.shuzizitianse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start, its dialog, the APK download and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startContentServer();
        TestSupport.resetSingletons();
        GdprHelper.markGdprShown();
    }

    private MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor(() -> true) drains pending work once, letting the startup update check run.
        TestSupport.waitFor(() -> true);
        return main;
    }

    @Test
    public void aNewerVersionOpensTheDialogOnceADayAndConfirmingStartsTheDownload() throws Exception {
        MainActivity main = start();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // Confirming first asks for storage permission; the download service starts only after it
        // is granted.
        dialog.findViewById(R.id.btn_update).performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        TestSupport.grantStoragePermission(main);
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        // The service gets the server's update data as a parcelable extra: version 526, the APK
        // URL and a size of 4096.
        UpdateResp.Data data = service.getParcelableExtra("data");
        assertEquals(526, data.getVersionCode());
        assertTrue(data.getUrl().endsWith("/files/app-1.1.0.apk"));
        assertEquals(4096, data.getSize());

        // A second start on the same day, with work drained after a pause, must show no dialog at
        // all.
        ShadowDialog.reset();
        start();
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void afterOneRefusalUpdateAsksForStorageAgain() throws Exception {
        MainActivity main = start();
        // Reporting that a rationale should be shown makes the permission look refused once
        // before.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED, so the request is refused again.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
    }

    @Test
    public void theRunningVersionIsNotOffered() throws Exception {
        MainActivity main = start();
        // Version code 525 is passed straight to handleUpdateInfo; no dialog results.
        UpdateResp.Data same = new Gson().fromJson("{\"versionCode\":525,\"url\":\"x\"}", UpdateResp.Data.class);
        ShadowDialog.reset();
        UpdateUIImp.create(main, AppVersionClientImp.create()).handleUpdateInfo(same);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Runs the service for the update, lets DownloadManager finish the file, and tells the service. */
    private void download(Signature signature) throws Exception {
        // The device's shared storage: its Download folder lies inside it, as on a phone.
        java.nio.file.Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        // Both the external storage and its public directory point at the same temp folder, so the
        // Download folder lies inside it.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Clearing FileProvider's static cache keeps it from reusing roots resolved for an earlier
        // storage directory.
        TestSupport.clearStatic(FileProvider.class, "sCache");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateResp.Data data = new Gson().fromJson("{\"versionCode\":526,\"versionName\":\"1.1.0\",\"url\":\""
                + com.minovex.AppConfig.baseUrl + "files/app-1.1.0.apk\"}", UpdateResp.Data.class);
        Intent start = new Intent(app, ApkDownloadService.class).putExtra("data", data);
        // Creates the service and delivers one start command for this update.
        Robolectric.buildService(ApkDownloadService.class, start).create().startCommand(0, 1);

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // The service keeps its DownloadManager id under "update_last_download_id"; -1 is read
        // when nothing was stored.
        long id = com.minovex.library.base.PrefUtil.getLong("update_last_download_id", -1);
        DownloadManager.Request request = shadowDm.getRequest(id);
        assertEquals(Uri.parse(data.getUrl()), shadowOf(request).getUri());
        // Writes 4096 bytes at the request's destination, as if the download had completed.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[4096]);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed package gets a fixed signature, which the archive either matches or not.
        installed.signatures = new Signature[]{new Signature("0102")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        // The completion broadcast carries the id read above, so the service can match it to its
        // own download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void aFinishedDownloadOfThisAppIsHandedToTheInstallerAsAContentUri() throws Exception {
        download(new Signature("0102"));
        // With a matching signature, the installer is opened with ACTION_VIEW, the APK MIME type,
        // a content URI and a read grant.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aDownloadSignedByAnotherKeyIsRefused() throws Exception {
        download(new Signature("0a0b"));
        // With a different signature nothing is started, and a toast carries the error text
        // asserted below.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("解析安装包出错", ShadowToast.getTextOfLatestToast());
    }
}
