/*
 * Builds the consent title as styled text. The whole string is colored black, and the first
 * occurrences of the privacy-policy and terms-of-use phrases inside it are underlined, drawn in
 * the link color and made clickable with the given listeners. The result needs a TextView with a
 * link movement method for the clicks to work.
 */
package com.minovex.business.gdpr;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.shuzizitianse.R;

public class GdprTextBuilder {
    public static CharSequence buildLinkedText(Context context, View.OnClickListener policyClick, View.OnClickListener termsOfUseClick) {
        Resources resources = context.getResources();
        String desc = resources.getString(R.string.pbn_gdpr_title);
        String privacyPolicy = resources.getString(R.string.pbn_gdpr_privacy_policy);
        String termsOfUse = resources.getString(R.string.pbn_gdpr_terms_of_use);

        SpannableStringBuilder str = new SpannableStringBuilder(desc);
        str.setSpan(new ForegroundColorSpan(resources.getColor(R.color.colorBlack)), 0, desc.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Both phrase strings must occur within desc, because indexOf gives -1 otherwise, which is
        // not a valid span start. Only the first occurrence of each phrase is linked.
        int startIndex = desc.indexOf(privacyPolicy);
        // The span end is exclusive. For example, a phrase at index 10 with length 14 covers
        // positions 10 to 23 and ends at 24.
        int endIndex = startIndex + privacyPolicy.length();
        applyLinkSpan(str, startIndex, endIndex, resources.getColor(R.color.colorPink), policyClick);

        startIndex = desc.indexOf(termsOfUse);
        endIndex = startIndex + termsOfUse.length();
        applyLinkSpan(str, startIndex, endIndex, resources.getColor(R.color.colorPink), termsOfUseClick);
        return str;
    }

    private static void applyLinkSpan(SpannableStringBuilder str, int startIndex, int endIndex, int color, View.OnClickListener listener) {
        str.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Setting linkColor before super lets ClickableSpan's default drawing use this
                // color for the text and its underline.
                ds.linkColor = color;
                super.updateDrawState(ds);
            }
        }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
