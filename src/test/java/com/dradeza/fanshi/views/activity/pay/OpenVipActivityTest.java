/*
 * Tests buying plans: the plan screen chosen by buyType, the order handed to the pay-method
 * screen, and payment outcomes set with BCPay.setNextResult. It also covers the server's paid flag
 * and the 15-minute payment window. buyType 1 shows the membership plans; buyType 0 shows the
 * single-apply plan, with the apply details passed in from the apply screen. A paid plan turns
 * Global.isVIP on, while a paid single apply sends the apply. order taps commit and launches the
 * pay screen from the started intent.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.TabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.beecloud.BCPay;
import cn.beecloud.entity.BCPayResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenVipActivityTest extends AppTest {

    private static int icon(android.app.Activity activity, int id) {
        // Robolectric's shadow gives the resource id a drawable was created from, so icons compare
        // against R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ChoicePayMethodActivity order(OpenVipActivity vip) throws Exception {
        click(vip, R.id.vip_choose_commit_orders);
        // The pay screen receives the order in its intent; the tests read the bill code from its
        // "orderString" extra.
        return start(ChoicePayMethodActivity.class, nextStarted(vip));
    }

    @Test
    public void aPlanIsChosenOrderedAndPaidThenVipTurnsOn() throws Exception {
        TabActivity tab = signIn("13800135678", "123456");
        OpenVipActivity vip = start(OpenVipActivity.class, new Intent().putExtra("buyType", 1));
        assertEquals("购买套餐", text(vip, R.id.custom_bar_title));
        // For buyType 1 the third plan starts selected, its old price is struck through and the
        // single-apply plan is hidden.
        assertEquals(R.drawable.pay_is_choosed, icon(vip, R.id.vip_choose_status03));
        assertTrue((((TextView) vip.findViewById(R.id.number_70)).getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertFalse(shown(vip.findViewById(R.id.vip_type_one_times)));
        // Choosing the first plan moves the chosen icon from status03 to status01.
        click(vip, R.id.vip_type_one_day);
        assertEquals(R.drawable.pay_is_choosed, icon(vip, R.id.vip_choose_status01));
        assertEquals(R.drawable.pay_not_choose, icon(vip, R.id.vip_choose_status03));

        ChoicePayMethodActivity pay = order(vip);
        assertEquals("1天会员 8元", text(pay, R.id.pay_method_vip_type));
        // The timer starts at 14:59, just inside the 15-minute window checked in the last test.
        assertEquals("支付剩余时间 14:59", text(pay, R.id.pay_choice_timer));

        // No result was set before this tap; the payment shows as failed with a retry label and
        // VIP stays off.
        click(pay, R.id.pay_now);
        waitFor(() -> text(pay, R.id.pay_now).equals("重新支付"));
        assertTrue(text(pay, R.id.pay_result_words).startsWith("支付失败"));
        assertEquals(R.drawable.pay_result_faild, icon(pay, R.id.pay_result_icon));
        assertFalse(Global.isVIP);

        ChoicePayMethodActivity again = order(vip);
        BCPay.setNextResult(new BCPayResult(BCPayResult.RESULT_CANCEL, 0));
        click(again, R.id.pay_now);
        waitFor(() -> toasted("支付取消"));

        // With the client offline, a success result from BCPay still ends in a toast; the test
        // checks for any new toast, not its text.
        online(false);
        BCPay.setNextResult(new BCPayResult(BCPayResult.RESULT_SUCCESS, 0));
        int toasts = ShadowToast.shownToastCount();
        click(again, R.id.pay_now);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        online(true);

        // The bill code comes from the order JSON so the server can mark that order paid before
        // this attempt, which then ends in success.
        String bill = new org.json.JSONObject(again.getIntent().getStringExtra("orderString")).getString("bilCode");
        server.markPaid(bill);
        BCPay.setNextResult(new BCPayResult(BCPayResult.RESULT_SUCCESS, 0));
        click(again, R.id.pay_now);
        waitFor(() -> text(again, R.id.pay_result_words).equals("支付成功"));
        assertEquals("完成", text(again, R.id.pay_now));
        assertTrue(Global.isVIP);
        // Fifteen minutes after success the finish button stays enabled, unlike the unpaid order
        // in the last test.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(again.findViewById(R.id.pay_now).isEnabled());
        click(again, R.id.pay_now);
        assertTrue(again.isFinishing());
        assertTrue(vip.isFinishing());
        // Finishing also closes the plan screen and switches the tab pager to page 1.
        assertEquals(1, TabActivity.getViewPaper().getCurrentItem());
    }

    @Test
    public void aSingleApplyBoughtFromTheApplyScreenSendsTheApply() throws Exception {
        signIn("13820000666", "123456").finish();
        OpenVipActivity vip = start(OpenVipActivity.class, new Intent().putExtra("buyType", 0).putExtra("userId", "10001")
                .putExtra("yxId", server.user("13800135678").getString("yxId")).putExtra("userName", "李明").putExtra("content", "请问考研怎么准备"));
        assertTrue(shown(vip.findViewById(R.id.vip_type_one_times)));
        assertEquals(R.drawable.pay_is_choosed, icon(vip, R.id.vip_choose_status05));
        ChoicePayMethodActivity pay = order(vip);
        assertEquals("单次申请 1元", text(pay, R.id.pay_method_vip_type));

        // The order is marked paid on the server before paying, as in the plan test.
        server.markPaid(new org.json.JSONObject(pay.getIntent().getStringExtra("orderString")).getString("bilCode"));
        BCPay.setNextResult(new BCPayResult(BCPayResult.RESULT_SUCCESS, 0));
        click(pay, R.id.pay_now);
        // The tip names the recipient, and the server then reports status 1 toward user 10001, the
        // pending-apply status.
        waitFor(() -> text(pay, R.id.send_result_tips).equals(" 已向 李明 发射申请~"));
        assertEquals(1, server.as("13820000666", "/app/im/chatStatus.htm", java.util.Collections.singletonMap("userId", "10001"))
                .getJSONObject("data").getIntValue("status"));
    }

    @Test
    public void anOrderLeftFifteenMinutesCannotBePaid() throws Exception {
        signIn("13800135678", "123456").finish();
        OpenVipActivity vip = start(OpenVipActivity.class, new Intent().putExtra("buyType", 1));
        click(vip, R.id.vip_choose_commit_orders);
        // One pay screen is run through its whole lifecycle and destroyed before ordering again,
        // so the count below shows a destroyed screen's timer raises no timeout dialog.
        Robolectric.buildActivity(ChoicePayMethodActivity.class, nextStarted(vip)).setup().pause().stop().destroy();
        ChoicePayMethodActivity pay = order(vip);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // Exactly one dialog with the timeout message must have been shown across both screens.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(android.R.id.message) != null
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().equals("支付超时，请返回重新下单")).count());
        assertFalse(pay.findViewById(R.id.pay_now).isEnabled());
        AlertDialog timeout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the screen finishes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
    }
}
