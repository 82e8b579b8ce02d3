/*
 * Holds the shared list of panel beans and broadcasts UpdateEvent objects to observers through
 * java.util.Observable. removeAll clears the list and sends one ON_REMOVE_ALL_BEANS event, and it
 * sends nothing when the list is already empty.
 */
package com.galmeto.meshow.room.richlevel;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.struct.UserUpdateShowPanelBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class RichLevelBeanObservable extends Observable {
    private static final String TAG = RichLevelBeanObservable.class.getSimpleName();

    public enum UpdateCommand {
        ON_ADD_BEAN,
        ON_REMOVE_BEAN,
        ON_REMOVE_ALL_BEANS,
    }

    private List<UserUpdateShowPanelBean.UpdatePanelBean> beans = new ArrayList<>();

    public void removeAll() {
        Logger.info(TAG, "removeAllCelebratePannel");
        if (beans.size() != 0) {
            beans.clear();
            // Observable.notifyObservers does nothing unless setChanged was called first.
            this.setChanged();
            notifyObservers(new UpdateEvent(UpdateCommand.ON_REMOVE_ALL_BEANS));
        }
    }

    /**
     * Returns the list object itself, so observers that keep it see later changes.
     */
    public List<UserUpdateShowPanelBean.UpdatePanelBean> getBeans() {
        return beans;
    }

    public class UpdateEvent {

        UpdateCommand cmd;

        /**
         * Left null by the only constructor, so remove-all events carry no bean.
         */
        Object data;

        public UpdateEvent(UpdateCommand cmd) {
            this.cmd = cmd;
        }
    }
}
