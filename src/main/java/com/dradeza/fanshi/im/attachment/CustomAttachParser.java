/*
 * Turns the JSON body of a custom IM message into an attachment object. It parses a CustomMsg,
 * picks the subclass from vansseType, then fills that subclass through fromJson. packData is the
 * reverse step, used by every CustomAttachment's toJson.
 */
package com.dradeza.fanshi.im.attachment;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.dradeza.fanshi.Modal.CustomMsg;

public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        CustomMsg msg = JSON.parseObject(json, CustomMsg.class);
        switch (msg.getVansseType()) {
            case 1:
                attachment = new ApplyAttachment();
                break;
            case 2:
                attachment = new AgreeAttachment();
                break;
            case 3:
                attachment = new RejectAttachment();
                break;
            case 4:
                attachment = new CloseAttachment();
                break;
            default:
                break;
        }
        // A vansseType outside 1 to 4, for example 7, leaves attachment null, so fromJson is
        // skipped and parse returns null.
        if (attachment != null) {
            attachment.fromJson(msg);
        }
        return attachment;
    }

    public static String packData(CustomMsg data) {
        return JSON.toJSONString(data);
    }
}
