/*
 * Returning true from isFocused is what keeps a marquee running on this TextView without real
 * focus; marquee ellipsize and single-line must still be set in layout or code.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终视为已获得焦点的TextView，用于跑马灯效果。
 * */

public class MarqueeText extends TextView{

    // 定义构造方法
    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs,int defStyle)
    {
        super(context,attrs,defStyle);
    }

    @Override
    // 这是重写系统方法中，判断是否获取到了焦点，并且强制将其值修改为true
    public boolean isFocused() {
        return true;
    }
}
