package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's pass-through message (GTTransmitMessage): its payload.
 */
public class GTTransmitMessage {

    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }
}
