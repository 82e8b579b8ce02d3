package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's message (GTCmdMessage).
 */
public class GTCmdMessage {
}
