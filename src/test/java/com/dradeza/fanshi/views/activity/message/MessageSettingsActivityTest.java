/*
 * Tests the chat settings screen, opened with a peer's yxId. It shows the peer's profile and a
 * do-not-disturb switch, allows closing a chat only after enough peer messages, and offers delete
 * and complaint once the chat is closed. openSettings builds the shared starting state: the peer
 * applies, the signed-in account agrees, and the test waits for chat status 2 before opening the
 * screen. It also stores the peer's yxId in a field that the tests reuse for cache keys and later
 * launches.
 */
package com.dradeza.fanshi.views.activity.message;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.ACache;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.TabActivity;
import com.sevenheaven.iosswitch.ShSwitchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.dradeza.fanshi.views.activity.message.pMessageActivityTest.ME;
import static com.dradeza.fanshi.views.activity.message.pMessageActivityTest.PEER;
import static com.dradeza.fanshi.views.activity.message.pMessageActivityTest.to;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageSettingsActivityTest extends AppTest {
    /**
     * Set by openSettings; both tests call it first.
     */
    private String peer;

    private MessageSettingsActivity openSettings() throws Exception {
        TabActivity tab = signIn(ME, "123456");
        // to() from the chat tests builds the "to" and "message" params.
        server.as(PEER, "/app/im/v2/apply.htm", to("10001", "想咨询考研"));
        server.as(ME, "/app/im/v2/agree.htm", to("10003", ""));
        peer = server.user(PEER).getString("yxId");
        // Waits until the agreement has reached Global, so the screen opens on an accepted chat.
        waitFor(() -> Global.getChatStatus(peer) == 2);
        MessageSettingsActivity settings = start(MessageSettingsActivity.class, new Intent().putExtra("yxId", peer));
        waitFor(() -> shown(settings.findViewById(R.id.close_btn)) && !ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the title view of the support-library AlertDialog layout, so it fits only dialogs
        // built with that class.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void theProfileTheSwitchAndTheThreeMessageRuleForClosing() throws Exception {
        MessageSettingsActivity settings = openSettings();
        assertEquals("张伟", ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        ShSwitchView quiet = (ShSwitchView) settings.findViewById(R.id.not_disturb_switch);
        assertFalse(quiet.isOn());
        quiet.performClick();
        assertTrue(quiet.isOn());

        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // The close rule reads a per-peer count from ACache under "message_local_count_" plus the
        // yxId; 3 gives the refusal title and 4 the confirm title, so more than three replies are
        // needed.
        cache.put("message_local_count_" + peer, 3);
        click(settings, R.id.close_btn);
        assertEquals("对方回复三条消息以上才能关闭", dialogTitle());

        cache.put("message_local_count_" + peer, 4);
        click(settings, R.id.close_btn);
        assertEquals("确定关闭对话吗？", dialogTitle());
        confirm();
        waitFor(() -> shown(settings.findViewById(R.id.delete_btn)));
        assertEquals("对话已关闭", lastToast());
        assertFalse(shown(settings.findViewById(R.id.close_btn)));
        // Closing moves the chat status to 4, the value the chat tests see for closed chats.
        assertEquals(4, Global.getChatStatus(peer));
    }

    @Test
    public void deleteRemovesTheChatAndTellsTheChatScreen() throws Exception {
        MessageSettingsActivity settings = openSettings();
        // Closes the chat through the server, then reopens the screen so it loads in the closed
        // state with the delete button.
        server.as(ME, "/app/im/v2/close.htm", to("10003", ""));
        settings.finish();
        MessageSettingsActivity closed = start(MessageSettingsActivity.class, new Intent().putExtra("yxId", peer));
        waitFor(() -> shown(closed.findViewById(R.id.delete_btn)));
        click(closed, R.id.delete_btn);
        confirm();
        assertTrue(closed.isFinishing());
        // RESULT_DELETE is the result the chat screen receives for a deleted conversation; only
        // the code is checked here.
        assertEquals(pMessageActivity.RESULT_DELETE, shadowOf(closed).getResultCode());

        click(closed, R.id.complaint_btn);
        Intent complaint = shadowOf(closed).getNextStartedActivity();
        assertEquals(ComplaintActivity.class.getName(), complaint.getComponent().getClassName());
        // The complaint screen gets the peer's numeric user id as an int extra, the form
        // ComplaintActivityTest passes.
        assertEquals(10003, complaint.getIntExtra("userId", -1));
    }
}
