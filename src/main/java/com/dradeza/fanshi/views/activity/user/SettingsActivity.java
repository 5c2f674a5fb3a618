/*
 * Settings hub that shows the masked phone number, confirms and performs logout, and opens the
 * change-password, about, feedback and share screens. The phone label is filled from the cached
 * user first, then from a fresh user-info request that also replaces the cached user. Logout runs
 * only from the confirmation dialog's positive button.
 */
package com.dradeza.fanshi.views.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.FanshiApplication;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.User;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.LoginActivity;
import com.dradeza.fanshi.views.activity.fanshicontact.GongXiangActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BackActivity {

    @ViewInject(R.id.phone_value)
    TextView phone_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cached value fills the label at once. The network reply overwrites it when it
        // arrives and leaves it unchanged on error.
        loadData(true);
        loadData(false);
        setBarTitle(R.string.title_settings);
    }

    private void loadData(boolean fromCache){
        if (fromCache) {
            String p = Global.getUser().getPhone();
            // "12345678901" becomes "123****8901". The phone must have at least 7 characters,
            // since substring(7) is taken, and unlike on the password screen no prefix is added.
            p = p.substring(0, 3) + "****" + p.substring(7, p.length());
            phone_value.setText(p);
        }else {
            FanshiApi.app_user_info(new FanshiApi.FanshiCallback() {
                @Override
                public void onSuccess(JSONObject resp, JSONObject data) {
                    User user = data.getObject("user", User.class);
                    Global.setUser(user);

                    String p = user.getPhone();
                    p = p.substring(0, 3) + "****" + p.substring(7, p.length());
                    phone_value.setText(p);
                }

                @Override
                public void onError(JSONObject resp, int code, String desc) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    //------------------------
    // event
    //------------------------
    @Event(R.id.logout_btn)
    private void onLogoutBtnClick(View v){

        AlertDialog alertDialog = new AlertDialog.Builder(ctx())
                .setTitle("确认退出登录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same order as after a password change: Global.toLogout clears the
                        // session first, then finishToActivity is called with LoginActivity.
                        Global.toLogout();
                        FanshiApplication.finishToActivity(LoginActivity.class);
                    }
                })
                .setNegativeButton("取消", null)
                .create();

        alertDialog.show();
    }

    @Event(R.id.change_password_app)
    private void onChangePasswordClick(View view) {
        // A plain start with no result expected, because ChangePasswordActivity handles its own
        // logout on success.
        Intent i = new Intent(ctx(), ChangePasswordActivity.class);
        startActivity(i);
    }


    @Event(R.id.about_app)
    private void onAboutClick(View view) {
        Intent i = new Intent(ctx(), AboutActivity.class);
        startActivity(i);
    }

    @Event(R.id.advice_to_us)
    private void sendAdviceToUs(View view) {
        startActivity(new Intent(this, FadeBackActivity.class));
    }

    @Event(R.id.share_to_friends)
    private void ShareApp(View view) {
        startActivity(new Intent(this, GongXiangActivity.class));
    }
}
