/*
 * Lets the user withdraw account balance to an Alipay account. On creation it sets up live checks
 * on the two input fields and calls getMoney, which fetches the balance and stores its whole-yuan
 * part in ownerMoney. The amount watcher and cashMoney both compare the typed amount against that
 * value. Tapping the cash_now view goes through onClick to cashMoney, which validates the input,
 * converts the amount to hundredths and posts the withdrawal; when the server answers 200, it
 * posts a Page event on the bus and closes the screen.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.Page;
import com.dradeza.fanshi.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_result)
public class UserCashMoneyActivity extends BackActivity implements View.OnClickListener{

   @ViewInject(R.id.alipay_account)
    private  EditText alipayAccount;
    @ViewInject(R.id.cash_money_number)
    private  EditText cashCpital;
    @ViewInject(R.id.custom_toolbar_right_icon)
    private ImageView rightIcon;
    @ViewInject(R.id.custom_bar_title)
    private  TextView barTitle;
    @ViewInject(R.id.money_erro_tips)
    private  TextView moneyErroTips;
    @ViewInject(R.id.account_erro_tips)
    private TextView accountTips;
    private String formatted;
    /**
     * Largest amount the user may withdraw, in whole yuan, set by getMoney. It stays 0 until the
     * balance response arrives, so any non-empty amount typed before then is flagged and rejected
     * as too large.
     */
    private int ownerMoney=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barTitle.setText("提现");
        rightIcon.setImageDrawable(null);
        cashCpital.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field's current text rather than s. An empty field clears the tip;
                // otherwise the text is parsed as a double, so a value like 12.5 is compared
                // against ownerMoney.
                if( !cashCpital.getText().toString().trim().equals("")&&
                        Double.parseDouble(cashCpital.getText().toString().trim())>ownerMoney){
                    moneyErroTips.setText("提现金额大于最大可提现金额");
                }else{
                    moneyErroTips.setText("");
                }

            }
        });
        // Focus starts on the account field, so the listener below can warn if the user moves to
        // the amount field while the account is still blank.
        alipayAccount.requestFocus();
        cashCpital.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus&&alipayAccount.getText().toString().trim().equals("")){
                    accountTips.setText("支付宝账号不能为空");
                }else{
                    accountTips.setText("");
                }
            }
        });
        getMoney();

    }

    /***
     * 点击提现
     */
    public void cashMoney() {
        final String capital=cashCpital.getText().toString().trim();
        if(alipayAccount.getText().toString().trim().equals("")){
            Toast.makeText(this, "请填写支付宝账号", Toast.LENGTH_LONG).show();
            return  ;
        }
        if(capital .equals("")){
            Toast.makeText(this, "提现金额不能为0", Toast.LENGTH_LONG).show();
            return;
        }
        // Checks run in a fixed order: account present, amount non-empty, amount not above
        // ownerMoney, amount at least 10. The first failure shows a toast and returns before the
        // loading indicator appears. Here the amount is parsed as an int.
        if(Integer.parseInt(capital)>ownerMoney){
            Toast.makeText(this,"提现金额不能大于"+ ownerMoney, Toast.LENGTH_LONG).show();
            return;
        }
        if(Integer.parseInt(capital)< 10){
            Toast.makeText(this,"提现金额最低10元", Toast.LENGTH_LONG).show();
            return;
        }
        showLoading();
        int  num=Integer.parseInt(capital);
        // The server takes hundredths of a yuan, the same unit getMoney divides by 100; for
        // example, 50 becomes 5000.
        int  smallCapital=num*100;
        RequestParams params = new RequestParams(FanshiApi.getHost() + "/app/account/withdraw.htm");
        params.addBodyParameter("alipay", alipayAccount.getText().toString().trim());
        params.addBodyParameter("money",smallCapital+"");
        params.addHeader("sid", FanshiApi.getSID());
        // The sign header is computed from params, so it has to be added after every body
        // parameter and the sid header.
        params.addHeader("sign", FanshiApi.sign(params));
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e("CASH",result);
                try {
                    JSONObject object=new JSONObject(result);
                    // Code 200 means the request was accepted: after the toast, a Page event is
                    // posted on Global.bus and the activity finishes. Codes 4041 and 4042 get
                    // fixed messages, and any other code shows the server's desc text.
                    if(object.getInt("code")==200){
                        Toast.makeText(UserCashMoneyActivity.this, "提现申请已提交，预计1-2个工作日处理完成~", Toast.LENGTH_LONG).show();
                        Global.bus.post(new Page());
                        finish();
                    }
                    else if(object.getInt("code")==4041){
                        Toast.makeText(UserCashMoneyActivity.this, "余额不足，请保证足够的余额", Toast.LENGTH_LONG).show();
                    }else if(object.getInt("code")==4042){
                        Toast.makeText(UserCashMoneyActivity.this, "未实名认证，请重新认证后再操作", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(UserCashMoneyActivity.this, object.optString("desc"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error only dismisses the loading indicator and shows a fixed failure
                // toast; nothing is retried.
                hideLoading();
                Toast.makeText(UserCashMoneyActivity.this, "链接超时，提现失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to trust cached content, so only a live
                // response reaches onSuccess.
                return false;
            }
        });

    }

    /***
     * 获取可提现余额
     */
    public void getMoney() {
        FanshiApi.post(new HashMap<String, String>(),
                new FanshiApi.FanshiCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject resp, com.alibaba.fastjson.JSONObject data) {
                       // The balance arrives in hundredths, and integer division drops the
                       // remainder: 12345 becomes 123, for both the limit and the hint.
                       ownerMoney=data.getInteger("balance")/100;
                        cashCpital.setHint("本次最多可转出: "+data.getInteger("balance")/100+"元");
                    }
                    @Override
                    public void onError(com.alibaba.fastjson.JSONObject resp, int code, String desc) {
                        showButtomToast(desc);
                    }

                    @Override
                    public void onFinished() {
                    }
                }.setApi("/app/account/balance.htm")
        );
    }

    @Override
    public void onClick(View v) {
        // Only the cash_now view triggers a withdrawal; other ids are ignored.
        switch (v.getId())
        {
            case  R.id.cash_now:
            cashMoney();
                break;
            default:
                break;
        }
    }

}
