package com.galmeto.meshow.room.chat.txt2html;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Turns the HTML of a server message into styled text. Text without a colour of its own takes
 * the given one (RGB; shown opaque).
 */
public class HtmlConverter {

    private HtmlConverter() {
    }

    public static CharSequence convert(String html, Html.ImageGetter imageGetter, int textColor) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        Spanned spanned = Html.fromHtml(html, imageGetter, null);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // The highest priority puts this span first, so colours from the HTML are drawn over it.
        builder.setSpan(new ForegroundColorSpan(0xff000000 | textColor), 0, builder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE | Spanned.SPAN_PRIORITY);
        return builder;
    }
}
