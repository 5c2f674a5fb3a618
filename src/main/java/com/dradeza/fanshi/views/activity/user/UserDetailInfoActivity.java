/*
 * Shows another user's profile, fetched by the ID passed in the "sessionId" intent extra. onCreate
 * stores that ID and calls getUserInfoByYXID, which posts it to the userInfoByYxId endpoint. On
 * success the response data is parsed into itemData. showUser then fills the header views from
 * itemData and calls showUniversty, which builds one row per university. Because both display
 * methods read itemData, they run only from the success callback.
 */
package com.dradeza.fanshi.views.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.Commons.DateUtils;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.Modal.FindUser;
import com.dradeza.fanshi.Modal.University;
import com.dradeza.fanshi.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_detail_info)
public class UserDetailInfoActivity extends BackActivity {
    @ViewInject(R.id.user_avatar)
    private ImageView user_avatar;
    @ViewInject(R.id.user_status)
    private TextView user_status;
    @ViewInject(R.id.user_name)
    private TextView user_name;
    @ViewInject(R.id.user_sex)
    private ImageView user_sex;
    @ViewInject(R.id.user_age)
    private TextView user_age;
    @ViewInject(R.id.user_idcard)
    private ImageView user_idcard;
    @ViewInject(R.id.user_isrealname)
    private TextView user_isrealname;
    @ViewInject(R.id.user_sign)
    private ImageView user_sign;
    @ViewInject(R.id.user_issign)
    private TextView user_issign;


    @ViewInject(R.id.detail_school_list)
    private LinearLayout school_list;


    private String yxId; //云信ID
    /**
     * Null until the request succeeds; showUser and showUniversty read it without checks, so they
     * must not run before onSuccess.
     */
    private FindUser itemData;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("个人信息");
        setRightIconVisible(false);

        yxId =getIntent().getStringExtra("sessionId");

        getUserInfoByYXID();
    }

    //根据云信ID取用户的信息
    private void getUserInfoByYXID(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("yxId",this.yxId);

        FanshiApi.post(params, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject result, JSONObject data) {
                // Re-serializes the data object and parses the text into FindUser, so the
                // university list arrives as typed University objects.
                itemData = JSON.parseObject(data.toJSONString(),FindUser.class);

                showUser();
            }
            @Override
            public void onError(JSONObject result, int errorCode, String msg) {

            }

            @Override
            public void onFinished() {

            }
        }.setApi("/app/im/userInfoByYxId.htm"));
    }

    private void showUser(){
        Picasso.with(ctx())
                .load(itemData.getUser().getIcon()).into(user_avatar);
        // Online users get the "在线" (online) label in the status color; otherwise the text is
        // cleared and the color switched, so nothing is visible.
        if(itemData.getIsOnline()){
            user_status.setText("在线");
            user_status.setTextColor(x.app().getResources().getColor(R.color.font_status_color));
        }else{
            user_status.setText("");
            user_status.setTextColor(x.app().getResources().getColor(R.color.font_high_filter_color));
        }


        user_name.setText(itemData.getUser().getNickName());
        // Gender 0 picks the male icon; every other value, not just 1, shows the female icon.
        if (itemData.getUser().getGender()==0) {
            user_sex.setImageResource(R.drawable.icon_male);
        }else{
            user_sex.setImageResource(R.drawable.icon_female);
        }
        // The age comes from DateUtils.getAge on the birth string, followed by the "岁" (years old)
        // suffix.
        user_age.setText(DateUtils.getAge(itemData.getUser().getBirth())+"岁");

        // Only status 2 shows the ID-card icon and its label; any other value hides both with
        // GONE, so they take no space.
        if(itemData.getUser().getRealNameStatus()==2){
            user_idcard.setVisibility(View.VISIBLE);
            user_isrealname.setVisibility(View.VISIBLE);
        }else{
            user_idcard.setVisibility(View.GONE);
            user_isrealname.setVisibility(View.GONE);
        }
        // The sign badge pair follows the same rule: only status 2 makes it visible.
        if(itemData.getUser().getSignStatus()==2){
            user_sign.setVisibility(View.VISIBLE);
            user_issign.setVisibility(View.VISIBLE);
        }else{
            user_sign.setVisibility(View.GONE);
            user_issign.setVisibility(View.GONE);
        }

        showUniversty();
    }


    private void showUniversty(){
        // Clearing first means a repeat call rebuilds the list instead of appending duplicate
        // rows.
        school_list.removeAllViews();
        List<University> list = itemData.getUniversity();
        for (int i=0;i<list.size();i++){
            University item = list.get(i);
            RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_apply_university, null);
            String firstText = item.getSchoolName();
            // The first line is built as name/start-end/state, then location. For example, a
            // 10-character name with times 2015 and 2019, "/在读", four spaces and a 7-character
            // "province/city" reaches 34 characters.
            firstText+="/"+item.getStartTime()+"-"+item.getEndTime();
            firstText+="/"+(item.getGraduate()==0?"在读":"毕业");
            firstText+="    "+item.getProvinceName()+"/"+item.getCityName();
            // Past 30 characters, the first "/" becomes a line break, moving the dates onto their
            // own line; in the 34-character example the name ends up alone on line one.
            if(firstText.length()>30){
                firstText = firstText.replaceFirst("/","\n");
            }
            // College and profession are appended after the length check, so they never count
            // toward the 30-character limit.
            firstText+="\n"+item.getCollegeName()+"/"+item.getProfession();


            TextView finduser_school = (TextView) view.findViewById(R.id.finduser_school);
            finduser_school.setText(firstText);

            TextView auth_text = (TextView) view.findViewById(R.id.auth_text);
            ImageView auth_icon= (ImageView)view.findViewById(R.id.auth_icon);
            // Status 2 shows the confirmed icon with "已认证" (verified); any other status shows
            // "未认证" (unverified).
            if(item.getStatus()==2){
                auth_icon.setImageResource(R.drawable.icon_college_affirm);
                auth_text.setText("已认证");
            }else{
                auth_icon.setImageResource(R.drawable.icon_college_unconfiremed);
                auth_text.setText("未认证");
            }

            school_list.addView(view);

            // The last row is skipped, so n schools get n-1 separators: 1dp-high lines with 5dp
            // side margins and 10dp above and below.
            if(i!=list.size()-1){
                View sp = new View(ctx());
                LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(ctx(),1));
                int dp10 = DisplayUtils.dip2px(ctx(),10);
                int dp5 = DisplayUtils.dip2px(ctx(),5);
                layoutParams.setMargins(dp5,dp10,dp5,dp10);
                sp.setLayoutParams(layoutParams);
                sp.setBackgroundResource(R.color.line_color);
                school_list.addView(sp);
            }
        }
    }
}
