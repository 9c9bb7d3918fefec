/*
 * Receives the TikTok open SDK's reply to a share, records success, cancellation or failure
 * through Analytics, and closes. It shows no layout, so every path ends in finish.
 */
package paint.by.number.pixel.art.coloring.drawing.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.common.BDApiEventHandler;
import com.bytedance.sdk.open.aweme.common.BaseResp;
import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory;
import com.minovex.analytics.Analytics;

/** Where Douyin answers a share request: the outcome is reported and the screen closes. */
public class TiktokEntryActivity extends Activity implements BDApiEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TiktokOpenApi api = TikTokOpenApiFactory.create(this);
        // If the SDK cannot be created, or it does not accept this intent, no callback will
        // follow, so the screen closes at once. Otherwise handleIntent calls onResp or
        // onErrorIntent.
        if (api == null || !api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errorCode == BaseResp.ERR_OK) {
            Analytics.TiktokShareResult.shareSuccess();
        } else if (resp.errorCode == BaseResp.ERR_CANCEL) {
            Analytics.TiktokShareResult.shareCancel();
        } else {
            // Any code other than OK or CANCEL counts as a failure, and the SDK's errorMsg is
            // passed along.
            Analytics.TiktokShareResult.shareFail(resp.errorMsg);
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        finish();
    }
}
