/*
 * A version-check client: fetch hands the server's update response to a callback and cancel stops
 * it. The other methods give the base url and the last downloaded file path, and record that the
 * update dialog was shown.
 */
package com.minovex.business.update.v2;

import android.support.v4.util.Consumer;

import com.minovex.restful.bean.UpdateResp;

/** Asks the server for the newest version. */
public interface AppVersionClient {
    String baseUrl();

    void fetch(Consumer<UpdateResp> callback);

    void cancel();

    void setUpdateDialogShowed();

    String getLastDownloadedFilePath();
}
