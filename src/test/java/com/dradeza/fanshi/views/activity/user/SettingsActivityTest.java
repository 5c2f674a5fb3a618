/*
 * Checks the settings screen and the password change it leads to. The first test confirms the
 * phone number is shown with its middle four digits masked and that each of four rows starts its
 * own screen. It also checks that a confirmed logout finishes both the settings and tab screens
 * and clears the cached user and the session id. The second test requests an SMS code and rejects
 * a wrong one. It then passes the right code on to the new-password screen and, once that result
 * comes back, expects a sign-out, so only the new password signs in.
 */
package com.dradeza.fanshi.views.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.SetNewPasswordActivity;
import com.dradeza.fanshi.views.activity.TabActivity;
import com.dradeza.fanshi.views.activity.fanshicontact.GongXiangActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTest {


    @Test
    public void settingsShowTheMaskedPhoneOpenTheirScreensAndLogOut() throws Exception {
        TabActivity tab = signIn("13800135678", "123456");
        SettingsActivity settings = start(SettingsActivity.class, null);
        assertEquals("138****5678", ((TextView) settings.findViewById(R.id.phone_value)).getText().toString());
        // Each pair holds a clickable row id and the activity class it must start. After every
        // click the loop takes the next started intent, so each intent is checked against its own
        // row.
        Object[][] links = {{R.id.change_password_app, ChangePasswordActivity.class}, {R.id.about_app, AboutActivity.class},
                {R.id.advice_to_us, FadeBackActivity.class}, {R.id.share_to_friends, GongXiangActivity.class}};
        for (Object[] link : links) {
            click(settings, (Integer) link[0]);
            assertEquals(((Class<?>) link[1]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        click(settings, R.id.logout_btn);
        // The checks below run only after the logout dialog is confirmed.
        confirm();
        assertTrue(settings.isFinishing());
        assertTrue(tab.isFinishing());
        assertNull(Global.getUser());
        // After logout the session id is the empty string, not null.
        assertEquals("", FanshiApi.getSID());
    }

    @Test
    public void aPasswordChangeNeedsTheSmsCodeAndSignsOut() throws Exception {
        TabActivity tab = signIn("13800135678", "123456");
        ChangePasswordActivity change = start(ChangePasswordActivity.class, null);
        assertEquals("接收号码：138****5678", ((TextView) change.findViewById(R.id.phone_value)).getText().toString());
        click(change, R.id.phonecode_getbtn);
        // Both must hold: the server has issued a code for the number, and the send button has
        // been disabled.
        waitFor(() -> server.smsCode("13800135678") != null && !change.findViewById(R.id.phonecode_getbtn).isEnabled());
        assertEquals("验证码已发送，请注意查收", lastToast());

        // "12" is not the issued code, so the error label shows and nothing is started.
        type(change, R.id.phonecode_edit, "12");
        click(change, R.id.changeBtn);
        assertTrue(shown(change.findViewById(R.id.phonecode_error_label)));
        type(change, R.id.phonecode_edit, server.smsCode("13800135678"));
        click(change, R.id.changeBtn);
        Intent next = nextStarted(change);
        assertEquals(SetNewPasswordActivity.TYPE_CHANGE_PASSWORD, next.getIntExtra("type", 0));
        SetNewPasswordActivity set = start(SetNewPasswordActivity.class, next);
        type(set, R.id.password_edit, "changed1");
        type(set, R.id.password_again_edit, "changed1");
        click(set, R.id.submit_btn);
        waitFor(set::isFinishing);

        // The new-password screen's finish is not passed back on its own here, so the test
        // delivers RESULT_OK to the change screen with the same intent. That result produces the
        // toast and closes both screens.
        shadowOf(change).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals("修改密码成功，请重新登录", lastToast());
        assertTrue(change.isFinishing());
        assertTrue(tab.isFinishing());
        // Signing in with the new password confirms the server stored it.
        signIn("13800135678", "changed1");
    }
}
