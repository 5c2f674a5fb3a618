/*
 * Takes the new password twice, checks it locally, then sends it to one of two API steps chosen by
 * the intent's "type" extra. One callback serves both steps: success sets RESULT_OK for the caller
 * and finishes, while an error stays on screen with the server's text as a toast.
 */
package com.dradeza.fanshi.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The new password, typed twice. Type 258 (from ChangePasswordActivity) is the change-password
 * third step, anything else the find-password second step; RESULT_OK on success.
 */
@ContentView(R.layout.activity_setnewpassword)
public class SetNewPasswordActivity extends BackActivity {
    /**
     * Compared against the "type" extra, which reads as 0 when absent, so a missing extra means
     * the find-password step.
     */
    public static final int TYPE_CHANGE_PASSWORD = 258;

    @ViewInject(R.id.password_edit)
    private EditText password_edit;
    @ViewInject(R.id.password_again_edit)
    private EditText password_again_edit;
    @ViewInject(R.id.password_error_label)
    private TextView password_error_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle(R.string.title_setnewpassword);
    }

    @Event(R.id.submit_btn)
    private void onSubmitClick(View v) {
        String password = password_edit.getText().toString();
        // Lengths 6 to 16 inclusive pass: a 5-character password and a 17-character one are both
        // refused.
        if (password.length() < 6 || password.length() > 16) {
            password_error_label.setText(R.string.label_password_error_note);
            password_error_label.setVisibility(View.VISIBLE);
            return;
        }
        // Checked only after the length passes, so a short, mismatched pair shows the length note
        // first.
        if (!password.equals(password_again_edit.getText().toString())) {
            password_error_label.setText(R.string.label_password_again_error_note);
            password_error_label.setVisibility(View.VISIBLE);
            return;
        }
        password_error_label.setVisibility(View.INVISIBLE);

        FanshiApi.FanshiCallback callback = new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                // The result is set before finish() so the caller receives RESULT_OK.
                setResult(RESULT_OK);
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
        };
        showLoading();
        if (getIntent().getIntExtra("type", 0) == TYPE_CHANGE_PASSWORD) {
            FanshiApi.app_user_changePwdStep3(password, callback);
        } else {
            FanshiApi.app_user_findPwdStep2(password, callback);
        }
    }
}
