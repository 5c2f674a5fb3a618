/*
 * Tests the one-to-one chat screen through the apply lifecycle. It covers a received apply with
 * accept and reject buttons, a sent apply waiting, rejection, expiry after three days, closing,
 * and the avatar, settings and plus-panel links. Each test drives state through the server as one
 * user or the other, then opens the chat from the tab screen and reads the message list by its
 * visible text. texts flattens a view tree into its visible strings, and find locates the row or
 * tappable text carrying a string. The constants and helpers are also used by
 * MessageSettingsActivityTest.
 */
package com.dradeza.fanshi.views.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.TabActivity;
import com.dradeza.fanshi.views.activity.user.UserDetailInfoActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class pMessageActivityTest extends AppTest {
    /**
     * The signed-in account; its user id on the test server is 10001, the id the peer's applies
     * are sent to.
     */
    static final String ME = "13800135678";
    static final String PEER = "13820000222";
    static final String PEER_ID = "10003";

    /**
     * Builds the form params for the server's chat calls; calls that need no text get an empty
     * message.
     */
    static Map<String, String> to(String id, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("to", id);
        params.put("message", message);
        return params;
    }

    static pMessageActivity openChat(TabActivity tab, String phone) throws Exception {
        // pMessageActivity.start only records an intent on the tab, so the test launches it from
        // nextStarted.
        pMessageActivity.start(tab, server.user(phone).getString("yxId"), null);
        pMessageActivity chat = start(pMessageActivity.class, nextStarted(tab));
        // No dialog at all also counts as ready, since a chat may open without a loading dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return chat;
    }

    /** Every text shown in the message list, its rows in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view and everything under it are skipped, so text left in a hidden part of a
        // reused row is not counted.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are left out and each text is trimmed. Order is depth-first, parent
        // before children: a row holding a label "a" then a button "b" gives [a, b].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static ListView list(pMessageActivity chat) {
        return (ListView) chat.findViewById(R.id.messageListView);
    }

    /**
     * Searches only rows attached to the ListView and stops at the first one whose texts contain
     * the string. Inside it, a touchable TextView whose trimmed text matches exactly is preferred,
     * so a click lands on the button. Otherwise the row itself is returned, and null when no row
     * matches.
     */
    static View find(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                for (View v : row.getTouchables()) {
                    if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
                        return v;
                    }
                }
                return row;
            }
        }
        return null;
    }


    @Test
    public void theReceiverAcceptsAnApplyAndTheyChat() throws Exception {
        TabActivity tab = signIn(ME, "123456");
        server.as(PEER, "/app/im/v2/apply.htm", to("10001", "想咨询考研"));
        String peer = server.user(PEER).getString("yxId");
        // Status 1 means an apply is pending; waiting for it ensures the incoming apply reached
        // the client before the chat opens.
        waitFor(() -> Global.getChatStatus(peer) == 1);

        pMessageActivity chat = openChat(tab, PEER);
        waitFor(() -> ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString().equals("张伟"));
        // While the chat is not open, the input mask covers the entry box and tapping it shows why
        // in a toast.
        View mask = chat.findViewById(R.id.input_mask);
        assertTrue(shown(mask));
        click(mask);
        assertEquals("等待接受提示：同意申请后才能对话哦", lastToast());

        waitFor(() -> find(list(chat), "接受") != null);
        assertTrue(texts(list(chat)).contains("想咨询考研"));
        assertTrue(texts(list(chat)).contains("拒绝"));
        click(find(list(chat), "接受"));
        // Accepting hides the mask, opens a dialog and sets the chat status to 2.
        waitFor(() -> !shown(mask) && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, Global.getChatStatus(peer));
        confirm();
        waitFor(() -> texts(list(chat)).contains("接受此次对话，你将获得1点积分"));
        assertTrue(texts(list(chat)).contains("你已接受了张伟申请，现在可以开始聊天了"));

        type(chat, R.id.editTextMessage, "你好，请问想了解什么？");
        click(chat, R.id.buttonSendMessage);
        waitFor(() -> texts(list(chat)).contains("你好，请问想了解什么？"));

        CustomNotification typing = new CustomNotification();
        typing.setSessionId(peer);
        typing.setSessionType(SessionTypeEnum.P2P);
        typing.setContent("{\"id\":1}");
        // A custom notification whose content has id 1 means the peer is typing; the handler is
        // called directly instead of through the messaging SDK.
        chat.showCommandMessage(typing);
        assertEquals("对方正在输入...", lastToast());
    }

    @Test
    public void theApplicantWaitsAndARejectedApplicantCanDeleteTheChat() throws Exception {
        TabActivity tab = signIn(ME, "123456");
        // Here the signed-in account is the applicant, so the list shows a waiting notice and no
        // accept button.
        server.as(ME, "/app/im/v2/apply.htm", to(PEER_ID, "想咨询考研"));
        pMessageActivity chat = openChat(tab, PEER);
        waitFor(() -> texts(list(chat)).contains("等待对方接受"));
        assertFalse(texts(list(chat)).contains("接受"));

        // The peer rejects through the server while the chat is open; the list must update without
        // reopening.
        server.as(PEER, "/app/im/v2/reject.htm", to("10001", ""));
        waitFor(() -> find(list(chat), "删除对话") != null);
        assertTrue(texts(list(chat)).contains("您的申请未通过"));
        assertTrue(shown(chat.findViewById(R.id.input_mask)));
        click(chat.findViewById(R.id.input_mask));
        assertEquals("已拒绝：同意申请后才能对话哦", lastToast());
        // The rejection leaves the tab's unread tip hidden.
        assertFalse(shown(tab.unread_number_tip));
        click(find(list(chat), "删除对话"));
        confirm();
        assertTrue(chat.isFinishing());
        ListView chats = (ListView) tab.findViewById(R.id.recent_contacts_list);
        // Deleting removes the conversation from the tab's recent contacts list.
        waitFor(() -> chats.getAdapter().getCount() == 0);
    }

    @Test
    public void anUnansweredApplyExpiresWithOneTipAndClosedChatsSaySo() throws Exception {
        TabActivity tab = signIn(ME, "123456");
        server.as(ME, "/app/im/v2/apply.htm", to(PEER_ID, "想咨询考研"));
        // Moves the server clock by 3 × 24 × 3600 × 1000 = 259,200,000 ms, three days, so the
        // pending apply has expired.
        server.moveClock(3 * 24 * 3600 * 1000L);
        pMessageActivity chat = openChat(tab, PEER);
        waitFor(() -> texts(list(chat)).contains("申请已超时，请重新申请咨询"));
        click(chat.findViewById(R.id.input_mask));
        assertEquals("已过期：申请过期，无法对话", lastToast());
        chat.finish();

        pMessageActivity again = openChat(tab, PEER);
        // At least two rows means the list has loaded before its texts are counted.
        waitFor(() -> list(again).getChildCount() >= 2);
        // Reopening must not add a second expiry notice.
        assertEquals(1, Collections.frequency(texts(list(again)), "申请已超时，请重新申请咨询"));

        // A third user applies, is accepted and then closes the chat, so it opens closed with that
        // user's name in the notice.
        server.as("13820000333", "/app/im/v2/apply.htm", to("10001", "你好你好"));
        server.as(ME, "/app/im/v2/agree.htm", to("10004", ""));
        server.as("13820000333", "/app/im/v2/close.htm", to("10001", ""));
        pMessageActivity closed = openChat(tab, "13820000333");
        waitFor(() -> texts(list(closed)).contains("\"陈静\"已经关闭了会话"));
        click(closed.findViewById(R.id.input_mask));
        assertEquals("已关闭状态：对话已关闭，无法对话", lastToast());
    }

    @Test
    public void aRowReusedForAnotherCardOfItsKindShowsThatCard() throws Exception {
        TabActivity tab = signIn(ME, "123456");
        // Eleven steps, each becoming one card: applies, rejects, agrees and closes from both
        // sides, so several cards share a view type.
        String[][] steps = {
                {PEER, "apply", "10001"}, {ME, "reject", PEER_ID}, {ME, "apply", PEER_ID}, {PEER, "reject", "10001"},
                {PEER, "apply", "10001"}, {ME, "agree", PEER_ID}, {ME, "close", PEER_ID},
                {ME, "apply", PEER_ID}, {PEER, "agree", "10001"}, {PEER, "close", "10001"}, {PEER, "apply", "10001"}};
        for (String[] step : steps) {
            server.as(step[0], "/app/im/v2/" + step[1] + ".htm", to(step[2], "想咨询考研"));
        }
        pMessageActivity chat = openChat(tab, PEER);
        ListAdapter cards = list(chat).getAdapter();
        // One card per step.
        waitFor(() -> cards.getCount() == steps.length);
        // For each pair of distinct positions with the same view type, a row built for one is
        // passed as convertView for the other. Its texts must equal a fresh row's, which catches
        // state left from the earlier card; 11 cards give up to 110 ordered pairs.
        for (int i = 0; i < steps.length; i++) {
            for (int j = 0; j < steps.length; j++) {
                if (i != j && cards.getItemViewType(i) == cards.getItemViewType(j)) {
                    View row = cards.getView(i, null, list(chat));
                    // Idles the main looper 200 ms so work the adapter posts while binding has run
                    // before the row is reused.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                    View reused = cards.getView(j, row, list(chat));
                    View fresh = cards.getView(j, null, list(chat));
                    // Same settle time for both rows before their texts are compared.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                    assertEquals(texts(fresh), texts(reused));
                }
            }
        }
    }

    @Test
    public void theAvatarSettingsAndPlusPanelOpenTheirParts() throws Exception {
        TabActivity tab = signIn(ME, "123456");
        server.as(PEER, "/app/im/v2/apply.htm", to("10001", "想咨询考研"));
        pMessageActivity chat = openChat(tab, PEER);
        List<View> avatars = new ArrayList<>();
        // Collects the left portraits shown in attached rows; the wait ends once at least one has
        // been found.
        waitFor(() -> {
            for (int i = 0; i < list(chat).getChildCount(); i++) {
                View avatar = list(chat).getChildAt(i).findViewById(R.id.message_item_portrait_left);
                if (shown(avatar)) {
                    avatars.add(avatar);
                }
            }
            return !avatars.isEmpty();
        });
        click(avatars.get(0));
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserDetailInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets the peer's yxId under "sessionId".
        assertEquals(server.user(PEER).getString("yxId"), profile.getStringExtra("sessionId"));

        click(chat, R.id.settings_btn);
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(MessageSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(server.user(PEER).getString("yxId"), settings.getStringExtra("yxId"));

        // The plus button opens the actions panel, whose visible texts must include the file
        // action.
        click(chat, R.id.buttonMoreFuntionInText);
        assertTrue(texts(chat.findViewById(R.id.actionsLayout)).contains("文件"));
        chat.finish();

        // For this account's chat, the settings button turns off the Global notification flag,
        // swaps its icon to the closed drawable and starts no activity.
        pMessageActivity official = openChat(tab, "10000000000");
        assertTrue(Global.getNotifi());
        click(official, R.id.settings_btn);
        assertFalse(Global.getNotifi());
        assertEquals(R.drawable.icon_no_disturbing_close,
                shadowOf(((android.widget.ImageView) official.findViewById(R.id.settings_btn)).getDrawable()).getCreatedFromResId());
        assertEquals(null, shadowOf(official).getNextStartedActivity());
    }
}
