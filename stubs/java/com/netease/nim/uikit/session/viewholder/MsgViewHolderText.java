/*
 * Stand-in for NIM UIKit (com.netease.nim.uikit): a text message's bubble; a file message shows
 * its file's name in it.
 */
package com.netease.nim.uikit.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class MsgViewHolderText extends MsgViewHolderBase {
    protected TextView bodyTextView;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        bodyTextView.setText(getDisplayText());
    }

    protected String getDisplayText() {
        if (message.getAttachment() instanceof FileAttachment) {
            return ((FileAttachment) message.getAttachment()).getDisplayName();
        }
        return message.getContent();
    }
}
