/*
 * A plain Dialog whose theme resource comes from the subclass.
 */
package com.minovex.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/** The base of the app's dialogs, themed by the style its subclass passes. */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
