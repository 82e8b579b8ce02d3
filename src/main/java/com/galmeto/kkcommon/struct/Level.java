/*
 * Pairs a userId with a version that defaults to 2.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class Level implements Serializable {
    private static final long serialVersionUID = -5432854068494830697L;

    public long userId;
    public int version = 2;
}
