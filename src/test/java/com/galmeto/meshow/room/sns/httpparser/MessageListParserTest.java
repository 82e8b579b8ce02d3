/*
 * Parses one message-list JSON response holding entries of msgType 1, 3 and 4, and checks which
 * MsgSheet fields each type fills. The response's pathPrefix goes in front of each picture path,
 * and total is read from the top level.
 */
package com.galmeto.meshow.room.sns.httpparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galmeto.kkcommon.struct.MsgSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The message list: room notices and user messages each take their own name, picture and text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageListParserTest {

    @Test
    public void roomNoticesAndUserMessagesAreReadByType() {
        MessageListParser parser = new MessageListParser();
        // With TagCode "0", parse returns 0 and fills both total and the messages list that the
        // checks below read.
        assertEquals(0, parser.parse("{\"TagCode\":\"0\",\"total\":3,\"pathPrefix\":\"http://img/\",\"messageList\":["
                + "{\"msgType\":1,\"context\":1700,\"roomname\":\"R\",\"roomportrait_path_48\":\"r.jpg\","
                + "\"portrait_path_48\":\"u.jpg\",\"to\":5,\"message\":\"开播了\",\"msgtime\":99,\"count\":2},"
                + "{\"msgType\":3,\"nickname\":\"小明\",\"portrait_path_48\":\"u.jpg\",\"message\":\"：赞\"},"
                + "{\"msgType\":4,\"nickname\":\"小红\",\"portrait_path_48\":\"\",\"message\":\"hi\"}]}"));
        assertEquals(3, parser.total);

        MsgSheet notice = (MsgSheet) parser.messages.get(0);
        assertEquals("R", notice.name);
        assertEquals("http://img/r.jpg", notice.title);
        assertEquals(1700, notice.startTime);
        assertEquals(5, notice.msgId);
        assertEquals("开播了", notice.content);
        assertEquals(99, notice.timestamp);
        assertEquals(2, notice.count);

        MsgSheet reply = (MsgSheet) parser.messages.get(1);
        assertEquals("http://img/u.jpg", reply.title);
        // For msgType 3 the nickname is put in front of the message text, and the title is built
        // from portrait_path_48.
        assertEquals("小明：赞", reply.content);

        MsgSheet other = (MsgSheet) parser.messages.get(2);
        // An empty portrait path leaves the title null, rather than the bare prefix.
        assertNull(other.title);
        assertEquals("hi", other.content);
    }
}
