/*
 * Base for custom IM attachments: fromJson hands the parsed CustomMsg to the subclass's parseData,
 * then copies vansseType and msg into public fields and stores data.
 */
package com.dradeza.fanshi.im.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.dradeza.fanshi.Modal.CustomMsg;

public abstract class CustomAttachment implements MsgAttachment {
    public String msg;
    public int vansseType;
    public CustomMsg data;

    public void fromJson(CustomMsg data) {
        if (data != null) {
            parseData(data);
        }
        this.vansseType = data.getVansseType();
        this.msg = data.getMsg();
        this.data = data;
    }

    @Override
    public String toJson(boolean send) {
        // The send flag is ignored, so the same JSON is produced for sending and for storing.
        return CustomAttachParser.packData(packData());
    }

    protected abstract void parseData(CustomMsg data);

    protected abstract CustomMsg packData();
}
