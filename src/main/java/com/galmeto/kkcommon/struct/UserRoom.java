package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * The room of a user, by the user's id (a user's room has the user's id).
 */
public class UserRoom implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;

    public UserRoom(long userId) {
        this.userId = userId;
    }
}
