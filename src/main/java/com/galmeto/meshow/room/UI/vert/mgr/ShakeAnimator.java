/*
 * Shakes a view for a set time. A vertical jitter and a rotation wobble run together in an
 * AnimatorSet, and a CountDownTimer cancels the set after the requested duration. Cancelling,
 * whether by the timer, stop or a new shake, resets translation and rotation to 0 through the
 * set's cancel listener. playShakeJson is the entry point for JSON commands that carry duration
 * and playType.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.CycleInterpolator;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeAnimator {
    private View target;
    private AnimatorSet animatorSet;
    private CountDownTimer stopTimer;

    public ShakeAnimator(View target) {
        this.target = target;
    }

    public void playShakeJson(String json){
        if(!TextUtils.isEmpty(json)){
            Logger.info("GiftPlayShake","shake => " + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                long duration = jsonObject.optLong("duration");
                int playType = jsonObject.optInt("playType");
                // A missing or zero duration plays nothing; malformed JSON is only printed.
                if(duration != 0)
                    startShake(playType,duration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void startShake(int playType,long duration){
        // A new shake replaces one still running, and the cancel also resets the view before the
        // new animators start.
        if(animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            if(stopTimer != null)
                stopTimer.cancel();
        }
        // Translation moves between -1 and 1 px. CycleInterpolator(10) gives 10 oscillations per
        // 2000 ms, one every 200 ms, repeating until cancelled.
        ObjectAnimator animator =ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, -1f, 1f);
        animator.setDuration(2000);
        animator.setInterpolator(new CycleInterpolator(10f));
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        float angle = 1;
        int angleDuration = 60;
        // playType 3 doubles the wobble to ±2 degrees every 30 ms, instead of ±1 degree every 60
        // ms.
        if(playType == 3) {
            angle = 2;
            angleDuration = 30;
        }

        ObjectAnimator rotationAnimator =ObjectAnimator.ofFloat(target, View.ROTATION, -angle,angle);
        rotationAnimator.setDuration(angleDuration);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.REVERSE);


        animatorSet = new AnimatorSet();
        animatorSet.play(animator).with(rotationAnimator);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                target.setTranslationY(0);
                target.setRotation(0);
            }
        });
        animatorSet.start();


        // Ticks do nothing; only onFinish, after duration ms, stops the set.
        stopTimer = new CountDownTimer(duration,100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if(animatorSet != null)
                    animatorSet.cancel();
            }
        };
        stopTimer.start();

    }

    public void stop(){
        if(stopTimer != null )
            stopTimer.cancel();
        if(animatorSet != null)
            animatorSet.cancel();
    }
}
