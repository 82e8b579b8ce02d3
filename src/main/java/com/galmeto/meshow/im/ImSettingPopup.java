/*
 * Settings popup for one chat, built on BaseImPopup with its own layout, delete-button id,
 * animation style and user data source. The only mode-dependent part is the width: HORI is derived
 * from the short screen side, and every other mode keeps the base width. setDisplayMode must be
 * called before the base asks for the width to have any effect.
 */
package com.galmeto.meshow.im;

import android.content.Context;

import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.common.view.BaseImPopup;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class ImSettingPopup extends BaseImPopup {

    private BaseImDetailView.DisplayMode displayMode = BaseImDetailView.DisplayMode.DEFAULT;
    private ImUserInfo dataSource;

    public ImSettingPopup(Context context, String id, ImUserInfo dataSource) {
        super(context, id);
        this.dataSource = dataSource;
    }

    public void setDisplayMode(BaseImDetailView.DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public int getWidth() {
        if (BaseImDetailView.DisplayMode.HORI.equals(displayMode)) {
            // Short screen side minus 51 dp. Example: 1080 px at density 3 gives 1080 - 153 = 927.
            return AppEnvironment.screenMinSide - CommonUtil.dpToPx(51.0F);
        } else {
            return super.getWidth();
        }
    }

    @Override
    public ImUserInfo getDataSource() {
        // Returns the object passed to the constructor, so the base popup reads user data from it.
        return dataSource;
    }

    @Override
    public int getLayoutId() {
        return R.layout.kk_meshow_im_detail_setting;
    }

    @Override
    public int getDeleteButtonId() {
        return R.id.dynamic_list_item_delete;
    }

    @Override
    public int getThemeId() {
        return R.style.KKRoomPopupLoginAnimation;
    }
}
