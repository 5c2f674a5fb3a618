/*
 * Stand-in for NIM UIKit (com.netease.nim.uikit): the recent chats over the real NIM SDK, newest
 * first, each with its name, digest, time and unread count. It reports the total unread count,
 * taps and digests to its RecentContactsCallback; a long press offers "删除该聊天" and whatever
 * addLongCustomDialogItem adds.
 */
package com.netease.nim.uikit.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RecentContactsFragment extends Fragment {
    private RecentContactsCallback callback;
    private final List<RecentContact> items = new ArrayList<>();
    private BaseAdapter adapter;

    public void setContainerId(int containerId) {
    }

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    /** Long-press hook: add items to the dialog for this chat. */
    public void addLongCustomDialogItem(CustomAlertDialog alertDialog, RecentContact recent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.nim_recent_contacts, container, false);
        ListView listView = (ListView) root.findViewById(R.id.recent_contacts_list);
        listView.setEmptyView(root.findViewById(R.id.recent_contacts_empty));
        adapter = new RecentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callback.onItemClick(items.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final RecentContact recent = items.get(position);
                CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                dialog.setTitle(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
                dialog.addItem("删除该聊天", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        removeSession(recent.getContactId());
                    }
                });
                addLongCustomDialogItem(dialog, recent);
                dialog.show();
                return true;
            }
        });

        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(changedObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(deletedObserver, true);
        UserInfoHelper.registerObserver(userInfoObserver);
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (result != null) {
                    update(result);
                }
                if (callback != null) {
                    callback.onRecentContactsLoaded();
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(changedObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(deletedObserver, false);
        UserInfoHelper.unregisterObserver(userInfoObserver);
        super.onDestroyView();
    }

    /** Deletes the chat with this account: its recent entry and its messages on the device. */
    public void removeSession(String account) {
        NIMClient.getService(MsgService.class).deleteRecentContact2(account, SessionTypeEnum.P2P);
        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getContactId().equals(account)) {
                items.remove(i);
            }
        }
        refresh();
    }

    private int indexOf(RecentContact recent) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getContactId().equals(recent.getContactId()) && items.get(i).getSessionType() == recent.getSessionType()) {
                return i;
            }
        }
        return -1;
    }

    private void update(List<RecentContact> changed) {
        for (RecentContact recent : changed) {
            int index = indexOf(recent);
            if (index >= 0) {
                items.set(index, recent);
            } else {
                items.add(recent);
            }
        }
        refresh();
    }

    private void refresh() {
        Collections.sort(items, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        int unread = 0;
        for (RecentContact recent : items) {
            unread += recent.getUnreadCount();
        }
        if (callback != null) {
            callback.onUnreadCountChange(unread);
        }
    }

    private String digest(RecentContact recent) {
        String digest = null;
        if (recent.getMsgType() == MsgTypeEnum.custom) {
            digest = callback.getDigestOfAttachment(recent.getAttachment());
            return digest != null ? digest : "[自定义消息]";
        } else if (recent.getMsgType() == MsgTypeEnum.tip) {
            digest = callback.getDigestOfTipMsg(recent);
        } else if (recent.getMsgType() == MsgTypeEnum.file) {
            digest = "[文件]";
        }
        return digest != null ? digest : recent.getContent();
    }

    private final Observer<List<RecentContact>> changedObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recents) {
            update(recents);
        }
    };

    private final Observer<RecentContact> deletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recent) {
            int index = recent == null ? -1 : indexOf(recent);
            if (index >= 0) {
                items.remove(index);
                refresh();
            }
        }
    };

    private final UserInfoObservable.UserInfoObserver userInfoObserver = new UserInfoObservable.UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private class RecentAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_recent_contact_item, parent, false);
            }
            // In this stub times always use the fixed MM-dd HH:mm format; the UIKit list shows a
            // relative time instead, such as only the hour for today's messages.
            RecentContact recent = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_nickname)).setText(
                    UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
            ((TextView) convertView.findViewById(R.id.tv_message)).setText(digest(recent));
            ((TextView) convertView.findViewById(R.id.tv_date_time)).setText(
                    new SimpleDateFormat("MM-dd HH:mm").format(new Date(recent.getTime())));
            TextView unread = (TextView) convertView.findViewById(R.id.unread_count);
            // In this stub the full unread count is shown; the UIKit list caps it, showing 99+ for
            // counts above 99.
            unread.setText(String.valueOf(recent.getUnreadCount()));
            unread.setVisibility(recent.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
