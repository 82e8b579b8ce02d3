package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class UserRankMatchInfo implements Serializable {
}
