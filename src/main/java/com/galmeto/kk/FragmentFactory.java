/*
 * Builds the horizontal and vertical room fragments, choosing a nested subclass by the base type
 * that TypeUtils.getBaseType derives from the room type. The constructor stores the room in a
 * static field that every nested subclass reads back through getParentRoom and returns as its
 * CommonRoom. Fragments therefore see whichever room the latest constructor stored, until release
 * clears it. Each nested subclass also fixes a screen type (1 in the vertical ones, 2 in the
 * horizontal ones), a type code from RoomTypeMap.encodeLow, or both.
 */
package com.galmeto.kk;

import com.galmeto.complib.router.Router;
import com.galmeto.compservice.matchgame.MatchGameService;
import com.galmeto.kkbasiclib.BasicLibUtils.RoomTypeMap;
import com.galmeto.kkbasiclib.BasicLibUtils.TypeUtils;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.sns.socket.SocketMessageCache;
import com.galmeto.meshow.room.UI.base.BaseMeshowFragment;
import com.galmeto.meshow.room.UI.hori.GuestHoriFragment;
import com.galmeto.meshow.room.UI.hori.HoriFragment;
import com.galmeto.meshow.room.UI.hori.MeshowHoriProgramFragment;
import com.galmeto.meshow.room.UI.vert.AudioVertFragment;
import com.galmeto.meshow.room.UI.vert.GuestVertFragment;
import com.galmeto.meshow.room.UI.vert.MeshowVertProgramFragment;
import com.galmeto.meshow.room.UI.vert.MicVertFragment;
import com.galmeto.meshow.room.UI.vert.VertFragment;
import com.galmeto.meshow.room.UI.vert.mgr.AutoJumpManager;

/**
 * 项目全局Fragment管理器
 * 提供Fragment对象
 */
public class FragmentFactory implements com.galmeto.kkcommon.FragmentFactory {

    // 各Fragment通过mParent获取所在房间，静态保存
    static BaseKKRoom mParent;

    /**
     * This overwrites the shared static room, so fragments already built by an earlier factory now
     * report this room too.
     */
    public FragmentFactory(BaseKKRoom context) {
        mParent = context;
    }

    @Override
    public BaseRoomFragment newHoriFragment(int roomType, int liveType) {
        BaseMeshowFragment<AutoJumpManager> horiFragment = null;
        // On device tier 1 only the raw room type 12 gets a fragment, and the check is on the raw
        // value rather than the base type; every other tier goes on to the switch.
        if (AppEnvironment.getDeviceTier() != 1 || 12 == roomType) {
            switch (TypeUtils.getBaseType(roomType)) {
                case 8:
                    horiFragment = new HoriFragmentEight();
                    break;
                // Base types 16, 25, 20, 14 and 17 leave the result null, so the caller gets no
                // horizontal fragment for them.
                case 16:
                    break;
                case 25:
                    break;
                case 1:
                case 2:
                case 9:
                    // For base types 1, 2 and 9, live type 2 yields null, and any other live type
                    // gets the default horizontal fragment.
                    horiFragment = liveType == 2 ? null : new HoriFragmentDefault();
                    break;
                case 7:
                    horiFragment = new HoriFragmentSeven();
                    break;
                case 20:
                case 14:
                case 17:
                    break;
                default:
                    horiFragment = new HoriFragmentDefault();
            }
        }
        return horiFragment;
    }

    @Override
    public BaseRoomFragment newVertFragment(int roomType, int liveType) {
        // The socket cache's bypass id list is cleared before every vertical fragment is created,
        // whatever the room type.
        SocketMessageCache.dynamicBypassIds = null;
        BaseRoomFragment vertFragment;
        switch (TypeUtils.getBaseType(roomType)) {
            case 8:
                vertFragment = new VertFragmentEight();
                break;
            case 7:
                vertFragment = new VertFragmentSeven();
                break;
            case 1:
            case 2:
            case 9:
            case 11:
            case 12:
            case 13:
            case 19:
            case 20:
                vertFragment = new VertFragmentEleven();
                break;
            case 14:
            case 17:
                vertFragment = new VertFragmentDefault();
                break;
            case 25: {
                // The service is looked up by the simple class name of MatchGameService, and the
                // break sits inside the null check, so only a found service stops the switch here.
                MatchGameService mService = (MatchGameService) Router.getInstance().getService(MatchGameService.class.getSimpleName());
                if (mService != null) {
                    vertFragment = (BaseRoomFragment) mService.createRoomFragment();
                    break;
                }
            }
            // 没有比赛服务时使用默认Fragment
            default:
                // Any base type not listed above ends up here, including 16, and 25 when no
                // service is found.
                vertFragment = new VertFragmentOne();
        }
        return vertFragment;
    }

    public static class VertFragmentDefault extends AudioVertFragment {

        @Override
        public CommonRoom getCommonRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }

        @Override
        public int getType() {
            return RoomTypeMap.encodeLow(17);
        }
    }

    /**
     * One mic fragment serves base types 1, 2, 9, 11, 12, 13, 19 and 20, and it reports
     * encodeLow(11) whichever of these built it.
     */
    public static class VertFragmentEleven extends MicVertFragment {

        @Override
        public CommonRoom getCommonRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }

        @Override
        public int getType() {
            return RoomTypeMap.encodeLow(11);
        }

        @Override
        protected int getLayoutId() {
            return super.getLayoutId();
        }
    }

    public static class VertFragmentEight extends MeshowVertProgramFragment {

        /**
         * The argument is ignored and 1 is always returned, as VertFragmentSeven and
         * VertFragmentOne also do.
         */
        @Override
        public int getScreenType(int screenType) {
            return 1;
        }

        @Override
        public CommonRoom getCommonRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }
    }

    public static class VertFragmentSeven extends GuestVertFragment {

        @Override
        public int getScreenType(int screenType) {
            return 1;
        }

        @Override
        public CommonRoom getCommonRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }

        @Override
        public int getType() {
            return RoomTypeMap.encodeLow(7);
        }
    }

    public static class VertFragmentOne extends VertFragment {
        @Override
        public int getScreenType(int screenType) {
            return 1;
        }

        @Override
        public CommonRoom getCommonRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }

        @Override
        public int getType() {
            return RoomTypeMap.encodeLow(1);
        }
    }

    public static class HoriFragmentDefault extends HoriFragment {
        @Override
        public int getScreenType(int screenType) {
            return 2;
        }

        @Override
        public CommonRoom getCommonRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }
    }

    public static class HoriFragmentSeven extends GuestHoriFragment {
        @Override
        public int getScreenType(int screenType) {
            return 2;
        }

        @Override
        public CommonRoom getCommonRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }
    }

    public static class HoriFragmentEight extends MeshowHoriProgramFragment {

        @Override
        public CommonRoom getCommonRoom() {
            return getParentRoom();
        }

        public BaseKKRoom getParentRoom() {
            return mParent;
        }

        @Override
        public int getScreenType(int screenType) {
            return 2;
        }
    }

    /**
     * Sets bit 0 when the live type equals the room type and otherwise returns the room type
     * unchanged: (8, 8) gives 9, (8, 2) gives 8, and (9, 9) stays 9 because bit 0 is already set.
     */
    public static int getLastOrientationType(int roomType, int liveType) {
        int i = 0;
        if (liveType == roomType) {
            i = 1;
        }
        return roomType | i;
    }


    @Override
    public void release() {
        // After this, every existing fragment's getParentRoom and getCommonRoom return null.
        if (mParent != null) {
            mParent = null;
        }
    }
}
