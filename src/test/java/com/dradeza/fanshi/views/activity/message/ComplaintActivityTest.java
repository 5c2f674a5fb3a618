/*
 * Checks the complaint screen. A reason too short once its spaces are ignored is refused with a
 * toast and the screen stays open, while a valid one is sent and closes the screen. A server error
 * keeps the typed text, and a launch without a userId closes at once. The test server keeps posted
 * complaints so the sent content can be read back.
 */
package com.dradeza.fanshi.views.activity.message;

import android.content.Intent;
import android.widget.EditText;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ComplaintActivityTest extends AppTest {

    @Test
    public void aComplaintOfFiveToTwoHundredCharactersIsSent() throws Exception {
        signIn("13800135678", "123456").finish();
        ComplaintActivity complaint = start(ComplaintActivity.class, new Intent().putExtra("userId", 10003));
        // Seven characters with spaces but three without, so it fails only because the check
        // ignores the padding.
        type(complaint, R.id.content_edit, "  骚扰我  ");
        click(complaint, R.id.send_btn);
        assertEquals("请输入投诉原因", lastToast());
        assertFalse(complaint.isFinishing());

        type(complaint, R.id.content_edit, "一直发广告骚扰我");
        click(complaint, R.id.send_btn);
        waitFor(complaint::isFinishing);
        assertEquals("投诉已提交", lastToast());
        // server.complaints holds the posted complaints; this is the first one.
        assertEquals("一直发广告骚扰我", server.complaints.get(0).getString("content"));
    }

    @Test
    public void aServerErrorKeepsTheTextAndNoUserIdClosesTheScreen() throws Exception {
        signIn("13800135678", "123456").finish();
        // userId is an int extra; for 99999 the server answers with a user-not-found error, shown
        // as a toast.
        ComplaintActivity complaint = start(ComplaintActivity.class, new Intent().putExtra("userId", 99999));
        type(complaint, R.id.content_edit, "一直发广告骚扰我");
        click(complaint, R.id.send_btn);
        waitFor(() -> toasted("用户不存在"));
        assertFalse(complaint.isFinishing());
        assertEquals("一直发广告骚扰我", ((EditText) complaint.findViewById(R.id.content_edit)).getText().toString());

        // An intent with no userId extra at all makes the screen close itself with a
        // parameter-error toast.
        ComplaintActivity none = start(ComplaintActivity.class, new Intent());
        assertTrue(none.isFinishing());
        assertEquals("参数错误", lastToast());
    }
}
