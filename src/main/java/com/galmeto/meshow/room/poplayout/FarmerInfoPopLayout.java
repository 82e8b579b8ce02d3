/*
 * Builds a popup view showing two badge holders, a top one and a bottom one, each with a shortened
 * name and a compact amount. The view is inflated and cached on the first getBarView call.
 * setFarmerInfo stores both badges and repaints only once that view exists, so badges set earlier
 * are applied during inflation. The other TitleBar overrides return fixed values to the host
 * popup.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class FarmerInfoPopLayout implements TitleBar {
    private Context context;
    private View contentView;

    private TextView topNameView;
    private TextView topMoneyView;
    private TextView bottomNameView;
    private TextView bottomMoneyView;

    private Badge topInfo;
    private Badge bottomInfo;

    public FarmerInfoPopLayout(Context context) {
        this.context = context;
    }

    @Override
    public View getBarView() {
        // Reuses the cached view so repeated calls neither inflate again nor lose the text already
        // set.
        if (null != contentView) {
            return contentView;
        }

        // Inflated with no parent, so the layout's root params are not resolved against a
        // container here.
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_three_landlord_pk_farmer_info_pop, null);

        topNameView = contentView.findViewById(R.id.top_name);
        topMoneyView = contentView.findViewById(R.id.top_money);
        bottomNameView = contentView.findViewById(R.id.bottom_name);
        bottomMoneyView = contentView.findViewById(R.id.bottom_money);
        // Applies any badges handed to setFarmerInfo before the view existed.
        refreshTexts();

        return contentView;
    }

    /**
     * Either argument may be null, and that row then keeps its previous text.
     */
    public void setFarmerInfo(Badge top, Badge bottom) {
        topInfo = top;
        bottomInfo = bottom;
        // Before the first getBarView the text views are still null, so the stored badges wait for
        // inflation instead.
        if (contentView != null) {
            refreshTexts();
        }
    }

    private void refreshTexts() {
        if (topInfo != null) {
            // An empty name leaves the old name text in place, while the amount below is still
            // updated. A non-empty name is cut by CommonUtil.truncateText with a limit of 5, then
            // followed by a colon and a space.
            if (!TextUtils.isEmpty(topInfo.getName())) {
                topNameView.setText(CommonUtil.truncateText(topInfo.getName(), 5) + ": ");
            }

            topMoneyView.setText(CommonUtil.formatCountCompact(topInfo.getAmount()));
        }

        if (bottomInfo != null) {
            if (!TextUtils.isEmpty(bottomInfo.getName())) {
                bottomNameView.setText(CommonUtil.truncateText(bottomInfo.getName(), 5) + ": ");
            }

            bottomMoneyView.setText(CommonUtil.formatCountCompact(bottomInfo.getAmount()));
        }
    }

    @Override
    public void recycle() {

    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getTitleColor() {
        // Returns 160 dp converted to pixels.
        return CommonUtil.dpToPx(160.0F);
    }

    @Override
    public int getRightTextColor() {
        // Returns 64 dp converted to pixels.
        return CommonUtil.dpToPx(64.0F);
    }

    @Override
    public int getBackgroundColor() {
        // Returns a style resource id, not a colour value.
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }
}
