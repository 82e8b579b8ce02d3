/*
 * A serializable ranked entry: id, name, image URL, type, level, status, flags and a sort index.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RankItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String imageUrl;
    public int type;
    public int level;
    public int status;
    public int flags;
    public int sortIndex;
}
