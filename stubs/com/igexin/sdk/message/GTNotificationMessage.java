package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's message (GTNotificationMessage).
 */
public class GTNotificationMessage {
}
