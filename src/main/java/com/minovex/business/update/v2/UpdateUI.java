/*
 * Takes the update data to show, plus a destroy call for when its host goes away.
 */
package com.minovex.business.update.v2;

import com.minovex.restful.bean.UpdateResp;

/** Offers a newer version to the user. */
public interface UpdateUI {
    void handleUpdateInfo(UpdateResp.Data data);

    void destroy();
}
