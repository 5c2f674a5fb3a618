package com.dradeza.fanshi.im.viewholder;

import android.widget.TextView;

import com.dradeza.fanshi.R;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

import java.util.Map;

/**
 * A tip in the chat: its content, or else its remote extension "content", centred, with an
 * optional action text (tip_right) beside it.
 */
public class MsgViewHolderTip extends MsgViewHolderBase {
    protected TextView tipText;

    @Override
    protected int getContentResId() {
        return R.layout.item_message_tip;
    }

    @Override
    protected void inflateContentView() {
        tipText = (TextView) findViewById(R.id.tip_text);
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected void bindContentView() {
        String text = message.getContent();
        Map<String, Object> content = message.getRemoteExtension();
        // Falls back to the extension's "content" only when the message's own text is null or
        // empty; a missing key or null extension leaves the text as it was.
        if ((text == null || text.length() == 0) && content != null && content.containsKey("content")) {
            text = (String) content.get("content");
        }
        tipText.setText(text);
    }
}
