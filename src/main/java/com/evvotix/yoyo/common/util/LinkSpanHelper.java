/*
 * Parses an HTML string into styled text, lays a ClickableSpan with an empty onClick over each
 * link, then colors everything from a given offset to the end.
 */
package com.evvotix.yoyo.common.util;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 利用 ClickableSpan 来模拟一个普通的Link
 */

public class LinkSpanHelper {

    public static CharSequence buildHighlightedText(String sourceHtmlStr, int highlightTextColor, int startIndexOfLink) {

        Spanned spanned = Html.fromHtml(sourceHtmlStr);

        SpannableStringBuilder sbBuilder = new SpannableStringBuilder(spanned);

        URLSpan[] urlSpans = sbBuilder.getSpans(0, spanned.length(), URLSpan.class);

        for (URLSpan urlSpan : urlSpans) {
            replaceUrlSpan(sbBuilder, urlSpan);
        }

        int endIndex = sbBuilder.length();

        // Offsets count in the parsed text, not the HTML: "Agree to <a href='x'>Terms</a>" becomes
        // "Agree to Terms" (14 chars), so offset 9 colors "Terms"; an offset outside 0..14 makes
        // setSpan throw.
        sbBuilder.setSpan(new ForegroundColorSpan(highlightTextColor), startIndexOfLink, endIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return sbBuilder;
    }


    private static void replaceUrlSpan(SpannableStringBuilder sbBuilder , URLSpan urlSpan) {

        int spanStart = sbBuilder.getSpanStart(urlSpan);
        int spanEnd = sbBuilder.getSpanEnd(urlSpan);
        int spanFlags = sbBuilder.getSpanFlags(urlSpan);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        };

        // Reusing the URLSpan's start, end and flags makes the click span cover exactly the link
        // text; the URLSpan itself stays attached.
        sbBuilder.setSpan(clickableSpan, spanStart, spanEnd, spanFlags);

    }

}
