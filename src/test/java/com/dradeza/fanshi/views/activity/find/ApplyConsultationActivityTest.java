/*
 * Exercises the consultation-apply screen against the test server. It is opened either from a
 * tapped user in the tab list or from profile data fetched for an id. The tests cover remark
 * validation and confirmation, then three outcomes: a chat starts, the user is sent to buying when
 * they have no fanbi, or the daily limit refuses the apply. applyTo builds the launch intent from
 * the server's user-info response, open waits until the screen has loaded, and send types a remark
 * and taps send. Each outcome depends on which account is signed in.
 */
package com.dradeza.fanshi.views.activity.find;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.TabActivity;
import com.dradeza.fanshi.views.activity.message.pMessageActivity;
import com.dradeza.fanshi.views.activity.pay.OpenVipActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplyConsultationActivityTest extends AppTest {

    /**
     * Fetches the profile as the given account sees it and passes the response's "data" field as
     * the "data" extra.
     */
    private static Intent applyTo(String id) throws Exception {
        return new Intent().putExtra("data", server.as("13800135678", "/app/im/userInfo.htm",
                Collections.singletonMap("id", id)).getString("data"));
    }

    private static ApplyConsultationActivity open(Intent intent) throws Exception {
        ApplyConsultationActivity apply = start(ApplyConsultationActivity.class, intent);
        // Ready means the send button has a label and the latest dialog exists but is no longer
        // showing; asserting before that could read a half-filled screen.
        waitFor(() -> ((Button) apply.findViewById(R.id.send_btn)).getText().length() > 0 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return apply;
    }

    private static void send(ApplyConsultationActivity apply, String remark) throws Exception {
        type(apply, R.id.content_edit, remark);
        click(apply, R.id.send_btn);
    }


    @Test
    public void aTappedUserIsAppliedToAndThenChattedWith() throws Exception {
        TabActivity tab = signIn("13800135678", "123456");
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        // Robolectric records started activities instead of launching them, so the intent is taken
        // with nextStarted and launched by hand.
        click(list.getChildAt(0).findViewById(R.id.finduser_click));
        Intent intent = nextStarted(tab);
        ApplyConsultationActivity apply = open(intent);
        assertEquals("王芳", ((TextView) apply.findViewById(R.id.user_name)).getText().toString());
        assertEquals(1, ((android.view.ViewGroup) apply.findViewById(R.id.school_list)).getChildCount());
        assertTrue(shown(apply.findViewById(R.id.is_have_fanbi_tips)));
        assertEquals("5", ((TextView) apply.findViewById(R.id.has_fanbi_number)).getText().toString());

        // Remembering the latest dialog lets the test show that the rejected remark opened no
        // confirm dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // The remark is six characters with its spaces but two without, so the 5–200 error appears
        // only because the check ignores the padding.
        send(apply, "  hi  ");
        assertTrue(shown(apply.findViewById(R.id.content_error_label)));
        assertEquals("申请备注需要5-200个字", ((TextView) apply.findViewById(R.id.content_error_label)).getText().toString());
        assertEquals(before, ShadowDialog.getLatestDialog());

        send(apply, "想咨询保研的经验");
        // Accepts the confirm dialog that a valid remark opens.
        confirm();
        Intent chat = nextStarted(apply);
        assertEquals("申请咨询成功", lastToast());
        String yxId = server.user("13820000111").getString("yxId");
        assertEquals(pMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(yxId, chat.getStringExtra("account"));
        // After a successful apply the peer's chat status is 1, the same value the chat tests wait
        // for while an apply is pending.
        assertEquals(1, Global.getChatStatus(yxId));
        assertTrue(apply.isFinishing());

        // Reopening with the same intent shows that an existing chat turns the form into a chat
        // button: the remark box is hidden and send goes straight to the chat.
        ApplyConsultationActivity again = open(intent);
        assertEquals("聊天", ((Button) again.findViewById(R.id.send_btn)).getText().toString());
        assertFalse(shown(again.findViewById(R.id.content_edit)));
        click(again, R.id.send_btn);
        assertEquals(yxId, nextStarted(again).getStringExtra("account"));
    }

    @Test
    public void withNoFanbiTheConfirmGoesToBuying() throws Exception {
        // Only the signed-in session is needed, so the tab screen is closed at once.
        signIn("13820000666", "123456").finish();
        ApplyConsultationActivity apply = open(applyTo("10001"));
        assertFalse(shown(apply.findViewById(R.id.is_have_fanbi_tips)));
        send(apply, "请问考研怎么准备");
        confirm();
        Intent buy = nextStarted(apply);
        assertEquals(OpenVipActivity.class.getName(), buy.getComponent().getClassName());
        // buyType 0 is the single-apply plan, as in the plan tests; the other extras carry the
        // target, the applicant's yxId, the name and the remark needed to send the apply after
        // payment.
        assertEquals(0, buy.getIntExtra("buyType", -1));
        assertEquals("10001", buy.getStringExtra("userId"));
        assertEquals(server.user("13800135678").getString("yxId"), buy.getStringExtra("yxId"));
        assertEquals("李明", buy.getStringExtra("userName"));
        assertEquals("请问考研怎么准备", buy.getStringExtra("content"));
    }

    @Test
    public void pastTheDailyLimitTheApplyIsRefused() throws Exception {
        signIn("13800135678", "123456").finish();
        // Five applies are sent straight through the server before the one from the screen, which
        // is therefore the sixth of the day and is expected to be refused.
        for (String to : new String[]{"10003", "10004", "10005", "10006", "10007"}) {
            server.as("13800135678", "/app/im/v2/apply.htm", Collections.singletonMap("to", to));
        }
        ApplyConsultationActivity apply = open(applyTo("10008"));
        send(apply, "想咨询保研的经验");
        confirm();
        waitFor(() -> toasted("今日申请次数超限~"));
        // Unlike a success, which finishes the screen, the refusal keeps it open.
        assertFalse(apply.isFinishing());
    }

    @Test
    public void yourOwnProfileHasNoApplyForm() throws Exception {
        signIn("13800135678", "123456").finish();
        // Id 10001 belongs to the signed-in account (the buying test pairs that id with this
        // phone's yxId), so this is the own-profile case; it is started without open's wait
        // because only hidden views are checked.
        ApplyConsultationActivity apply = start(ApplyConsultationActivity.class, applyTo("10001"));
        assertFalse(shown(apply.findViewById(R.id.content_edit)));
        assertFalse(shown(apply.findViewById(R.id.send_btn)));
    }
}
