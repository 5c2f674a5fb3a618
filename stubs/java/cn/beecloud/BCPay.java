/*
 * Stand-in for the BeeCloud payment SDK (cn.beecloud), a billing service that is not rebuilt.
 * No payment app is here, so every payment answers unpaid: FAIL (error code -1), unless a
 * test's own call to setNextResult chose the answer for the next payment, WeChat's as Alipay's.
 * WeChat counts as installed and supported.
 */
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {
    private static BCPay instance;
    private static BCPayResult nextResult;

    public static synchronized BCPay getInstance(Context context) {
        if (instance == null) {
            instance = new BCPay();
        }
        return instance;
    }

    /** For tests only: the answer the next payment gets. */
    public static void setNextResult(BCPayResult result) {
        nextResult = result;
    }

    public static String initWechatPay(Context context, String wechatAppId) {
        return null;
    }

    public static boolean isWXAppInstalledAndSupported() {
        return true;
    }

    public static boolean isWXPaySupported() {
        return true;
    }

    public static void clear() {
        instance = null;
    }

    public static void detachWechat() {
    }

    /**
     * The title, money, bill number and extras are ignored here, while the real SDK uses them to
     * create the bill.
     */
    public void reqAliPaymentAsync(String title, Integer money, String billNum, Map<String, String> optional, BCCallback callback) {
        answer(callback);
    }

    public void reqWXPaymentAsync(String title, Integer money, String billNum, Map<String, String> optional, BCCallback callback) {
        answer(callback);
    }

    private void answer(final BCCallback callback) {
        final BCPayResult result = nextResult != null ? nextResult : new BCPayResult(BCPayResult.RESULT_FAIL, -1);
        nextResult = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }
}
