package com.dradeza.fanshi.views.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.recent.RecentContactsCallback;
import com.netease.nim.uikit.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BaseFragment;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.FindUser;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.im.attachment.CustomAttachment;
import com.dradeza.fanshi.im.reminder.ReminderManager;
import com.dradeza.fanshi.im.reminder.ReminderSettings;
import com.dradeza.fanshi.views.activity.TabActivity;
import com.dradeza.fanshi.views.activity.message.pMessageActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_message)
public class MsgFragment extends BaseFragment {
    @ViewInject(R.id.message_recycler)
    RecyclerView message_recycler;
    public RecentContactsFragment contactsFragment;
    public static MsgFragment instace;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instace = this;
        addRecentContactsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instace = null;
    }

    AlertDialog alertDialog;

    private void onToolbarBtnClick(View v) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new AlertDialog.Builder(ctx())
                .setTitle("DEBUG功能：添加聊天")
                .setItems(new String[]{"清空所有消息"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NIMClient.getService(MsgService.class).clearMsgDatabase(true);
                    }
                })
                .setNegativeButton("取消", null).create();
        alertDialog.show();
    }

    /**
     * ***************************************** 最近联系人列表 *****************************************
     */

    private void addRecentContactsFragment() {
        contactsFragment = new RecentContactsFragment() {

            @Override
            public void addLongCustomDialogItem(CustomAlertDialog alertDialog, final RecentContact recent) {
                alertDialog.addItem("关闭该聊天", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        showLoading();
                        String yxId = recent.getContactId();
                        FanshiApi.app_im_userInfoByYxId(yxId, new FanshiApi.FanshiCallback() {
                            @Override
                            public void onSuccess(JSONObject resp, JSONObject data) {
                                FindUser findUser = JSON.toJavaObject(data, FindUser.class);
                                FanshiApi.app_im_close(findUser.getUser().getId(), new FanshiApi.FanshiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject resp, JSONObject data) {
                                        showButtomToast("对话已关闭");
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

                            @Override
                            public void onError(JSONObject resp, int code, String desc) {
                                showButtomToast(desc);
                                hideLoading();
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                    }
                });
            }

        };
        contactsFragment.setContainerId(R.id.messages_fragment);
        TabActivity.instance.getSupportFragmentManager().beginTransaction()
                .add(R.id.messages_fragment, contactsFragment).commitAllowingStateLoss();
        contactsFragment.setCallback(new RecentContactsCallback() {
            @Override
            public void onRecentContactsLoaded() {
                LogUtil.e("[IM] onRecentContactsLoaded");
            }

            @Override
            public void onUnreadCountChange(int unreadCount) {
                LogUtil.e("[IM] onUnreadCountChange " + unreadCount);
                int unreadNum = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                LogUtil.e("unreadNum : " + unreadNum);
                String unreadText = "";
                if (unreadNum > ReminderSettings.MAX_UNREAD_SHOW_NUMBER) {
                    unreadText += "99+";
                } else {
                    unreadText += unreadNum;
                }
                if (unreadNum == 0) {
                    TabActivity.instance.unread_number_tip.setVisibility(View.GONE);
                } else {
                    TabActivity.instance.unread_number_tip.setText(unreadText);
                    TabActivity.instance.unread_number_tip.setVisibility(View.VISIBLE);
                }
                ReminderManager.getInstance().updateSessionUnreadNum(unreadCount);
            }

            @Override
            public void onItemClick(RecentContact recent) {
                LogUtil.e("[IM]onItemClick " + recent);
                LogUtil.e("[IM]onItemClick " + recent.getSessionType());
                LogUtil.e("[IM]onItemClick " + recent.getContactId());
                pMessageActivity.start(ctx(), recent.getContactId(), null);
            }

            @Override
            public String getDigestOfAttachment(MsgAttachment attachment) {
                LogUtil.e("[IM]getDigestOfAttachment");
                String msgdigest = "";
                if (attachment instanceof CustomAttachment) {
                    long fromUserId = ((CustomAttachment) attachment).data.getFromUserId();
                    long currentUserId = Long.parseLong(Global.getUser().getId());
                    switch (((CustomAttachment) attachment).vansseType) {
                        case 1:
                            msgdigest = "[通知]申请咨询:" + ((CustomAttachment) attachment).msg;
                            break;
                        case 2:
                            msgdigest = "我通过了你的请求，现在我们可以开始聊天了。";
                            break;
                        case 3:
                            msgdigest = fromUserId == currentUserId ? "[通知]你拒绝了对方申请" : "[通知]你的申请未通过";
                            break;
                        case 4:
                            msgdigest = "[通知]会话已关闭";
                            break;
                    }
                    return msgdigest;
                } else {
                    return null; // 采用默认摘要
                }
            }

            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                LogUtil.e("[IM] getDigestOfTipMsg " + recent);
                String msgId = recent.getRecentMessageId();
                List<String> uuids = new ArrayList<>(1);
                uuids.add(msgId);
                List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgs != null && !msgs.isEmpty()) {
                    IMMessage msg = msgs.get(0);
                    Map<String, Object> content = msg.getRemoteExtension();
                    if (content != null && !content.isEmpty()) {
                        return (String) content.get("content");
                    }
                }
                return null;
            }
        });

    }
}
