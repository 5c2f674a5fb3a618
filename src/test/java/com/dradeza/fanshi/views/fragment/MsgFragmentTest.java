/*
 * Checks the message tab of the main screen against the test server's chat service. In the first
 * test another user applies to the signed-in user. The tab must then show one recent chat with its
 * notice text and an unread badge, and a tap must open the private chat screen for that user's
 * account. Closing the chat from the long-press menu must update the row and leave the server
 * status at 4. The second test shows that a destroyed tab screen adds nothing to a peer's cached
 * message count.
 */
package com.dradeza.fanshi.views.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.ACache;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.TabActivity;
import com.dradeza.fanshi.views.activity.message.pMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MsgFragmentTest extends AppTest {

    @Test
    public void anApplyAppearsWithItsDigestAndBadgeAndCanBeOpenedAndClosed() throws Exception {
        TabActivity tab = signIn("13800135678", "123456");
        click(tab, R.id.tab_message);
        server.as("13820000222", "/app/im/v2/apply.htm", new java.util.HashMap<String, String>() {{
            put("to", "10001");
            put("message", "想咨询考研");
        }});

        ListView chats = (ListView) tab.findViewById(R.id.recent_contacts_list);
        TextView badge = (TextView) tab.findViewById(R.id.unread_number_tip);
        // The row and the badge can appear at different times, so both are awaited.
        waitFor(() -> chats.getAdapter().getCount() == 1 && shown(badge));
        View row = chats.getAdapter().getView(0, null, chats);
        // The nickname is filled after the row appears, so each poll inflates a fresh view. The
        // earlier row view is used only for its message text.
        waitFor(() -> ((TextView) chats.getAdapter().getView(0, null, chats).findViewById(R.id.tv_nickname)).getText().toString().equals("张伟"));
        assertEquals("[通知]申请咨询:想咨询考研", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("1", badge.getText().toString());

        chats.performItemClick(row, 0, 0);
        Intent chat = nextStarted(tab);
        assertEquals(pMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by the applicant's yxId taken from the server record.
        assertEquals(server.user("13820000222").getString("yxId"), chat.getStringExtra("account"));

        // Calls the long-click listener directly. The menu item at index 1 is the close action.
        chats.getOnItemLongClickListener().onItemLongClick(chats, row, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals("关闭该聊天", items.getAdapter().getItem(1));
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        waitFor(() -> toasted("对话已关闭"));
        waitFor(() -> ((TextView) chats.getAdapter().getView(0, null, chats).findViewById(R.id.tv_message)).getText().toString().equals("[通知]会话已关闭"));
        assertEquals("1", badge.getText().toString());
        // Asks the server for the chat status with the applicant's user id after closing.
        assertEquals(4, server.as("13800135678", "/app/im/chatStatus.htm",
                Collections.singletonMap("userId", "10003")).getJSONObject("data").getIntValue("status"));
    }

    @Test
    public void aTabScreenThatIsGoneCountsNoMessages() throws Exception {
        Intent next = signInIntent("13800135678", "123456");
        // Two tab screens are created from the same sign-in intent, and the controller-built one
        // is destroyed straight away, leaving one live screen.
        ActivityController<TabActivity> gone = Robolectric.buildActivity(TabActivity.class, next).setup();
        TabActivity tab = start(TabActivity.class, next);
        gone.pause().stop().destroy();
        String peer = server.user("13820000222").getString("yxId");
        // The peer's count starts at 0, so a value of exactly 1 afterwards shows only the live
        // screen counted the message.
        ACache.get(tab).put("message_local_count_" + peer, 0);
        server.as("13820000222", "/app/im/v2/apply.htm", Collections.singletonMap("to", "10001"));
        // Waiting for the chat status to reach 1 ensures the apply has been handled before the
        // count is read.
        waitFor(() -> Global.getChatStatus(peer) == 1);
        assertEquals(1, ACache.get(tab).getAsObject("message_local_count_" + peer));
    }
}
