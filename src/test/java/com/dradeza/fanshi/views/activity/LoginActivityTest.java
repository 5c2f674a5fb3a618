/*
 * Tests the sign-in screen against the test server. A good sign-in opens TabActivity with three
 * tabs, the first one selected, and two presses of back exit. A wrong password leaves the server's
 * message in the label and starts nothing. A saved session makes the next launch skip the form.
 */
package com.dradeza.fanshi.views.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void signInOpensTheThreeTabsAndBackTwiceExits() throws Exception {
        TabActivity tab = signIn("13800135678", "123456");

        assertEquals("李明", Global.getUser().getNickName());
        assertEquals("发现", ((RadioButton) tab.findViewById(R.id.tab_find_radiobutton)).getText().toString());
        assertEquals("消息", ((RadioButton) tab.findViewById(R.id.tab_message_radiobutton)).getText().toString());
        assertEquals("我的", ((RadioButton) tab.findViewById(R.id.tab_user_radiobutton)).getText().toString());
        assertTrue(((RadioButton) tab.findViewById(R.id.tab_find_radiobutton)).isChecked());

        click(tab, R.id.tab_user);
        // Tapping the third tab moves the pager to index 2.
        assertEquals(2, TabActivity.getViewPaper().getCurrentItem());

        // The first back press only shows a toast; a second one, straight after, finishes the
        // activity.
        tab.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出繁世", lastToast());
        assertFalse(tab.isFinishing());
        tab.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(tab.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        final LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.phone_edit, "13800135678");
        type(login, R.id.password_edit, "wrong");
        click(login, R.id.login_btn);
        final TextView label = (TextView) login.findViewById(R.id.login_error_label);
        // Waits for a visible, non-empty label: the label starts hidden, and its text comes from
        // the server's answer.
        waitFor(() -> shown(label) && label.getText().length() > 0);
        assertEquals("手机号或密码错误", label.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Global.getUser());
    }

    @Test
    public void aSavedSessionGoesStraightOnAtTheNextStart() throws Exception {
        // Finishing TabActivity keeps the user in Global and keeps the SID, which the next
        // LoginActivity checks with app_user_check.
        signIn("13800135678", "123456").finish();

        LoginActivity next = start(LoginActivity.class, null);
        // Nothing is typed here; the automatic check alone starts TabActivity.
        Intent tab = nextStarted(next);
        assertEquals(TabActivity.class.getName(), tab.getComponent().getClassName());
    }
}
