/*
 * Drives the cash-withdrawal screen against the test server. open signs in, starts the activity
 * and waits until the amount hint shows the limit loaded for that user. cashOut fills the account
 * and amount fields and presses the withdraw button. The first test runs the local checks in turn
 * (missing account, empty amount, above the limit, below the minimum) and then makes a valid
 * withdrawal. The second covers refusals from the server and an unreachable host. The pages
 * counter is fed by the Otto bus and counts Page events received while the test is registered.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.content.Context;
import android.widget.EditText;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.Page;
import com.dradeza.fanshi.R;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserCashMoneyActivityTest extends AppTest {
    /**
     * Rises only while this test is registered on Global.bus, so events posted before registration
     * are never counted.
     */
    private int pages;

    @Subscribe
    public void onPage(Page page) {
        pages++;
    }

    private static UserCashMoneyActivity open(String phone) throws Exception {
        signIn(phone, "123456").finish();
        UserCashMoneyActivity cash = start(UserCashMoneyActivity.class, null);
        EditText amount = (EditText) cash.findViewById(R.id.cash_money_number);
        // The hint is set only once the limit has loaded, so waiting on its prefix keeps later
        // checks from reading an empty hint.
        waitFor(() -> amount.getHint() != null && amount.getHint().toString().startsWith("本次最多可转出"));
        return cash;
    }

    private static void cashOut(UserCashMoneyActivity cash, String account, String yuan) throws Exception {
        type(cash, R.id.alipay_account, account);
        type(cash, R.id.cash_money_number, yuan);
        click(cash, R.id.cash_now);
    }

    @Test
    public void theAmountRulesThenTheWithdrawal() throws Exception {
        UserCashMoneyActivity cash = open("13800135678");
        assertEquals("本次最多可转出: 50元", ((EditText) cash.findViewById(R.id.cash_money_number)).getHint().toString());
        cashOut(cash, "", "20");
        assertEquals("请填写支付宝账号", lastToast());
        cashOut(cash, "li@example.com", "");
        assertEquals("提现金额不能为0", lastToast());
        cashOut(cash, "li@example.com", "60");
        assertEquals("提现金额不能大于50", lastToast());
        assertTrue(shown(cash.findViewById(R.id.money_erro_tips)));
        assertEquals("提现金额大于最大可提现金额", ((android.widget.TextView) cash.findViewById(R.id.money_erro_tips)).getText().toString());
        cashOut(cash, "li@example.com", "5");
        assertEquals("提现金额最低10元", lastToast());

        // Registering only here makes pages count just the events raised by the successful
        // withdrawal.
        Global.bus.register(this);
        cashOut(cash, "li@example.com", "20");
        waitFor(cash::isFinishing);
        assertEquals("提现申请已提交，预计1-2个工作日处理完成~", lastToast());
        assertEquals(1, pages);
        // Reads the balance straight from the server record to confirm the withdrawal changed it.
        assertEquals(3000, server.user("13800135678").getIntValue("money"));
    }

    @Test
    public void theServersRefusalsAndANetworkFailureAreToasted() throws Exception {
        UserCashMoneyActivity noRealName = open("13820000333");
        cashOut(noRealName, "chen@example.com", "100");
        waitFor(() -> toasted("未实名认证，请重新认证后再操作"));

        UserCashMoneyActivity cash = open("13800135678");
        // Lowering the stored money before the request makes the server refuse 30 with the
        // insufficient-balance message, and the screen stays open.
        server.user("13800135678").put("money", 1000);
        cashOut(cash, "li@example.com", "30");
        waitFor(() -> toasted("余额不足，请保证足够的余额"));
        assertFalse(cash.isFinishing());

        // Pointing api_host at port 1 on the loopback address makes the next request fail to
        // connect, which the screen reports as a timeout toast. commit writes synchronously, so
        // the change is in place before the click.
        RuntimeEnvironment.getApplication().getSharedPreferences("FANSHI", Context.MODE_PRIVATE).edit()
                .putString("api_host", "http://127.0.0.1:1").commit();
        cashOut(cash, "li@example.com", "10");
        waitFor(() -> toasted("链接超时，提现失败"));
        assertTrue(!cash.isFinishing());
    }
}
