/*
 * Renders a chat application row and handles answering it. On each bind, a settled status above 1
 * hides the buttons. Otherwise only the session's last recorded application is set up, once per
 * uuid through initUuid. Your own application shows a passive waiting label. A peer's shows Reject
 * and Accept buttons, and updateLayout sizes and reveals them after 100 ms. Both click handlers
 * check the status again before acting. Reject goes through a confirm dialog to
 * messageApplyTimeout, changeMessageToProcessed and sendReject. Accept calls
 * changeMessageToProcessed and sendAgree, whose success dialog also ends in messageApplyTimeout.
 */
package com.dradeza.fanshi.im.viewholder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.FanshiApplication;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.ACache;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.im.attachment.CustomAttachment;
import com.dradeza.fanshi.views.activity.message.pMessageActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApplyMsgViewHolder extends MsgViewHolderText {

    /**
     * Injected during setup. The status and last-application checks do not touch it; they look the
     * view up from the root instead.
     */
    @ViewInject(R.id.msg_layout)
    RelativeLayout msg_layout;

    /** The message this holder was last set up for; a reused holder sets itself up again. */
    String initUuid;
    /**
     * Holds apply_layout once setup has run. The RelativeLayout local named layout in
     * bindContentView is a separate variable.
     */
    private LinearLayout layout;
    /**
     * The local tip message last built by messageApplyTimeout.
     */
    private IMMessage msg;

    @Override
    protected void bindContentView() {
        readReceiptTextView.setVisibility(View.GONE);
        super.bindContentView();
        LogUtil.e("update applymsg");
        // Read from Global on every bind, not just during setup, so a settled application hides
        // its buttons even on a holder already set up.
        int status = Global.getChatStatus(message.getSessionId());
        LogUtil.e("apply status = " + status);
        // Status above 1 means the application is already settled, so the buttons are hidden on
        // every bind, even after setup.
        if (status > 1) {
            View msgLayoutView = getRootView().findViewById(R.id.msg_layout);
            msgLayoutView.setVisibility(View.GONE);
            return;
        }
        // The uuid guard keeps a refresh of the same message from rebuilding listeners and
        // re-posting updateLayout.
        if (!message.getUuid().equals(initUuid)) {
            //只有最后一条申请消息显示按钮，其他申请消息隐藏
            String lastApply = Global.getLastApplyMessageId(message.getSessionId());
            LogUtil.e("lastApplyMessageId = " + lastApply);
            LogUtil.e("message.getUuid() = " + message.getUuid());
            // With no recorded last application every application shows its buttons; otherwise
            // only the matching uuid does. A hidden one leaves the holder unset, so it is
            // checked again on the next bind.
            if (lastApply == null || message.getUuid().equals(lastApply)) {
                //是最后一条申请消息，不做处理
            } else {
                LogUtil.e("hide msg_layout");
                View msgLayoutView = getRootView().findViewById(R.id.msg_layout);
                msgLayoutView.setVisibility(View.GONE);
                initUuid = null;
                return;
            }
            // Set only after the last-application check passes, so a hidden row never counts as
            // set up.
            initUuid = message.getUuid();
            final RelativeLayout layout = (RelativeLayout) getRootView();
            // Must come before msg_layout is used below.
            x.view().inject(this, layout);
            // Measured without the buttons an earlier message showed; updateLayout shows them.
            msg_layout.setVisibility(View.GONE);

            TextView msg_left_text = (TextView) msg_layout.findViewById(R.id.msg_left_text);
            TextView msg_right_text = (TextView) msg_layout.findViewById(R.id.msg_right_text);
            TextView jifen_tips = (TextView) msg_layout.findViewById(R.id.jifen_tips_msg);
            this.layout = (LinearLayout) msg_layout.findViewById(R.id.apply_layout);

            CustomAttachment attachment = (CustomAttachment) message.getAttachment();

            long fromId = attachment.data.getFromUserId();
            long myId = Long.parseLong(Global.getUser().getId());

            // On your own application, the only label is the waiting text. onMsgLeftClick acts
            // only on text containing the reject word, so tapping it does nothing.
            if (fromId == myId) {
                LogUtil.e("from me.");
                msg_right_text.setVisibility(View.GONE);
                // Clears a listener that a peer's application may have left on this recycled
                // holder.
                msg_right_text.setOnClickListener(null);
                msg_left_text.setVisibility(View.VISIBLE);
                msg_left_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMsgLeftClick(v);
                    }
                });
                jifen_tips.setVisibility(View.GONE);
                msg_left_text.setText("等待对方接受");


            } else {
                // On the peer's application, left is Reject and right is Accept. Both route
                // through handlers that check the status again.
                LogUtil.e("from it.");
                msg_right_text.setVisibility(View.VISIBLE);
                msg_right_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMsgRightClick(v);
                    }
                });
                msg_left_text.setVisibility(View.VISIBLE);
                msg_left_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMsgLeftClick(v);
                    }
                });
                // The trailing spaces do not affect the click check, which uses contains.
                msg_left_text.setText("拒绝     ");
                msg_right_text.setText("接受");
                msg_right_text.setTextColor(msg_layout.getResources().getColor(R.color.msg_blue_btn));
                jifen_tips.setVisibility(View.VISIBLE);
                jifen_tips.setText("接受此次对话，你将获得1点积分");
                //本地消息计数清零
                ACache aCache = ACache.get(x.app());
                // Resets the per-session counter kept under message_local_count_ plus the session
                // id.
                aCache.put("message_local_count_" + message.getSessionId(), 0);
            }
            // Posted for the peer's application and for your own alike. Each setup shows
            // msg_layout again after the hide above.
            updateLayout(layout);
        }
    }

    /**
     * Records the current time under applyTips_ plus the session id. It then saves a local tip
     * message whose content sits in the remote extension, with unread counting off and status
     * success. Finally it sets Global.havaTips. It runs after a confirmed reject and after a
     * successful accept.
     */
    private void messageApplyTimeout(String sessionId) {
        //记录时间并在本地插入积分提示消息
        ACache aCache = ACache.get(x.app());
        aCache.put("applyTips_" + sessionId, System.currentTimeMillis());
        Map<String, Object> contentMap = new HashMap<>(1);
        contentMap.put("content", "接受此次对话，你将获得1点积分");
        msg = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P);
        msg.setRemoteExtension(contentMap);

        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        msg.setConfig(config);
        msg.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
        Global.havaTips = true;
    }

    /**
     * Checks the status again at click time, because the application may have been settled after
     * bind; a settled one just hides the buttons.
     */
    private void onMsgLeftClick(View v) {
        if (Global.getChatStatus(message.getSessionId()) > 1) {
            msg_layout.setVisibility(View.GONE);
            return;
        }
        TextView tv = (TextView) v;
        String txt = tv.getText().toString();

        if (txt.contains("拒绝")) {
            showLastRejectDialog();
        }
    }

    /**
     * Confirming runs three steps in order: the local tip, hiding the buttons and updating the
     * stored message, then the server reject. Cancel closes the dialog and changes nothing.
     */
    private void showLastRejectDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(msg_layout.getContext())
                .setTitle("真的要拒绝对方的申请吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageApplyTimeout(message.getSessionId());
                        changeMessageToProcessed();
                        sendReject();

                    }
                })
                .setNegativeButton("取消", null)
                .create();
        alertDialog.show();

    }

    /**
     * Confirming dismisses the dialog, hides the buttons and sends the accept. The Accept button
     * in onMsgRightClick performs those two steps directly.
     */
    private void showLastAgreeDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(msg_layout.getContext())
                .setTitle("真的要接受对方的申请吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        changeMessageToProcessed();
                        sendAgree();

                    }
                })
                .setNegativeButton("取消", null)
                .create();
        alertDialog.show();

    }


    /**
     * Hides the buttons and persists the current message object through updateIMMessage. Nothing
     * in this method changes the message first.
     */
    private void changeMessageToProcessed() {
        msg_layout.setVisibility(View.GONE);
        // 更新本地消息
        NIMClient.getService(MsgService.class).updateIMMessage(message);

    }


    /**
     * Sends the applicant's user id, as a string, to the accept endpoint. On success a dialog
     * appears, and its confirm button inserts the local tip. On error the server's message is
     * shown as a toast.
     */
    private void sendAgree() {
        CustomAttachment attachment = (CustomAttachment) message.getAttachment();

        FanshiApi.app_im_agree(attachment.data.getFromUserId() + "", new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                AlertDialog alertDialog = new AlertDialog.Builder(msg_layout.getContext())
                        .setView(R.layout.dialog_msg_reject)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                messageApplyTimeout(message.getSessionId());
                                dialog.dismiss();

                            }
                        })
                        .create();
                alertDialog.show();
            }

            @Override
            public void onError(JSONObject resp, int errCode, String message) {
                // Here message is the callback parameter, which shadows the holder's message
                // field.
                FanshiApplication.showButtomToast(message);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends the applicant's id to the reject endpoint. Success needs no further step because the
     * tip and hidden buttons were already handled in the dialog; errors show a toast.
     */
    private void sendReject() {
        CustomAttachment attachment = (CustomAttachment) message.getAttachment();
        FanshiApi.app_im_reject(attachment.data.getFromUserId() + "", new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {

            }

            @Override
            public void onError(JSONObject resp, int errCode, String message) {
                FanshiApplication.showButtomToast(message);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same status check as onMsgLeftClick. Only text containing the accept word goes on, which
     * makes a single tap both hide the buttons and send the accept.
     */
    private void onMsgRightClick(View v) {
        if (Global.getChatStatus(message.getSessionId()) > 1) {
            msg_layout.setVisibility(View.GONE);
            return;
        }
        TextView tv = (TextView) v;
        String txt = tv.getText().toString();

        if (txt.contains("接受")) {
            changeMessageToProcessed();
            sendAgree();
        }
    }


    /**
     * The bubble text comes straight from the attachment's msg field.
     */
    @Override
    protected String getDisplayText() {
        CustomAttachment attachment = (CustomAttachment) message.getAttachment();
        return attachment.msg;
    }

    /**
     * Like the other holders' updateLayout, but adds 20 dp. For example, a 180 px root with a
     * dip2px result of 40 gives 220. pMessageActivity.instace must be non-null when the task runs.
     */
    private void updateLayout(final RelativeLayout layout) {
        // 延迟到布局完成后按根视图高度调整消息区域
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = msg_layout.getLayoutParams();

                layoutParams.height = layout.getHeight() + DisplayUtils.dip2px(x.app().getApplicationContext(), 20);
                LogUtil.e("layoutParams.height " + layoutParams.height);
                msg_layout.setLayoutParams(layoutParams);

                msg_layout.setVisibility(View.VISIBLE);
                pMessageActivity.instace.refreshListAdapter();
            }
        }, 100);

    }
}
