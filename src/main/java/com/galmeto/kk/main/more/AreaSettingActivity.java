/*
 * Shows an area setting as a switch: the server state is loaded on create, and a change is only
 * sent when leaving with back. loadAreaSetting stores the server's boolean in areaChecked and sets
 * the switch. onBackPressed compares the switch with that stored value and queues a save only when
 * they differ.
 */
package com.galmeto.kk.main.more;

import android.os.Bundle;

import com.galmeto.kk.R;
import com.galmeto.kk.http.GetOpenStateRequest;
import com.galmeto.kk.http.ByIdRequest;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.SwitchButton;

/**
 * 所在地区设置Activity.
 */

public class AreaSettingActivity extends BaseActivity {

	private SwitchButton areaSwitch;
	private boolean areaChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_area_setting_activity);
		initViews();
		loadAreaSetting();
	}

	@Override
	protected void onResume() {
		BaseActivityCallback.pageName = "166";
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if(areaChecked != areaSwitch.isChecked()) {
			RemarkReporter.insertNormalPageLogged("166", areaChecked ? "16603" : "16602");
			// A difference means the switch is now the opposite of areaChecked, so 1 is sent when
			// it was turned on and 0 when it was turned off. The request gets a null callback, so
			// its reply is not handled here.
			saveAreaSetting(areaChecked ? 0 : 1);
		}
		super.onBackPressed();
	}

	private void initViews() {
		initTitleBar(R.string.menu_setting_text);
		areaSwitch = (SwitchButton) findViewById(R.id.area_choice);
	}

	private void loadAreaSetting() {
		TaskQueue.getInstance().add(new GetOpenStateRequest(this, new ResultCallback<SingleObjectParser<Boolean>>() {
			@Override
			public void onResult(SingleObjectParser<Boolean> parser) {
				if (parser.isSuccess()) {
					// If the load fails, areaChecked keeps false and the switch is left untouched.
					areaChecked = parser.getData();
					areaSwitch.setChecked(areaChecked);
				}
			}
		}));
	}

	private void saveAreaSetting(int openType) {
		TaskQueue.getInstance().add(new ByIdRequest(openType, null));
	}
}
