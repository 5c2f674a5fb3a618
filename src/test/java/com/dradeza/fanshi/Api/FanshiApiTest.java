/*
 * Exercises FanshiApi end to end against the test server. One test takes a new account from the
 * image code through SMS, registration, sign-in, profile fill, session check, user info, chat list
 * and logout. The other spoils the signing key and expects the app to drop the session and return
 * to sign-in. Answer records each callback so a test can wait for onFinished, then assert on the
 * code and data.
 */
package com.dradeza.fanshi.Api;

import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.views.activity.TabActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FanshiApiTest extends AppTest {

    /** Records one API answer. */
    static class Answer extends FanshiApi.FanshiCallback {
        /**
         * Stays -1 until a callback runs; onSuccess stores 200, so success and error codes compare
         * in one field.
         */
        int code = -1;
        String desc;
        JSONObject data;
        boolean finished;

        @Override
        public void onSuccess(JSONObject resp, JSONObject data) {
            this.code = 200;
            this.data = data;
        }

        @Override
        public void onError(JSONObject resp, int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        @Override
        public void onFinished() {
            finished = true;
        }

        /**
         * Returns once onFinished has run, so code, desc and data are read after the call ends;
         * waitFor fails the test if that takes too long.
         */
        Answer await() throws Exception {
            waitFor(() -> finished);
            return this;
        }
    }

    @Test
    public void registerFillCheckInfoChatListAndLogout() throws Exception {
        String phone = "13911112222";
        // Requesting the image code gives the session an SID; the test reads the code the server
        // issued for that SID rather than from the image.
        FanshiApi.app_scode(new ImageView(RuntimeEnvironment.getApplication()));
        waitFor(() -> server.imageCode(FanshiApi.getSID()) != null);
        // app_user_sms is given the phone Base64-encoded, together with the image code the server
        // issued.
        String base64Phone = Base64.encodeToString(phone.getBytes(), Base64.DEFAULT);
        Answer sms = new Answer();
        FanshiApi.app_user_sms(base64Phone, server.imageCode(FanshiApi.getSID()), sms);
        assertEquals(200, sms.await().code);

        Answer wrongCode = new Answer();
        // The wrong code is whichever of 0000 and 1111 differs from the issued one, so it is wrong
        // whatever the server sent; 4004 is the refusal.
        FanshiApi.app_user_regist(phone, "secret1", "0000".equals(server.smsCode(phone)) ? "1111" : "0000", "", wrongCode);
        assertEquals(4004, wrongCode.await().code);
        Answer regist = new Answer();
        FanshiApi.app_user_regist(phone, "secret1", server.smsCode(phone), "", regist);
        assertEquals(200, regist.await().code);

        Answer login = new Answer();
        FanshiApi.app_user_login(phone, "secret1", login);
        assertEquals(200, login.await().code);
        // Sign-in stores the answer's secretKey in FanshiApi for later signed calls.
        assertEquals(login.data.getString("secretKey"), FanshiApi.getSecretKey());

        Answer fill = new Answer();
        FanshiApi.app_user_fill("新同学", "2000-05-06", 1, fill);
        assertEquals(200, fill.await().code);
        Answer check = new Answer();
        FanshiApi.app_user_check(check);
        assertEquals(200, check.await().code);

        String id = login.data.getJSONObject("user").getString("id");
        Answer info = new Answer();
        FanshiApi.app_im_userInfo(id, info);
        // The profile filled above comes back through the IM user info: the nickname, and gender
        // 1.
        assertEquals("新同学", info.await().data.getJSONObject("user").getString("nickName"));
        assertEquals(1, info.data.getJSONObject("user").getIntValue("gender"));

        Answer chats = new Answer();
        FanshiApi.app_im_chatList(chats);
        // A new account has no chats, so pageDatas is empty.
        assertEquals(0, chats.await().data.getJSONArray("pageDatas").size());

        Answer logout = new Answer();
        FanshiApi.app_user_logout(logout);
        assertEquals(200, logout.await().code);
        // After logout the check is expected to fail its signature; onSignError records 403 and
        // sets finished, so await() returns on that path.
        Answer after = new Answer() {
            @Override
            public void onSignError() {
                code = 403;
                finished = true;
            }
        };
        FanshiApi.app_user_check(after);
        assertEquals(403, after.await().code);
    }

    @Test
    public void aWrongSignIsRefusedAndTheAppReturnsToSignIn() throws Exception {
        final TabActivity tab = signIn("13800135678", "123456");
        // With a wrong key, the next signed request fails its check on the server.
        FanshiApi.setSecretKey("not-the-key");

        FanshiApi.app_user_info(new Answer());
        // The sign error finishes TabActivity, shows the timeout toast and clears the user, the
        // SID and the key.
        waitFor(() -> tab.isFinishing());
        assertEquals("登录超时，请重新登录", lastToast());
        assertNull(Global.getUser());
        assertEquals("", FanshiApi.getSID());
        assertEquals("", FanshiApi.getSecretKey());
    }
}
