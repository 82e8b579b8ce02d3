/*
 * Supplies the IM adapter's default avatar by gender: value 1 gets the men's avatar, and every
 * other value, including unknown ones, gets the women's avatar.
 */
package com.galmeto.meshow.im;

import android.content.Context;

import com.galmeto.bangim.app.common.view.BaseImAdapter;
import com.galmeto.meshow.room.R;

public class GenderAvatarProvider extends BaseImAdapter {

        public GenderAvatarProvider(Context context) {
                super(context);
        }

        @Override
        public int getDefaultAvatar(int gender) {
                return gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
        }
}
