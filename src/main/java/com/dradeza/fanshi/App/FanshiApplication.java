/*
 * Holds process-wide state and starts the libraries. onCreate initialises xUtils, then starts the
 * IM SDK and its UI kit with the saved login and a user-info provider, and registers the custom
 * message attachments and the view holders that draw them. Two static collections are shared. One
 * is the list of open activities: BaseActivity adds to it and removes from it, and
 * finishToActivity and applicationExit walk it. The other maps IM accounts to app users and is
 * filled asynchronously by the provider. Login info is kept in the FANSHI preferences, where an
 * empty account means signed out.
 */
package com.dradeza.fanshi.App;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.Modal.FindUser;
import com.dradeza.fanshi.im.attachment.AgreeAttachment;
import com.dradeza.fanshi.im.attachment.ApplyAttachment;
import com.dradeza.fanshi.im.attachment.CloseAttachment;
import com.dradeza.fanshi.im.attachment.CustomAttachParser;
import com.dradeza.fanshi.im.attachment.RejectAttachment;
import com.dradeza.fanshi.im.viewholder.AgreeMsgViewHodler;
import com.dradeza.fanshi.im.viewholder.ApplyMsgViewHolder;
import com.dradeza.fanshi.im.viewholder.CloseMsgViewHodler;
import com.dradeza.fanshi.im.viewholder.MsgViewHolderTip;
import com.dradeza.fanshi.im.viewholder.RejectMsgViewHodler;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FanshiApplication extends Application {
    /**
     * Kept in creation order, so later entries are newer screens; finishToActivity relies on this
     * order.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();
    /**
     * A key mapped to null means a fetch is in progress; a missing key means the account has not
     * been requested yet or its last fetch failed.
     */
    private static final Map<String, FindUser> users = new HashMap<String, FindUser>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Has to come first, because getLoginInfo reads preferences through x.app().
        x.Ext.init(this);
        activities.clear();
        users.clear();

        LoginInfo loginInfo = getLoginInfo();
        SDKOptions options = new SDKOptions();
        options.userInfoProvider = userInfoProvider;
        NIMClient.init(this, loginInfo, options);
        NimUIKit.init(this, userInfoProvider);
        if (loginInfo != null) {
            NimUIKit.setAccount(loginInfo.getAccount());
        }
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        // Each custom attachment class is paired with the view holder that draws it in the chat
        // list.
        NimUIKit.registerMsgItemViewHolder(ApplyAttachment.class, ApplyMsgViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(AgreeAttachment.class, AgreeMsgViewHodler.class);
        NimUIKit.registerMsgItemViewHolder(RejectAttachment.class, RejectMsgViewHodler.class);
        NimUIKit.registerMsgItemViewHolder(CloseAttachment.class, CloseMsgViewHodler.class);
        NimUIKit.registerTipMsgViewHolder(MsgViewHolderTip.class);
    }

    /** The IM account and token saved at sign-in, or null when signed out. */
    public static LoginInfo getLoginInfo() {
        SharedPreferences s = x.app().getSharedPreferences("FANSHI", Context.MODE_PRIVATE);
        String account = s.getString("im_account", "");
        // An empty stored account means signed out, so after saveLoginInfo(null) writes empty
        // strings, this returns null.
        return account.length() == 0 ? null : new LoginInfo(account, s.getString("im_token", ""));
    }

    public static void saveLoginInfo(LoginInfo info) {
        // Null blanks both keys rather than removing them; apply writes to disk asynchronously.
        x.app().getSharedPreferences("FANSHI", Context.MODE_PRIVATE).edit()
                .putString("im_account", info == null ? "" : info.getAccount())
                .putString("im_token", info == null ? "" : info.getToken()).apply();
    }

    /** IM accounts are shown with the app's users, fetched by IM account and kept for the run. */
    private static final UserInfoProvider userInfoProvider = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(final String account) {
            // On the first request for an account, a null placeholder is stored before the call
            // starts. This way, repeated lookups while the request runs do not start more
            // requests. This call returns null, and the UI kit is told to refresh that account
            // once the fetch succeeds.
            if (!users.containsKey(account)) {
                users.put(account, null);
                FanshiApi.app_im_userInfoByYxId(account, new FanshiApi.FanshiCallback() {
                    @Override
                    public void onSuccess(JSONObject resp, JSONObject data) {
                        users.put(account, JSON.toJavaObject(data, FindUser.class));
                        NimUIKit.notifyUserInfoChanged(Collections.singletonList(account));
                    }

                    @Override
                    public void onError(JSONObject resp, int code, String desc) {
                        // Dropping the placeholder lets the next lookup try again.
                        users.remove(account);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
            return users.get(account);
        }

        @Override
        public int getDefaultIconResId() {
            return 0;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            return null;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            return null;
        }

        @Override
        public Bitmap getTeamIcon(String tid) {
            return null;
        }
    };

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open screen above the last one of the given class; with none open, all of
     * them.
     */
    public static void finishToActivity(Class<? extends Activity> cls) {
        // Example: for the list [Main, A, Main, B, C] and cls Main, keep becomes 2, so B and C
        // finish. With no match, keep stays -1 and subList(0, size) finishes every screen.
        int keep = -1;
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getClass() == cls) {
                keep = i;
            }
        }
        // The range is copied so the loop does not walk a live subList view of a list that
        // removeActivity changes.
        for (Activity activity : new ArrayList<Activity>(activities.subList(keep + 1, activities.size()))) {
            activity.finish();
        }
    }

    public static void applicationExit() {
        // Walks a copy for the same reason as finishToActivity.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    public static void showButtomToast(String msg) {
        Toast toast = Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT);
        // Centred at the bottom, raised 100 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }
}
