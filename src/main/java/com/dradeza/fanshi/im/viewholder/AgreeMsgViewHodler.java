/*
 * Renders a chat row for an accepted application, choosing its look by comparing the attachment's
 * sender id with the current user's id. When the current user sent it, delayToggle(true) hides the
 * avatars, name, time and body, and msg_layout shows a notice naming the peer. Otherwise the body
 * stays, with the text from getDisplayText, and msg_layout gets a caution text. updateLayout then
 * sizes msg_layout 100 ms later and asks the chat activity to refresh its list. initUuid ties the
 * one-time setup to a message uuid, so a recycled holder redoes it for a new message only.
 */
package com.dradeza.fanshi.im.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.im.attachment.CustomAttachment;
import com.dradeza.fanshi.views.activity.message.pMessageActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Renders the accept notice for a chat application. Setup runs once per message, guarded by
 * initUuid.
 */
public class AgreeMsgViewHodler extends MsgViewHolderText {

    /**
     * Filled by x.view().inject on the first bind of each message, so it is null before that.
     */
    @ViewInject(R.id.msg_layout)
    RelativeLayout msg_layout;

    /** The message this holder was last set up for; a reused holder sets itself up again. */
    String initUuid;

    @Override
    protected void bindContentView() {
        readReceiptTextView.setVisibility(View.GONE);
        super.bindContentView();
        // The holder is reused, so injection and layout changes happen once per message; a refresh
        // of the same message keeps them.
        if (!message.getUuid().equals(initUuid)) {
            // The cast assumes every message bound here carries a CustomAttachment; any other type
            // throws ClassCastException.
            CustomAttachment attachment = (CustomAttachment) message.getAttachment();
            initUuid = message.getUuid();
            final RelativeLayout layout = (RelativeLayout) getRootView();
            // Injection must come before msg_layout is read below, or msg_layout stays null.
            x.view().inject(this, layout);

            TextView msg_left_text = (TextView) msg_layout.findViewById(R.id.msg_left_text);
            TextView msg_right_text = (TextView) msg_layout.findViewById(R.id.msg_right_text);

            long fromId = attachment.data.getFromUserId();
            // Long.parseLong throws NumberFormatException if the stored user id is not numeric.
            long myId = Long.parseLong(Global.getUser().getId());

            if (fromId == myId) {
                LogUtil.e("from me.");
                delayToggle(true);
                msg_left_text.setText("你已接受了" + UserInfoHelper.getUserTitleName(message.getSessionId(), SessionTypeEnum.P2P) + "申请，现在可以开始聊天了");
                msg_layout.setVisibility(View.VISIBLE);
            } else {
                LogUtil.e("from it.");
                msg_left_text.setText("温馨提示：他人的意见仅作参考，你需要自己独立思考后做出决策。");
                delayToggle(false);
                // Only the peer's notice is resized. The sender's notice keeps the WRAP_CONTENT
                // height that delayToggle(true) set.
                updateLayout(layout);

            }
        }

    }

    /**
     * self true strips the row down to msg_layout. self false restores the body, name row and
     * time, and hides msg_layout until updateLayout shows it.
     */
    private void delayToggle(boolean self) {
        final RelativeLayout layout = (RelativeLayout) getRootView();
        TextView msg_right_text = (TextView) msg_layout.findViewById(R.id.msg_right_text);

        if (self) {
            layout.findViewById(R.id.msg_body_content).setVisibility(View.GONE);

            layout.findViewById(R.id.message_item_name_layout).setVisibility(View.GONE);
            avatarLeft.setVisibility(View.GONE);
            avatarRight.setVisibility(View.GONE);
            nameContainer.setVisibility(View.GONE);
            nameIconView.setVisibility(View.GONE);
            timeTextView.setVisibility(View.GONE);
            msg_right_text.setVisibility(View.GONE);
            // Undoes a fixed height that updateLayout may have set when this holder last showed a
            // peer's notice.
            msg_layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        } else {
            // A reused row may come from the sender's notice, which hid these; the notice is
            // measured without the height an earlier message gave it.
            layout.findViewById(R.id.msg_body_content).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.message_item_name_layout).setVisibility(View.VISIBLE);
            timeTextView.setVisibility(View.VISIBLE);
            msg_layout.setVisibility(View.GONE);
            msg_right_text.setVisibility(View.GONE);

        }

    }

    /**
     * After 100 ms, when the row has been laid out, msg_layout's height becomes the root height
     * plus 32 dp from DisplayUtils.dip2px. For example, a 200 px root with a dip2px result of 64
     * gives 264. pMessageActivity.instace must be non-null when the task runs.
     */
    private void updateLayout(final RelativeLayout layout) {
        // 延迟到布局完成后按根视图高度调整消息区域
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = msg_layout.getLayoutParams();
                layoutParams.height = layout.getHeight() + DisplayUtils.dip2px(x.app().getApplicationContext(), 32);
                LogUtil.e("layoutParams.height " + layoutParams.height);
                msg_layout.setLayoutParams(layoutParams);
                msg_layout.setVisibility(View.VISIBLE);
                pMessageActivity.instace.refreshListAdapter();
            }
        }, 100);

    }


    /**
     * Gives an empty bubble text when the current user sent the message, since that row hides its
     * body, and an approval notice otherwise.
     */
    @Override
    protected String getDisplayText() {
        CustomAttachment attachment = (CustomAttachment) message.getAttachment();

        long fromId = attachment.data.getFromUserId();
        long myId = Long.parseLong(Global.getUser().getId());

        if (fromId == myId) {
            return "";
        } else {
            return "我通过了你的申请，现在可以开始聊天了。";
        }

    }
}
