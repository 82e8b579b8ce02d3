/*
 * Keeps one lazily created VertGroupManager and uses the dispatcher's managersByGroup map to open
 * and close groups of managers by id. initGroup makes sure a group has a list and then enters it.
 * uninitGroup asks the dispatcher whether the group can be released, and only then destroys the
 * group and clears its list.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import java.util.ArrayList;
import java.util.List;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.meshow.room.UI.vert.VertEventDispatcher;

public class VertGroupManager extends VertEventDispatcher {
    static VertGroupManager instance;

    public static void uninitGroup(int group){
        AppLog.logDebug("devlog", "fatherClass vert uninit group="+group);
        // This reads the static field directly rather than calling getInstance, so it relies on
        // getInstance or initGroup having run first. A group with no list is ignored.
        List<VertRoomCallback> managers = instance.managersByGroup.get(group);
        if (managers != null) {
            boolean releaseGroup = instance.releaseGroup(group);
            // The list is cleared only after destroyGroup, and only when releaseGroup returns
            // true; otherwise the group and its managers stay in place.
            if (releaseGroup) {
                instance.destroyGroup(group);
                managers.clear();
            }
        }
    }

    public static void initGroup(int group){
        AppLog.logDebug("devlog", "fatherClass vert init group="+group);
        // A list that already exists is kept, so calling this again for the same group does not
        // drop its managers.
        if (getInstance().managersByGroup.get(group) == null) {
            getInstance().managersByGroup.put(group, new ArrayList<VertRoomCallback>());
        }
        getInstance().enterGroup(group);
    }

    public static VertGroupManager getInstance(){
        if (instance == null) {
            instance = new VertGroupManager();
        }
        return instance;
    }

}
