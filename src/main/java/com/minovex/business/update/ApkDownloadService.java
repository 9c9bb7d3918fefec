/*
 * Downloads an update package through the system DownloadManager and opens the package installer
 * when it finishes. onStartCommand checks the intent, the storage permission and whether a task is
 * already tracked. It then reuses, restarts or enqueues a download based on the id and version
 * code saved in preferences. A broadcast receiver waits for that task to complete, checks the
 * file's package name and signing certificates against the installed app, and launches
 * installation. mTaskId is the one task each service instance follows, while the saved id, version
 * and file path outlive the service.
 */
package com.minovex.business.update;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.common.log.LogUtil;
import com.minovex.library.base.PrefUtil;
import com.minovex.library.base.ToastUtil;
import com.minovex.restful.bean.UpdateResp;
import com.shuzizitianse.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class ApkDownloadService extends Service {

    private static final String TAG = "ApkDownloadService";
    private DownloadManager downloadManager;
    private NotificationManager notificationManager;
    /**
     * Id of the DownloadManager task this instance follows; it is -1 until a task is enqueued or
     * adopted, and once it is set, later start commands are ignored.
     */
    private long mTaskId = -1;
    /**
     * Set from each accepted start intent and used only to limit the request to Wi-Fi.
     */
    private boolean onlyWifi = false;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a channel is created and the service runs in the foreground with
        // notification id 2; without a NotificationManager it stays a plain service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("update", "Update", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(this, "update")
                        .setContentText(getResources().getString(R.string.pbn_app_name))
                        .setSubText("版本更新")
                        .setSmallIcon(R.drawable.ic_notify);
                startForeground(2, builder.build());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each early exit stops the service before any receiver is registered.
        if (downloadManager == null || notificationManager == null || intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        UpdateResp.Data data = intent.getParcelableExtra("data");

        if (data == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The download targets public external storage, so without the write permission the
            // service stops instead of enqueuing.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                stopSelf();
                return Service.START_NOT_STICKY;
            }
        }

        // A task is already tracked, so a repeated start is ignored and no second receiver is
        // registered.
        if (mTaskId >= 0) {
            return super.onStartCommand(intent, flags, startId);
        }


        onlyWifi = intent.getBooleanExtra("onlyWifi", false);
        LogUtil.info(TAG, "onlyWifi=" + onlyWifi);
        Uri url = Uri.parse(data.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(url);
        request.setMimeType("application/vnd.android.package-archive");
        // The file name carries the version code: version 531 saves to Downloads/pbn/v531.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "pbn/v" + data.getVersionCode() + ".apk");
        request.setTitle(getString(R.string.pbn_app_name) + " " + data.getVersionName());
        if (onlyWifi) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }

        long lastDownloadedId = getLastDownloadedId();
        long lastDownloadedVersion = getLastDownloadedVersion();

        // Worked cases: saved id 42 for version 530 with new version 531 removes task 42 and
        // enqueues a fresh one; saved version 531 with new version 531 keeps 42 and acts on its
        // status.
        if (lastDownloadedId >= 0) {
            if (lastDownloadedVersion != data.getVersionCode()) {
                downloadManager.remove(lastDownloadedId);
                mTaskId = downloadManager.enqueue(request);
                setLastDownloadId(mTaskId, data.getVersionCode());
            } else {
                int[] bytesAndStatus = getBytesAndStatus(lastDownloadedId);
                // Because getBytesAndStatus reports failed for an id DownloadManager no longer
                // knows, a purged task is also re-enqueued here.
                if (bytesAndStatus[2] == DownloadManager.STATUS_FAILED) { // failed
                    downloadManager.remove(lastDownloadedId);
                    mTaskId = downloadManager.enqueue(request);
                    setLastDownloadId(mTaskId, data.getVersionCode());
                } else if (bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL) { // complete
                    // A successful status leads to install only if resolveDownloadedTask finds the
                    // file at the expected size; otherwise the download starts again.
                    Uri uri = resolveDownloadedTask(lastDownloadedId);
                    if (uri != null) {
                        // if not null, it's ok, try to install
                        installApkWithUri(this, uri);
                        stopSelf();
                        return Service.START_NOT_STICKY;
                    } else {
                        // remove old
                        downloadManager.remove(lastDownloadedId);
                        mTaskId = downloadManager.enqueue(request);
                        setLastDownloadId(mTaskId, data.getVersionCode());
                    }
                } else { // pending or running , no need to enqueue other
                    // Adopting the pending or running task keeps one download per version instead
                    // of starting a duplicate.
                    mTaskId = lastDownloadedId;
                    setLastDownloadId(mTaskId, data.getVersionCode());
                }
            }
        } else {
            mTaskId = downloadManager.enqueue(request);
            setLastDownloadId(mTaskId, data.getVersionCode());
        }

        // Registered only on paths that track a task; the install-and-stop path above returns
        // before reaching this.
        registerReceiver(mDownloadReceiver, new IntentFilter() {
            {
                addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when an early exit stopped the service before registering, so
        // that failure is swallowed.
        try {
            unregisterReceiver(mDownloadReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the local URI of mTaskId, saves its path for getLastDownloadedFile, then installs; an
     * empty URI shows an error toast instead.
     */
    private void installApkWithCurrentId(Context context) {
        LogUtil.info(TAG, "try install");

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);
        Cursor cursor = null;
        String uriStr = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                uriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.info(TAG, "uriStr=" + uriStr);
        if (TextUtils.isEmpty(uriStr)) {
            ToastUtil.show("下载出错，请到应用商店下载最新版本");
            return;
        }
        Uri uri = Uri.parse(uriStr);

        setLastDownloadedFile(uri.getPath());

        installApkWithUri(context, uri);
    }

    private void installApkWithUri(Context context, Uri uri) {
        // The installer is not launched unless the archive matches this app's package name and
        // signing set.
        if (!matchesInstalledPackage(context, uri)) {
            LogUtil.warn(TAG, "package does not match installed app");
            ToastUtil.show("解析安装包出错");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is required because the context may be the service rather than an activity; the
        // read grant lets the installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Android 7 and later open the file only through a content URI.
        Uri data = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? uri
                : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("解析安装包出错");
        }
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and has a
     * signature set equal to the installed one, compared as sets so order does not matter. A
     * missing path, an empty or absent signature array, or a failed lookup gives false.
     */
    private static boolean matchesInstalledPackage(Context context, Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] expected = installed.signatures;
            Signature[] actual = archive.signatures;
            if (expected == null || actual == null || expected.length == 0 || actual.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(expected)).equals(new HashSet<>(Arrays.asList(actual)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Acts only on the completion broadcast for mTaskId; broadcasts for other downloads are
     * ignored and leave the service running. After the tracked task completes, the service stops
     * whether or not the download succeeded.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (completeId == -1) {
                return;
            }

            if (completeId != mTaskId) {
                return;
            }

            int[] bytesAndStatus = getBytesAndStatus(mTaskId);

            if (bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL) {
                installApkWithCurrentId(context);
            }
            stopSelf();
        }
    };


    /**
     * Returns {bytes so far, total bytes, status}. The default status is
     * DownloadManager.STATUS_FAILED, so an unknown id is treated as failed.
     */
    private int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, DownloadManager.STATUS_FAILED};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * Unlike getBytesAndStatus, an unknown id yields null here. It returns the URI only when the
     * task succeeded and the file on disk has exactly the reported total size, for example
     * 5,000,000 bytes on disk against a total of 5,000,000. A size mismatch, missing URI or any
     * other status gives null.
     */
    private Uri resolveDownloadedTask(long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        String uriStr = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                uriStr = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (uriStr == null) {
            return null;
        }
        if (bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL) {
            Uri uri = Uri.parse(uriStr);
            String path = uri.getPath();
            if (path == null) {
                return null;
            }
            File file = new File(path);
            return file.length() == bytesAndStatus[1] ? uri : null;
        }

        return null;
    }

    /**
     * Saves version and id as a pair under two keys; onStartCommand compares the version before
     * reusing the id.
     */
    private static void setLastDownloadId(long downloadId, long version) {
        PrefUtil.putLong("update_last_download_id_v", version);
        PrefUtil.putLong("update_last_download_id", downloadId);
    }

    private static long getLastDownloadedId() {
        return PrefUtil.getLong("update_last_download_id", -1L);
    }

    private static long getLastDownloadedVersion() {
        return PrefUtil.getLong("update_last_download_id_v", -1L);
    }

    /**
     * Package-visible so AppVersionClientImp can read and clear the saved path.
     */
    static void setLastDownloadedFile(String path) {
        LogUtil.debug("setLastDownloadedFile", path);
        PrefUtil.putString("update_last_downloaded_file", path);
    }

    static String getLastDownloadedFile() {
        String str = PrefUtil.getString("update_last_downloaded_file", null);
        LogUtil.log("getLastDownloadedFile " + str);
        return str;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
