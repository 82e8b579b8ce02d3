/*
 * Builds the notification settings screen in code, below an inflated title bar: one switch per
 * setting, with the night-quiet switch labeled from its stored hours and minutes. bindSettings
 * loads the stored values into the switches and only then attaches the listener, so loading writes
 * nothing back. After that, each toggle saves at once to CommonSetting. Turning the master switch
 * off disables the sound, vibration and quiet-time switches.
 */
package com.galmeto.kk.main.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * 消息通知设置：新消息提醒、声音、振动、夜间免打扰，以及接收谁的私信。
 * 每次切换都立即保存到 CommonSetting。
 */
public class NotifySettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch notifySwitch;
    private Switch voiceSwitch;
    private Switch vibrateSwitch;
    private Switch timeSwitch;
    private Switch whisperActorSwitch;
    private Switch whisperFollowSwitch;
    private Switch whisperAllSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView());
        // Relies on the title bar that buildContentView inflates, so it must follow
        // setContentView.
        initTitleBar(getString(R.string.kk_news_notice));
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        bindSettings();
    }

    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this).inflate(R.layout.basic_title_bar_1, root, true);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        // Weight 1 with zero height lets the scroll area take all the height below the title bar.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        notifySwitch = addSwitch(list, "新消息通知");
        voiceSwitch = addSwitch(list, "声音");
        vibrateSwitch = addSwitch(list, "振动");
        // Starts with no label; bindSettings fills it in with the stored quiet-time range.
        timeSwitch = addSwitch(list, "");
        whisperActorSwitch = addSwitch(list, "接收主播的私信");
        whisperFollowSwitch = addSwitch(list, "接收我关注的人的私信");
        whisperAllSwitch = addSwitch(list, "接收所有人的私信");
        return root;
    }

    private Switch addSwitch(LinearLayout parent, String text) {
        Switch item = new Switch(this);
        int padding = CommonUtil.dpToPx(15.0F);
        item.setPadding(padding, 0, padding, 0);
        item.setMinHeight(CommonUtil.dpToPx(50.0F));
        item.setText(text);
        parent.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /**
     * Checked states are set before any listener is attached; attaching listeners first would save
     * every value again while loading.
     */
    private void bindSettings() {
        CommonSetting setting = CommonSetting.getInstance();
        notifySwitch.setChecked(setting.isNotifyState());
        voiceSwitch.setChecked(setting.isVoiceState());
        vibrateSwitch.setChecked(setting.isVibrateState());
        timeSwitch.setChecked(setting.isNotifyTimeSwitch());
        // 例如 "夜间免打扰 23:00-08:00"
        timeSwitch.setText(String.format("夜间免打扰 %02d:%02d-%02d:%02d", setting.getNotifyStartH(), setting.getNotifyStartM(),
                setting.getNotifyEndH(), setting.getNotifyEndM()));
        whisperActorSwitch.setChecked(setting.isWhisperActor());
        whisperFollowSwitch.setChecked(setting.isWhisperFollow());
        whisperAllSwitch.setChecked(setting.isWhisperAll());
        updateEnabled();
        notifySwitch.setOnCheckedChangeListener(this);
        voiceSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        timeSwitch.setOnCheckedChangeListener(this);
        whisperActorSwitch.setOnCheckedChangeListener(this);
        whisperFollowSwitch.setOnCheckedChangeListener(this);
        whisperAllSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 关闭新消息通知时，声音、振动和免打扰不可设置
     */
    private void updateEnabled() {
        // Disabling keeps each switch's checked state, and that state is still saved along with
        // the other switches.
        boolean on = notifySwitch.isChecked();
        voiceSwitch.setEnabled(on);
        vibrateSwitch.setEnabled(on);
        timeSwitch.setEnabled(on);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CommonSetting setting = CommonSetting.getInstance();
        // The quiet-time switch saves through its own call with the stored hours and minutes, and
        // returns before the group save below.
        if (buttonView == timeSwitch) {
            setting.setNotifyTime(isChecked, setting.getNotifyEndH(), setting.getNotifyEndM(),
                    setting.getNotifyStartH(), setting.getNotifyStartM());
            return;
        }
        // Any other switch saves all six remaining states together, so each save reflects the
        // whole screen and not only the toggled switch; nothing here makes the three
        // message-source switches exclusive.
        setting.setNotifySettings(notifySwitch.isChecked(), vibrateSwitch.isChecked(), voiceSwitch.isChecked(),
                setting.getNotifyEndH(), setting.getNotifyEndM(), setting.getNotifyStartH(), setting.getNotifyStartM(),
                whisperActorSwitch.isChecked(), whisperFollowSwitch.isChecked(), whisperAllSwitch.isChecked());
        // Only the master switch changes which switches are enabled.
        if (buttonView == notifySwitch) {
            updateEnabled();
        }
    }
}
