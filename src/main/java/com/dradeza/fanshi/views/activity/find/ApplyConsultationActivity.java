/*
 * Shows a found user's profile and lets the current user send a consultation request or, if a chat
 * is already allowed, jump to the message screen. onCreate reads the user as JSON from the "data"
 * intent extra, fills the header and university list, then asks the server for the chat status
 * unless the profile is the logged-in account. That status, together with Global.isVIP and
 * Global.fanbiNumber, decides which tips show and what the send button does through sendBtnType.
 * Clicking send validates the text, shows a confirm dialog, and either posts the request or opens
 * OpenVipActivity; two event-bus handlers reset the layout or close the screen.
 */
package com.dradeza.fanshi.views.activity.find;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.NimUIKit;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.DateUtils;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.Modal.FindUser;
import com.dradeza.fanshi.Modal.OrderInfoBO;
import com.dradeza.fanshi.Modal.University;
import com.dradeza.fanshi.Modal.UserIncome;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.message.pMessageActivity;
import com.dradeza.fanshi.views.activity.pay.OpenVipActivity;
import com.dradeza.fanshi.views.fragment.FindFragment;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_applyconsultation)
public class ApplyConsultationActivity extends BackActivity implements TextWatcher {
    /**
     * Points at the most recently created instance; assigned in onCreate and not cleared anywhere
     * here.
     */
    public static ApplyConsultationActivity instance;

    @ViewInject(R.id.user_avatar)
    ImageView user_avatar;
    @ViewInject(R.id.user_name)
    TextView user_name;
    @ViewInject(R.id.user_sex)
    ImageView user_sex;
    @ViewInject(R.id.user_age)
    TextView user_age;
    @ViewInject(R.id.user_idcard)
    ImageView user_idcard;
    @ViewInject(R.id.user_isrealname)
    TextView user_isrealname;
    @ViewInject(R.id.user_sign)
    ImageView user_sign;
    @ViewInject(R.id.user_issign)
    TextView user_issign;
    @ViewInject(R.id.user_status)
    TextView user_status;
    @ViewInject(R.id.send_btn)
    Button send_btn;
    @ViewInject(R.id.content_edit)
    EditText content_edit;
    @ViewInject(R.id.content_error_label)
    TextView content_error_label;

    @ViewInject(R.id.school_list)
    LinearLayout school_list;
    @ViewInject(R.id.is_have_fanbi_tips)
    private View havaFanbiTips;
    @ViewInject(R.id.has_fanbi_number)
    private TextView fanbiSurplus;
    @ViewInject(R.id.is_no_fanbi_tips)
    private View noFanbiTips;
    @ViewInject(R.id.is_vip_user_tips)
    private View isVipTips;
    @ViewInject(R.id.is_sign)
    private TextView isSign;

    /**
     * Parsed from the intent's "data" extra in loadData; every later method reads the user's id
     * and yxId from it, so it must be set before any of them runs.
     */
    FindUser itemData;

    /**
     * sendBtnType picks the confirm action: SEND_APPLY posts the request, while 2 (set only when a
     * non-VIP has a Global.fanbiNumber of 0) opens OpenVipActivity instead.
     */
    private final static int SEND_APPLY = 1;
    private int sendBtnType = SEND_APPLY;

    long startTime;
    /**
     * Chat status from the server; it stays 0 until app_im_chatStatus succeeds, and a value of 1
     * or 2 makes the send button open the chat instead of applying.
     */
    int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        startTime = System.currentTimeMillis();
        // loadData fills the views and may start the network request; the text listener from
        // initView is attached only afterwards.
        loadData();
        initView();
        setBarTitle(R.string.title_applyconsultation);

    }

    private void loadData() {
        String itemStr = getIntent().getStringExtra("data");
        // An absent or empty extra closes the screen with a toast instead of parsing.
        if (itemStr == null || itemStr.length() == 0) {
            showButtomToast("数据错误");
            finish();
        } else {
            // 缓存各成员数据
            itemData = JSON.parseObject(itemStr, FindUser.class);

            Picasso.with(ctx()).load(itemData.getUser().getIcon()).into(user_avatar);

            // Online users get the status label in the status color; offline users get an empty
            // label.
            if (itemData.getIsOnline()) {
                user_status.setText("在线");
                user_status.setTextColor(x.app().getResources().getColor(R.color.font_status_color));
            }else {
                user_status.setText("");
                user_status.setTextColor(x.app().getResources().getColor(R.color.font_high_filter_color));
            }

            user_name.setText(itemData.getUser().getNickName());
            // Gender 0 selects the male icon; any other value selects the female one.
            if (itemData.getUser().getGender() == 0) {
                user_sex.setImageResource(R.drawable.icon_male);
            }
            else {
                user_sex.setImageResource(R.drawable.icon_female);
            }

            user_age.setText(DateUtils.getAge(itemData.getUser().getBirth()) + "岁");

            // Only realNameStatus 2 shows the ID badge and its label; every other value hides
            // both.
            if (itemData.getUser().getRealNameStatus() == 2) {
                user_idcard.setVisibility(View.VISIBLE);
                user_isrealname.setVisibility(View.VISIBLE);
            }
            else {
                user_idcard.setVisibility(View.GONE);
                user_isrealname.setVisibility(View.GONE);
            }

            // Likewise, only signStatus 2 fills the signed label; any other value clears it.
            if (itemData.getUser().getSignStatus() == 2)
                isSign.setText("已签约");
            else
                isSign.setText("");

            loadSchoolList();

            // When the profile is the logged-in account's own, the input, error label and button
            // are hidden and no chat status is requested, so status stays 0.
            if (itemData.getUser().getYxId().equals(NimUIKit.getAccount())) {
                content_edit.setVisibility(View.GONE);
                content_error_label.setVisibility(View.GONE);
                send_btn.setVisibility(View.GONE);
            } else
                loadDataFromNetwork();
        }
    }

    private void loadDataFromNetwork() {
        showLoading();
        // Requests the chat status for the shown user's id; the loading indicator shown just
        // before is hidden in onFinished.
        FanshiApi.app_im_chatStatus(itemData.getUser().getId(), new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                status = data.getIntValue("status");
                // The status is cached in Global under the user's yxId before the layout is
                // chosen.
                Global.setChatStatus(itemData.getUser().getYxId(), status);
                if (status == 1 || status == 2) {
                    content_edit.setVisibility(View.GONE);
                    content_error_label.setVisibility(View.INVISIBLE);
                    send_btn.setVisibility(View.VISIBLE);
                    send_btn.setText("聊天");
                } else {
                    // For any other status: VIPs see the VIP tip; non-VIPs with a
                    // Global.fanbiNumber of 0 get the no-balance tip and sendBtnType 2; non-VIPs
                    // with a balance see it in fanbiSurplus and keep SEND_APPLY.
                    if (Global.isVIP) {
                        isVipTips.setVisibility(View.VISIBLE);
                        send_btn.setText("发射申请");
                        send_btn.setVisibility(View.VISIBLE);
                        content_edit.setVisibility(View.VISIBLE);
                        content_error_label.setVisibility(View.INVISIBLE);
                        sendBtnType = SEND_APPLY;
                    } else {
                        isVipTips.setVisibility(View.GONE);
                        if (Global.fanbiNumber == 0) {
                            noFanbiTips.setVisibility(View.VISIBLE);
                            content_edit.setVisibility(View.VISIBLE);
                            content_error_label.setVisibility(View.INVISIBLE);
                            send_btn.setVisibility(View.VISIBLE);
                            send_btn.setText("发射申请");
                            sendBtnType = 2;
                        } else {
                            fanbiSurplus.setText(String.valueOf(Global.fanbiNumber));
                            havaFanbiTips.setVisibility(View.VISIBLE);
                            content_edit.setVisibility(View.VISIBLE);
                            content_error_label.setVisibility(View.INVISIBLE);
                            send_btn.setVisibility(View.VISIBLE);
                            send_btn.setText("发射申请");
                            sendBtnType = SEND_APPLY;
                        }
                    }
                }
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                showButtomToast(desc);
                // On failure every input control is hidden, so nothing can be sent from this
                // screen.
                send_btn.setVisibility(View.GONE);
                content_edit.setVisibility(View.GONE);
                content_error_label.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void loadSchoolList() {
        // Clears earlier rows first so a repeated call does not duplicate them.
        school_list.removeAllViews();
        List<University> universities = itemData.getUniversity();
        for (int i = 0; i < universities.size(); i++) {
            University item = universities.get(i);

            // Each university gets its own inflated row, created without a parent and added to
            // school_list below.
            RelativeLayout collegeDetailsLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_apply_university, null);

            String firstText = item.getSchoolName();
            // Example: school A, 2015 to 2019, graduate 1, province P, city C gives "A/2015-2019/"
            // plus the graduated label, four spaces, then "P/C".
            firstText += "/" + item.getStartTime() + "-" + item.getEndTime();
            firstText += "/" + (item.getGraduate() == 0 ? "在读" : "毕业");
            firstText += "    " + item.getProvinceName() + "/" + item.getCityName();
            // Past 30 characters only the first slash becomes a line break, putting the school
            // name on its own line; the college and profession line is appended after this check
            // and does not count toward the 30.
            if (firstText.length() > 30) {
                firstText = firstText.replaceFirst("/", "\n");
            }

            firstText += "\n" + item.getCollegeName() + "/" + item.getProfession();
            TextView college = (TextView) collegeDetailsLayout.findViewById(R.id.finduser_school);
            college.setText(firstText);

            TextView authText = (TextView) collegeDetailsLayout.findViewById(R.id.auth_text);
            ImageView authIcon = (ImageView) collegeDetailsLayout.findViewById(R.id.auth_icon);
            // Status 2 shows the verified icon and label; any other status shows the unverified
            // pair.
            if (item.getStatus() == 2) {
                authIcon.setImageResource(R.drawable.icon_college_affirm);
                authText.setText("已认证");
            } else {
                authIcon.setImageResource(R.drawable.icon_college_unconfiremed);
                authText.setText("未认证");
            }

            school_list.addView(collegeDetailsLayout);

            // A 1dp divider with 5dp side and 10dp vertical margins goes between rows but not
            // after the last, so three universities get two dividers.
            if (i != universities.size() -1) {
                View sp = new View(ctx());
                LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(ctx(), 1));
                int margX10 = DisplayUtils.dip2px(ctx(), 10);
                int margX5 = DisplayUtils.dip2px(ctx(), 5);
                sl.setMargins(margX5, margX10, margX5, margX10);
                sp.setLayoutParams(sl);
                sp.setBackgroundResource(R.color.line_color);
                school_list.addView(sp);
            }
        }
    }

    private void initView() {
        content_edit.addTextChangedListener(this);
    }

    @Event(value = R.id.send_btn)
    private void onSendBtnClick(View v) {
        checkSubmit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Styles whichever EditText has focus: bold while it holds text, style 0 once it is emptied.
     */
    @Override
    public void afterTextChanged(Editable s) {
        View curFocus = getCurrentFocus();
        if (curFocus != null
                && curFocus instanceof EditText) {
            EditText et = (EditText) curFocus;
            if (s.length() == 0)
                et.setTextAppearance(ctx(), 0);
            else
                et.setTextAppearance(ctx(), R.style.EditText_BoldText);
        }
    }

    /**
     * Validates when the input loses focus, so the error label can appear before send is pressed.
     */
    @Event(value = R.id.content_edit, type = View.OnFocusChangeListener.class)
    private void onEditBlur(View view, boolean focus) {
        if (focus == false) {
            checkInputEmpty();
        }
    }

    /**
     * Hides the soft keyboard first, then returns true if the input is hidden or its trimmed text
     * is 5 to 200 characters inclusive; otherwise it shows the remark note and returns false.
     * Example: "  hi  " trims to length 2 and fails.
     */
    private boolean checkInputEmpty() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);

        if (content_edit.getVisibility() == View.GONE) {
            content_error_label.setVisibility(View.INVISIBLE);
            return true;
        }

        String value = content_edit.getText().toString().trim();
        if (value != null && value.length() >= 5
                && value.length() <= 200) {
            content_error_label.setVisibility(View.INVISIBLE);
        } else {
            content_error_label.setText(R.string.label_apply_remark_note);
            content_error_label.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    private void checkSubmit() {
        // With status 1 or 2 no text is required; the button just opens the chat.
        if (status == 1 || status == 2) {
            gotoMessageTab();
        } else {
            if (checkInputEmpty()) {
                AlertDialog send_confirm = new AlertDialog.Builder(ctx())
                        .setView(R.layout.dialog_apply_reminder)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // sendBtnType is read when the confirm button is pressed, not when
                                // the dialog is built.
                                if (sendBtnType == SEND_APPLY) {
                                    sendApply();
                                } else if (sendBtnType == 2) {
                                    Intent it = new Intent(ApplyConsultationActivity.this,
                                            OpenVipActivity.class);
                                    //itent充值消费用
                                    it.putExtra("userName",itemData.getUser().getNickName());
                                    it.putExtra("yxId",itemData.getUser().getYxId());
                                    it.putExtra("userId",itemData.getUser().getId());
                                    it.putExtra("content",content_edit.getText().toString().trim());
                                    //给vip设置的0标记
                                    it.putExtra("buyType",0);
                                    startActivity(it);
                                }
                            }
                        })
                        .create();
                send_confirm.show();
            }
        }
    }

    /**
     * Event-bus handler for a UserIncome post: switches the layout to the VIP state and resets
     * sendBtnType to SEND_APPLY, the same settings as the VIP branch of loadDataFromNetwork.
     */
    @Subscribe
    public void updateUI(UserIncome success){
        isVipTips.setVisibility(View.VISIBLE);
        send_btn.setText("发射申请");
        send_btn.setVisibility(View.VISIBLE);
        content_edit.setVisibility(View.VISIBLE);
        content_error_label.setVisibility(View.INVISIBLE);
        sendBtnType = SEND_APPLY;
    }

    private void sendApply() {
        final String content = content_edit.getText().toString().trim();
        showLoading();
        // Sends the trimmed text; checkSubmit has already run checkInputEmpty, which enforces the
        // 5 to 200 length while the input is visible.
        FanshiApi.app_im_apply(itemData.getUser().getId(), content, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                // Caches chat status 1, the value that turns the button into a chat button, then
                // leaves for the message screen.
                Global.setChatStatus(itemData.getUser().getYxId(), 1);
                showButtomToast("申请咨询成功");
                gotoMessageTab();
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                // Code 4026 gets its own toast and keeps the button text; any other error shows a
                // retry toast and relabels the button for a retry.
                if (code == 4026) {
                    showButtomToast("今日申请次数超限~");
                } else {
                    showButtomToast("发射申请失败，请重试");
                    send_btn.setText("重新发射");
                }
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /**
     * Event-bus handler: any OrderInfoBO post closes this screen.
     */
    @Subscribe
    public void finishActivity(OrderInfoBO or){
        finish();
    }

    private void gotoMessageTab() {
        // The yxId result is set before finish so the caller receives it as result code
        // GOTO_APPLY_CONSULTATION while the message screen opens.
        Intent data = new Intent();
        data.putExtra("yxId", itemData.getUser().getYxId());
        // The message screen is started before setResult and finish, so this activity closes
        // behind it.
        pMessageActivity.start(ctx(), itemData.getUser().getYxId(), null);
        setResult(FindFragment.GOTO_APPLY_CONSULTATION, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
