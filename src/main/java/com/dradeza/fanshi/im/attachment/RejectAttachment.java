/*
 * Attachment for vansseType 3 that keeps the CustomMsg as is and sends it back unchanged.
 */
package com.dradeza.fanshi.im.attachment;

import com.dradeza.fanshi.Modal.CustomMsg;

public class RejectAttachment extends CustomAttachment {

    @Override
    protected void parseData(CustomMsg data) {
        this.data = data;
    }

    @Override
    protected CustomMsg packData() {
        return data;
    }
}
