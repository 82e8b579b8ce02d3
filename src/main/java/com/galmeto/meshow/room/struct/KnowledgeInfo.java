/*
 * Reuses every CommonGameInfo field unchanged under its own type name.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

@Keep
public class KnowledgeInfo extends CommonGameInfo {
}
