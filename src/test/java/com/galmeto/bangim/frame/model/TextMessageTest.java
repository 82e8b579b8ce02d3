/*
 * Checks that buildSummary gives a text message's summary as its TIM message's text elements
 * joined in order, with other element kinds left out.
 */
package com.galmeto.bangim.frame.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.TIMImageElem;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Private messages: the summary a conversation shows for a text message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextMessageTest {

    @Test
    public void summaryJoinsTheTextElementsAndSkipsOthers() {
        TextMessage message = new TextMessage("你好");
        // The image element sits between the two texts, so the expected string shows it is skipped
        // and the join goes on past it.
        message.getTimMessage().addElement(new TIMImageElem());
        TIMTextElem more = new TIMTextElem();
        more.setText("，在吗");
        message.getTimMessage().addElement(more);

        assertEquals("你好，在吗", message.buildSummary().toString());
    }
}
