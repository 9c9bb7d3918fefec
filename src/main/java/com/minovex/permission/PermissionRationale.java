/*
 * Acts as a Dexter single-permission listener whose behaviour comes from a builder. The builder
 * collects the snackbar's view and text, an optional settings button, a snackbar callback and a
 * granted listener. build then hands the builder itself to the listener. The listener reads the
 * builder's fields only when a result arrives, so setters called after build still take effect.
 */
package com.minovex.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * A permission request's listener: granted goes to the granted listener; denied shows a snackbar
 * with the reason and a button to the app's settings.
 */
public class PermissionRationale implements PermissionListener {
    /**
     * Told when the permission is granted. Setting it is optional.
     */
    public interface GrantedListener {
        void onGranted(PermissionGrantedResponse response);
    }

    private final PermissionSnackbarBuilder builder;

    private PermissionRationale(PermissionSnackbarBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        if (builder.grantedListener != null) builder.grantedListener.onGranted(response);
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        View view = builder.view;
        // A text resource wins over plain text. with(View, CharSequence) sets the resource to 0,
        // which selects the text.
        Snackbar snackbar = builder.textRes != 0
                ? Snackbar.make(view, builder.textRes, Snackbar.LENGTH_LONG)
                : Snackbar.make(view, builder.text, Snackbar.LENGTH_LONG);
        // The settings button appears only when its label resource is non-zero.
        if (builder.buttonRes != 0) {
            // Opens this app's detail page in system settings, where the user can grant the
            // permission by hand. FLAG_ACTIVITY_NEW_TASK lets the start work from a context that
            // is not an activity.
            snackbar.setAction(builder.buttonRes, v -> view.getContext().startActivity(
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", view.getContext().getPackageName(), null))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        }
        // Optional callback, for example to learn when the snackbar is dismissed.
        if (builder.callback != null) snackbar.addCallback(builder.callback);
        snackbar.show();
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        // Continues the request at once, so the system prompt shows again with no extra
        // explanation first.
        token.continuePermissionRequest();
    }

    public static class PermissionSnackbarBuilder {
        private final View view;
        private final int textRes;
        private final CharSequence text;
        private int buttonRes;
        private GrantedListener grantedListener;
        private Snackbar.Callback callback;

        /**
         * Private, so builders come only from the two with factories, and exactly one of textRes
         * and text is set.
         */
        private PermissionSnackbarBuilder(View view, int textRes, CharSequence text) {
            this.view = view;
            this.textRes = textRes;
            this.text = text;
        }

        public static PermissionSnackbarBuilder with(View view, int textRes) {
            return new PermissionSnackbarBuilder(view, textRes, null);
        }

        public static PermissionSnackbarBuilder with(View view, CharSequence text) {
            return new PermissionSnackbarBuilder(view, 0, text);
        }

        public PermissionSnackbarBuilder withOpenSettingsButton(int buttonRes) {
            this.buttonRes = buttonRes;
            return this;
        }

        public PermissionSnackbarBuilder withGrantedListener(GrantedListener listener) {
            this.grantedListener = listener;
            return this;
        }

        public PermissionSnackbarBuilder withCallback(Snackbar.Callback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionRationale build() {
            // The listener keeps this builder, not a copy of its values.
            return new PermissionRationale(this);
        }
    }
}
