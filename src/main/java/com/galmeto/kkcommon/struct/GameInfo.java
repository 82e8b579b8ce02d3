package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A game of the room's game list, filled by GameListParser.
 */
public class GameInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String icon;
    public String url;
    public int type;
    public String helpIcon;
    public String helpUrl;
    public String helpTitle;
    public int widthDp;
    /** 2 when the game is closed. */
    public int status;
    public int gameType;

    public long getId() {
        return id;
    }
}
