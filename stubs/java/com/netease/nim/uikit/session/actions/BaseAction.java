/*
 * Stand-in for NIM UIKit (com.netease.nim.uikit): one item of the chat's "+" panel. The message
 * fragment sets its container; an action sends through it, and gets its own request codes back
 * in onActivityResult.
 */
package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public abstract class BaseAction implements Serializable {
    private final int iconResId;
    private final int titleId;
    private transient MessageFragment container;
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setContainer(MessageFragment container, int index) {
        this.container = container;
        this.index = index;
    }

    public Activity getActivity() {
        return container.getActivity();
    }

    public String getAccount() {
        return container.getAccount();
    }

    public SessionTypeEnum getSessionType() {
        return container.getSessionType();
    }

    public void sendMessage(IMMessage message) {
        container.sendMessage(message);
    }

    /** A request code of this action's own, told apart from others' in onActivityResult. */
    protected int makeRequestCode(int requestCode) {
        // Bits of requestCode above 0xff are dropped here. NIM UIKit throws
        // IllegalArgumentException for such a code.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    public boolean ownsRequestCode(int requestCode) {
        return requestCode >> 8 == index + 1;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
