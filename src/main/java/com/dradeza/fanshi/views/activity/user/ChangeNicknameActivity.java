/*
 * Edits the user's nickname. The field is filled first from the cached user, then again from a
 * fresh user-info request, and submit sends the trimmed text as the "nickName" field. When the
 * server accepts the change, the cached user is updated, the new name goes back to the caller with
 * the GOTO_NICKNAME result, and the screen closes. Validation runs on submit and when the field
 * loses focus. A text watcher switches the field between normal and bold style.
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
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.User;
import com.dradeza.fanshi.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_changenickname)
public class ChangeNicknameActivity extends BackActivity implements TextWatcher {

    @ViewInject(R.id.nickname_edit)
    private EditText nickname_edit;
    @ViewInject(R.id.nickname_error_label)
    private TextView nickname_error_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache fills the field at once, and the network reply later overwrites both the field
        // and Global's user.
        loadDataFromCache();
        loadDataFromNetwork();
        setBarTitle(R.string.title_changenickname);
    }


    private void loadDataFromCache(){
        User user = Global.getUser();
        nickname_edit.setText(user.getNickName());

    }


    private void loadDataFromNetwork(){
        // stop
        nickname_edit.setEnabled(false);

        // request
        showLoading();
        FanshiApi.app_user_info(new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                nickname_edit.setEnabled(true);

                User user = data.getObject("user", User.class);
                nickname_edit.setText(user.getNickName());
                // The fetched user replaces the cached one as a whole.
                Global.setUser(user);

                // The watcher is attached after the reply's setText, so neither the cached fill
                // nor the fetched fill changes the style, only the user's own edits.
                initView();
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


    private void initView(){

        nickname_edit.addTextChangedListener(this);
    }


    //------------------------
    // event
    //------------------------
    @Event(R.id.submit_btn)
    private void onCompleteBtnClick(View v){
        checkSubmit();
    }


    @Event(value = R.id.nickname_edit, type = View.OnFocusChangeListener.class)
    private void onEditBlur(View v, boolean hasFocus){
        if (!hasFocus){
            checkInputEmpty();
        }
    }




    /**
     * Passes only 1 to 20 characters after trimming: "  ab  " passes as "ab", while 21 characters
     * or only spaces fail and show the note. It also hides the keyboard on every call, including
     * on submit.
     */
    private boolean checkInputEmpty(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickname_edit.getWindowToken(), 0);

        String nickname = nickname_edit.getText().toString().trim();
        if (null == nickname || nickname.length() == 0 || nickname.length() > 20) {
            nickname_error_label.setText(R.string.label_sm_nickname_note);
            nickname_error_label.setVisibility(View.VISIBLE);

            return false;
        }else {
            nickname_error_label.setVisibility(View.INVISIBLE);

            return true;
        }
    }


    private void checkSubmit(){
        if (!checkInputEmpty()) {
            return;
        }
        // Nothing runs between the check and this read, so this trimmed text is the value
        // checkInputEmpty just accepted.
        final String nickname = nickname_edit.getText().toString().trim();

        showLoading();

        FanshiApi.app_user_change("nickName", nickname, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                saveToFinish(nickname);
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

    // 返回到上一界面， 数据会在上一界面更新
    private void saveToFinish(String nickname) {
        // Runs only after the server accepted the change. The cache is updated here, so later
        // reads of Global.getUser see the new name whatever the caller does with the result.
        showButtomToast("设置昵称成功");

        // cache
        User user = Global.getUser();
        user.setNickName(nickname);
        Global.setUser(user);

        // back
        Intent intent = new Intent();
        intent.putExtra("nickname", nickname);
        // Result code GOTO_NICKNAME with the "nickname" extra is what the calling screen matches.
        setResult(UserInfoActivity.GOTO_NICKNAME, intent);
        finish();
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
        // Styles whichever EditText has focus, read through getCurrentFocus rather than
        // nickname_edit.
        View focusView = getCurrentFocus();
        if (focusView != null && focusView instanceof EditText){
            EditText editText = (EditText)focusView;
            if (s.length() == 0) {
                // Style 0 drops the bold appearance when the field is emptied, and any text
                // applies EditText_BoldText.
                editText.setTextAppearance(ctx(), 0);
            }else {
                editText.setTextAppearance(ctx(), R.style.EditText_BoldText);
            }
        }
    }
}
