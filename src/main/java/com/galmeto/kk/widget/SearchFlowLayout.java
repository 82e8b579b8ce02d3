/*
 * Fills the inherited FlowLayout with one clickable text view per comment, each taken from an
 * inflated item layout, and then redraws.
 */
package com.galmeto.kk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.widget.FlowLayout;

import java.util.List;

public class SearchFlowLayout extends FlowLayout {

    private LayoutInflater inflater;

    public SearchFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    @SuppressLint("InflateParams")
    public void setCommentTexts(List<String> comments, View.OnClickListener clickListener) {
        // Null or empty input returns before removeAllViews, so the comments shown before stay on
        // screen.
        if(comments == null || comments.size() == 0) {
            return;
        }

        // Passes 10 to the inherited setLineNum before the children are replaced.
        setLineNum(10);
        removeAllViews();
        for(String comment : comments) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.kk_search_comment_text, null);
            TextView tv = ((TextView)layout.findViewById(R.id.comment_tv));
            tv.setText(comment);
            tv.setOnClickListener(clickListener);
            // The text view is detached from its inflated parent because a view that still has a
            // parent can't be added to another one.
            layout.removeAllViews();
            addView(tv);
        }

        invalidate();
    }
}
