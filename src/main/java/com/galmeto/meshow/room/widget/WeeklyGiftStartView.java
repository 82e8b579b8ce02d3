/*
 * A clickable ImageView badge that, once given a user name and gifts, opens a top-anchored dialog
 * naming the user and showing each gift's icon. setGifts keeps its own copy of the list and
 * signals state through a handler. A non-empty list marks the view ready; an empty or null list
 * marks it not ready and hides it. Each click builds a new dialog from the current userName and
 * gifts, and any tap inside the dialog closes it.
 */
package com.galmeto.meshow.room.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class WeeklyGiftStartView extends ImageView implements View.OnClickListener {

    private static final String TAG = WeeklyGiftStartView.class.getSimpleName();
    private Dialog dialog = null;
    private boolean ready = false;
    /**
     * A plain Handler binds to the looper of the thread that creates the view, so state changes
     * from setGifts run there. isReady reflects a setGifts call only after its message has been
     * handled.
     */
    private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            ready = true;
            break;
          case 2:
            ready = false;
            setVisibility(View.GONE);
            break;
        }
      }
    };

    private Context context;
    /**
     * Stays null until a setGifts call with a non-empty list; onClick does nothing while it is
     * null.
     */
    private String userName = null;
    /**
     * setGifts copies the given elements into this list, so later changes to the caller's list do
     * not reach it.
     */
    private ArrayList<Gift> gifts = new ArrayList<Gift>();

    public WeeklyGiftStartView(Context context) {
      super(context);
      this.context = context;
      setClickable(true);
      setOnClickListener(this);
    }

    public WeeklyGiftStartView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      setClickable(true);
      setOnClickListener(this);
    }

    public boolean isReady() { 
      return ready;
    }

    public void setGifts(String userName, ArrayList<Gift> gifts) {
      // For example, setGifts("abc", empty list) only sends the hide message; the stored name and
      // gifts stay as they were.
      if(gifts == null || gifts.size() == 0) {
        Message msg = handler.obtainMessage(2);
        handler.sendMessage(msg);            
      }
      else {
        // A null name becomes "", so a later click still opens the dialog.
        this.userName = userName == null ? "" : userName;
        if(gifts != null) {
          this.gifts.clear();
          this.gifts.addAll(gifts);
        }
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);          
      }
    }

    public void clearGifts() {
      if(handler != null){
        // Removing queued messages stops an earlier setGifts from changing ready or visibility
        // after the clear. userName is kept, so a click still opens the dialog, with an empty icon
        // row.
        handler.removeMessages(2);
        handler.removeMessages(1);
      }
      gifts.clear();
    }

    @SuppressLint("InflateParams") @Override
    public void onClick(View v) {
      Logger.verbose(TAG, ">>>onClick");
      if(userName == null)
        return;
      // Closing the old dialog first keeps at most one of this view's dialogs on screen.
      if(dialog != null && dialog.isShowing())
        dialog.dismiss();
      dialog = new Dialog(context, R.style.Theme_KKGiftStarDialog);
      dialog.getWindow().setGravity(Gravity.TOP);
      dialog.setCanceledOnTouchOutside(true);
      View view = LayoutInflater.from(context).inflate(R.layout.kk_room_gift_star_dialog_view, null);
      view.setClickable(true);
      // One listener serves the text, every icon and the root view, so any tap closes the dialog.
      final OnClickListener l = new OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      };
      TextView toUserTxt = (TextView)view.findViewById(R.id.contr_txt);
      // userName stays null until setGifts has run with a non-empty list; earlier clicks return
      // above.
      int length = userName.length();
      SpannableString sp = new SpannableString(context.getString(R.string.kk_constration_to_giftstar, userName));  
      ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#fe2275"));  
      // The span assumes the formatted text places the name at index 2. For "Ann" it colors
      // characters 2 to 4; an empty name gives a zero-length span.
      sp.setSpan(span, 2, 2 + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    
      toUserTxt.setMovementMethod(LinkMovementMethod.getInstance());    
      toUserTxt.setText(sp);
      toUserTxt.setClickable(true);
      toUserTxt.setOnClickListener(l);
      LinearLayout giftLayout = (LinearLayout) view.findViewById(R.id.gift_layout);
      for(Gift gift : gifts) {
        ImageView giftView = new ImageView(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each icon is a square of 30 × screenDensity pixels, for example 60 px at density 2.0,
        // with an 11 dp right margin.
        param.width = (int)(30 * AppEnvironment.screenDensity);
        param.height = param.width;
        param.rightMargin = CommonUtil.dpToPx(context, 11);
        giftView.setLayoutParams(param);
        giftLayout.addView(giftView);
        giftView.setClickable(true);
        giftView.setOnClickListener(l);
        // The icon URL comes from GiftManager by gift id, and the default drawable shows until
        // Glide finishes loading.
        Glide.with(context)
        .load(GiftManager.getInstance().getGiftIconUrl(gift.getId()))
        .asBitmap()
        .placeholder(R.drawable.kk_gift_default)
        .into(giftView);
      }
      view.setOnClickListener(l);
      dialog.setContentView(view);
      dialog.show();
    }
}
