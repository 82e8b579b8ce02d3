/*
 * Groups bound accounts in a list, alongside a SparseArray that maps int keys to strings.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;
import android.util.SparseArray;

import java.util.ArrayList;

@Keep
public class BoundAccounts {
    public SparseArray<String> accountHash;
    public ArrayList<BoundAccount> boundAccounts;
}
