/*
 * Collects a complaint about the user whose id arrives as the "userId" intent extra and submits it
 * with FanshiApi.app_im_complaint. The text is checked by checkInputEmpty both when the edit field
 * loses focus and when the send button is pressed, and only a passing check starts the request.
 * While the user types, the focused field switches between a default and a bold text appearance.
 */
package com.dradeza.fanshi.views.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_complaint)
public class ComplaintActivity extends BackActivity implements TextWatcher{

    @ViewInject(R.id.content_edit) EditText content_edit;

    /**
     * Id of the user being reported; -1 means the intent carried no "userId" extra.
     */
    int userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getIntExtra("userId", -1);
        // Without an id the activity closes and returns before the text watcher is attached, so
        // nothing else in onCreate runs.
        if(userId == -1){
            showButtomToast("参数错误");
            finish();
            return;
        }

        content_edit.addTextChangedListener(this);

        setBarTitle(R.string.title_complaint);
    }

    @Event(R.id.send_btn)
    private void onSendBtnClick(View view){
        checkSubmit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Styles whichever EditText holds focus rather than content_edit directly; the watcher is
        // registered only on content_edit.
        View focusView = getCurrentFocus();
        if(focusView != null){
            if(focusView instanceof EditText){
                EditText editText = (EditText)focusView;
                // Style 0 resets the appearance when the field is emptied, so the bold style
                // applies only while there is text.
                if(s.length() == 0)
                    editText.setTextAppearance(ctx(),0);
                else
                    editText.setTextAppearance(ctx(),R.style.EditText_BoldText);
            }
        }
    }

    @Event(value = R.id.content_edit, type = View.OnFocusChangeListener.class)
    private void onEditBlur(View v,boolean hasFocus){
        if(!hasFocus){
            checkInputEmpty();
        }
    }

    /**
     * Hides the keyboard first, then accepts trimmed text of 5 to 200 characters inclusive; for
     * example four characters or 201 characters show a toast and return false.
     */
    private boolean checkInputEmpty(){
        boolean result = false;

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);

        String content = content_edit.getText().toString().trim();

        if(content == null || content.length() < 5 || content.length() > 200){
            showButtomToast("请输入投诉原因");
        }else{
            result = true;
        }

        return result;
    }

    private void checkSubmit(){
        // The text is read again after validation. On success the activity closes; on error the
        // server's description is shown and the user can retry. In both cases onFinished hides the
        // loading indicator.
        if(checkInputEmpty()){
            String content = content_edit.getText().toString().trim();

            showLoading();
            FanshiApi.app_im_complaint(userId+"",content,new FanshiApi.FanshiCallback() {
                @Override
                public void onSuccess(JSONObject resp, JSONObject data) {
                    showButtomToast("投诉已提交");
                    finish();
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
    }
}
