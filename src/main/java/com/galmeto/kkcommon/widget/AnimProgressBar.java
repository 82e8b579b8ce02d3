/*
 * A compound view that shows one of three states: an animated loading image, a retry image, or a
 * message text. Each constructor inflates the layout and starts in the loading state. The show and
 * set methods switch the children's visibility and start or stop the frame animation to match.
 */
package com.galmeto.kkcommon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.ResourceUtil;

/**
 * 动画代替圆形旋转的进度条
 */
public class AnimProgressBar extends LinearLayout {
    private Context context;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingImage;
    private ImageView retryImage;
    private TextView  messageText;
    private View rootView;

    private View.OnClickListener retryClickListener = null;

    public AnimProgressBar(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public AnimProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    @SuppressLint("NewApi")
    public AnimProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    private void initView(Context context){
        // Layout editors skip inflation, so in edit mode every child view field stays null and the
        // public methods must not be called.
        if(!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.kk_anim_progressbar, null);

            addView(rootView);

            loadingImage = (ImageView) findViewById(R.id.loading_image);
            // The drawable is looked up by name and must be an animation list, because it is cast
            // to AnimationDrawable below.
            loadingImage.setImageResource(ResourceUtil.getDrawableResId("kk_loading_animation_list"));
            retryImage = (ImageView) findViewById(R.id.loading_retry);
            retryImage.setImageResource(ResourceUtil.getDrawableResId("kk_loading_retry_selector"));
            messageText = (TextView) findViewById(R.id.laodint_text);
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

            showLoading();
        }
    }

    private void startLoadingAnimation(){
        if(loadingAnimation != null){
            // The start is posted to the image's message queue instead of running inline, so it
            // happens after the current call, including during construction.
            loadingImage.post(new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.start();
                }
            });
        }
    }

    private void stopLoadingAnimation(){
        if(loadingAnimation != null){
            loadingAnimation.stop();
        }
    }

    private void setText(int resId){
        setText(context.getString(resId));
    }

    /**
     * Makes the message visible and appends the kk_please_retry string, so a text of "Load failed"
     * shows as "Load failed" followed by that string.
     */
    private void setText(String text){
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(text + context.getString(R.string.kk_please_retry));
    }

    public void showLoading(){
        loadingImage.setVisibility(View.VISIBLE);
        retryImage.setVisibility(View.INVISIBLE);
        messageText.setVisibility(View.INVISIBLE);
        startLoadingAnimation();
    }

    public void setLoadingView(int resId) {
        showLoading();
    }
    
    public void setLoadingView(String text) {
    	showLoading();
    }

    public void showRetry(){
        loadingImage.setVisibility(View.INVISIBLE);
        retryImage.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.INVISIBLE);
        stopLoadingAnimation();
    }

    /**
     * showRetry hides the message and setText shows it again. This order is needed to end with
     * both the retry image and the text visible.
     */
    public void setRetryView(int resId) {
        showRetry();
        setText(resId);
    }
    
    public void setRetryView(String text) {
    	showRetry();
    	setText(text);
    }

    /**
     * Shows only the message, taken from the resource as is, without the retry suffix that setText
     * adds.
     */
    public void showErrorText(int resId){
        loadingImage.setVisibility(View.INVISIBLE);
        retryImage.setVisibility(View.INVISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(resId);
        stopLoadingAnimation();
    }

    public void hideAll(){
        loadingImage.setVisibility(View.INVISIBLE);
        retryImage.setVisibility(View.INVISIBLE);
        messageText.setVisibility(View.INVISIBLE);
        stopLoadingAnimation();
    }

    /**
     * Only the retry image gets this listener; the loading image and the message do not.
     */
    public void setRetryClickListener(OnClickListener onClickListener) {
        this.retryClickListener = onClickListener;
        retryImage.setOnClickListener(retryClickListener);
    }
}
