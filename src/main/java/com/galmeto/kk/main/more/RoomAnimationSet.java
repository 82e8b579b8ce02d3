/*
 * Settings screen with three switches for room gift, emoticon and flow animations; each change is
 * saved to AppSettings as soon as it is toggled. onCreate reads the stored values, sets the
 * switches and only then attaches the listeners. Gift and emoticon changes are also reported to
 * RemarkReporter under page code "163", while flow changes are only saved.
 */
package com.galmeto.kk.main.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.SwitchButton;
import com.galmeto.meshow.AppSettings;

public class RoomAnimationSet extends BaseActivity {

	private SwitchButton giftSwitch;
	private SwitchButton emoSwitch;
	private SwitchButton flowSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_setting_room_anim);
		(((TextView) findViewById(R.id.kk_title_text))).setText(R.string.more_room_anim);
		((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				RemarkReporter.insertNormalPage(RoomAnimationSet.this, "163", "98");
			}
		});
		// INVISIBLE hides the right title-bar button but keeps its space in the layout.
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

		giftSwitch = (SwitchButton) findViewById(R.id.gift_set);
		emoSwitch = (SwitchButton) findViewById(R.id.emo_set);
		flowSwitch = (SwitchButton) findViewById(R.id.flow_set);
		boolean isShowGift = AppSettings.getInstance().isRoomAnimGift();
		// Called while the screen opens, between reading the gift flag and reading the other two
		// flags.
		AppSettings.getInstance().clearRoomAnimViewNotify();
		boolean isShowEmo = AppSettings.getInstance().isRoomAnimEmo();
		boolean isShowFlow = AppSettings.getInstance().isRoomAnimFlow();
		giftSwitch.setChecked(isShowGift);
		emoSwitch.setChecked(isShowEmo);
		flowSwitch.setChecked(isShowFlow);
		// Listeners are attached only after the initial setChecked calls, so restoring the saved
		// states neither writes them back nor sends reports.
		giftSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				AppSettings.getInstance().setRoomAnimGift(b);
				// Each direction sends its own event code: 16302 when turned on, 16303 when turned
				// off.
				RemarkReporter.insertNormalPage(RoomAnimationSet.this, "163", b ? "16302" : "16303");
			}
		});
		emoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				AppSettings.getInstance().setRoomNewAnimEmo(b);
				// Reports 16306 when turned on and 16307 when turned off.
				RemarkReporter.insertNormalPage(RoomAnimationSet.this, "163", b ? "16306" : "16307");
			}
		});
		flowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Flow changes are saved without any report.
				AppSettings.getInstance().setRoomAnimFlow(b);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		RemarkReporter.insertNormalPage(RoomAnimationSet.this, "163", "97");
	}

	@Override
	protected void onResume() {
		super.onResume();
		RemarkReporter.insertNormalPage(RoomAnimationSet.this, "163", "99");
	}
}
