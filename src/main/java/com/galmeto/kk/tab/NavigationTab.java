package com.galmeto.kk.tab;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.imageviewer.TouchGestureDetector;
import com.galmeto.bangim.app.meshow.UnreadManager;
import com.galmeto.meshow.AppSettings;
import com.galmeto.kkcommon.util.ResourceUtil;

public class NavigationTab extends RelativeLayout implements GestureDetector.OnDoubleTapListener, TouchGestureDetector.GestureListener {

    private final String TAG = NavigationTab.class.getSimpleName();

    private boolean checked = false;

    private final int MSG_FLAG = 1;
    private final int MSG_TEXT = 2;
    private final int MSG_STATE = 3;

    protected int flagCount;
    private boolean temporaryHide;

    private TextView labelView;

    private LottieAnimationView iconView;
    private int checkedIconId;
    private int uncheckedIconId;
    private String animationName;

    private ImageView flagView;

    private TextView countView;

    private ImageView lavImageView;
    private ImageView lavPkImageView;
    private ValueAnimator lavAnimator;

    private String checkedTextColor = "#494E5B";
    private String uncheckedTextColor = "#666666";

    private TabListener navigationListener;

    private String tabTag;

    private GestureDetector gestureDetector;

    public NavigationTab(Context context) {
        super(context);
        initViews();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_FLAG:
                    updateFlag(msg.arg1);
                    break;
                case MSG_TEXT:
                    applyText((String) msg.obj);
                    break;
                case MSG_STATE:
                    refreshState(msg.arg1 == 1, msg.arg2 == 1);
                    break;
            }
        }
    };

    public NavigationTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NavigationTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.kk_navigation_tab, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, params);

        labelView = (TextView) findViewById(R.id.label);
        iconView = (LottieAnimationView) findViewById(R.id.img);
        flagView = (ImageView) findViewById(R.id.flag);
        countView = (TextView) findViewById(R.id.count);
        lavImageView = findViewById(R.id.lav_img);
        lavPkImageView = findViewById(R.id.lav_pk_img);
        lavPkImageView.setContentDescription(ResourceUtil.getFormattedString(R.string.kk_des_pk));

        labelView.setTextColor(Color.parseColor(uncheckedTextColor));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != gestureDetector) {
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });

        setOnLongClickListener(longClickListener);
        gestureDetector = new GestureDetector(getContext(), simpleGestureListener);
        gestureDetector.setOnDoubleTapListener(this);
    }

    public void hideLavIcons() {
        lavImageView.setVisibility(View.INVISIBLE);
        lavPkImageView.setVisibility(View.INVISIBLE);
    }

    public void showLavIcons() {
        lavImageView.setVisibility(View.VISIBLE);
        lavPkImageView.setVisibility(View.VISIBLE);
    }

    private void playLavAnimation() {

        if (null == lavImageView || null == lavPkImageView) return;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lavImageView.getLayoutParams();
        RelativeLayout.LayoutParams pkLayoutParams = (RelativeLayout.LayoutParams) lavPkImageView.getLayoutParams();

        int normalWidth = CommonUtil.dpToPx(56);//56
        int normalHeight = CommonUtil.dpToPx(55);//55
        int normalPkWidth = CommonUtil.dpToPx(40);
        int normalPkHeight = CommonUtil.dpToPx(24);
        if (null == lavAnimator) {
            lavAnimator = ValueAnimator.ofInt(0, 19);
            lavAnimator.setDuration(1000);
            lavAnimator.addUpdateListener(animation -> {
                int size = (int) animation.getAnimatedValue();
                if (size <= 8) {
                    layoutParams.width = normalWidth + (int) (CommonUtil.dpToPx(9) * Math.sin((Math.PI * size / 2) / 2));
                    layoutParams.height = normalHeight - (int) (CommonUtil.dpToPx(2) * Math.sin((Math.PI * size / 2) / 2));
                    int offSet = (int) (CommonUtil.dpToPx(5) * Math.sin((Math.PI * size / 2) / 2));
                    if (offSet < 0) {
                        offSet = 0;
                    }
                    pkLayoutParams.width = normalPkWidth + offSet;
                    pkLayoutParams.height = normalPkHeight + offSet;
                } else if (size < 12) {
                    layoutParams.width = normalWidth + (int) (CommonUtil.dpToPx(2) * Math.sin((Math.PI * (size - 8)) / 2));
                    layoutParams.height = normalHeight - (int) (CommonUtil.dpToPx(1) * Math.sin((Math.PI * (size - 8)) / 2));
                } else if (size < 16) {
                    layoutParams.width = normalWidth + (int) (CommonUtil.dpToPx(1) * Math.sin((Math.PI * (size - 8)) / 2));
                    layoutParams.height = normalHeight - (int) (CommonUtil.dpToPx(0.5f) * Math.sin((Math.PI * (size - 8)) / 2));
                } else {
                    layoutParams.width = normalWidth + (int) (CommonUtil.dpToPx(0.5f) * Math.sin((Math.PI * (size - 8)) / 2));
                    layoutParams.height = normalHeight - (int) (CommonUtil.dpToPx(0.2f) * Math.sin((Math.PI * (size - 8)) / 2));
                }
                if (size == 8) {
                    pkLayoutParams.width = normalPkWidth;
                    pkLayoutParams.height = normalPkHeight;
                }

                if (size == 19) {
                    layoutParams.width = normalWidth;
                    layoutParams.height = normalHeight;
                }
                lavPkImageView.setLayoutParams(pkLayoutParams);
                lavImageView.setLayoutParams(layoutParams);
            });
        }
        if (!lavAnimator.isRunning()) {
            lavAnimator.start();
        }
    }


    private GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            //不处理长按
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;//不处理长按
        }
    };

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (AppSettings.getInstance().needsLogin()
                && (tabTag.equals("news") || tabTag.equals("follow"))) {
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(),
                        Class.forName("com.galmeto.kk.account.UserLogin"));
                getContext().startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {

            if ("dis".equals(tabTag)) {
                AppSettings.getInstance().setDynamicCount(flagCount);
                flagView.setVisibility(View.GONE);
                if (checked) {
                    RequestDispatcher.getInstance().sendRequest(3010);
                }
            }

            if ("live".equals(tabTag)) {
                if (checked) {
                    RequestDispatcher.getInstance().sendToKey("HomeFragment", -65487);
                }
            }

            if ("videochat".equals(tabTag)) {
                if (checked) {
                    RequestDispatcher.getInstance().sendToKey("One2OneFragment", -65452);
                }
            }

            setChecked(true, true);

            if ("me".equals(tabTag)) {
                flagView.setVisibility(View.GONE);
                RequestDispatcher.getInstance().sendToKey("MeFragment", -65450);
            }
            if (navigationListener != null) {
                navigationListener.onTabClick(NavigationTab.this, tabTag);
            }
            return true;
        }
        return false;
    }


    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (this.getId() == R.id.actor_image_end) {
            if (AppSettings.getInstance().needsLogin()
                    && (tabTag.equals("news") || tabTag.equals("follow"))) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Class.forName("com.galmeto.kk.account.UserLogin"));
                    getContext().startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                setChecked(true, false);

                if (navigationListener != null) {
                    navigationListener.onTabClick(NavigationTab.this, tabTag);
                }
                if ("dis".equals(tabTag)) {
                    AppSettings.getInstance().setDynamicCount(flagCount);
                    flagView.setVisibility(View.GONE);
                }
                return true;
            }
        }
        return false;
    }


    private void refreshState(boolean needCheck, boolean needLav) {
        if ("videochat".equals(tabTag)) {
            lavImageView.setVisibility(View.VISIBLE);
            lavPkImageView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            if (checked && needCheck) {
                playLavAnimation();
            }
        } else {
            lavImageView.setVisibility(View.GONE);
            lavPkImageView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
        }
        if (this.isChecked()) {
            labelView.setTextColor(Color.parseColor(checkedTextColor));
            if (iconView.getVisibility() == View.VISIBLE) {
                iconView.setImageResource(checkedIconId);
            }
        } else {
            labelView.setTextColor(Color.parseColor(uncheckedTextColor));
            if (iconView.getVisibility() == View.VISIBLE) {
                iconView.cancelAnimation();
                iconView.setImageResource(uncheckedIconId);
            }
        }
    }

    public void setFlag(int count) {
        if ("me".equals(tabTag)) {
            Logger.error(TAG, "setFlag count = " + count);
        }
        handler.obtainMessage(MSG_FLAG, count, 0).sendToTarget();
    }

    public interface TabListener {
        void onTabClick(NavigationTab v, String tag);

    }

    protected void updateFlag(int count) {
        flagCount = count;
        if (temporaryHide) {
            flagView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        } else {
            if ("news".equals(tabTag)) {
                int totalcount = UnreadManager.obtainInstance().getTotalCount();
                if (totalcount < 0) {
                    flagView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.GONE);
                } else if (totalcount == 0) {
                    flagView.setVisibility(View.GONE);
                    countView.setVisibility(View.GONE);
                } else if (totalcount > 0) {
                    flagView.setVisibility(View.GONE);
                    countView.setVisibility(View.VISIBLE);

                    if (totalcount <= 9) {//总数1-9显示圆形背景
                        countView.setBackgroundResource(R.drawable.kk_news_bg_circle);
                        countView.setText(Integer.toString(totalcount));
                    } else if (totalcount > 9 && totalcount <= 99) {//总数10-99数字两边留白
                        countView.setBackgroundResource(R.drawable.kk_news_bg);
                        countView.setText("  " + Integer.toString(totalcount) + "  ");
                    } else if (totalcount > 99) {//总数大于99显示99+
                        countView.setBackgroundResource(R.drawable.kk_news_bg);
                        countView.setText("99+");
                    } else {
                        countView.setVisibility(View.GONE);
                        Logger.error(TAG, "setFlag count = " + totalcount);
                    }
                }
            }
        }
    }

    public void setTemporaryHideMe(boolean hide) {
        temporaryHide = hide;
        setFlag(flagCount);
    }

    public void setText(String str) {
        handler.obtainMessage(MSG_TEXT, str).sendToTarget();
    }

    public void setText(int id) {
        handler.obtainMessage(MSG_TEXT, getContext().getString(id)).sendToTarget();
    }

    private void applyText(String str) {
        labelView.setText(str);
    }

    public void setIconResource(int res) {
        iconView.setImageResource(res);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean check, boolean needLav) {
        boolean change = false;
        if (this.checked != check) {
            change = true;
        }
        this.checked = check;
        handler.obtainMessage(MSG_STATE, change ? 1 : 0, needLav ? 1 : 0).sendToTarget();
    }

    public void setAnimation(String animationName) {
        this.animationName = animationName;
        handler.obtainMessage(MSG_STATE, 0, 0).sendToTarget();
    }

    public int getCheckedIconId() {
        return checkedIconId;
    }

    public void setCheckedIconId(int id) {
        checkedIconId = id;
        if (this.checked) {
            handler.obtainMessage(MSG_STATE, 0, 0).sendToTarget();
        }
    }

    public int getUnCheckedIconId() {
        return uncheckedIconId;
    }

    public void setUnCheckedIconId(int id) {
        uncheckedIconId = id;
        if (!this.checked) {
            handler.obtainMessage(MSG_STATE, 0, 0).sendToTarget();
        }
    }

    public String getCheckedTextColor() {
        return checkedTextColor;
    }

    public void setCheckedTextColor(String color) {
        checkedTextColor = color;
        if (this.checked) {
            handler.obtainMessage(MSG_STATE, 0, 0).sendToTarget();
        }
    }

    public String getUnCheckedTextColor() {
        return uncheckedTextColor;
    }

    public void setUnCheckedTextColor(String color) {
        uncheckedTextColor = color;
        if (!this.checked) {
            handler.obtainMessage(MSG_STATE, 0, 0).sendToTarget();
        }
    }

    public int getFlagCount() {
        return flagCount;
    }

    public void setFlagCount(int count) {
        flagCount = count;
    }

    public String getTagTag() {
        return tabTag;
    }

    public void setTabTag(String tag) {
        this.tabTag = tag;

        // 设置NavigationTab的id
        if(tag.equals("live")) {
            this.setId(R.id.on_live);
        }
        else if(tag.equals("dis")) {
            this.setId(R.id.actor_image_end);
        }
        else if(tag.equals("news")) {
            this.setId(R.id.id_area);
        }
        else if(tag.equals("follow")) {
            this.setId(R.id.city);
        }
        else if(tag.equals("me")) {
            this.setId(R.id.car_name);
        }
        else if(tag.equals("videochat")) {
            this.setId(R.id.tablayout);

        }
    }

    public void setOnNavigationCheckedListener(TabListener l) {
        navigationListener = l;
    }

    @Override
    public void onDrag(float distanceX, float distanceY) {

    }

    @Override
    public void onFling(float downX, float downY, float distanceX,
                        float distanceY) {
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {

    }

}
