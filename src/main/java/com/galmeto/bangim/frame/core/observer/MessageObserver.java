package com.galmeto.bangim.frame.core.observer;

import com.galmeto.bangim.frame.core.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * An observer that registers itself on creation, with the given event or, when it is null, with
 * MessageEvent. unregister() detaches it.
 */
public abstract class MessageObserver implements Observer {

    private final Observable source;

    public MessageObserver(Observable source) {
        this.source = source != null ? source : MessageEvent.getInstance();
        this.source.addObserver(this);
    }

    public void unregister() {
        source.deleteObserver(this);
    }
}
