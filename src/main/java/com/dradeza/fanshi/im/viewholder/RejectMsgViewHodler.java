/*
 * Renders a rejected-application tip, once per message uuid through initUuid. When the current
 * user sent it, the content says you rejected the other side, and tip_right is hidden. Otherwise
 * the content says your application was not approved, and tip_right becomes a delete button. A
 * confirm dialog sits between that button and deleteTalk, which closes the chat activity and
 * removes the session. The content is set before super.bindContentView, which runs only inside the
 * uuid guard.
 */
package com.dradeza.fanshi.im.viewholder;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.im.attachment.CustomAttachment;
import com.dradeza.fanshi.views.activity.message.pMessageActivity;
import com.dradeza.fanshi.views.fragment.MsgFragment;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RejectMsgViewHodler extends MsgViewHolderTip {

    @ViewInject(R.id.tip_right)
    TextView tip_right;

    /** The message this holder was last set up for; a reused holder sets itself up again. */
    String initUuid;

    @Override
    protected void bindContentView() {
        readReceiptTextView.setVisibility(View.GONE);

        // A rebind of the same message skips setup, including the super call.
        if (!message.getUuid().equals(initUuid)) {
            initUuid = message.getUuid();
            final RelativeLayout layout = (RelativeLayout) getRootView();
            x.view().inject(this, layout);

            CustomAttachment attachment = (CustomAttachment) message.getAttachment();

            long fromId = attachment.data.getFromUserId();
            long myId = Long.parseLong(Global.getUser().getId());

            if (fromId == myId) {
                LogUtil.e("from me.");
                message.setContent("你拒绝了对方申请");
                // Hiding tip_right here undoes the delete button a rejected-side message may have
                // shown on this recycled holder.
                tip_right.setVisibility(View.GONE);
            } else {
                LogUtil.e("from it.");
                message.setContent("您的申请未通过     ");
                tip_right.setText("删除对话");
                tip_right.setVisibility(View.VISIBLE);
                // The listener captures this holder, so a later setup for another message on the
                // same holder replaces it.
                tip_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alertDialog = new AlertDialog.Builder(tip_right.getContext())
                                .setTitle("确认删除对话吗？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs only on confirm; cancel leaves the conversation.
                                        deleteTalk();
                                    }

                                })
                                .setNegativeButton("取消", null)
                                .create();
                        alertDialog.show();
                    }
                });

            }
            super.bindContentView();
        }

    }

    /**
     * Order matters only in that both static instances must be non-null. The activity is finished
     * first, then the session is removed from the contacts list.
     */
    private void deleteTalk() {
        pMessageActivity.instace.finish();
        MsgFragment.instace.contactsFragment.removeSession(message.getSessionId());
    }


}
