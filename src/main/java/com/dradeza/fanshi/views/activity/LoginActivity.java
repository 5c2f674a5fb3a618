/*
 * Signs a user in against the Fanshi API and, on success, records the user in Global, signs in to
 * the IM SDK and starts TabActivity. onCreate first tries a saved session: when Global holds a
 * user and FanshiApi has a non-empty SID, app_user_check is called, and its success takes the same
 * gotoTab path as a form sign-in. Otherwise the form waits for a tap. Both server calls pair
 * showLoading with hideLoading in onFinished.
 */
package com.dradeza.fanshi.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BaseActivity;
import com.dradeza.fanshi.App.FanshiApplication;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.User;
import com.dradeza.fanshi.R;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The launcher: signs in with phone and password (or goes straight on with a saved session) and
 * stays beneath TabActivity, so that finishing back to it shows the sign-in form again.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.phone_edit)
    private EditText phone_edit;
    @ViewInject(R.id.password_edit)
    private EditText password_edit;
    @ViewInject(R.id.login_error_label)
    private TextView login_error_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 自动登录：已保存的会话先向服务器确认
        if (Global.getUser() != null && FanshiApi.getSID().length() > 0) {
            // Reached only with a saved user and SID; a failed check shows the server's text as a
            // toast and leaves the user on the form, with nothing cleared here.
            showLoading();
            FanshiApi.app_user_check(new FanshiApi.FanshiCallback() {
                @Override
                public void onSuccess(JSONObject resp, JSONObject data) {
                    gotoTab();
                }

                @Override
                public void onError(JSONObject resp, int code, String desc) {
                    showButtomToast(desc);
                }

                @Override
                public void onFinished() {
                    hideLoading();
                }
            });
        }
    }

    @Event(R.id.login_btn)
    private void onLoginClick(View v) {
        // Only the phone is trimmed; the password is sent exactly as typed, spaces included.
        String phone = phone_edit.getText().toString().trim();
        String password = password_edit.getText().toString();
        // A length check only, with no digit check: inner spaces survive trim(), so "138 0013
        // 5678" is 13 characters and is refused.
        if (phone.length() != 11) {
            login_error_label.setText(R.string.label_phone_error_note);
            login_error_label.setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE rather than GONE keeps the label's space, so the form doesn't shift when the
        // note comes and goes.
        login_error_label.setVisibility(View.INVISIBLE);
        showLoading();
        FanshiApi.app_user_login(phone, password, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                // The answer's "user" object becomes the app-wide signed-in user before the IM
                // sign-in and before TabActivity starts.
                User user = data.getObject("user", User.class);
                Global.setUser(user);

                // 云信登录：离线时不会回调，不等待结果
                LoginInfo info = new LoginInfo(user.getYxId(), data.getString("yxToken"));
                // The IM login info pairs the user's yxId with the answer's "yxToken"; it is
                // saved, set as the UI kit's account and its local cache opened before login is
                // called.
                FanshiApplication.saveLoginInfo(info);
                NimUIKit.setAccount(info.getAccount());
                NIMClient.getService(AuthService.class).openLocalCache(info.getAccount());
                NIMClient.getService(AuthService.class).login(info);

                // Cleared because this screen stays beneath TabActivity and shows again when that
                // finishes.
                password_edit.setText("");
                gotoTab();
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                // The server's desc goes in the same label the phone check uses, and no screen is
                // started.
                login_error_label.setText(desc);
                login_error_label.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    @Event(R.id.forget_password)
    private void onForgetPasswordClick(View v) {
        startActivity(new Intent(ctx(), FindPasswordActivity.class));
    }

    /**
     * No finish() here, so this activity stays beneath TabActivity; both the form and the
     * saved-session check come through this method.
     */
    private void gotoTab() {
        startActivity(new Intent(ctx(), TabActivity.class));
    }
}
