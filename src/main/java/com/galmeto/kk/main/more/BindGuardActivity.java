/*
 * Manages the account-binding guard: a switch that turns guard on or off on the server, and a list
 * of bound devices that can be unbound. The guard state in the user profile, 0 for on and 1 for
 * off, decides how a touch on the switch is handled. Turning guard on is sent directly on
 * finger-up, while turning it off goes through the checked-change listener and a confirmation
 * dialog. On success, setGuardMode updates the AppSettings flag and the profile state, which the
 * next touch reads. Devices are loaded once on create, and a row is removed only after the server
 * confirms its unbinding.
 */
package com.galmeto.kk.main.more;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.SwitchButton;
import com.galmeto.kkcommon.widget.ActionSheet;
import com.galmeto.meshow.room.sns.httpparser.DeviceListParser;
import com.galmeto.meshow.room.sns.req.LongIntRequest;
import com.galmeto.meshow.room.sns.req.ConfigReq;
import com.galmeto.meshow.room.sns.req.UserNameReq;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.meshow.AppSettings;

/**
 * 账号绑定守护设置.
 */

public class BindGuardActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * 守护开关
     */
    private SwitchButton guardSwitch;
    /**
     * 绑定设备列表
     */
    private ListView deviceListView;
    /**
     * 设备列表适配器
     */
    private GuardEquipmentAdapter deviceAdapter;


    /**
     * These are the profile's guard state codes and the values setGuardMode sends.
     */
    private final int guardEnableCode = 0;
    private final int guardDisableCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_count_bind_guard);
        initTitleAndSwitch();
        initDeviceList();
        loadBoundDevices();
    }

    /**
     * 初始化列表视图.
     */
    private void initDeviceList() {
        deviceListView = (ListView) findViewById(R.id.kk_count_bind_guard_equipment_lv);
        deviceAdapter = new GuardEquipmentAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The action sheet only opens when the adapter holds items.
        if (deviceAdapter.getItems() != null && deviceAdapter.getItems().size() > 0) {
            final ActionSheet actionSheet = new ActionSheet(this);
            actionSheet.addItem(R.string.kk_guard_equipment_menu_del, R.color.kk_color_ff3434, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The device id is the row's title, read when delete is clicked, at the
                    // position captured when the row was tapped.
                    String deviceId = deviceAdapter.getItems().get(position).title;
                    unbindDevice(deviceId, position);
                    actionSheet.dismiss();
                }
            }).show();
        }
    }

    /**
     * 解绑设备
     */
    private void unbindDevice(String deviceId, final int position) {
        TaskQueue.getInstance().add(new UserNameReq(this, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser simpleParser) throws Exception {
                if (simpleParser.isSuccess()) {
                    // The row is dropped by the captured position, and only after the server
                    // reports success.
                    deviceAdapter.getItems().remove(position);
                    deviceAdapter.notifyDataSetChanged();
                    if (deviceAdapter.getItems().size() == 0) {
                        // The tip is hidden once the last device is gone, just as loadBoundDevices
                        // shows it only for a non-empty list.
                        findViewById(R.id.kk_bind_guard_device_tip).setVisibility(View.GONE);
                    }
                }
            }
        }, deviceId));
    }

    private void loadBoundDevices() {
        TaskQueue.getInstance().add(new ConfigReq(this, new ResultCallback<DeviceListParser>() {

            @Override
            public void onResult(DeviceListParser parser) throws Exception {
                if (parser.isSuccess()) {
                    deviceAdapter.setData(parser.devices, true);
                    deviceAdapter.notifyDataSetChanged();
                    if (deviceAdapter.getItems().size() > 0) {
                        findViewById(R.id.kk_bind_guard_device_tip).setVisibility(View.VISIBLE);
                    }
                }
            }
        }));
    }

    private void initTitleAndSwitch() {
        ((TextView) this.findViewById(R.id.kk_title_text)).setText(R.string.kk_count_bind_guard);
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                RemarkReporter.insertNormalPage(BindGuardActivity.this, "77", "98");
            }
        });

        guardSwitch = (SwitchButton) findViewById(R.id.kk_bind_guard_switchbtn);
        // Any state other than 0 shows the switch as off.
        if (AppSettings.getInstance().getUserProfile().getGuardState() == guardEnableCode) {
            guardSwitch.setChecked(true);
        } else {
            guardSwitch.setChecked(false);
        }
        guardSwitch.setOnTouchListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RemarkReporter.insertNormalPage(this, "77", "99");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.kk_bind_guard_switchbtn:
                // With guarding off, lifting the finger sends the enable request. Returning
                // false still lets the switch toggle itself. With guarding on, the checked-change
                // listener is attached so switching off asks for confirmation.
                if (AppSettings.getInstance().getUserProfile().getGuardState() == guardDisableCode) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        setGuardMode(guardEnableCode);
                    }
                } else {
                    guardSwitch.setOnCheckedChangeListener(this);
                }
                break;
        }
        // Returning false leaves the event to the switch's own handling, so it toggles on screen
        // before any server reply arrives.
        return false;
    }

    private void setGuardMode(final int value) {
        TaskQueue.getInstance().add(new LongIntRequest(new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser simpleParser) {
                if (simpleParser.isSuccess()) {
                    // On failure nothing is updated, so the profile keeps its old state and the
                    // next touch takes the same branch as before.
                    if (value == guardEnableCode) {
                        AppSettings.getInstance().setGuardSwitchOn(true);
                        CommonUtil.showToast(BindGuardActivity.this, R.string.kk_count_bind_guard_safe_toast);
                        RemarkReporter.insertNormalPage(BindGuardActivity.this, "77", "7701");
                    } else {
                        AppSettings.getInstance().setGuardSwitchOn(false);
                        // After a successful disable the switch is set from the stored flag, which
                        // is now false.
                        guardSwitch.setChecked(AppSettings.getInstance().isGuardSwitchOn());
                        RemarkReporter.insertNormalPage(BindGuardActivity.this, "77", "7702");
                    }
                    // The profile state is updated last with the value sent. After a successful
                    // disable it holds 1, so the next touch takes the enable path.
                    AppSettings.getInstance().getUserProfile().setGuardState(value);
                }
            }
        }, AppSettings.getInstance().getUserId(), value));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking only opens the confirmation, and nothing is sent until the positive button is
        // pressed. Checking just records the flag locally, because the enable request comes from
        // onTouch.
        if (!isChecked) {
            showConfirmDialog(this, R.string.kk_count_bind_guard_safe,
                    R.string.kk_count_bind_guard_confirm,
                    R.string.kk_count_bind_guard_donfirm
            );
        } else {
            AppSettings.getInstance().setGuardSwitchOn(isChecked);
        }
    }

    /**
     * 显示确认弹窗.
     */
    private void showConfirmDialog(Context context, int msg, int tickTxt, int cancelTxt) {
        // The negative button restores the switch from the stored flag. If that flag is true,
        // setChecked(true) fires onCheckedChanged again and takes its checked branch.
        new CommonDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(tickTxt, dialog -> setGuardMode(guardDisableCode))
                .setNegativeButtonRes(cancelTxt, dialog -> guardSwitch.setChecked(AppSettings.getInstance().isGuardSwitchOn()))
                .build()
                .show();
    }

    @Override
    protected void onDestroy() {
        // The adapter is released and cleared before the base class is destroyed.
        if (deviceAdapter != null) {
            deviceAdapter.release();
            deviceAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back event is reported before super.onBackPressed finishes the activity.
        RemarkReporter.insertNormalPage(this, "77", "97");
        super.onBackPressed();
    }
}
