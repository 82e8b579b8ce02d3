/*
 * Base for room tasks: passes the task host up and requires an execute step.
 */
package com.galmeto.meshow.room;

import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public abstract class AbstractVertTask extends RoomCallbacks.Task {

    public AbstractVertTask(RoomCallbacks.TaskHost cbs) {
        super(cbs);
    }

    public abstract void execute();

}
