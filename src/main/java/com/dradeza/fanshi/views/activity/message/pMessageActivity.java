/*
 * Runs a one-to-one chat screen on top of the kit's message activity and gates the input area by a
 * chat status fetched from the app backend. onCreate binds views, sets up the toolbar and status
 * bar tint, and then fetches the status through two chained API calls: the IM id gives a user, and
 * that user's id gives a status. The reply shows or hides an input mask over the fragment, and for
 * status 6 it also writes a one-time local tip message. The status is cached per session in
 * Global, and the mask's click handler rereads that cache. Observers for user info, friend data
 * and custom notifications are registered in onCreate and removed in onDestroy; they keep the
 * title and the typing toasts current.
 */
package com.dradeza.fanshi.views.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.session.fragment.MessageFragment;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.FanshiApplication;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.ACache;
import com.dradeza.fanshi.Modal.FindUser;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.im.action.FileAction;
import com.dradeza.fanshi.views.activity.user.UserDetailInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class pMessageActivity extends BaseMessageActivity {

    @ViewInject(R.id.settings_btn)
    ImageView settings_btn;

    @ViewInject(R.id.toolbar)
    Toolbar toolbar;
    View input_mask;

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy; it is null
     * whenever no chat screen exists, so outside callers must check it first.
     */
    public static pMessageActivity instace;
    private UserInfoObservable.UserInfoObserver uinfoObserver;
    /**
     * Starts at 1, is replaced by the Global cache in onCreate and later by the backend reply;
     * only the value 2 hides the input mask.
     */
    private int currentChatStatus = 1;
    /**
     * True from onResume until onStop; showCommandMessage drops notifications while it is false.
     */
    private boolean isResume = false;

    /**
     * Set to 1 only in onCreate, for one fixed session id; it picks the branch taken in
     * onSettingsBtnClick.
     */
    private int btnType = 0; // 0：设置，他人；1：无干扰,官方
    private boolean isNotifi = true; // 消息提醒
    /**
     * Result code that MessageSettingsActivity can return for request 100 to make this chat
     * finish.
     */
    public static final int RESULT_DELETE = 4129;

    /**
     * The account and customization extras are later handed to MessageFragment by fragment(); a
     * null customization falls back to the default one. FLAG_ACTIVITY_SINGLE_TOP stops a second
     * copy from being stacked when this chat is already on top.
     */
    public static void start(Context context, String contactId, SessionCustomization customization) {
        Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("customization", customization == null ? getP2pCustomization() : customization);
        intent.setClass(context, pMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The anonymous subclass returns null for sticker attachments, the "+" panel holds only the
     * file action, and the sticker panel is turned on.
     */
    private static SessionCustomization getP2pCustomization() {
        SessionCustomization customization = new SessionCustomization() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                super.onActivityResult(activity, requestCode, resultCode, data);
            }
            public MsgAttachment createStickerAttachment(String category, String item) {
                return null;
            }
        };
        ArrayList<BaseAction> actions = new ArrayList<>();
        FileAction fileAction = new FileAction();
        actions.add(fileAction);
        customization.actions = actions;              //指定底部“+” 里集成的“文件”
        customization.withSticker = true;             //指定底部有贴图集成选项
        return customization;
    }

    /**
     * Delegates to the fragment, so it must only be called after the fragment exists.
     */
    public void refreshListAdapter() {
        messageFragment.refreshMessageList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This class never assigns sessionId, yet everything below reads it, so it must be ready
        // once the base onCreate returns.
        super.onCreate(savedInstanceState);

        instace = this;
        // Uses the cached status until the backend reply from loadChatStatus replaces it.
        currentChatStatus = Global.getChatStatus(sessionId);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);

        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarAlpha(0.7f);

        // Fills the @ViewInject fields and binds the @Event handler; toolbar and settings_btn are
        // null until this runs, so it must come before the toolbar and icon setup.
        x.view().inject(this);
        Global.bus.register(this);
        FanshiApplication.addActivity(this);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Asynchronous: the mask is shown or hidden only when both chained replies arrive.
        loadChatStatus();

        requestBuddyInfo();
        registerObservers(true);

        // One fixed session id gets a notification toggle instead of the settings screen, and its
        // icon starts from Global's current notify flag.
        String accesstId = "57501896e2ad366eecd17df6";
        if (sessionId.equals(accesstId)) {
            btnType = 1;

            if (Global.getNotifi()) {
                settings_btn.setImageResource(R.drawable.icon_no_disturbing_open);
            } else {
                settings_btn.setImageResource(R.drawable.icon_no_disturbing_close);
            }
        }

        // Sets the kit-wide session listener: tapping an avatar opens UserDetailInfoActivity for
        // the sender's account, so tapping your own avatar shows your own account. A long click
        // does nothing.
        NimUIKit.setSessionListener(new SessionEventListener() {
            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
                Intent intent = new Intent(pMessageActivity.this, UserDetailInfoActivity.class);
                Log.e("MSG", message.getFromAccount());

                intent.putExtra("sessionId", message.getFromAccount());

                startActivity(intent);
            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {
            }
        });
    }

    /**
     * An error from either call is ignored, which leaves the cached status and the mask as they
     * were. Example: status 6 is stored, the mask is shown and messageApplyTimeout runs; status 2
     * hides the mask; 1, 3 and 4 only show it.
     */
    private void loadChatStatus() {
        FanshiApi.app_im_userInfoByYxId(sessionId, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                FindUser user = JSON.toJavaObject(data, FindUser.class);

                FanshiApi.app_im_chatStatus(user.getUser().getId(), new FanshiApi.FanshiCallback() {
                    @Override
                    public void onSuccess(JSONObject resp, JSONObject data) {
                        currentChatStatus = data.getIntValue("status");
                        // Cached so the mask's click handler and later openings of this chat see
                        // the newest value.
                        Global.setChatStatus(sessionId, currentChatStatus);
                        if (currentChatStatus != 2) {
                            showInputMask();
                            if (currentChatStatus == 6) {
                                messageApplyTimeout();
                            }
                        } else {
                            hideInputMask();
                        }
                    }

                    @Override
                    public void onError(JSONObject resp, int code, String desc) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The ACache key "applyTimeout_" plus sessionId acts as a once-only guard. The first call
     * stores the current time and inserts a local tip message. Later calls find the key and do
     * nothing, so the tip appears once per session for as long as the cache keeps the entry.
     */
    private void messageApplyTimeout() {
        ACache cache = ACache.get(ctx());
        if (cache.getAsObject("applyTimeout_" + sessionId) == null) {
            cache.put("applyTimeout_" + sessionId, System.currentTimeMillis());

            Map<String, Object> content = new HashMap<>(1);

            // The tip's text travels in the remote extension under "content".
            content.put("content", "申请已超时，请重新申请咨询");

            IMMessage msg = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P);

            msg.setRemoteExtension(content);

            CustomMessageConfig config = new CustomMessageConfig();
            // Keeps the tip from raising the unread count.
            config.enableUnreadCount = false;
            msg.setConfig(config);
            msg.setStatus(MsgStatusEnum.success);

            NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
        }
    }

    /**
     * Needs messageFragment and its root view to exist already. The click toast reads the stored
     * status when tapped, so it follows later status changes.
     */
    public void showInputMask() {
        // Each call attaches a fresh click handler in place of the previous one; statuses other
        // than 1, 3, 4 and 6, including 2, give no toast.
        messageFragment.rootView.findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
        messageFragment.rootView.findViewById(R.id.input_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the Global cache rather than the field and also refreshes the field with
                // it.
                currentChatStatus = Global.getChatStatus(sessionId);
                if (currentChatStatus == 1) {
                    FanshiApplication.showButtomToast("等待接受提示：同意申请后才能对话哦");
                } else if (currentChatStatus == 3) {
                    FanshiApplication.showButtomToast("已拒绝：同意申请后才能对话哦");
                } else if (currentChatStatus == 4) {
                    FanshiApplication.showButtomToast("已关闭状态：对话已关闭，无法对话");
                } else if (currentChatStatus == 6) {
                    FanshiApplication.showButtomToast("已过期：申请过期，无法对话");
                }
            }
        });
    }

    public void hideInputMask() {
        // GONE rather than INVISIBLE, so the mask takes no space and no longer catches taps over
        // the input bar.
        messageFragment.rootView.findViewById(R.id.input_mask).setVisibility(View.GONE);
    }

    @Event(R.id.settings_btn)
    private void onSettingsBtnClick(View view) {
        // The toggle flips Global's flag and the icon before the request is sent; the empty
        // callbacks leave both as they are whatever the server answers.
        if (btnType == 1) {
            if (Global.getNotifi()) {
                settings_btn.setImageResource(R.drawable.icon_no_disturbing_close);
                Global.setNotifi(false);
            } else {
                settings_btn.setImageResource(R.drawable.icon_no_disturbing_open);
                Global.setNotifi(true);
            }

            NIMClient.getService(FriendService.class).setMessageNotify(sessionId, Global.getNotifi())
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }

                        @Override
                        public void onFailed(int i) {
                        }

                        @Override
                        public void onException(Throwable throwable) {
                        }
                    });
        } else {
            Intent intent = new Intent(ctx(), MessageSettingsActivity.class);
            intent.putExtra("yxId", sessionId);
            // Request code 100 is the one onActivityResult checks for RESULT_DELETE.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles go to the toolbar's own text view rather than the window title; if the toolbar
        // has no such view, the call does nothing. Both overloads behave the same way.
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (toolbar_title != null) {
            toolbar_title.setText(title);
        }
    }

    @Override
    public void setTitle(int titleResId) {
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (toolbar_title != null) {
            toolbar_title.setText(titleResId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with RESULT_DELETE closes the chat; any other result is passed to the
        // base class only.
        if (requestCode == 100 && resultCode == RESULT_DELETE) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes each onCreate registration: the static handle, the bus, the activity list and,
        // last, the observers.
        instace = null;
        Global.bus.unregister(this);
        FanshiApplication.removeActivity(this);
        super.onDestroy();
        registerObservers(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session tracking: resume is reported here and pause is reported from onStop.
        MobclickAgent.onResume(this);
        isResume = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        MobclickAgent.onPause(this);
        isResume = false;
    }

    private void requestBuddyInfo() {
        // Reads the display name for sessionId from the kit's user info; it runs at startup and
        // again whenever that account's info changes.
        setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
    }

    /**
     * One flag both adds and removes all three observers, so each call with true must be paired
     * with one with false.
     */
    private void registerObservers(boolean register) {
        if (register) {
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, register);

        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendDataChangedObserver, register);
    }

    private void registerUserInfoObserver() {
        // Created once and then reused, so unregistering removes the same object that was
        // registered.
        if (uinfoObserver == null) {
            uinfoObserver = new UserInfoObservable.UserInfoObserver() {
                @Override
                public void onUserInfoChanged(List<String> accounts) {
                    // Only changes to this chat's account refresh the title; updates for other
                    // accounts are ignored.
                    if (accounts.contains(sessionId)) {
                        requestBuddyInfo();
                    }
                }
            };
        }

        UserInfoHelper.registerObserver(uinfoObserver);
    }

    private void unregisterUserInfoObserver() {
        if (uinfoObserver != null) {
            UserInfoHelper.unregisterObserver(uinfoObserver);
        }
    }

    /**
     * Every callback recomputes this chat's title without looking at the accounts passed in.
     */
    FriendDataCache.FriendDataChangedObserver friendDataChangedObserver = new FriendDataCache.FriendDataChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
        }

        @Override
        public void onAddUserToBlackList(List<String> account) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
        }
    };

    Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            // Keeps only custom notifications for this one-to-one session.
            if (!sessionId.equals(message.getSessionId()) || message.getSessionType() != SessionTypeEnum.P2P) {
                return;
            }
            showCommandMessage(message);
        }
    };

    /**
     * Dropped unless the screen is resumed. The content is parsed as JSON: {"id":1} shows a long
     * typing toast, and {"id":5} shows "command: {"id":5}". A missing id reads as 0 and takes the
     * raw branch. Content that fails to parse is swallowed and shows nothing.
     */
    protected void showCommandMessage(CustomNotification message) {
        if (!isResume) {
            return;
        }

        String content = message.getContent();
        try {
            JSONObject json = JSON.parseObject(content);
            int id = json.getIntValue("id");
            if (id == 1) {
                Toast.makeText(this, "对方正在输入...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "command: " + content, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected MessageFragment fragment() {
        // The launch extras (account and customization) become the fragment's arguments, with the
        // P2P session type added.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        // Places the fragment in the container from activity_pmessage; showInputMask later looks
        // up input_mask inside the fragment's root view.
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pmessage;
    }

    /**
     * Both helpers return this, for use inside anonymous classes where this would mean the inner
     * object.
     */
    public Context ctx() {
        return this;
    }

    public Activity act() {
        return this;
    }
}
