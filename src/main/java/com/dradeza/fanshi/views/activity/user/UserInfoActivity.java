/*
 * Shows and edits the signed-in user's avatar, nickname, birthday and gender. onCreate fills the
 * views from the user cached in Global, then requests fresh data that overwrites both the views
 * and that cache. Birthday and gender are edited in dialogs: the choice updates the view at once,
 * and saveBirthday or saveSex writes it into the Global user only when the server accepts it.
 * Avatar and nickname are edited in separate activities started for a result, and onActivityResult
 * copies the values they return into the views.
 */
package com.dradeza.fanshi.views.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.DateUtils;
import com.dradeza.fanshi.Modal.User;
import com.dradeza.fanshi.R;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_userinfo)
public class UserInfoActivity extends BackActivity {
    @ViewInject(R.id.user_avatar)
    private RelativeLayout user_avatar;
    @ViewInject(R.id.user_nickname)
    private RelativeLayout user_nickname;
    @ViewInject(R.id.user_birthday)
    private RelativeLayout user_birthday;
    @ViewInject(R.id.user_sex)
    private RelativeLayout user_sex;


    @ViewInject(R.id.avatar_value)
    private ImageView avatar_value;
    @ViewInject(R.id.nickname_value)
    private TextView nickname_value;
    @ViewInject(R.id.birthday_value)
    private TextView birthday_value;
    @ViewInject(R.id.sex_value)
    private TextView sex_value;


    /**
     * Request codes for the avatar and nickname screens; onActivityResult compares the returned
     * result code against these same values.
     */
    public static final int GOTO_AVATAR = 0x0100;
    public static final int GOTO_NICKNAME = 0x0101;


    /**
     * Kept as a field so the positive-button listener reads the picker inflated for the open
     * dialog; each tap on the birthday row replaces it.
     */
    private DatePicker datePicker;

    /**
     * Same role as datePicker: each tap on the gender row inflates a new group, and the dialog
     * listener reads it back from this field.
     */
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached values fill the views immediately; when the network result arrives, it replaces
        // them.
        loadDataFromCache();

        loadDataFromNetwork();

        setBarTitle(R.string.title_userinfo);
        // Set before finishing, so the caller always hears that the profile may have changed.
        setResult(Activity.RESULT_OK);
    }


    @Override
    public void onResume(){
        super.onResume();

    }

    @Event(R.id.user_avatar)
    private void onAvatarClick(View view){
        Intent intent = new Intent(ctx(),AvatarActivity.class);
        startActivityForResult(intent,GOTO_AVATAR);
    }

    @Event(R.id.user_nickname)
    private void onNicknameClick(View view){
        Intent intent = new Intent(ctx(),ChangeNicknameActivity.class);
        startActivityForResult(intent,GOTO_NICKNAME);
    }
    @Event(R.id.user_birthday)
    private void onBirthdayClick(View view){
        // Seeds the picker from the displayed text, "yyyy-MM" at least; with no birthday set it
        // starts from today. If the text is exactly 10 characters, the day comes from positions
        // 8-10; otherwise it defaults to 01.
        datePicker = (DatePicker) getLayoutInflater().inflate(R.layout.dialog_datepicker,null);
        // Worked examples: "1990-05" gives updateDate(1990, 4, 1), because the picker month is
        // zero-based and the day defaults. "1990-05-17" gives updateDate(1990, 4, 17).
        String date = birthday_value.length() < 7 ? DateUtils.formatDate("yyyy-MM-dd", System.currentTimeMillis())
                : birthday_value.getText().toString();
        String year = date.substring(0,4);
        String month = date.substring(5,7);
        String day = "01";
        if(date.length()==10) day = date.substring(8,10);

        datePicker.updateDate(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));


        ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
        AlertDialog dialog = new AlertDialog.Builder(ctx())
                .setTitle("选择出生年月")
                .setView(datePicker)
                .setPositiveButton("选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Months are padded to two digits and shifted back to one-based, so March
                        // 7, 1990 becomes "1990-03-07", the same shape the picker seeding parses.
                        int month = datePicker.getMonth()+1;
                        int day = datePicker.getDayOfMonth();
                        String date = datePicker.getYear() + "-" +
                                (month>9?month:"0"+month) + "-" +
                                (day>9?day:"0"+day);
                        // The label changes before the save request. If the save fails, the screen
                        // shows the new date while the Global user keeps the old birth.
                        birthday_value.setText(date);

                        //调用APi 保存
                        saveBirthday(date);
                    }
                })
                .setNegativeButton("取消",null)
                .create();
        dialog.show();
    }

    /**
     * Sends field "birth" through app_user_change. Only on success is the cached Global user
     * updated and stored back, so later loadDataFromCache calls see the new value.
     */
    private void saveBirthday(final String birth){
        FanshiApi.app_user_change("birth",birth, new FanshiApi.FanshiCallback(){
            @Override
            public void onSuccess(JSONObject result, JSONObject data) {
                showButtomToast("设置出生年月成功");
                User user = Global.getUser();
                user.setBirth(birth);
                Global.setUser(user);
            }

            @Override
            public void onError(JSONObject result, int errorCode, String msg) {
                showButtomToast(msg);
            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Event(R.id.user_sex)
    private void onSexClick(View view){
        radioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.dialog_sex_radiogroup,null);
        // The preselected button comes from the displayed label: "男" (male) checks sex_men; any
        // other text checks sex_woman.
        if(sex_value.getText().toString().equals("男")){
            radioGroup.check(R.id.sex_men);
        }else{
            radioGroup.check(R.id.sex_woman);
        }
        AlertDialog dialog = new AlertDialog.Builder(ctx())
                .setTitle("选择性别")
                .setView(radioGroup)
                .setPositiveButton("选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sex_men maps to gender 0 and everything else to 1, the same mapping
                        // loadDataFromCache uses to print 男 or 女.
                        if(radioGroup.getCheckedRadioButtonId() == R.id.sex_men){
                            sex_value.setText("男");
                            saveSex(0);
                        }else{
                            sex_value.setText("女");
                            saveSex(1);
                        }
                    }
                })
                .setNegativeButton("取消",null)
                .create();
        dialog.show();
    }
    private void saveSex(final int sex){
        // The gender travels as the string "0" or "1"; the Global user is changed only after the
        // server accepts it.
        FanshiApi.app_user_change("gender",""+sex,new FanshiApi.FanshiCallback(){
            @Override
            public void onSuccess(JSONObject result, JSONObject data) {
                showButtomToast("设置性别成功");
                User user = Global.getUser();
                user.setGender(sex);
                Global.setUser(user);
            }

            @Override
            public void onError(JSONObject result, int errorCode, String msg) {
                showButtomToast(msg);
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Reads the user held by Global; gender 0 shows 男, any other value shows 女.
     */
    private void loadDataFromCache(){
        User user =Global.getUser();
        Picasso.with(ctx())
                .load(user.getIcon()).into(avatar_value);
        nickname_value.setText(user.getNickName());
        birthday_value.setText(user.getBirth());
        sex_value.setText(user.getGender()==0?"男":"女");
    }

    private void loadDataFromNetwork(){
        FanshiApi.app_user_info(new FanshiApi.FanshiCallback(){
            @Override
            public void onSuccess(JSONObject result, JSONObject data) {
                // The user object is read from the "user" key of data and replaces the Global user
                // wholesale at the end of this callback.
                User user = data.getObject("user",User.class);

                Picasso.with(ctx())
                        .load(user.getIcon()).into(avatar_value);
                nickname_value.setText(user.getNickName());
                birthday_value.setText(user.getBirth());
                sex_value.setText(user.getGender()==0?"男":"女");

                Global.setUser(user);
            }

            @Override
            public void onError(JSONObject result, int errorCode, String msg) {
                // A failed refresh only logs, so the views keep the cached values.
                LogUtil.e("load user info error!");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chooses the update by the child's result code; a code matching neither GOTO value leaves
        // the views unchanged.
        if( resultCode == GOTO_AVATAR){
            updateAvatar(data);
        }else if(resultCode == GOTO_NICKNAME ){
            updateNickname(data);
        }
    }

    private void updateAvatar(Intent data){
        LogUtil.e("updateAvatar");
        // The returned URL is loaded straight into the image view; the Global user is not touched
        // here.
        String avatarUrls = data.getStringExtra("avatarUrls");
        Picasso.with(ctx())
                .load(avatarUrls).into(avatar_value);
    }
    private void updateNickname(Intent data){
        LogUtil.e("updateNickname");
        // Only the label changes; the cached Global user keeps its previous nickname.
        String nickname = data.getStringExtra("nickname");
        nickname_value.setText(nickname);
    }
}
