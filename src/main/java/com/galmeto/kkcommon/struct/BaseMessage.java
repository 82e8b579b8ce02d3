/*
 * Empty abstract base type; RoomTask in this package extends it.
 */
package com.galmeto.kkcommon.struct;

public abstract class BaseMessage {

}
