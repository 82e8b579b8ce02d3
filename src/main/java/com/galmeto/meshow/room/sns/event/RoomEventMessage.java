package com.galmeto.meshow.room.sns.event;

/**
 * A room event handed to the chat panel's addRoomEvent; the panel reads nothing from it yet.
 */
public class RoomEventMessage {
}
