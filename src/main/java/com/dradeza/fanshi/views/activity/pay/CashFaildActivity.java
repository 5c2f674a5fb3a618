/*
 * Shows why a withdrawal failed. onCreate sets the bar title, clears the toolbar's right icon and
 * passes the intent's "cashId" extra to getReason, which posts it to the server and writes the
 * returned "reason" string into the reason text view.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.R;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cash_faild)
public class CashFaildActivity extends BackActivity {

    @ViewInject(R.id.custom_bar_title)
    private TextView barTitle;
    @ViewInject(R.id.custom_toolbar_right_icon)
    private ImageView rightIcon;
    @ViewInject(R.id.reason_words)
    private TextView reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barTitle.setText("查看原因");
        rightIcon.setImageDrawable(null);
        // A missing "cashId" extra reaches getReason as null and goes into the request map as the
        // "moneyFlowId" value unchanged.
        getReason(getIntent().getStringExtra("cashId"));
    }

    public void getReason(String id) {
        Map<String, String> param = new HashMap<>();
        param.put("moneyFlowId", id);
        FanshiApi.post(param, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject data) {
                // Only the success path touches the view; after an error the reason text keeps
                // whatever the layout gave it.
                reason.setText(data.getString("reason"));
            }

            @Override
            public void onError(JSONObject response, int code, String desc) {

            }

            @Override
            public void onFinished() {

            }
        }.setApi("/app/account/withdrawFailedReason.htm"));
    }
}
