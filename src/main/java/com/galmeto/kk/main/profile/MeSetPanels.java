/*
 * Wires the help, settings and activity rows of the profile menu container: each click starts an
 * activity, and the settings row is hidden for visitors. MeFragment builds it once in initViews
 * and calls updateVisibility again on every refreshState.
 */
package com.galmeto.kk.main.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galmeto.kk.R;
import com.galmeto.kk.main.more.ActivityListActivity;
import com.galmeto.kk.main.more.SettingActivity;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.kkcommon.widget.ActionWebview;

/**
 * 个人信息页设置菜单
 */
class MeSetPanels implements View.OnClickListener {
    private Context context;
    private View container;
    /**
     * Kept as a field, unlike the other rows, because updateVisibility changes its visibility
     * later.
     */
    View setPanelView;

    MeSetPanels(Context context, View view) {
        this.context = context;
        this.container = view;
        initViews();
    }


    /**
     * setPanelView has to be assigned before updateVisibility runs, because that method
     * dereferences it.
     */
    private void initViews() {
        View helpPanel = container.findViewById(R.id.me_help_panel);
        setPanelView = container.findViewById(R.id.me_set_panel);
        View activePanel = container.findViewById(R.id.rl_activity);
        helpPanel.setOnClickListener(this);
        setPanelView.setOnClickListener(this);
        activePanel.setOnClickListener(this);
        updateVisibility();
    }

    /**
     * Visitor accounts get GONE, so the row takes no space, and all other accounts get VISIBLE.
     */
    public void updateVisibility() {
        boolean hideSettings = false;
        if (AppSettings.getInstance().isVisitor())
            hideSettings = true;

        if (hideSettings) {
            setPanelView.setVisibility(View.GONE);
        } else {
            setPanelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        Intent i = null;
        int id = view.getId();
        // Help and settings clicks also report a page event, while the activity row does not.
        switch (id) {
            case R.id.me_help_panel:
                // The help center URL and title go in as extras keyed ActionWebview.url and
                // ActionWebview.title.
                i = new Intent(context, ActionWebview.class);
                i.putExtra("ActionWebview.url", ServerUrl.HELP_CENTER_URL.getUrl());
                i.putExtra("ActionWebview.title", context.getString(R.string.kk_help_center_tile));
                context.startActivity(i);
                RemarkReporter.insertNormalPage(context, "217", "21711");
                break;

            case R.id.me_set_panel:
                i = new Intent(context, SettingActivity.class);
                context.startActivity(i);
                RemarkReporter.insertNormalPage(context, "217", "21712");
                break;
            case R.id.rl_activity:
                Intent intent = new Intent(context, ActivityListActivity.class);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
