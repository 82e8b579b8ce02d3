/*
 * A vertical LinearLayout that acts as a one-shot choice list. When it is set as a view's click
 * listener, the first accepted click reports that view's integer tag to the listener and gives the
 * view the pressed background. Clicks after that are ignored.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class SelectLayout extends LinearLayout implements View.OnClickListener {

    private Context context;
    private boolean selected;
    private boolean disabled;
    private boolean locked;
    private List<TextView> textViews = new ArrayList<>();

    private SelectLayoutListener listener;



    public SelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        selected = false;
        disabled = false;
        locked = false;
        setVertical();

    }

    public void setListner(SelectLayoutListener listener) {
        this.listener = listener;
    }

    private void setVertical() {
        setOrientation(VERTICAL);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once a choice is made, or while disabled or locked; selected is only
        // ever set to true after construction, so the choice is final.
        if (selected || disabled || locked) {
            return;
        }
        // The clicked view's tag must be an Integer; it is the id passed to the listener.
        int id = (Integer) v.getTag();
        listener.onItemSelected(id);
        v.setBackgroundResource(R.drawable.kk_bg_select_pressed);
        selected = true;
    }


    public interface SelectLayoutListener {
        void onItemSelected(int id);
    }
}
