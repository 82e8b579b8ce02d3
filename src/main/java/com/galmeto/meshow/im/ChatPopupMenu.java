/*
 * Dialog that shows a single paste action with an arrow image, placed relative to an anchor view
 * on screen. onCreate inflates the layout and sets the window width to 100 dp. showAt positions
 * the window from the anchor's screen coordinates, shows it, and then attaches the click listener
 * to the paste item.
 */
package com.galmeto.meshow.im;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bangim.app.common.drawable.ArrowDrawable;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class ChatPopupMenu extends Dialog {

        private Context context;
        private TextView pasteItem;

        public ChatPopupMenu(Context context) {
                super(context, R.style.IMPopDialog);
                this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.kk_meshow_im_menu);
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = CommonUtil.dpToPx(context, 100);
                window.setAttributes(lp);
                ImageView view = findViewById(R.id.ivArrow);
                // The arrow image is drawn in code by ArrowDrawable from a color resource rather
                // than loaded as a drawable.
                Drawable drawable = new ArrowDrawable(context.getResources().getColor(R.color.kk_black_80), 80);
                view.setImageDrawable(drawable);
                pasteItem = findViewById(R.id.tv_paste);
                pasteItem.setText(R.string.kk_im_paste);
        }

        public void showAt(View parent, View.OnClickListener listener) {
                int[] location = new int[2];
                parent.getLocationOnScreen(location);
                Window window = getWindow();
                // With top-left gravity, lp.x and lp.y are offsets from the top-left corner, so
                // they can be taken directly from getLocationOnScreen.
                window.setGravity(Gravity.TOP + Gravity.LEFT);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Places the menu 50 dp to the right of the anchor's left edge and one anchor
                // height above its top. For example, an anchor at (200, 900) with height 120 puts
                // the window at x = 200 + 50 dp, y = 780.
                lp.x = location[0] + CommonUtil.dpToPx(context, 50);
                lp.y = location[1] - parent.getMeasuredHeight();
                window.setAttributes(lp);
                // show comes first because the first show runs onCreate, which sets pasteItem;
                // attaching the listener before that would use a null field.
                this.show();
                pasteItem.setOnClickListener(listener);
        }


}
