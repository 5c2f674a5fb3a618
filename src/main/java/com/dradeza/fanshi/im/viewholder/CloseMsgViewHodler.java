/*
 * Renders a closed-conversation tip. On first bind per uuid it rewrites the message content to the
 * quoted name of whoever closed it: your own nickname, or the peer's title name. It hides
 * tip_right and only then calls super.bindContentView. Because super runs only inside the uuid
 * guard, a rebind of the same message skips it. deleteTalk finishes the chat activity and removes
 * the session through static instances.
 */
package com.dradeza.fanshi.im.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.im.attachment.CustomAttachment;
import com.dradeza.fanshi.views.activity.message.pMessageActivity;
import com.dradeza.fanshi.views.fragment.MsgFragment;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CloseMsgViewHodler extends MsgViewHolderTip {

    @ViewInject(R.id.tip_right)
    TextView tip_right;

    /** The message this holder was last set up for; a reused holder sets itself up again. */
    String initUuid;

    @Override
    protected void bindContentView() {
        readReceiptTextView.setVisibility(View.GONE);
        LogUtil.e("update closemsg");


        // Setup and the super call happen once per message uuid; a recycled holder repeats them
        // for a new message.
        if (!message.getUuid().equals(initUuid)) {

            initUuid = message.getUuid();
            final RelativeLayout layout = (RelativeLayout) getRootView();
            x.view().inject(this, layout);

            CustomAttachment attachment = (CustomAttachment) message.getAttachment();

            long fromId = attachment.data.getFromUserId();
            long myId = Long.parseLong(Global.getUser().getId());

            if (fromId == myId) {
                LogUtil.e("from me.");
                // setContent changes the message object itself, before super.bindContentView runs.
                message.setContent("\"" + Global.getUser().getNickName() + "\"" + "已经关闭了会话");
                tip_right.setVisibility(View.GONE);
            } else {
                LogUtil.e("from it.");
                message.setContent("\"" + UserInfoHelper.getUserTitleName(message.getSessionId(), SessionTypeEnum.P2P) + "\"" + "已经关闭了会话");
                tip_right.setVisibility(View.GONE);

            }
            super.bindContentView();
        }

    }

    /**
     * Finishes pMessageActivity.instace, then removes the session from MsgFragment.instace's
     * contacts list; both static instances must be non-null.
     */
    private void deleteTalk() {
        pMessageActivity.instace.finish();
        MsgFragment.instace.contactsFragment.removeSession(message.getSessionId());
    }


}
