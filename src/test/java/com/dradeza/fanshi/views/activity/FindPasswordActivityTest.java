/*
 * Walks the forgotten-password flow from the sign-in screen: FindPasswordActivity's phone and
 * image-code checks, the SMS request and its countdown, and a wrong SMS code. It then covers
 * SetNewPasswordActivity's mismatch check and its success. The result is fed back to
 * FindPasswordActivity by hand, and signing in with the new password shows the server took it.
 */
package com.dradeza.fanshi.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindPasswordActivityTest extends AppTest {

    @Test
    public void aForgottenPasswordIsSetAnewWithTheImageAndSmsCodes() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.forget_password);
        FindPasswordActivity find = start(FindPasswordActivity.class, nextStarted(login));
        ImageView image = (ImageView) find.findViewById(R.id.imagecode_imageview);
        // Waits for both the drawn image and the server's record of the code for the current SID
        // before that code is typed.
        waitFor(() -> image.getDrawable() != null && server.imageCode(FanshiApi.getSID()) != null);

        type(find, R.id.u_edit, "1380013");
        // Seven digits fail the 11-digit phone check before any request is sent.
        click(find, R.id.next_btn);
        assertTrue(shown(find.findViewById(R.id.u_error_label)));
        assertEquals("请输入11位手机号", ((TextView) find.findViewById(R.id.u_error_label)).getText().toString());
        type(find, R.id.u_edit, "13800135678");
        click(find, R.id.next_btn);
        assertFalse(shown(find.findViewById(R.id.u_error_label)));
        // With a valid phone but no image code typed, the image-code label is the one shown.
        assertTrue(shown(find.findViewById(R.id.imagecode_error_label)));

        type(find, R.id.imagecode_edit, server.imageCode(FanshiApi.getSID()));
        click(find, R.id.phonecode_getbtn);
        TextView getCode = (TextView) find.findViewById(R.id.phonecode_getbtn);
        // Once the code is sent, the get-code button counts down, its text ending with the seconds
        // suffix, and stays disabled.
        waitFor(() -> getCode.getText().toString().endsWith("秒"));
        assertEquals("验证码已发送，请注意查收", lastToast());
        assertFalse(getCode.isEnabled());

        String code = server.smsCode("13800135678");
        // Picks whichever of 0000 and 1111 isn't the issued code.
        type(find, R.id.phonecode_edit, code.equals("0000") ? "1111" : "0000");
        click(find, R.id.next_btn);
        waitFor(() -> toasted("验证码错误"));
        assertTrue(shown(find.findViewById(R.id.phonecode_error_label)));
        assertEquals("请输入4位短信验证码", ((TextView) find.findViewById(R.id.phonecode_error_label)).getText().toString());

        type(find, R.id.phonecode_edit, code);
        click(find, R.id.next_btn);
        Intent next = nextStarted(find);
        // Robolectric records the started intent without launching it, so the test starts
        // SetNewPasswordActivity with that intent itself.
        SetNewPasswordActivity set = start(SetNewPasswordActivity.class, next);
        type(set, R.id.password_edit, "newpass8");
        type(set, R.id.password_again_edit, "newpass9");
        click(set, R.id.submit_btn);
        assertEquals("两次输入的密码不一致", ((TextView) set.findViewById(R.id.password_error_label)).getText().toString());
        type(set, R.id.password_again_edit, "newpass8");
        click(set, R.id.submit_btn);
        waitFor(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        // The result is delivered by hand for the same reason; FindPasswordActivity then toasts
        // and finishes.
        shadowOf(find).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals("找回密码成功", lastToast());
        assertTrue(find.isFinishing());
        // signIn asserts that TabActivity starts, which shows the new password is accepted.
        signIn("13800135678", "newpass8");
    }
}
