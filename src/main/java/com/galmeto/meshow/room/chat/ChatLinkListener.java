package com.galmeto.meshow.room.chat;

/**
 * Told when a link in the chat is tapped; type says what the link leads to (1 a page, 2 the
 * gift panel, 3 a report).
 */
public interface ChatLinkListener {
    void onLinkClick(String link, int type);
}
