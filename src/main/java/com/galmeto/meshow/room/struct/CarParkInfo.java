/*
 * Public-field holder for one parking space; no code here ties the car and user fields to state.
 */
package com.galmeto.meshow.room.struct;

/**
 * 房间停车位：state 0 为空车位，否则带停车用户和座驾信息
 */
public class CarParkInfo {
    public int state;
    public int parkPrice;
    public long userId;
    public long doTime;
    public String carPhotoUrl;
    public String carIconUrl;
    public String nickname;
    public long carPrice;
    public String carName;
    public int priceIncrement;
}
