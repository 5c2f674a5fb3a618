/*
 * Lets the user pick a new avatar from a grid of preset image URLs in Global.avatar_urls, preview
 * it, and save it to the server when the screen is destroyed. Each grid tap updates the checked
 * cell, reloads the preview and records the chosen URL in avatarUrls. It also sets the activity
 * result for the caller. onDestroy then passes the last recorded URL to changeAvatar, which sends
 * it as the "icon" field and updates the cached user on success. If no cell was tapped, nothing is
 * sent.
 */
package com.dradeza.fanshi.views.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.FanshiApplication;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.User;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.adapter.AvatarImageAdapter;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_avatar)
public class AvatarActivity extends BackActivity {

    @ViewInject(R.id.gridview)
    private GridView gridview;
    @ViewInject(R.id.current_avatar)
    private ImageView current_avatar;

    private AvatarImageAdapter adapter;
    /**
     * URL of the last tapped cell. It stays null until a tap, and changeAvatar skips the request
     * while it is null.
     */
    private String    avatarUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initGridView();

        setBarTitle(R.string.title_avatar);
    }


    private void initGridView(){
        // 创建 Adapter 并设置默认选中项
        adapter = new AvatarImageAdapter(ctx(), Global.avatar_urls);
        // Position 1 starts checked whatever icon the user has now, while the preview below loads
        // the cached user's real icon.
        adapter.updateCheckPosition(1);


        // 显示当前头像
        User user = Global.getUser();
        Picasso.with(ctx()).load(user.getIcon()).into(current_avatar);

        // gridview
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URL is read from the tapped cell's tag, so each cell view must carry its
                // image URL as a String tag. A later tap overwrites both the result intent and
                // avatarUrls, so the last pick wins.
                adapter.updateCheckPosition(position);

                // 更改本界面头像预览
                Picasso.with(ctx()).load((String)view.getTag()).into(current_avatar);

                // 返回给更改界面预览
                Intent intent = new Intent();
                intent.putExtra("avatarUrls", (String)view.getTag());
                // GOTO_AVATAR is the result code the calling screen matches to pick up the
                // "avatarUrls" extra.
                setResult(UserInfoActivity.GOTO_AVATAR, intent);

                // 保存在本界面记录
                avatarUrls = (String)view.getTag();

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saving here, not on each tap, sends at most one request however many cells were tapped.
        changeAvatar(avatarUrls);
    }



    // 改变服务器头像
    private void changeAvatar(final String avatarUrls) {
        if (null == avatarUrls) {
            return;
        }

        FanshiApi.app_user_change("icon", avatarUrls, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                LogUtil.e("changeAvatar Success");

                User user = Global.getUser();
                // The cached user is updated only after the server accepts the change; on error
                // the cache keeps the old icon and a toast tells the user.
                user.setIcon(avatarUrls);
                Global.setUser(user);
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                // This screen is gone by now, so the application shows the failure.
                FanshiApplication.showButtomToast(desc);
            }
            @Override
            public void onFinished() {

            }
        });

    }

}
