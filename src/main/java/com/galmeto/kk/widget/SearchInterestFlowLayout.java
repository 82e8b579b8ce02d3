/*
 * Fills the inherited FlowLayout with one clickable text view per comment, each taken from an
 * inflated item layout, and then redraws; all the views share the given click listener.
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

public class SearchInterestFlowLayout extends FlowLayout {

    private LayoutInflater inflater;

    public SearchInterestFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    @SuppressLint("InflateParams")
    public void setInterestComments(List<String> comments, View.OnClickListener clickListener) {
        // Clearing comes before the empty check, so null or empty input leaves the layout empty.
        removeAllViews();
        if(comments == null || comments.size() == 0) {
            return;
        }
        //只有一行
        setLineNum(1);
        for(String comment : comments) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.search_word_interest_actor_comment, null);
            TextView getGiftSaySecond = ((TextView) layout.findViewById(R.id.search_word_actor_short_comment));
            getGiftSaySecond.setText(comment);
            getGiftSaySecond.setOnClickListener(clickListener);
            // The text view must leave its inflated parent before addView, which rejects a view
            // that already has a parent.
            layout.removeAllViews();
            addView(getGiftSaySecond);
        }

        invalidate();
    }
}
