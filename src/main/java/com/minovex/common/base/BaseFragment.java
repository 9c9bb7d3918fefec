/*
 * Forwards the pager's visibility calls to onSetPrimary and fills a retry message according to
 * network availability.
 */
package com.minovex.common.base;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.minovex.library.base.NetUtil;
import com.shuzizitianse.R;

/** The base of the tab pages: the pager's visibility calls reach onSetPrimary. */
public abstract class BaseFragment extends Fragment implements PageVisibilityCallback {

    @Override
    public void onVisibilityChanged(boolean visible) {
        onSetPrimary(visible);
    }

    /** Called with true when this page becomes the shown page, false when another one does. */
    public void onSetPrimary(boolean isPrimary) {
    }

    /** The retry view says why the load failed: no network, or the server. */
    protected void initRetryTips(TextView tips) {
        // Checks the network at the moment of the call: a connected device shows the load-failed
        // text, otherwise the network text.
        tips.setText(NetUtil.isNetworkAvailable(tips.getContext()) ? R.string.pbn_err_msg_load_failed : R.string.pbn_err_msg_network);
    }
}
