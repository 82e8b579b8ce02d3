package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RecordInfo2 implements Serializable {
}
