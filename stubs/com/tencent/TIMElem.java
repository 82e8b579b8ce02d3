// Stand-in for the IM SDK (com.tencent TIM classes), which no registry serves. It keeps its state
// in this process: conversations, messages, friend and black lists and the login user.
package com.tencent;

/**
 * One part of a message; its type tells which subclass it is.
 */
public abstract class TIMElem {
    public abstract TIMElemType getType();
}
