/*
 * Shows the consent screen: a title whose two embedded links open the privacy policy and the terms
 * pages, plus an accept control. Accepting stores the accepted state, turns analytics on, marks
 * the screen as shown, opens the main screen and finishes. Pressing back stores the denied state
 * and leaves without marking the screen as shown.
 */
package com.minovex.business.gdpr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.minovex.analytics.Analytics;
import com.minovex.business.main.MainActivity;
import com.shuzizitianse.R;

public class GdprActivity extends AppCompatActivity {
    private static final String TAG = "GdprActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);
        getWindow().setBackgroundDrawable(null);

        TextView titleView = findViewById(R.id.tv_title);
        View acceptView = findViewById(R.id.cv_accept);

        titleView.setText(GdprTextBuilder.buildLinkedText(this,
                v -> callPrivacy(),
                v -> callTermsOfUse()));
        // Without LinkMovementMethod, the ClickableSpans built by GdprTextBuilder would not
        // receive taps.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        acceptView.setOnClickListener(v -> performAccept());
    }

    private void callTermsOfUse() {
        GdprHelper.openTermsOfUse(this);
    }

    private void callPrivacy() {
        GdprHelper.openPrivacyPolicy(this);
    }

    private void performAccept() {
        GdprHelper.setUserState(GdprHelper.STATE_ACCEPTED);
        GdprHelper.setAnalyticsEnabled(true);
        Analytics.PolicyConfirm.clickAccept();
        gotoMain();
    }

    private void performDenied() {
        GdprHelper.setAnalyticsEnabled(false);
        GdprHelper.setUserState(GdprHelper.STATE_DENIED);
    }

    @Override
    public void onBackPressed() {
        // The denial is stored before super finishes the activity.
        performDenied();
        super.onBackPressed();
    }

    private void gotoMain() {
        GdprHelper.markGdprShown();
        MainActivity.start(this, false, null);
        // Finishing takes this screen off the back stack, so back from the main screen does not
        // return here.
        finish();
    }
}
