/*
 * Checks the user-centre tab of TabActivity under Robolectric. Each test signs in through
 * AppTest's helpers, opens the tab and waits for the account to load before reading the views. The
 * first test checks the profile and balances, then the daily sign-in, then a refresh after a VIP
 * bill is marked paid. The second changes the balance through server calls and posts UpdateAccout
 * so the tab redraws. The third clicks each link and checks which activity's intent was started.
 */
package com.dradeza.fanshi.views.fragment;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.UpdateAccout;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.TabActivity;
import com.dradeza.fanshi.views.activity.WebActivity;
import com.dradeza.fanshi.views.activity.pay.HelpH5Activity;
import com.dradeza.fanshi.views.activity.pay.OpenVipActivity;
import com.dradeza.fanshi.views.activity.pay.UserCapitalActivity;
import com.dradeza.fanshi.views.activity.pay.UserFanbiActivity;
import com.dradeza.fanshi.views.activity.pay.UserIntegrationActivity;
import com.dradeza.fanshi.views.activity.user.SettingsActivity;
import com.dradeza.fanshi.views.activity.user.UserInfoActivity;

import org.junit.Test;
import org.xutils.common.util.MD5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class UserFragmentTest extends AppTest {

    /**
     * Reads a view's text as a String; the cast fails at once if an id names a view that is not a
     * TextView.
     */
    private static String text(TabActivity tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void theUserCentreShowsTheAccountAndSignsInOnceADay() throws Exception {
        TabActivity tab = signIn("13820000333", "123456");
        click(tab, R.id.tab_user);
        // The account arrives after the tab opens, so the checks below wait until the gold count
        // is shown.
        waitFor(() -> shown(tab.findViewById(R.id.user_center_gold_fanbi)));

        assertEquals("陈静", text(tab, R.id.user_nickname));
        // The middle four digits of the phone are masked: "13820000333" becomes "138", then
        // "****", then "0333".
        assertEquals("138****0333", text(tab, R.id.user_phone));
        assertEquals("ID 10004", text(tab, R.id.user_id));
        assertEquals("立即开通", text(tab, R.id.open_vip_btn));
        // The non-VIP icon is checked by its resource id, which Robolectric's drawable shadow
        // records when the drawable is created from a resource.
        assertEquals(R.drawable.pay_not_vip_icon, shadowOf(((ImageView) tab.findViewById(R.id.user_is_vip_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("1200.50", text(tab, R.id.user_center_total_money));
        assertEquals("1", text(tab, R.id.user_center_gold_fanbi));
        assertEquals("23", text(tab, R.id.user_center_silver_fanbi));
        assertEquals("45", text(tab, R.id.user_center_cooper_fanbi));

        // A sign-in earns one coin: the copper count goes from 45 to 46, the toast says so, and
        // the sign-in button is hidden.
        click(tab, R.id.user_signed);
        waitFor(() -> !shown(tab.findViewById(R.id.user_signed)));
        assertEquals("签到成功，获得1繁币", lastToast());
        assertEquals("46", text(tab, R.id.user_center_cooper_fanbi));

        // Buys VIP id 1 through vip.htm as this account and marks the returned bill code paid, so
        // the next account load reports a VIP.
        server.markPaid(server.as("13820000333", "/app/pay/vip.htm", java.util.Collections.singletonMap("id", "1"))
                .getJSONObject("data").getString("bilCode"));
        // The info layout sits at an unknown depth inside the pull-to-refresh frame, so the loop
        // walks up parents until it reaches it.
        android.view.ViewParent refresh = tab.findViewById(R.id.user_info_layout).getParent();
        while (!(refresh instanceof PtrFrameLayout)) {
            refresh = refresh.getParent();
        }
        failedPull((PtrFrameLayout) refresh);
        ((PtrFrameLayout) refresh).autoRefresh();
        // After the refresh the button offers renewal, and the sign-in button stays hidden, so the
        // day's sign-in survives the reload.
        waitFor(() -> text(tab, R.id.open_vip_btn).equals("续费VIP"));
        assertFalse(shown(tab.findViewById(R.id.user_signed)));
    }

    @Test
    public void aBalanceThatFallsBelowATierHidesThatTier() throws Exception {
        TabActivity tab = signIn("13820000222", "123456");
        click(tab, R.id.tab_user);
        waitFor(() -> shown(tab.findViewById(R.id.user_center_silver_fanbi)));
        server.cards = null;
        // Each of the 51 rounds has the signed-in account apply to 10001 and another account
        // reject 10003; the test then expects 99 copper and a hidden silver count.
        for (int apply = 0; apply < 51; apply++) {
            server.as("13820000222", "/app/im/v2/apply.htm", java.util.Collections.singletonMap("to", "10001"));
            server.as("13800135678", "/app/im/v2/reject.htm", java.util.Collections.singletonMap("to", "10003"));
        }
        // Posting UpdateAccout on Global.bus triggers the reload that the wait below observes.
        Global.bus.post(new UpdateAccout());
        waitFor(() -> text(tab, R.id.user_center_cooper_fanbi).equals("99"));
        assertFalse(shown(tab.findViewById(R.id.user_center_silver_fanbi)));
    }

    @Test
    public void eachLinkOpensItsScreen() throws Exception {
        TabActivity tab = signIn("13800135678", "123456");
        click(tab, R.id.tab_user);
        waitFor(() -> text(tab, R.id.user_nickname).length() > 0);
        // Clears earlier starts so that getNextStartedActivity returns only the intents caused by
        // the clicks below.
        shadowOf(tab).clearNextStartedActivities();

        // Pairs of a view id and the activity class its click must start, checked in this order.
        Object[][] links = {
                {R.id.user_info_layout, UserInfoActivity.class}, {R.id.user_settings_layout, SettingsActivity.class},
                {R.id.user_fanbi_number, UserFanbiActivity.class}, {R.id.user_center_integration, UserIntegrationActivity.class},
                {R.id.user_center_capital_info, UserCapitalActivity.class}, {R.id.open_vip_layout, OpenVipActivity.class},
                {R.id.custom_toolbar_right_icon, HelpH5Activity.class}, {R.id.help_beacon, WebActivity.class}};
        for (Object[] link : links) {
            click(tab, (Integer) link[0]);
            Intent next = shadowOf(tab).getNextStartedActivity();
            assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            // OpenVipActivity must receive buyType 1; the default of -1 would show the extra is
            // missing.
            if (link[1] == OpenVipActivity.class) {
                assertEquals(1, next.getIntExtra("buyType", -1));
            } else if (link[1] == WebActivity.class) {
                // The help URL carries the current session id and sign, the MD5 of the sid
                // followed by the secret key, so the expected value is computed and not fixed.
                String sid = FanshiApi.getSID();
                assertEquals("https://m.app.example/h5/user/appLogin.htm?sid=" + sid + "&sign=" + MD5.md5(sid + FanshiApi.getSecretKey()),
                        next.getStringExtra("url"));
            }
        }
    }
}
