/*
 * Lets the user pay for a membership or single-use order through BeeCloud, choosing Alipay or
 * WeChat. onCreate reads the order from the intent, starts a 15-minute payment countdown and
 * initialises the SDK; from then on the pay button acts according to btnType. The SDK result
 * arrives in bcCallback, which passes a coded Message to mHandler. A reported success is confirmed
 * with the server by searchOrderStatus, and for a consultation purchase (buyType 0) sendApply then
 * sends the apply request. btnType, timer and the result views are shared state that these steps
 * update in turn, and onDestroy stops the timer and releases the SDK.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.ui.SingleToast;
import com.dradeza.fanshi.Modal.OrderInfoBO;
import com.dradeza.fanshi.Modal.UserIncome;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.find.ApplyConsultationActivity;
import com.dradeza.fanshi.views.fragment.FindFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付 Activity
 */
@ContentView(R.layout.activity_choice_pay_method)
public class ChoicePayMethodActivity extends BackActivity implements View.OnClickListener {

    @ViewInject(R.id.custom_bar_title)
    private TextView barTitle;
    @ViewInject(R.id.custom_toolbar_right_icon)
    private ImageView rightIcon;
    @ViewInject(R.id.pay_result_icon)
    private ImageView resultIcom;
    @ViewInject(R.id.pay_result_words)
    private TextView resultWords;
    @ViewInject(R.id.send_result_tips)
    private TextView sendResultTips;
    @ViewInject(R.id.pay_result_tips)
    private View resultTip;
    @ViewInject(R.id.pay_method_layout)
    private LinearLayout methodLayout;
    @ViewInject(R.id.pay_choice_timer)
    private TextView timerTips;
    @ViewInject(R.id.pay_method_vip_type)
    private TextView vipType;
    @ViewInject(R.id.pay_now)
    private TextView payNow;
    @ViewInject(R.id.weichat_pay_isChoose)
    private ImageView wechatPay;
    @ViewInject(R.id.alipay_pay_isChoose)
    private ImageView alipay;
    @ViewInject(R.id.center_icon)
    private ImageView centerIcon;

    /**
     * Built in initView from the "orderString" extra; its bill code, money, identifier and user id
     * feed both the payment request and the later status query.
     */
    private OrderInfoBO orderInfo;
    /**
     * Rebuilt on every first-state pay click and handed to the SDK as extra order data, with every
     * value as a string.
     */
    private HashMap<String, String> mapOptional;
    /**
     * Stays empty when the vipType extra is outside 1 to 5, because only those cases in initView
     * assign it.
     */
    private String orderTitle = "";
    //支付方式
    private int payMethod = ALIPAY;
    //按钮状态：1 去支付 2 重新支付 3完成
    private int btnType = 1;
    private static final int ALIPAY = 1;
    private static final int WECHAT_PAY = 2;
    private String resultMsg;
    private String toastMsg;
    //会员类型
    private int orderNumber;
    /**
     * 0 marks a purchase tied to a consultation apply: after a confirmed payment sendApply runs,
     * and the final click also closes ApplyConsultationActivity. An absent extra also gives 0.
     */
    private int buyType;
    /**
     * content, yxId and userId come straight from intent extras and are read only by sendApply and
     * gotoMessageTab; this userId is separate from the user id stored in orderInfo.
     */
    private String content;
    private String yxId;
    private String userId;
    /**
     * Created in initTimer and cancelled both when the server confirms payment and in onDestroy.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barTitle.setText("选择支付方式");
        rightIcon.setImageDrawable(null);
        initView();
        initTimer();
        //初始化BeeCloud
        BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID", "YOUR_BEECLOUD_APP_SECRET");
        // A null return means WeChat set-up succeeded; a non-null value is an error text, shown in
        // a long toast, and the activity continues either way.
        String initInfo = BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID");
        if (initInfo != null) {
            Toast.makeText(this, "微信初始化失败：" + initInfo, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The "optional" field holds a JSON string, so it is parsed a second time into its own object.
     * If any parse or getter throws, the stack trace is printed and orderInfo keeps only the
     * fields set before the failure, or stays null when the outer string fails to parse.
     */
    private void initView() {
        try {
            JSONObject obj = new JSONObject(getIntent().getStringExtra("orderString"));
            orderInfo = new OrderInfoBO();
            orderInfo.setBilCode(obj.getString("bilCode"));
            orderInfo.setMoney(obj.getInt("money"));
            JSONObject object = new JSONObject(obj.getString("optional"));
            orderInfo.setOrderIdentifier(object.getString("orderIdentifier"));
            orderInfo.setOrderType(object.getInt("orderType"));
            orderInfo.setUserId(object.getInt("userId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // orderNumber picks the label and order title below. An absent extra gives 0, which
        // matches no case and leaves both unchanged. Case 5 is the single-use order: it also swaps
        // the centre icon, and later it does not set the VIP flag.
        orderNumber = getIntent().getIntExtra("vipType", 0);
        buyType = getIntent().getIntExtra("buyType",0);
        content = getIntent().getStringExtra("content");
        yxId = getIntent().getStringExtra("yxId");
        userId = getIntent().getStringExtra("userId");
        switch (orderNumber) {
            case 1:
                vipType.setText("1天会员 8元");
                orderTitle = "繁世1天会员购买订单";
                break;
            case 2:
                vipType.setText("3天会员 20元");
                orderTitle = "繁世3天会员购买订单";
                break;
            case 3:
                vipType.setText("7天会员 40元");
                orderTitle = "繁世7天会员购买订单";
                break;
            case 4:
                vipType.setText("30天会员 150元");
                orderTitle = "繁世30天会员购买订单";
                break;
            case 5:
                vipType.setText("单次申请 1元");
                orderTitle = "繁世单次购买订单";
                centerIcon.setImageResource(R.drawable.icon_single_time);
                break;
        }
    }

    public void initTimer() {
        // 1000 * 60 * 15 = 900000 ms, a 15-minute window that ticks once a second; each tick
        // formats the remaining milliseconds as minutes and seconds for the countdown label.
        timer = new CountDownTimer(1000 * 60 * 15, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTips.setText("支付剩余时间 " +
                        new SimpleDateFormat("mm:ss").format(new Date(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                // On expiry the pay button is disabled so no new request can start, and the
                // dialog's only button finishes the activity.
                payNow.setEnabled(false);
                AlertDialog dialog = new AlertDialog.Builder(ChoicePayMethodActivity.this)
                        .setMessage("支付超时，请返回重新下单")
                        .setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create();
                dialog.show();
            }
        }.start();
    }

    /*
    选择微信
     */
    public void onWechatClick() {
        // Only swaps the two selection icons; payMethod itself is set in onClick.
        alipay.setImageResource(R.drawable.pay_not_choose);
        wechatPay.setImageResource(R.drawable.pay_is_choosed);
    }

    /*
    选择支付宝
     */
    public void onAlipayClick() {

        alipay.setImageResource(R.drawable.pay_is_choosed);
        wechatPay.setImageResource(R.drawable.pay_not_choose);
    }

    /**
     * The two method rows update payMethod and the icons. pay_now branches on btnType: 1 starts a
     * payment, 2 (after a failure) just closes the screen, and 3 (after a confirmed payment)
     * closes the purchase screens and posts events on Global.bus.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_method_choose_wechatpay:
                onWechatClick();
                payMethod = WECHAT_PAY;
                break;
            case R.id.pay_method_choose_alipay:
                payMethod = ALIPAY;
                onAlipayClick();
                break;
            case R.id.pay_now:
                switch (btnType) {
                    case 1:
                        // Both payment calls return at once and report through bcCallback, whose
                        // message to mHandler later hides the loading indicator.
                        mapOptional = new HashMap<>();
                        mapOptional.put("orderIdentifier", orderInfo.getOrderIdentifier());
                        mapOptional.put("userId", orderInfo.getUserId() + "");
                        mapOptional.put("money", orderInfo.getMoney() + "");
                        if (payMethod == ALIPAY) {
                            showLoading();
                            BCPay.getInstance(ChoicePayMethodActivity.this).reqAliPaymentAsync(orderTitle, orderInfo.getMoney(), orderInfo.getBilCode() + "", mapOptional, bcCallback);   //支付宝支付
                        } else {
                            showLoading();
                            if (BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()) {
                                BCPay.getInstance(ChoicePayMethodActivity.this).reqWXPaymentAsync(
                                        orderTitle,
                                        orderInfo.getMoney(),
                                        orderInfo.getBilCode() + "",
                                        mapOptional,
                                        bcCallback);
                            } else {
                                // The WeChat path first checks that the app is installed and
                                // supports payment. If either check fails no request is made, so
                                // the loading indicator is hidden here and not by the callback.
                                hideLoading();
                                Toast.makeText(this, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case 2:
                        finish();
                        break;
                    case 3:
                        //更新收益
                        Global.bus.post(new UserIncome());
                        OpenVipActivity.instance.finish();
                        if(buyType == 0) {
                            ApplyConsultationActivity.instance.finish();
                        }
                        Global.bus.post(new OrderInfoBO());
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onFinish from building a dialog for an activity that is gone;
        // BCPay.clear and detachWechat release the SDK state set up in onCreate.
        super.onDestroy();
        timer.cancel();
        BCPay.clear();
        BCPay.detachWechat();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps the SDK result string to a message code: "SUCCESS" gives 1, "FAIL" gives 2 with the
     * error code kept in toastMsg, and "CANCEL" gives 3. Any other string leaves what at 0 from
     * obtainMessage, so the handler only hides the loading indicator. Sending through mHandler
     * moves the UI work onto the main thread, where the handler was created.
     */
    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(BCResult bcResult) {
            BCPayResult bcPayResult = (BCPayResult) bcResult;
            resultMsg = bcPayResult.getResult();
            Message msg = mHandler.obtainMessage();
            if (resultMsg.equals("SUCCESS")) {
                toastMsg = "支付成功";
                msg.what = 1;
            } else if (resultMsg.equals("FAIL")) {
                msg.what = 2;
                toastMsg = String.valueOf(bcPayResult.getErrCode());
            } else if (resultMsg.equals("CANCEL")) {
                toastMsg = "支付取消";
                msg.what = 3;
            }
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Code 2 switches to the failure view and arms the retry button (btnType 2). Code 1 does not
     * show success directly; it asks the server through searchOrderStatus. Code 3 only shows a
     * toast and keeps the method list and btnType 1, so the user can pay again.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            hideLoading();
            if (message.what == 2) {
                timerTips.setVisibility(View.GONE);
                barTitle.setText("支付订单");
                methodLayout.setVisibility(View.GONE);
                resultTip.setVisibility(View.VISIBLE);
                resultIcom.setImageResource(R.drawable.pay_result_faild);
                resultWords.setText("支付失败" + "\n" + "error code : " + toastMsg);
                payNow.setText("重新支付");
                btnType = 2;
                setLeftIconVisible(false);
                new SingleToast(ChoicePayMethodActivity.this).showMiddleToast(toastMsg);
            } else if (message.what == 1) {
                setLeftIconVisible(false);
                searchOrderStatus();
            } else if (message.what == 3) {
                new SingleToast(ChoicePayMethodActivity.this).showMiddleToast("支付取消");
            }
            return true;
        }
    });

    /**
     * Posts the bill code to the pay status endpoint. Status 1 stops the countdown, shows success,
     * runs sendApply for buyType 0 (which writes the result texts itself) and sets btnType 3.
     * Status 2 shows failure and sets btnType 2. Any other status leaves the screen unchanged
     * apart from hiding the loading indicator.
     */
    private void searchOrderStatus() {
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("billCode", orderInfo.getBilCode());
        FanshiApi.post(param, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response, com.alibaba.fastjson.JSONObject data) {
                hideLoading();
                if(data.getInteger("status") == 1) {
                    timer.cancel();
                    timerTips.setVisibility(View.GONE);
                    barTitle.setText("支付订单");
                    methodLayout.setVisibility(View.GONE);
                    resultTip.setVisibility(View.VISIBLE);
                    resultIcom.setImageResource(R.drawable.pay_result_success);
                    if(buyType == 0) {
                        sendApply();
                    } else {
                        payNow.setText("完成");
                        resultWords.setText("支付成功");
                    }
                    // Any orderNumber other than 5, the single-use order, sets Global.isVIP. That
                    // includes options 1 to 4 and also 0 from an absent extra.
                    if (orderNumber != 5) {
                        Global.isVIP = true;
                    }
                    btnType = 3;
                } else if (data.getInteger("status") == 2) {
                    timerTips.setVisibility(View.GONE);
                    barTitle.setText("支付订单");
                    methodLayout.setVisibility(View.GONE);
                    resultTip.setVisibility(View.VISIBLE);
                    resultIcom.setImageResource(R.drawable.pay_result_faild);
                    // For consultation purchases the numeric status appears as the error code, for
                    // example " error code :2".
                    if (buyType == 0) {
                        resultWords.setText("支付失败");
                        sendResultTips.setVisibility(View.VISIBLE);
                        sendResultTips.setText(" error code :" + data.getInteger("status"));
                    } else {
                        sendResultTips.setVisibility(View.GONE);
                        resultWords.setText("支付失败");
                    }
                    payNow.setText("重新支付");
                    btnType = 2;
                }
            }

            @Override
            public void onError(com.alibaba.fastjson.JSONObject response, int code, String desc) {
                hideLoading();
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        }.setApi("/app/pay/status.htm"));
    }

    /**
     * -1 before any apply result, then 0 after a successful apply and 1 after a failed one.
     */
    private int applyStatus = -1;
    private void sendApply() {
        showLoading();
        // The payment has already been confirmed when this runs, so both outcomes show "支付成功" and
        // only the apply line differs.
        FanshiApi.app_im_apply(userId, content, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject response, com.alibaba.fastjson.JSONObject data) {
                // On success the chat status for yxId is set to 1 before the result texts change.
                Global.setChatStatus(yxId, 1);
                applyStatus = 0;
                payNow.setText("到消息列表查看");
                resultWords.setText("支付成功");
                sendResultTips.setVisibility(View.VISIBLE);
                sendResultTips.setText(" 已向 " + getIntent().getStringExtra("userName") + " 发射申请~");
            }

            @Override
            public void onError(com.alibaba.fastjson.JSONObject response, int code, String desc) {
                showButtomToast("发射申请失败，请重试");
                payNow.setText("到消息列表查看");
                applyStatus = 1;
                resultWords.setText("支付成功");
                // A failed apply is shown in red below the payment result, naming the "userName"
                // extra.
                sendResultTips.setTextColor(Color.RED);
                sendResultTips.setVisibility(View.VISIBLE);
                sendResultTips.setText("向 " + getIntent().getStringExtra("userName") + " 发射申请失败，请联系客服000-00000000处理~");
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /**
     * Hands yxId back to the caller under the result code FindFragment.GOTO_APPLY_CONSULTATION and
     * then closes the screen.
     */
    private void gotoMessageTab() {
        Intent data = new Intent();
        data.putExtra("yxId", yxId);
        setResult(FindFragment.GOTO_APPLY_CONSULTATION, data);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loading indicator whenever the screen leaves the foreground; a later handler
        // message hides it again anyway.
        hideLoading();
        Log.e("PAY", "onPause");
    }
}
