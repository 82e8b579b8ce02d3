/*
 * Holds an image path prefix together with the list of winning contributions.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class ContributionInfo {
    public String pathPrefix;
    public ArrayList<WinningContribution> winningContributionList;
}
