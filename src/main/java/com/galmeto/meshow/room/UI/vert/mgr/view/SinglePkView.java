/*
 * Callback interface for a single PK screen. It receives match lifecycle events (start, progress,
 * end, reset), state and running flags, and updates for the random, sprint and final-time tasks
 * carried in SinglePkInfo. It also receives requests to show the result, the other room's user
 * with its online flag, and the ranking pages.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.meshow.struct.SinglePkInfo;
import com.galmeto.meshow.struct.SinglePkResult;

import java.util.ArrayList;

public interface SinglePkView {
    void onPkStart(SinglePkInfo info);
    void onPkProgress(SinglePkInfo info);
    void onPkEnd(SinglePkInfo info);

    void updatePkInfo(SinglePkInfo info);

    void showPkResult(SinglePkResult singlePkResult);

    void updateRandomTask(SinglePkInfo.RandomTaskDTOBean pkTime);

    void updateSprintTask(SinglePkInfo.SprintTaskDTOBean pkTime);

    void showSprintTask(SinglePkInfo.SprintTaskDTOBean sprintTask);

    void updateFinalTime(SinglePkInfo.FinalTimeDTOBean pkTime);

    void showFinalTime(SinglePkInfo.FinalTimeDTOBean finalTime);

    void showPkUser(RoomItem singlePk, boolean online);

    void showSprintResult(SinglePkInfo.SprintResultInfo sprintResultInfo);

    void setPkState(int state);

    void showPkInfo(SinglePkInfo pkInfo);

    void onPkReset();

    void setPkRunning(boolean enableShow);

    void showPkRanking(ArrayList<PagedItems> singlePk, Long rankInfo);

    void showRandomTask(SinglePkInfo.RandomTaskDTOBean randomTaskDTOBean);
}
