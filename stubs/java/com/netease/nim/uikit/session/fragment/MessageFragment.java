/*
 * Stand-in for NIM UIKit (com.netease.nim.uikit): a chat's message list and input bar over the
 * real NIM SDK. It shows the session's stored messages and those that arrive, sends typed text,
 * shows the customization's actions in the "+" panel, and marks the session read while shown,
 * also for messages that arrive then. It opens at the newest message.
 * Its layout holds input_mask over the input bar, for the app to show.
 */
package com.netease.nim.uikit.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {
    public View rootView;
    private int containerId;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private SessionCustomization customization;
    private final List<IMMessage> items = new ArrayList<>();
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();
    private ListView listView;
    private MsgAdapter adapter;

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    public String getAccount() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        sessionId = getArguments().getString("account");
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        customization = (SessionCustomization) getArguments().getSerializable("customization");

        listView = (ListView) rootView.findViewById(R.id.messageListView);
        adapter = new MsgAdapter();
        listView.setAdapter(adapter);

        final EditText input = (EditText) rootView.findViewById(R.id.editTextMessage);
        rootView.findViewById(R.id.buttonSendMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() > 0) {
                    sendMessage(MessageBuilder.createTextMessage(sessionId, sessionType, text));
                    input.setText("");
                }
            }
        });
        final View actionsLayout = rootView.findViewById(R.id.actionsLayout);
        rootView.findViewById(R.id.buttonMoreFuntionInText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsLayout.setVisibility(actionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        if (customization != null && customization.actions != null) {
            for (int i = 0; i < customization.actions.size(); i++) {
                final BaseAction action = customization.actions.get(i);
                action.setContainer(this, i);
                TextView item = (TextView) inflater.inflate(R.layout.nim_actions_item, (ViewGroup) actionsLayout, false);
                item.setText(action.getTitleId());
                item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.onClick();
                    }
                });
                ((LinearLayout) actionsLayout).addView(item);
            }
        }

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        // This is one query of up to 100 stored messages, with no paging. NIM UIKit loads older
        // messages page by page as the list is pulled down.
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(sessionId, sessionType, 0),
                QueryDirectionEnum.QUERY_OLD, 100, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (result != null) {
                    List<IMMessage> merged = new ArrayList<>(result);
                    for (IMMessage message : items) {
                        if (indexOf(merged, message) < 0) {
                            merged.add(message);
                        }
                    }
                    items.clear();
                    items.addAll(merged);
                    refreshMessageList();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        super.onDestroy();
    }

    public void refreshMessageList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void sendMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        show(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (customization != null && customization.actions != null) {
            for (BaseAction action : customization.actions) {
                if (action.ownsRequestCode(requestCode)) {
                    action.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private static int indexOf(List<IMMessage> list, IMMessage message) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().equals(message.getUuid())) {
                return i;
            }
        }
        return -1;
    }

    private void show(IMMessage message) {
        if (!sessionId.equals(message.getSessionId()) || message.getSessionType() != sessionType) {
            return;
        }
        int index = indexOf(items, message);
        if (index < 0) {
            items.add(message);
        } else {
            items.set(index, message);
        }
        refreshMessageList();
        listView.setSelection(items.size() - 1);
        if (isResumed()) {
            NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, sessionType);
        }
    }

    private final Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage message : messages) {
                show(message);
            }
        }
    };

    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (indexOf(items, message) >= 0) {
                show(message);
            }
        }
    };

    private Class<? extends MsgViewHolderBase> holderOf(IMMessage message) {
        Class<? extends MsgViewHolderBase> holder = null;
        if (message.getMsgType() == MsgTypeEnum.custom) {
            holder = NimUIKit.getMsgItemViewHolder(message.getAttachment());
        } else if (message.getMsgType() == MsgTypeEnum.tip) {
            holder = NimUIKit.getTipMsgViewHolder();
        }
        return holder == null ? MsgViewHolderText.class : holder;
    }

    private class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 8;
        }

        @Override
        public int getItemViewType(int position) {
            Class<? extends MsgViewHolderBase> holder = holderOf(items.get(position));
            if (!holderTypes.contains(holder)) {
                holderTypes.add(holder);
            }
            return holderTypes.indexOf(holder);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MsgViewHolderBase holder;
            if (convertView == null) {
                try {
                    holder = holderOf(items.get(position)).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                convertView = holder.getView(LayoutInflater.from(parent.getContext()), parent);
                convertView.setTag(holder);
            } else {
                holder = (MsgViewHolderBase) convertView.getTag();
            }
            holder.refresh(items.get(position));
            return convertView;
        }
    }
}
