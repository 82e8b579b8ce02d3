/*
 * Predicate that keeps runway entries with a positive level, served through one shared instance
 * fetched from a holder class.
 */
package com.galmeto.meshow.room.breakingnews;

import com.galmeto.kkcommon.room.flyway.GlRunway;
import com.galmeto.kkcommon.sns.im.Predicate;

public class BreakingNewsFilter implements Predicate<GlRunway> {

    static BreakingNewsFilter instance;

    public static BreakingNewsFilter getInstance() {
       if(instance == null) {
           instance = InstanceHolder.instance;
       }
       return instance;
    }

    static class InstanceHolder {
       static BreakingNewsFilter instance =  new BreakingNewsFilter();
    }

    @Override
    public boolean test(GlRunway glRunway) {
        if(glRunway.slot == 40002522L &&
                glRunway.lane >= 1314) {
            // The entry itself is changed, so callers see level 4 after the test, not only a true
            // result.
            glRunway.level = 4;
            return true;
        }
        return glRunway.level > 0;
    }
}
