package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's pass-through message (GTTransmitMessage): its payload, which the SDK sets before it hands the message on.
 */
public class GTTransmitMessage {

    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
