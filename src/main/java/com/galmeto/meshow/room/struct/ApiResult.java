/*
 * Holds a success flag, channel data and error details from one response.
 */
package com.galmeto.meshow.room.struct;

public class ApiResult {
    public boolean success;
    public com.galmeto.kkcommon.struct.ChannelInfo data;
    public ErrorInfo error;
}
