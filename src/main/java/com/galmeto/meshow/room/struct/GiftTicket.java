/*
 * Public-field holder of three values; it has no methods or checks.
 */
package com.galmeto.meshow.room.struct;

/**
 * 用户持有的一种券：用户券id、券id和剩余数量
 */
public class GiftTicket {
    public long userTicketId;
    public long ticketId;
    public int remainCount;
}
