/*
 * Cuts its text to maxLines and appends a clickable "...全文" marker when the text does not fit. It
 * tells EllipsizeListeners when the truncated state changes and when the marker is clicked.
 * onTextChanged records the trimmed full text and marks the view for new truncation. onDraw then
 * measures candidate strings with StaticLayout at the current width and sets the shortened text.
 * That internal setText runs under the settingText flag, so it is not taken as new full text. The
 * platform ellipsize setting is ignored.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.room.flyway.ColorClickableSpan;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

    private final List<EllipsizeListener> listeners = new ArrayList<>();
    private String fullText;
    private String prefix;
    private ColorClickableSpan linkSpan;
    private boolean   needsEllipsize;
    private boolean   settingText;
    private boolean   ellipsized;
    /**
     * -1 means no line limit, and ellipsize() then skips truncation.
     */
    private int       maxLines = -1;
    /**
     * Kept in step with setLineSpacing so buildLayout measures lines with the same spacing the
     * view draws with.
     */
    private float     lineSpacingMultiplier = 1.0f;
    private float     lineAdditionalVerticalPadding = 0.0f;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxLines = super.getMaxLines();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxLines = super.getMaxLines();
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        // A new limit makes the next onDraw compute the truncated text again.
        needsEllipsize = true;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (!settingText) {
            // Only outside text changes update fullText; text set by ellipsize() itself is skipped
            // while settingText is true.
            fullText = text.toString().trim();
            needsEllipsize = true;
        }
    }

    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsEllipsize) {
            // Clears the platform ellipsize on each pass so it cannot truncate the text that
            // ellipsize() produces.
            super.setEllipsize(null);
            ellipsize();
        }
        super.onDraw(canvas);
    }

    private void ellipsize() {
        final int maxLines = getMaxLines();
        String text = fullText;
        boolean ellipsized = false;
        if (maxLines != -1) {
            Layout layout = buildLayout(text);
            if (layout.getLineCount() > maxLines) {
                String workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1));
                while (buildLayout(workingText + "...全文").getLineCount() > maxLines
                        && workingText.length() > 0) {
                    try {
                        workingText = workingText.substring(0, workingText.length() - 1);
                    } catch (Exception e) {
                        workingText = workingText.substring(0,0);
                    }

                }
                text = workingText + "...全文";
                ellipsized = true;
            }
        }
        // setText is skipped when the result already matches the displayed text.
        if (!text.equals(getText())) {
            settingText = true;
            try {
                SpannableString ss = new SpannableString(text.toString());
                if (!TextUtils.isEmpty(prefix) && linkSpan != null) {
                    // linkSpan covers the first prefix.length() characters, clamped to the text
                    // length.
                    ss.setSpan(linkSpan, 0, prefix.length() < ss.length() ? prefix.length() : ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The span goes on the last occurrence of the word, which is the appended marker
                // when the text was cut; a full text that already contains the word also gets a
                // clickable span.
                if (text.contains("全文")) {
                    ColorClickableSpan fullTextSpan = new ColorClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            for (EllipsizeListener eachListener : listeners) {
                                eachListener.onFullTextClick(v);
                            }
                        }

                    };
                    fullTextSpan.setColor(getResources().getColor(R.color.kk_447fc2));
                    ss.setSpan(fullTextSpan, text.lastIndexOf("全文"), text.lastIndexOf("全文") + "全文".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setText(ss);
            } finally {
                settingText = false;
            }
        }
        needsEllipsize = false;
        // Listeners hear only changes between cut and uncut, not every redraw.
        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;

            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    /**
     * The width is the view width minus horizontal padding, so measurement matches the display
     * only after layout has given the view its size.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
    }

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
        void onFullTextClick(View v);
    }
}
