/*
 * Adds a follow prompt to the top bar's exit path. Besides the base bar's exit guide, exiting may
 * open a dialog that asks the user to follow before leaving, and both dialog buttons end with the
 * task's onExit. The task given to bind is kept as vertTask and serves as both the base callback
 * and the object the dialog runs.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.AbstractVertTask;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.db.UserGuideDatabase;
import com.galmeto.meshow.room.struct.GuideRecord;

public class RoomTopBarFollowView<T extends AbstractVertTask> extends RoomTopBarView<T> {
    private T vertTask;
    private View hostView;

    @Override
    public void bind(View rootView, T callback) {
        super.bind(rootView, callback);
        hostView = rootView;
        vertTask = callback;
        View btnExit = hostView.findViewById(R.id.btn_exit);
        if (btnExit != null) {
            // Replaces the listener the base bind set on the same button; both call onExit, which
            // this class overrides.
            btnExit.setOnClickListener(v -> onExit());
        }
    }

    private void showFollowDialog(Context context, T task) {
        new CommonDialog.Builder(context)
                .setMessageRes(R.string.kk_follow_tip)
                .setPositiveButtonRes(R.string.kk_follow, dialog -> {
                    // Follow runs the task's execute before onExit, and each button logs its own
                    // page code under "326".
                    task.execute();
                    task.onExit();
                    RemarkReporter.insertNormalPageLogged("326", "32601");
                })
                .setNegativeButtonRes(R.string.kk_exit, dialog -> {
                    task.onExit();
                    RemarkReporter.insertNormalPageLogged("326", "32602");
                })
                .setCanceledOnTouchOutside(true)
                .build()
                .show();
    }

    @Override
    public void onExit(){
        UserGuideDatabase userGuideDatabase = UserGuideDatabase.getInstance(hostView.getContext());
        long curId = userGuideDatabase.getCurrentUserId();
        GuideRecord guideRecord = userGuideDatabase.queryGuide(curId);
        boolean isFollow = AppSettings.getInstance().isFollowing(curId);
        // With no guide record, the user exits at once. If the guide started under 300000 ms (5
        // min) ago, or the id is followed, the guide overlay shows when its flag is on, and
        // otherwise the user exits. Failing both, a user for whom needsLogin is false gets the
        // follow dialog through onReport, and anyone else exits. E.g. a 2-minute-old record
        // (120000 ms) with the flag off exits directly.
        if (guideRecord != null) {
            if (System.currentTimeMillis() - guideRecord.startTime < 300000) {
                if (AppSettings.getInstance().getShowExitLiveRoomGuide()) {
                    addGuideView(hostView.getContext(), (RelativeLayout) hostView);
                } else {
                    vertTask.onExit();
                }
            } else if (isFollow){
                if (AppSettings.getInstance().getShowExitLiveRoomGuide()) {
                    addGuideView(hostView.getContext(),(RelativeLayout) hostView);
                } else {
                    vertTask.onExit();
                }
            } else if (!AppSettings.getInstance().needsLogin()) {
                onReport();
            } else {
                vertTask.onExit();
            }
        } else {
            vertTask.onExit();
        }
    }

    @Override
    public void onReport(){
        // The base onReport has an empty body, so this only opens the dialog.
        super.onReport();
        // 弹出关注dialog
        showFollowDialog(hostView.getContext(), vertTask);
    }

    @Override
    public boolean hideGuide() {
        return super.hideGuide();
    }
}
