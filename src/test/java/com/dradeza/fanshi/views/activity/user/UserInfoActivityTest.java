/*
 * Edits the profile screen one field at a time and then checks the server's copy. The nickname is
 * first changed directly on the server, so the screen's initial load can be recognised. Then the
 * avatar, nickname, birthday and sex are changed through their screens and dialogs. Results from
 * child screens are handed back by calling onActivityResult by hand. Finally the stored user
 * record and the cached Global user are compared with the edits, and a profile with an empty
 * birthday still opens the date dialog.
 */
package com.dradeza.fanshi.views.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends AppTest {


    private static String value(UserInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileIsEditedFieldByField() throws Exception {
        signIn("13800135678", "123456").finish();
        // Changing the nickname on the server first makes the wait below meaningful, since the
        // screen shows this value only after loading it.
        server.as("13800135678", "/app/user/change.htm", new java.util.HashMap<String, String>() {{
            put("propName", "nickName");
            put("value", "明明");
        }});
        UserInfoActivity info = start(UserInfoActivity.class, null);
        waitFor(() -> value(info, R.id.nickname_value).equals("明明"));
        assertEquals("1994-01-01", value(info, R.id.birthday_value));
        assertEquals("男", value(info, R.id.sex_value));

        click(info, R.id.user_avatar);
        Intent toAvatar = nextStarted(info);
        // The avatar screen is built with its own controller rather than start, so it can be
        // paused, stopped and destroyed after its result is read.
        org.robolectric.android.controller.ActivityController<AvatarActivity> leave =
                org.robolectric.Robolectric.buildActivity(AvatarActivity.class, toAvatar).setup();
        AvatarActivity avatar = leave.get();
        GridView grid = (GridView) avatar.findViewById(R.id.gridview);
        waitFor(() -> grid.getChildCount() == 8);
        // Clicking the cell at index 2 picks the avatar served at /avatar/3.png. The picker then
        // sets result code 256 and puts that url in avatarUrls.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        String url = server.base() + "/avatar/3.png";
        assertEquals(256, shadowOf(avatar).getResultCode());
        assertEquals(url, shadowOf(avatar).getResultIntent().getStringExtra("avatarUrls"));
        leave.pause().stop().destroy();
        // The child's result is delivered to the profile screen by hand, using the matching
        // request code.
        info.onActivityResult(UserInfoActivity.GOTO_AVATAR, 256, shadowOf(avatar).getResultIntent());

        click(info, R.id.user_nickname);
        ChangeNicknameActivity nickname = start(ChangeNicknameActivity.class, nextStarted(info));
        waitFor(() -> ((TextView) nickname.findViewById(R.id.nickname_edit)).isEnabled());
        // Spaces alone are rejected with the error label. " 小明 " with surrounding spaces is
        // accepted and later shown trimmed on the profile.
        type(nickname, R.id.nickname_edit, "   ");
        click(nickname, R.id.submit_btn);
        assertTrue(shown(nickname.findViewById(R.id.nickname_error_label)));
        type(nickname, R.id.nickname_edit, " 小明 ");
        click(nickname, R.id.submit_btn);
        waitFor(nickname::isFinishing);
        assertEquals(257, shadowOf(nickname).getResultCode());
        info.onActivityResult(UserInfoActivity.GOTO_NICKNAME, 257, shadowOf(nickname).getResultIntent());
        assertEquals("小明", value(info, R.id.nickname_value));

        click(info, R.id.user_birthday);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(1995, 10, 9);
        confirm();
        assertEquals("1995-11-09", value(info, R.id.birthday_value));

        click(info, R.id.user_sex);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sex_group)).check(R.id.sex_woman);
        confirm();
        assertEquals("女", value(info, R.id.sex_value));
        waitFor(() -> toasted("设置性别成功"));

        com.alibaba.fastjson.JSONObject user = server.as("13800135678", "/app/user/info.htm", java.util.Collections.emptyMap())
                .getJSONObject("data").getJSONObject("user");
        assertEquals(url, user.getString("icon"));
        assertEquals("小明", user.getString("nickName"));
        assertEquals("1995-11-09", user.getString("birth"));
        assertEquals(1, user.getIntValue("gender"));
        assertEquals("小明", Global.getUser().getNickName());
        info.finish();
        // Finishing the profile screen leaves RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        // Clearing birth on the server gives a profile with an empty birthday value. The test then
        // checks that tapping the row still shows the date dialog.
        server.as("13800135678", "/app/user/change.htm", new java.util.HashMap<String, String>() {{
            put("propName", "birth");
            put("value", "");
        }});
        UserInfoActivity noBirthday = start(UserInfoActivity.class, null);
        waitFor(() -> value(noBirthday, R.id.birthday_value).isEmpty());
        click(noBirthday, R.id.user_birthday);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
