package com.galmeto.meshow.room.sns.parser;

import android.content.Context;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomChatMessageParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.chat.ChatMessageItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The room's earlier public chat, from "messageList". Each entry has the fields of a live chat
 * message and is read with RoomChatMessageParser; entries without a sender, and message types other
 * than 0 and 1, give no chat row, as in ChatPanel.addSocketMessage.
 */
public class PublicHistoryParser extends BaseJsonParser {
    private Context context;
    private ArrayList<ChatItem> chatList = new ArrayList<>();

    public PublicHistoryParser(Context context, JSONObject json) {
        super(json);
        this.context = context;
    }

    public void parse() {
        JSONArray messages = json.optJSONArray("messageList");
        if (messages == null) {
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                continue;
            }
            RoomChatMessageParser parser = new RoomChatMessageParser(message);
            parser.parse();
            RoomMember sender = parser.getSender();
            if (sender == null) {
                continue;
            }
            int imageFlag = parser.getImageFlag();
            // The image type counts only for image flag 1 or 2.
            int imageType = (imageFlag == 1 || imageFlag == 2) ? parser.getImageType() : 0;
            String content = parser.getContent() == null ? "" : parser.getContent().replace("\n", " ").replace("\r", " ");
            switch (parser.getMessageType()) {
                case 0:
                case 1:
                    chatList.add(new ChatMessageItem(context, sender, parser.getReceiver(), content, imageFlag, imageType,
                            parser.getExtra(), parser.userProps));
                    break;
                default:
                    break;
            }
        }
    }

    public ArrayList<ChatItem> getChatList() {
        return chatList;
    }

    public void release() {
        json = null;
        context = null;
    }
}
