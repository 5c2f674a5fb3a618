/*
 * Checks CustomAttachParser on chat-card JSON: vansseType 1 to 4 each map to their attachment
 * class and serialise back to the same JSON, while 0 and 5 give null.
 */
package com.dradeza.fanshi.im.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class CustomAttachParserTest {

    /**
     * Builds one card with a fixed time, sender 7 and message; only the type varies.
     */
    private static String card(int type) {
        return "{\"currTime\":1480000000000,\"fromUserId\":7,\"vansseType\":" + type + ",\"msg\":\"你好，想咨询\"}";
    }

    @Test
    public void eachChatCardTypeGivesItsAttachmentAndPacksBack() {
        Class<?>[] kinds = {ApplyAttachment.class, AgreeAttachment.class, RejectAttachment.class, CloseAttachment.class};
        for (int type = 1; type <= 4; type++) {
            CustomAttachment attachment = (CustomAttachment) new CustomAttachParser().parse(card(type));
            // kinds is indexed by type - 1, so type 3, for example, expects RejectAttachment.
            assertSame(kinds[type - 1], attachment.getClass());
            assertEquals(type, attachment.vansseType);
            assertEquals("你好，想咨询", attachment.msg);
            assertEquals(7L, attachment.data.getFromUserId());

            JSONObject back = JSON.parseObject(attachment.toJson(false));
            // Compared as parsed objects, so key order in toJson(false) doesn't matter.
            assertEquals(JSON.parseObject(card(type)), back);
        }
    }

    @Test
    public void otherTypesAreNotChatCards() {
        assertNull(new CustomAttachParser().parse(card(0)));
        assertNull(new CustomAttachParser().parse(card(5)));
    }
}
