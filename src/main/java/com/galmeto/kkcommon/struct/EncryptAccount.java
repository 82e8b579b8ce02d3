/*
 * A serializable pair of a user id and a token string.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class EncryptAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String token;
}
