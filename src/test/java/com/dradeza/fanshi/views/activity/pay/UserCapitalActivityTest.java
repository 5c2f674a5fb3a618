/*
 * Tests the balance screen: the total, the money-flow rows, the reason page for a failed
 * withdrawal, reloading on a Page event, paging after a failed pull-to-refresh, and the checks
 * before cashing out. Withdrawals are made straight through the server, in fen, before the screen
 * opens. row builds and binds a view holder off-screen so any position can be read without
 * scrolling. open signs in, starts the screen and gives it 1.5 seconds of wall time to load.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.Page;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.WebActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserCapitalActivityTest extends AppTest {

    /**
     * Creates a holder of the position's view type and binds it directly, regardless of what the
     * RecyclerView has laid out.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    static UserCapitalActivity open(String phone) throws Exception {
        signIn(phone, "123456").finish();
        UserCapitalActivity capital = start(UserCapitalActivity.class, null);
        // Waits on real time, not the looper: waitFor polls until 1,500 ms of
        // System.currentTimeMillis have passed.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        return capital;
    }

    /**
     * Money is sent in fen: 1250 fen is 12.50 yuan, shown in the list as -12.5.
     */
    private static void withdraw(int fen) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("alipay", "li@example.com");
        params.put("money", "" + fen);
        server.as("13800135678", "/app/account/withdraw.htm", params);
    }

    @Test
    public void theBalanceTheFlowAndAFailedWithdrawalsReason() throws Exception {
        withdraw(1250);
        UserCapitalActivity capital = open("13800135678");
        RecyclerView list = (RecyclerView) capital.findViewById(R.id.capital_user_list);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The total reads 37.50 after the 12.50 withdrawal; a further 1000 fen later brings it to
        // 27.50.
        assertEquals("37.50", ((TextView) capital.findViewById(R.id.capital_user_total)).getText().toString());
        assertEquals("-12.5", text(row(list, 1), R.id.detail_activity_money_number));
        assertEquals("-10", text(row(list, 2), R.id.detail_activity_money_number));
        // Position 3 is a failed withdrawal refunded as +10, and its status invites a look at the
        // reason.
        RecyclerView.ViewHolder failed = row(list, 3);
        assertEquals("+10", text(failed, R.id.detail_activity_money_number));
        assertEquals("查看原因", text(failed, R.id.detail_activity_status));
        failed.itemView.performClick();
        Intent why = shadowOf(capital).getNextStartedActivity();
        assertEquals(CashFaildActivity.class.getName(), why.getComponent().getClassName());
        // Rebinding the same holder to position 0 must leave its click opening nothing, which
        // checks that a reused holder drops the failed row's link.
        list.getAdapter().bindViewHolder(failed, 0);
        failed.itemView.performClick();
        assertNull(shadowOf(capital).getNextStartedActivity());
        CashFaildActivity reason = start(CashFaildActivity.class, why);
        waitFor(() -> ((TextView) reason.findViewById(R.id.reason_words)).getText().toString().equals("支付宝账号与实名不符"));

        withdraw(1000);
        // Posting a Page on the global bus makes the screen reload its total.
        Global.bus.post(new Page());
        waitFor(() -> ((TextView) capital.findViewById(R.id.capital_user_total)).getText().toString().equals("27.50"));

        click(capital, R.id.cashMoney);
        assertEquals(UserCashMoneyActivity.class.getName(), shadowOf(capital).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedPullEndsAndTheFlowLoadsMoreAgain() throws Exception {
        // Twenty 1-yuan withdrawals, each a minute apart on the server clock; the first page then
        // holds 21 items and loading more brings 24.
        for (int i = 0; i < 20; i++) {
            withdraw(100);
            server.moveClock(60 * 1000L);
        }
        UserCapitalActivity capital = open("13800135678");
        XRecyclerView list = (XRecyclerView) capital.findViewById(R.id.capital_user_list);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        loadMore(list, 24);
        PtrFrameLayout pull = (PtrFrameLayout) capital.findViewById(R.id.frame_layout);
        // After a failed pull, autoRefresh must reload the first page and loading more must again
        // reach 24 items.
        failedPull(pull);
        pull.autoRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        loadMore(list, 24);
    }

    @Test
    public void cashOutWaitsForTenYuanAndARealName() throws Exception {
        // Three accounts cover the checks in turn: a balance under 10 yuan, a real-name review
        // still pending, and a rejected review whose dialog leads to the web verification page.
        click(open("13820000222"), R.id.cashMoney);
        assertEquals("最低提现金额10元，客官再等等吧~", lastToast());

        click(open("13820000333"), R.id.cashMoney);
        assertEquals("请等待实名认证审核通过后，再进行操作", lastToast());

        UserCapitalActivity rejected = open("13820000444");
        click(rejected, R.id.cashMoney);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent verify = shadowOf(rejected).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("繁世灯塔", verify.getStringExtra("title"));
    }
}
