/*
 * Checks the user's identity before a password change. The user requests a code for their phone,
 * enters it, and the server verifies it before SetNewPasswordActivity opens.
 * app_user_changePwdStep1 requests the code and starts a 60-second countdown that keeps the
 * request button disabled. app_user_changePwdStep2 verifies the 4-character code. When
 * SetNewPasswordActivity returns RESULT_OK, the user is logged out and
 * FanshiApplication.finishToActivity is called with LoginActivity.
 */
package com.dradeza.fanshi.views.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.FanshiApplication;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.User;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.LoginActivity;
import com.dradeza.fanshi.views.activity.SetNewPasswordActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_changepassword)
public class ChangePasswordActivity extends BackActivity implements TextWatcher{


    @ViewInject(R.id.phonecode_edit)
    private EditText phonecode_edit;
    @ViewInject(R.id.phonecode_error_label)
    private TextView phonecode_error_label;
    @ViewInject(R.id.phonecode_getbtn)
    private TextView phonecode_getbtn;

    @ViewInject(R.id.phone_value)
    TextView phone_value;


    /**
     * Seconds left before another code can be requested. The request callback sets it, and
     * CountdownTask decrements it on the timer thread.
     */
    private int countdown = 0;
    /**
     * Non-null while a countdown runs. It is cleared when the count reaches zero or the screen is
     * destroyed.
     */
    private Timer timer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attached at once, because this field is never filled from code.
        phonecode_edit.addTextChangedListener(this);

        // The cached user fills the label first, and the request then refreshes both the label and
        // the cache.
        loadData(true);
        loadData(false);
        setBarTitle(R.string.title_changepassword);
    }


    private void loadData(boolean fromCache){
        if (fromCache) {
            String p = Global.getUser().getPhone();
            // Masks characters 3 to 6, so an 11-digit "12345678901" becomes "123****8901". The
            // phone must have at least 7 characters, since substring(7) is taken.
            p = p.substring(0, 3) + "****" + p.substring(7, p.length());
            phone_value.setText("接收号码：" + p);
        }else {
            FanshiApi.app_user_info(new FanshiApi.FanshiCallback() {
                @Override
                public void onSuccess(JSONObject resp, JSONObject data) {
                    User user = data.getObject("user", User.class);
                    // On error the cached label is left as it is, because onError is empty.
                    Global.setUser(user);

                    String p = user.getPhone();
                    p = p.substring(0, 3) + "****" + p.substring(7, p.length());
                    phone_value.setText("接收号码：" + p);
                }

                @Override
                public void onError(JSONObject resp, int code, String desc) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }



    //-------------------------
    // event method
    //-------------------------
    // submit btn
    @Event(R.id.changeBtn)
    private void onNextBtnClick(View v){
        checkSubmit();
    }
    // get phone code button
    @Event(R.id.phonecode_getbtn)
    private void onGetphoneCodeClick(View v){
        getPhoneCode();
    }
    // phone code input
    @Event(value = R.id.phonecode_edit, type = View.OnFocusChangeListener.class)
    private void onEditBlur(View v, boolean hasFocus){
        if (!hasFocus){
            checkInputEmpty();
        }
    }


    private boolean checkInputEmpty(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phonecode_edit.getWindowToken(), 0);

        String phonecode = phonecode_edit.getText().toString().trim();
        // Only exactly 4 characters after trimming pass, so "12345" or "" shows the note. The
        // keyboard is hidden on every check.
        if (null == phonecode || phonecode.length() == 0 || phonecode.length() != 4) {
            phonecode_error_label.setText(R.string.label_changepassword_note);
            phonecode_error_label.setVisibility(View.VISIBLE);

            return false;
        }else {
            phonecode_error_label.setVisibility(View.INVISIBLE);

            return true;
        }
    }

    private void getPhoneCode(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phonecode_edit.getWindowToken(), 0);

        showLoading();
        FanshiApi.app_user_changePwdStep1(new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                showButtomToast(R.string.toast_getphonecode_success);
                // A reply that comes after the screen has closed starts no countdown.
                if (isFinishing()){
                    return;
                }

                // With zero delay and a 1000 ms period, the first tick shows 59 at once. The 60th
                // tick, about 59 seconds later, reaches 0 and restores the button.
                countdown = 60;
                phonecode_getbtn.setEnabled(false);
                phonecode_getbtn.setTextColor(getResources().getColor(R.color.font_agreement_color));
                // A running countdown is cancelled first, so two tasks never decrement the same
                // counter.
                if (timer != null){
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new CountdownTask(), 0, 1000);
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
     * One tick of the countdown, scheduled every second by getPhoneCode.
     */
    public class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // This decrement runs on the timer thread; the posted runnable shows the value of its
            // own tick, so a late runnable still sees its zero.
            final int count = --countdown;
            LogUtil.i("run "+count);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    phonecode_getbtn.setText(count+"秒");

                    // At zero, the button's text, enabled state and colour are restored, and the
                    // timer cancels itself from the UI thread.
                    if (count == 0) {
                        phonecode_getbtn.setText(R.string.label_phonecode_getbtn);
                        phonecode_getbtn.setEnabled(true);
                        phonecode_getbtn.setTextColor(getResources().getColor(R.color.button_blue_color));

                        timer.cancel();
                        timer = null;
                    }
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from posting UI updates after the screen is
        // destroyed.
        super.onDestroy();
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private void checkSubmit(){
        if (!checkInputEmpty()) {
            return ;
        }
        // The trimmed text of phonecode_edit, already checked to be 4 characters.
        final String imgCode = phonecode_edit.getText().toString().trim();

        showLoading();
        FanshiApi.app_user_changePwdStep2(imgCode, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                showButtomToast("验证账号成功");

                Intent intent = new Intent(ctx(), SetNewPasswordActivity.class);
                // TYPE_CHANGE_PASSWORD is both the "type" extra and the request code;
                // onActivityResult does not check the request code, only RESULT_OK.
                intent.putExtra("type", SetNewPasswordActivity.TYPE_CHANGE_PASSWORD);
                startActivityForResult(intent, SetNewPasswordActivity.TYPE_CHANGE_PASSWORD);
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as RESULT_CANCELED when the user backs out, leaves the user
        // logged in on this screen.
        if (resultCode == RESULT_OK) {
            showButtomToast("修改密码成功，请重新登录");

            // The local session is cleared before navigation, so the login screen starts with no
            // user.
            Global.toLogout();
            FanshiApplication.finishToActivity(LoginActivity.class);
        }
    }


    // edit text appearance
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override
    public void afterTextChanged(Editable s) {
        // Same styling rule as the nickname screen: the focused EditText turns bold when it has
        // text and plain when it is empty.
        View focusView = getCurrentFocus();
        if (focusView != null && focusView instanceof EditText){
            EditText editText = (EditText)focusView;
            if (s.length() == 0) {
                editText.setTextAppearance(ctx(), 0);
            }else {
                editText.setTextAppearance(ctx(), R.style.EditText_BoldText);
            }
        }
    }
}
