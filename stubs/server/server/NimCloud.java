/*
 * Stand-in for the NIM cloud (NetEase's IM servers), which cannot be had: it delivers the chat
 * cards the backend sends on apply, agree, reject and close into this device's real NIM SDK, as
 * the cloud would push them. A card reaches the device only when its signed-in IM account is the
 * sender or the receiver: a P2P message in the session with the other party, from the sender,
 * In or Out as seen from the device (the device's own cards are never unread), its attachment
 * read by the parser the app registers, saved on the main thread with the SDK's notification so
 * that the app's observers run.
 */
package server;

import android.os.Handler;
import android.os.Looper;

import com.dradeza.fanshi.im.attachment.CustomAttachParser;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NimCloud implements FanshiServer.CardListener {

    @Override
    public void onCard(final String fromYxId, final String toYxId, final String customMsgJson) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String me = NimUIKit.getAccount();
                if (me == null || !(me.equals(fromYxId) || me.equals(toYxId))) {
                    return;
                }
                boolean out = me.equals(fromYxId);
                IMMessage message = MessageBuilder.createCustomMessage(out ? toYxId : fromYxId, SessionTypeEnum.P2P,
                        new CustomAttachParser().parse(customMsgJson));
                message.setFromAccount(fromYxId);
                message.setDirect(out ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
                message.setStatus(MsgStatusEnum.success);
                CustomMessageConfig config = new CustomMessageConfig();
                config.enableUnreadCount = !out;
                message.setConfig(config);
                NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
            }
        });
    }
}
