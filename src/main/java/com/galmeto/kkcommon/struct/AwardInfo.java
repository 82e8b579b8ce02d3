package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class AwardInfo implements Serializable {
}
