/*
 * Checks the coin screen. The user signs in daily for 21 days and then sends one consultation
 * request. The screen then shows the balance split into gold, silver and copper counts, plus a
 * flow list with a header row above the entries. Reporting an idle scroll at the end loads the
 * next page. A failed pull followed by a refresh resets the list to its first page, and two
 * buttons open other screens. A user with no flow gets only the header row, and an idle scroll
 * there adds nothing.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.R;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserFanbiActivityTest extends AppTest {

    /**
     * Reads the text of the TextView with the given id inside a row or container view.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void fanbiSplitsIntoCoinsAndItsFlowLoadsMoreAtTheEnd() throws Exception {
        signIn("13820000333", "123456").finish();
        // After each sign-in the server clock moves forward 24 × 3600 × 1000 ms, one day, so the
        // next call counts as a new day. That gives 21 earning entries, and the request below adds
        // a 22nd.
        for (int day = 0; day < 21; day++) {
            server.as("13820000333", "/app/user/signIn.htm", Collections.emptyMap());
            server.moveClock(24 * 3600 * 1000L);
        }
        // The request spends a coin and becomes the newest entry, shown as "-1" in row 1 just
        // below the header. Row 2 holds the last sign-in reward, "+1".
        server.as("13820000333", "/app/im/v2/apply.htm", Collections.singletonMap("to", "10001"));
        UserFanbiActivity fanbi = start(UserFanbiActivity.class, null);
        ListView list = (ListView) fanbi.findViewById(R.id.fanbi_my_fanbi_list);
        // 21 rows is the header plus a first page of 20 of the 22 entries. After loading more, 23
        // is the header plus all 22.
        waitFor(() -> list.getAdapter().getCount() == 21 && text(fanbi.findViewById(R.id.copper_fanbi), R.id.copper_fanbi_number).equals("65"));
        assertEquals("1", ((TextView) fanbi.findViewById(R.id.gold_fanbi_number)).getText().toString());
        assertEquals("23", ((TextView) fanbi.findViewById(R.id.silver_fanbi_number)).getText().toString());
        android.view.View header = list.getAdapter().getView(0, null, list);
        assertEquals("收支明细", text(header, R.id.detail_activity_money_detail_tips));
        android.view.View newest = list.getAdapter().getView(1, null, list);
        assertEquals("申请咨询", text(newest, R.id.detail_activity_money_type));
        assertEquals("-1", text(newest, R.id.detail_activity_money_number));
        assertEquals("+1", text(list.getAdapter().getView(2, null, list), R.id.detail_activity_money_number));

        // Selecting the last row and then calling the scroll listener with the idle state by hand
        // mimics the user reaching the end, which starts loading the next page.
        list.setSelection(20);
        waitFor(() -> list.getLastVisiblePosition() == 20);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 23);
        PtrFrameLayout pull = (PtrFrameLayout) fanbi.findViewById(R.id.frame_layout);
        // After failedPull, autoRefresh reloads from the first page, so the count falls back from
        // 23 to 21.
        failedPull(pull);
        pull.autoRefresh();
        waitFor(() -> list.getAdapter().getCount() == 21);

        click(fanbi, R.id.invite_fanshi_friend);
        Intent invite = shadowOf(fanbi).getNextStartedActivity();
        assertEquals(HelpH5Activity.class.getName(), invite.getComponent().getClassName());
        click(fanbi, R.id.custom_toolbar_right_icon);
        // getIntExtra defaults to 0 here, so a screen started without a type extra fails the check
        // for 1.
        assertEquals(1, shadowOf(fanbi).getNextStartedActivity().getIntExtra("type", 0));
        fanbi.finish();

        signIn("13820000555", "123456").finish();
        UserFanbiActivity none = start(UserFanbiActivity.class, null);
        ListView empty = (ListView) none.findViewById(R.id.fanbi_my_fanbi_list);
        waitFor(() -> text(none.findViewById(R.id.copper_fanbi), R.id.copper_fanbi_number).equals("5"));
        // With only the header row present, an idle scroll must not append anything.
        shadowOf(empty).getOnScrollListener().onScrollStateChanged(empty, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, empty.getAdapter().getCount());
    }
}
