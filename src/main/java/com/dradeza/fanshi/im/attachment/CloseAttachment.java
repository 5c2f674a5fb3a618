/*
 * Attachment for vansseType 4 that keeps the CustomMsg as is and sends it back unchanged.
 */
package com.dradeza.fanshi.im.attachment;

import com.dradeza.fanshi.Modal.CustomMsg;

public class CloseAttachment extends CustomAttachment {
    @Override
    protected void parseData(CustomMsg data) {
        this.data = data;
    }

    @Override
    protected CustomMsg packData() {
        return data;
    }
}
