/*
 * Records each visit to a room in UserGuideDatabase when room info arrives. It keeps or resets the
 * entry's status by how long it has been since the stored time. It also turns off the
 * exit-live-room guide setting once a room is entered through a control whose tag contains
 * "Room.Slide". destroy closes the database and clears its singleton.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.db.UserGuideDatabase;
import com.galmeto.meshow.room.struct.GuideRecord;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class VisitRecordManager<T extends RoomPanelView> extends BaseRoomComponent<T>  {
    private Context context;
    private RoomControl roomControl;

    public VisitRecordManager(RoomControl roomControl, Context context, View container, RoomCallbacks.TopBarCallbacks callback) {
        super(container, callback);
        this.context = context;
        this.roomControl = roomControl;
    }


    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        super.onRoomInfo(roomInfo);

        if (AppSettings.getInstance().getShowExitLiveRoomGuide() &&
                roomControl.getTag() != null &&
                roomControl.getTag().contains("Room.Slide")) {
            AppSettings.getInstance().setShowExitLiveRoomGuide(false);
        }

        long now = System.currentTimeMillis();
        // The room's user id serves as the room id for both the settings and the database.
        long roomId = roomInfo.getUserId();

        boolean showFirst = AppSettings.getInstance().isFirstEnterRoom(roomId);
        int daysLimit = 1;

        UserGuideDatabase userGuideDatabase = UserGuideDatabase.getInstance(context);
        userGuideDatabase.setCurrentUserId(roomId);
        GuideRecord guideRecord = userGuideDatabase.queryGuide(roomId);

        // A first visit stores status 0. A room marked first-enter, or seen less than one calendar
        // day ago, keeps its status; otherwise the status resets to 0. Each branch passes now as
        // the new time.
        if (guideRecord == null) {//第一次插入
            userGuideDatabase.insertGuide(roomId, now, 0);
        } else {
            if (showFirst){
                userGuideDatabase.updateGuide(roomId, now, guideRecord.status);
            }else if (daysBetween(guideRecord.startTime, now) < daysLimit){//小于1天
                userGuideDatabase.updateGuide(roomId, now, guideRecord.status);
            }else {
                userGuideDatabase.updateGuide(roomId, now, 0);
            }
        }
    }

    /**
     * Counts calendar days by day of year in the default time zone, adding 365 or 366 for each
     * year crossed. For example, day 365 of a non-leap year to day 1 of the next year gives 1 +
     * 365 - 365 = 1, even if the two times are only minutes apart.
     */
    private int daysBetween(long smallerTime,long biggerTime) {
        Date smallD = new Date(smallerTime);
        Date biggerD = new Date(biggerTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(smallD);
        long time1 = cal.get(Calendar.DAY_OF_YEAR);
        int year = cal.get(Calendar.YEAR);
        cal.setTime(biggerD);
        long time2 = cal.get(Calendar.DAY_OF_YEAR);
        // 跨年时加上中间各年的天数
        for (; year < cal.get(Calendar.YEAR); year++) {
            time2 += new GregorianCalendar().isLeapYear(year) ? 366 : 365;
        }
        return (int) (time2 - time1);
    }
    @Override
    public void destroy() {
        super.destroy();
        UserGuideDatabase.getInstance(context).close();
        UserGuideDatabase.clearInstance();
    }
}
