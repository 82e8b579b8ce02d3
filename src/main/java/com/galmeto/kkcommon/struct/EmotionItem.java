package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * An emotion picked in the emotion panel; its id is sent with the chat message.
 */
public class EmotionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return id;
    }
}
