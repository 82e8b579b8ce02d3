package com.galmeto.meshow.room.sns.bean;

/**
 * The winner of a room auction as the chat shows it: who won and the price in fen.
 */
public class AuctionResult {
    public long userId;
    public String nickname;
    public long price;
}
