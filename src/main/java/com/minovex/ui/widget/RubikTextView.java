/*
 * Gives text views the app's Rubik typeface, loading each of the two font files from assets at
 * most once per process and sharing it through a static cache. Every view starts regular and can
 * switch to medium.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** Text in the app's Rubik font: type 0 regular, 1 medium. */
public class RubikTextView extends AppCompatTextView {
    private static final String[] FONTS = {"fonts/Rubik-Regular.ttf", "fonts/Rubik-Medium.ttf"};
    /**
     * One slot per entry of FONTS, filled on first use and kept for the life of the process.
     */
    private static final Typeface[] CACHE = new Typeface[FONTS.length];

    public RubikTextView(Context context) {
        this(context, null);
    }

    public RubikTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontType(0);
    }

    /**
     * Synchronized, so threads asking for the same type at once still create only one Typeface.
     * The type must be 0 or 1, since FONTS has two entries.
     */
    public static synchronized Typeface getFont(Context context, int type) {
        if (CACHE[type] == null) CACHE[type] = Typeface.createFromAsset(context.getAssets(), FONTS[type]);
        return CACHE[type];
    }

    public void setFontType(int type) {
        // Any type other than 1 falls back to regular, so setFontType(5) uses index 0 rather than
        // reading past the two-entry arrays.
        setTypeface(getFont(getContext(), type == 1 ? 1 : 0));
    }
}
