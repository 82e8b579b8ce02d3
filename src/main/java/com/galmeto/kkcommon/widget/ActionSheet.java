/*
 * Builds a bottom-anchored dialog whose content is a vertical LinearLayout of text rows: an
 * optional title, one row per added item and a cancel row. Every setter stores its value and then
 * calls rebuild. rebuild removes all rows and recreates them from the title, item list, cancel
 * text, style and type, so the calls may come in any order and before or after show. Rows are
 * separated only by their top margins, through which the root's background shows as divider lines.
 */
package com.galmeto.kkcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that rises from the bottom of the screen: an optional title, one row per item and a
 * cancel row. Items are added in order and the sheet is built when shown.
 */
public class ActionSheet extends Dialog {
    public static final int STYLE_LIGHT = 0;
    public static final int STYLE_DARK = 1;
    // Over a live room: translucent dark panel
    public static final int STYLE_ROOM = 2;

    public static final int TYPE_WITH_CANCEL = 0;
    public static final int TYPE_NO_CANCEL = 1;

    /**
     * Used for string, colour and dimension lookups and as the context of every row view.
     */
    private final Context context;
    /**
     * Items in the order added; rebuild makes one row per entry, so adding the same values twice
     * gives two rows.
     */
    private final List<Item> items = new ArrayList<>();
    private final LinearLayout root;
    private CharSequence title;
    /**
     * Pixels, used both above and below the title; unlike the other sizes here it is not converted
     * from dp.
     */
    private int titlePadding;
    private CharSequence cancelText;
    private int style = STYLE_LIGHT;
    private int type = TYPE_WITH_CANCEL;

    public ActionSheet(Context context) {
        super(context, R.style.Theme_KKDialog);
        this.context = context;
        // Must come before setContentView, since window features can no longer be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // Anchors the sheet to the bottom of the screen at full width, with its height
            // following the rows.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * @param padding space in pixels above and below the title
     */
    public ActionSheet setTitle(CharSequence title, int padding) {
        this.title = title;
        this.titlePadding = padding;
        rebuild();
        return this;
    }

    public ActionSheet addItem(int textRes, int colorRes, View.OnClickListener listener) {
        return addItem(textRes, colorRes, listener, View.NO_ID);
    }

    /**
     * @param id view id given to the item's row
     */
    public ActionSheet addItem(int textRes, int colorRes, View.OnClickListener listener, int id) {
        // The text and colour are looked up once here, and the Item keeps the resolved values for
        // every later rebuild.
        items.add(new Item(context.getString(textRes), context.getResources().getColor(colorRes), listener, id));
        rebuild();
        return this;
    }

    protected ActionSheet addItem(CharSequence text, int color, View.OnClickListener listener) {
        items.add(new Item(text, color, listener, View.NO_ID));
        rebuild();
        return this;
    }

    public ActionSheet setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        rebuild();
        return this;
    }

    /**
     * STYLE_LIGHT, STYLE_DARK or STYLE_ROOM colours. Takes effect also on a sheet already shown.
     */
    public void setStyle(int style) {
        this.style = style;
        rebuild();
    }

    /**
     * TYPE_WITH_CANCEL shows the cancel row, TYPE_NO_CANCEL leaves it out; the sheet then closes
     * by back or a tap outside. Takes effect also on a sheet already shown.
     */
    public void setType(int type) {
        this.type = type;
        rebuild();
    }

    /**
     * Builds the rows from the title, items and cancel text set so far.
     */
    public void build() {
        rebuild();
    }

    private void rebuild() {
        // Rows are recreated rather than updated, so text, listeners and ids always come from the
        // current items.
        root.removeAllViews();
        boolean dark = style == STYLE_DARK || style == STYLE_ROOM;
        // STYLE_ROOM gives a dark panel at 0xcc alpha; any value other than STYLE_DARK or
        // STYLE_ROOM falls back to the light colours.
        int background = style == STYLE_ROOM ? Color.argb(0xcc, 0x1a, 0x1a, 0x1a)
                : dark ? Color.rgb(0x33, 0x33, 0x33) : Color.WHITE;
        int divider = dark ? Color.rgb(0x55, 0x55, 0x55) : Color.rgb(0xe5, 0xe5, 0xe5);
        int plainText = dark ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33);
        // The root shows only in the gaps left by row margins. In the light and dark styles the
        // divider colour draws 1px lines and a thicker band above cancel; in STYLE_ROOM the gaps
        // are transparent.
        root.setBackgroundColor(style == STYLE_ROOM ? Color.TRANSPARENT : divider);

        if (title != null) {
            TextView titleView = createRow(title, dark ? Color.LTGRAY : Color.GRAY, background);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleView.setPadding(dpToPx(16), titlePadding, dpToPx(16), titlePadding);
            root.addView(titleView, rowParams(1));
        }
        for (final Item item : items) {
            TextView row = createRow(item.text, item.color, background);
            // Rows without an id keep the view default, so several items can be added without
            // their ids clashing.
            if (item.id != View.NO_ID) {
                row.setId(item.id);
            }
            // A null listener leaves the row with no click action, and tapping an item closes the
            // sheet only if its listener does so.
            row.setOnClickListener(item.listener);
            root.addView(row, rowParams(1));
        }
        if (type != TYPE_NO_CANCEL) {
            // Falls back to the platform's localized Cancel string while no cancel text is set.
            CharSequence text = cancelText != null ? cancelText : context.getString(android.R.string.cancel);
            TextView cancel = createRow(text, plainText, background);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel rather than dismiss, so any OnCancelListener runs just as it does for
                    // back or a tap outside.
                    cancel();
                }
            });
            // A 6dp gap above cancel. With no title and no items, cancel is the first child and
            // gets no gap.
            root.addView(cancel, rowParams(dpToPx(6)));
        }
    }

    private TextView createRow(CharSequence text, int color, int background) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        row.setMinHeight(dpToPx(50));
        row.setBackgroundColor(background);
        return row;
    }

    private LinearLayout.LayoutParams rowParams(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first row gets no margin, so no line shows above the top row. For example, a title,
        // two items and cancel get margins of 0, 1, 1 and 6dp.
        params.topMargin = root.getChildCount() == 0 ? 0 : topMargin;
        return params;
    }

    private int dpToPx(float dp) {
        // The int cast rounds toward zero: at density 1.5, 6dp is 9px and 50dp is 75px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Holds one item's text, resolved colour, listener and optional id until the next rebuild.
     */
    private static class Item {
        final CharSequence text;
        final int color;
        final View.OnClickListener listener;
        final int id;

        Item(CharSequence text, int color, View.OnClickListener listener, int id) {
            this.text = text;
            this.color = color;
            this.listener = listener;
            this.id = id;
        }
    }
}
