/*
 * Stand-in for NIM UIKit (com.netease.nim.uikit): one row of the message list. The row
 * (nim_message_item) holds the time, the avatars left (received) and right (sent), the name,
 * the content the subclass inflates into msg_body_content, the read receipt, and msg_layout for
 * the app's chat cards. A middle item (a tip) shows no avatar or name.
 */
package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class MsgViewHolderBase {
    protected Context context;
    protected View view;
    protected IMMessage message;
    protected TextView timeTextView;
    protected ImageView avatarLeft;
    protected ImageView avatarRight;
    protected View nameContainer;
    protected TextView nameTextView;
    protected ImageView nameIconView;
    protected FrameLayout contentContainer;
    protected TextView readReceiptTextView;
    private LinearLayout nameLayout;

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected boolean isMiddleItem() {
        return false;
    }

    protected final View getRootView() {
        return view;
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    public View getView(LayoutInflater inflater, ViewGroup parent) {
        context = parent.getContext();
        view = inflater.inflate(R.layout.nim_message_item, parent, false);
        timeTextView = (TextView) view.findViewById(R.id.message_item_time);
        avatarLeft = (ImageView) view.findViewById(R.id.message_item_portrait_left);
        avatarRight = (ImageView) view.findViewById(R.id.message_item_portrait_right);
        nameLayout = (LinearLayout) view.findViewById(R.id.message_item_name_layout);
        nameContainer = view.findViewById(R.id.message_item_name_container);
        nameTextView = (TextView) view.findViewById(R.id.message_item_nickname);
        nameIconView = (ImageView) view.findViewById(R.id.message_item_name_icon);
        contentContainer = (FrameLayout) view.findViewById(R.id.msg_body_content);
        readReceiptTextView = (TextView) view.findViewById(R.id.textViewAlreadyRead);
        inflater.inflate(getContentResId(), contentContainer, true);
        inflateContentView();
        // Only clicks are wired here, so onAvatarLongClicked is never called. NIM UIKit calls it
        // on a long press of an avatar.
        View.OnClickListener avatarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NimUIKit.getSessionListener() != null) {
                    NimUIKit.getSessionListener().onAvatarClicked(context, message);
                }
            }
        };
        avatarLeft.setOnClickListener(avatarClick);
        avatarRight.setOnClickListener(avatarClick);
        return view;
    }

    public void refresh(IMMessage message) {
        this.message = message;
        // Every row shows its time here. NIM UIKit shows it only on rows its adapter marks as
        // starting a new time span.
        timeTextView.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(message.getTime())));
        boolean middle = isMiddleItem();
        ImageView avatar = isReceivedMessage() ? avatarLeft : avatarRight;
        avatarLeft.setVisibility(!middle && avatar == avatarLeft ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(!middle && avatar == avatarRight ? View.VISIBLE : View.GONE);
        nameContainer.setVisibility(middle ? View.GONE : View.VISIBLE);
        nameLayout.setGravity(middle ? Gravity.CENTER_HORIZONTAL : isReceivedMessage() ? Gravity.START : Gravity.END);
        if (!middle) {
            nameTextView.setText(UserInfoHelper.getUserTitleName(message.getFromAccount(), message.getSessionType()));
            UserInfoProvider.UserInfo info = NimUIKit.getUserInfoProvider() == null ? null
                    : NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
            if (info != null && info.getAvatar() != null && info.getAvatar().length() > 0) {
                Picasso.with(context).load(info.getAvatar()).into(avatar);
            }
        }
        readReceiptTextView.setVisibility(!middle && !isReceivedMessage() && message.isRemoteRead() ? View.VISIBLE : View.GONE);
        bindContentView();
    }
}
