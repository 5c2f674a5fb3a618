/*
 * Shows a chat partner's profile, found by the "yxId" extra, and offers do-not-disturb, complaint,
 * close and delete actions for that conversation. onCreate reads the local notification setting
 * from the NIM FriendService. loadDataFromNetwork then fetches the profile, renders it through
 * changeUI and loadSchoolList, and chains loadChatStatus with the profile's user id. The loading
 * indicator shown by the first request is hidden only by the second request's onFinished. The chat
 * status decides whether the close or the delete button is visible. After a successful close,
 * sendClose swaps the two buttons and updates the local message-count cache and Global's chat
 * status.
 */
package com.dradeza.fanshi.views.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.squareup.picasso.Picasso;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.ACache;
import com.dradeza.fanshi.Commons.DateUtils;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.Modal.FindUser;
import com.dradeza.fanshi.Modal.University;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.fragment.MsgFragment;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_message_settings)
public class MessageSettingsActivity extends BackActivity {

    /**
     * Last status reported by the server; a value of 3 or more shows the delete button instead of
     * close.
     */
    private int chatStatus;

    @ViewInject(R.id.user_avatar)ImageView user_avatar;
    @ViewInject(R.id.user_status)TextView user_status;
    @ViewInject(R.id.user_name)TextView user_name;
    @ViewInject(R.id.user_sex)ImageView user_sex;
    @ViewInject(R.id.user_age)TextView user_age;
    @ViewInject(R.id.user_idcard)ImageView user_idcard;
    @ViewInject(R.id.user_isrealname)TextView user_isrealname;
    @ViewInject(R.id.user_sign)ImageView user_sign;
    @ViewInject(R.id.user_issign)TextView user_issign;
    @ViewInject(R.id.school_list)LinearLayout school_list;
    @ViewInject(R.id.is_sign)private TextView isSigned;
    @ViewInject(R.id.not_disturb_switch)ShSwitchView not_disturb_switch;
    @ViewInject(R.id.delete_btn)Button delete_btn;
    @ViewInject(R.id.close_btn)Button close_btn;
    /**
     * Conversation key used for the NIM notification setting, the profile lookup, the
     * message-count cache key and Global's chat status.
     */
    private String yxId;
    /**
     * Parsed profile, set only in loadDataFromNetwork's success callback; the complaint and close
     * requests take the user id from it.
     */
    private FindUser itemData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        yxId = getIntent().getStringExtra("yxId");

        // The switch stands for do-not-disturb, so it shows the inverse of the notify flag: notify
        // true leaves the switch off.
        boolean needMessageNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(yxId);
        not_disturb_switch.setOn(!needMessageNotify);
        not_disturb_switch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Writes the inverted state back to NIM; the callback only logs the key and the
                // flag and ignores its result code and exception.
                NIMClient.getService(FriendService.class).setMessageNotify(yxId,!isOn).setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int i, Void aVoid, Throwable throwable) {
                        LogUtil.e("[IM]消息免打扰 "+yxId+"  "+!isOn);
                    }
                });
            }
        });
        loadDataFromNetwork();

        setBarTitle(R.string.title_message_settings);
    }

    private void loadDataFromNetwork(){
        showLoading();
        // onFinished here leaves the loading indicator up. It is hidden by loadChatStatus, which
        // starts only from onSuccess; on error the activity closes instead.
        FanshiApi.app_im_userInfoByYxId(yxId, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                itemData = JSON.toJavaObject(data, FindUser.class);
                changeUI();

                // Chains the status request using the id from the parsed profile, so the buttons
                // are set after the profile is shown.
                loadChatStatus(itemData.getUser().getId());
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                showButtomToast(desc);
                finish();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void loadChatStatus(String userId){
        FanshiApi.app_im_chatStatus(userId, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                chatStatus = data.getIntValue("status");
                // For example, status 2 shows close and hides delete, while status 3 or 4 shows
                // delete and hides close.
                if(chatStatus >= 3){
                    delete_btn.setVisibility(View.VISIBLE);
                    close_btn.setVisibility(View.GONE);
                }else{
                    delete_btn.setVisibility(View.GONE);
                    close_btn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    @Event(R.id.complaint_btn)
    private void onComplaintBtnClick(View view){
        Intent intent = new Intent(ctx(),ComplaintActivity.class);
        // ComplaintActivity reads an int extra, so the string id is parsed here; a non-numeric id
        // throws NumberFormatException.
        intent.putExtra("userId",Integer.parseInt(itemData.getUser().getId()));
        startActivity(intent);
    }

    @Event(R.id.delete_btn)
    private void onDeleteBtnClick(View v){
        new AlertDialog.Builder(ctx())
                .setTitle("确定删除对话吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the session from the contacts list held through MsgFragment
                        // before the result is set and the screen closes.
                        MsgFragment.instace.contactsFragment.removeSession(yxId);
                        // RESULT_DELETE tells the caller the conversation was deleted.
                        setResult(pMessageActivity.RESULT_DELETE);
                        finish();
                    }
                })
                .setNegativeButton("取消",null)
                .create().show();
    }

    @Event(R.id.close_btn)
    private void onCloseBtnClick(View v){
        ACache cache = ACache.get(ctx());
        // Per-conversation local message count; null when nothing is cached, for instance after
        // sendClose has removed it.
        Integer messageCount = (Integer)cache.getAsObject("message_local_count_"+yxId);
        // The close is confirmed directly when Global reports status 1 or no count is cached;
        // otherwise the cached count decides.
        if(Global.getChatStatus(yxId) == 1 || messageCount == null) {
            new AlertDialog.Builder(ctx())
                    .setTitle("确定关闭对话吗？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendClose();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create().show();
        }else{
            // Needs more than three: a count of 4 gets the confirm dialog, while a count of 3 gets
            // only an informational dialog that cannot close the chat.
            if(messageCount > 3) {
                new AlertDialog.Builder(ctx())
                        .setTitle("确定关闭对话吗？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendClose();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
            }else{
                new AlertDialog.Builder(ctx())
                        .setTitle("对方回复三条消息以上才能关闭")
                        .setPositiveButton("确定",null)
                        .create().show();
            }
        }

    }

    private void sendClose(){
        showLoading();
        // On success the buttons swap as they do for status 3 or more, the cached count is dropped
        // and Global records status 4 for this conversation; the chatStatus field itself is not
        // changed.
        FanshiApi.app_im_close(itemData.getUser().getId(), new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                showButtomToast("对话已关闭");
                delete_btn.setVisibility(View.VISIBLE);
                close_btn.setVisibility(View.GONE);

                ACache.get(ctx()).remove("message_local_count_"+yxId);
                Global.setChatStatus(yxId,4);
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /**
     * Reads itemData throughout, so it runs only from the profile request's success callback.
     */
    private void changeUI(){
        Picasso.with(ctx()).load(itemData.getUser().getIcon()).into(user_avatar);
        if(itemData.getIsOnline()){
            user_status.setText("在线");
            user_status.setTextColor(
                    x.app().getResources().getColor(R.color.font_status_color)
            );
        }else{
            user_status.setText("");
            user_status.setTextColor(
                    x.app().getResources().getColor(R.color.font_high_filter_color)
            );
        }

        user_name.setText(itemData.getUser().getNickName());
        // Gender 0 selects the male icon; any other value selects the female icon.
        if(itemData.getUser().getGender() == 0){
            user_sex.setImageResource(R.drawable.icon_male);
        }else{
            user_sex.setImageResource(R.drawable.icon_female);
        }
        user_age.setText(DateUtils.getAge(itemData.getUser().getBirth())+"岁");

        // Only real-name status 2 shows the id badge and its label; any other value hides both.
        if(itemData.getUser().getRealNameStatus() == 2){
            user_idcard.setVisibility(View.VISIBLE);
            user_isrealname.setVisibility(View.VISIBLE);
        }else{
            user_idcard.setVisibility(View.GONE);
            user_isrealname.setVisibility(View.GONE);
        }

        // Only sign status 2 sets the signed label; otherwise the label is cleared.
        if(itemData.getUser().getSignStatus() == 2){
            isSigned.setText("已签约");
        }else{
            isSigned.setText("");
        }

        loadSchoolList();
    }

    private void loadSchoolList() {
        // Clears earlier rows so that rebuilding the list does not duplicate them.
        school_list.removeAllViews();
        List<University> list = itemData.getUniversity();
        for(int i=0;i<list.size();i++) {
            University item = list.get(i);

            // Each row is inflated from item_apply_university without a parent and gets a text
            // block plus a verified icon and label.
            RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_apply_university, null);
            String firstText = item.getSchoolName();
            // Line one is name/start-end/study state, followed by four spaces and province/city.
            // The college and profession line is added only after the 30-character check, so it
            // never affects the split.
            firstText += "/" + item.getStartTime() + "-" + item.getEndTime();
            firstText += "/" + (item.getGraduate() == 0 ? "在读" : "毕业");
            firstText += "    " + item.getProvinceName() + "/" + item.getCityName();
            // When the first line passes 30 characters, its first slash becomes a line break. That
            // slash follows the school name unless the name contains one, so the name ends up on
            // its own line.
            if(firstText.length() > 30){
                firstText = firstText.replaceFirst("/","\n");
            }
            firstText += "\n"+item.getCollegeName() + "/" + item.getProfession();
            TextView finduser_school = (TextView) view.findViewById(R.id.finduser_school);
            finduser_school.setText(firstText);

            TextView auth_text = (TextView) view.findViewById(R.id.auth_text);
            ImageView auth_icon = (ImageView) view.findViewById(R.id.auth_icon);
            // Only university status 2 counts as verified; every other value shows the unconfirmed
            // icon.
            if (item.getStatus() == 2) {
                auth_icon.setImageResource(R.drawable.icon_college_affirm);
                auth_text.setText("已认证");
            } else {
                auth_icon.setImageResource(R.drawable.icon_college_unconfiremed);
                auth_text.setText("未认证");
            }

            school_list.addView(view);

            // A divider goes between rows but not after the last, so three schools get two
            // dividers. Each divider is 1dp high with 5dp side margins and 10dp top and bottom
            // margins.
            if(i != list.size()-1) {
                View sp = new View(ctx());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(ctx(), 1));
                int dp10 = DisplayUtils.dip2px(ctx(), 10);
                int dp5 = DisplayUtils.dip2px(ctx(), 5);
                layoutParams.setMargins(dp5, dp10, dp5, dp10);
                sp.setLayoutParams(layoutParams);
                sp.setBackgroundResource(R.color.line_color);
                school_list.addView(sp);
            }
        }
    }

}
