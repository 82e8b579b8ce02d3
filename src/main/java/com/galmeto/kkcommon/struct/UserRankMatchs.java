package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the PK rank list (filled by Gson).
 */
public class UserRankMatchs implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<UserRankMatchInfo> ladderChart;
}
