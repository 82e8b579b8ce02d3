/*
 * Maps each distribution channel code string to an enum constant that carries a numeric id and an
 * optional hook for adjusting an activity's layout. fromCode scans values() in declaration order
 * and falls back to NONE, and hasCode compares codes exactly. Each non-null hook except the empty
 * one finds an ImageView by the resource name ad, shows it with the app_icon drawable and
 * repositions it within a RelativeLayout, so it needs the activity's content view already set.
 */
package com.galmeto.kkcommon;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;

public enum Channel {
    /**
     * Fallback that fromCode returns when no code matches; its hook is null.
     */
    NONE(0, "0", null),
    /**
     * Empty hook: applying it changes nothing in the activity.
     */
    CHANNEL_INTERNAL_TEST(1, "108", new ChannelHook() {
        @Override
        public void apply(Activity activity) {
        }
    }),
    CHANNEL_INTERNAL_AUTOTEST(2, "109", null),
    CHANNEL_ANZHI(3, "211", new ChannelHook() {
        @Override
        public void apply(Activity activity) {
            // The cast requires the view found under the id name ad to be an ImageView, and the
            // layout params cast requires its parent to be a RelativeLayout.
            ImageView icon = (ImageView) activity.findViewById(ResourceUtil.getIdResId("ad"));
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(ResourceUtil.getDrawableResId("app_icon"));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // These margins are raw pixels, not dp, so the 30 px right gap looks smaller on denser
            // screens.
            lp.setMargins(0, 0, 30, 0);
            icon.setLayoutParams(lp);
        }
    }),

    CHANNEL_LENOVO(4, "239", null),
    CHANNEL_AORATEC(5, "240", null),
    CHANNEL_VIVO(6, "263", null),
    CHANNEL_BAIDU(7, "225", new ChannelHook() {
        @Override
        public void apply(Activity activity) {
            ImageView icon = (ImageView) activity.findViewById(ResourceUtil.getIdResId("ad"));
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(ResourceUtil.getDrawableResId("app_icon"));
            icon.setPadding(CommonUtil.dpToPx(activity, 12), 0, 0, CommonUtil.dpToPx(activity, 4));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            // Bottom margin depends on density: 175 dp at 2.0 or above, otherwise 145 dp.
            lp.setMargins(0, 0, 0, CommonUtil.dpToPx(activity, AppEnvironment.screenDensity >= 2f ? 175 : 145));
            icon.setLayoutParams(lp);
        }
    }),

    CHANNEL_ANZHUO(8, "202", null),
    CHANNEL_91(9, "207", null),
    CHANNEL_XIAOMI_222(10, "222", null),
    CHANNEL_291_360(11, "291", new ChannelHook() {

        @Override
        public void apply(Activity activity) {
            ImageView icon = (ImageView) activity.findViewById(ResourceUtil.getIdResId("ad"));
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(ResourceUtil.getDrawableResId("app_icon"));
            icon.setPadding(0, 0, 0, CommonUtil.dpToPx(activity, 4));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            // Same density switch as CHANNEL_BAIDU's hook, but with a 100 dp margin below 2.0 and
            // no left padding.
            lp.setMargins(0, 0, 0, CommonUtil.dpToPx(activity, AppEnvironment.screenDensity >= 2f ? 175 : 100));
            icon.setLayoutParams(lp);
        }
    }),
    CHANNEL_YINGYONGBAO_302(12, "302", null),
    CHANNEL_TENCENT(13, "209", new ChannelHook() {
        @Override
        public void apply(Activity activity) {
            ImageView icon = (ImageView) activity.findViewById(ResourceUtil.getIdResId("ad"));
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(ResourceUtil.getDrawableResId("app_icon"));
            icon.setPadding(CommonUtil.dpToPx(activity, 12), 0, 0, CommonUtil.dpToPx(activity, 4));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            lp.setMargins(0, 0, 0, CommonUtil.dpToPx(activity, AppEnvironment.screenDensity >= 2f ? 175 : 145));
            icon.setLayoutParams(lp);
        }
    }),

    CHANNEL_70515(14, "70515", null),
    CHANNEL_HUAWEI(15, "221", null),
    CHANNEL_70452(16, "70452", null),
    CHANNEL_OPPO_70152(17, "70152", null),
    CHANNEL_VIVO_70220(18, "70220", null),

    CHINA_UNICOM_ONLINE(19, "215", null),
    CHINA_UNICOM_3G_YUELIAN(20, "268", null),
    /**
     * channelId is not unique, because several constants share 19, so only channelCode identifies
     * a constant.
     */
    CHINA_UNICOM_3G_HENGYUAN(19, "282", null),
    CHINA_UNICOM_70026(19, "70026", null),
    CHINA_UNICOM_70138(19, "70138", null),

    CHINA_YIDONG(19, "214", null),
    CHINA_YIDONG_CPA(19, "70041", null);

    public interface ChannelHook {
        void apply(Activity activity);
    }

    public int channelId;
    public String channelCode;
    public ChannelHook hook;

    Channel(int channelId, String channelCode, ChannelHook hook) {
        this.channelId = channelId;
        this.channelCode = channelCode;
        this.hook = hook;
    }

    public static Channel fromCode(String channelCode) {
        Channel[] channels = Channel.values();
        for (int i = 0; i < channels.length; i++) {
            // Codes are distinct across constants, so the first match is the only one; a null code
            // matches nothing and yields NONE.
            if (channels[i].hasCode(channelCode)) {
                return channels[i];
            }
        }
        return NONE;
    }


    public boolean hasCode(String channelCode) {
        // Compares exactly and case-sensitively; every declared constant has a non-null
        // channelCode.
        return this.channelCode.equals(channelCode);
    }


}
