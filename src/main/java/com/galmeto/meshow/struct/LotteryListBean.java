/*
 * Serializable record of one lottery winner that declares no fields of its own.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

/**
 * 抽奖详情中的一位中奖用户
 */
public class LotteryListBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
