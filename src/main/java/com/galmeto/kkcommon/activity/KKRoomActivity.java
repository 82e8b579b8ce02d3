/*
 * The room screen sets its layout and builds a FragmentFactory by reflection from a class name. It
 * gives the base room its view ids and room fragments from that factory. Resume reports a page
 * event for a positive room id, key presses go first to the room's current fragment, and destroy
 * releases the factory.
 */
package com.galmeto.kkcommon.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.galmeto.kkcommon.FragmentFactory;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;

import java.lang.reflect.Constructor;

public class KKRoomActivity extends BaseKKRoom {

    FragmentFactory fragmentFactory;


    protected void onCreate(Bundle savedInstanceState) {

        // The layout and fragmentFactory are both set before super.onCreate, so any base-class
        // code run there that reads views or asks for room items finds them ready.
        setContentView(R.layout.kk_room_activity);
        Logger.info("jdoe","0104==>KKRoomActivity oncreate()");
        fragmentFactory =showPoster();
        super.onCreate(savedInstanceState);




    }


    /**
     * Loads the named class and calls its first public constructor with this activity. Any
     * failure, including a missing class or a constructor with other parameters, prints the stack
     * trace and returns null.
     */
    public FragmentFactory showPoster(){

        FragmentFactory fragmentFactory;
        try {
            Class<?> Poster = Class.forName("com.galmeto.kk.FragmentFactory");
            Constructor<?>[] cs = Poster.getConstructors();
           fragmentFactory = (FragmentFactory) cs[0].newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
            fragmentFactory=null;
        }

        return fragmentFactory;
    }

    @Override
    protected void onResume() {
        if (getRoomId() > 0L) {
            RemarkReporter.insertNormalPage(this, "300", "99");
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.id.frag_layout;
    }


    @Override
    public int getVideoViewId() {
        return R.id.video_view;
    }


    @Override
    protected int getRoomViewId() {
        return R.id.main_view;
    }




    @Override
    public BaseRoomFragment getRoomItem(int roomId, int timestamp) {
        return fragmentFactory.newHoriFragment(roomId, timestamp);
    }

    @Override
    public BaseRoomFragment getAltRoomItem(int roomId, int timestamp) {
        return fragmentFactory.newVertFragment(roomId, timestamp);
    }


    @Override
    protected void onDestroy() {
        Logger.info("jdoe","0104==>KKRoomActivity ondestroy()");
        super.onDestroy();
        // fragmentFactory is null when showPoster failed, and then release is skipped.
        if(fragmentFactory!=null) {
            fragmentFactory.release();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current room fragment gets the key first. Default handling runs only when there is
        // no current fragment or it returns false.
        if(RoomFragmentManager.getInstance().getCurrentFragment()!=null && RoomFragmentManager.getInstance().getCurrentFragment().onKeyDown(keyCode,event)) return true;
        else
        return super.onKeyDown(keyCode, event);
    }

}
