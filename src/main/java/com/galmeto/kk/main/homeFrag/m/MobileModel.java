package com.galmeto.kk.main.homeFrag.m;

import com.galmeto.kk.main.homeFrag.i.MobileInterface;

/**
 * description:移动端model
 */
public class MobileModel extends MobileInterface.IModel<Object> {
    /**
     * Holds no state or behavior of its own beyond this tag.
     */
    public static final String TAG = MobileModel.class.getSimpleName();
}
