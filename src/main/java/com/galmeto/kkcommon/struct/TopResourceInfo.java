/*
 * A serializable record pairing a user id with show-time and end-time values.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class TopResourceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public long showTime;
    public long endTime;
}
