/*
 * Checks the points screen: its summary fields for today's and total points and income, the
 * settlement status of each entry, and paging of the entry list. The first pass reads a user who
 * already has entries. Then 23 other users each apply to that user and are agreed, which yields
 * more entries than one page holds. That list is loaded further, refreshed after a failed pull,
 * and loaded again. A user without entries shows zero points and a list that stays at one row
 * after an idle scroll.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class UserIntegrationActivityTest extends AppTest {

    /**
     * RecyclerView does not inflate rows that are off screen. So a holder is created for the
     * position's view type, bound to that position, and the given TextView is read from it.
     */
    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsShowTheirSummaryAndSettlementAndLoadMore() throws Exception {
        signIn("13800135678", "123456").finish();
        UserIntegrationActivity points = start(UserIntegrationActivity.class, null);
        XRecyclerView list = (XRecyclerView) points.findViewById(R.id.income_information);
        // Waiting on both the row count and the points total keeps the later checks from reading a
        // half-filled screen.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && ((TextView) points.findViewById(R.id.history_total_integration)).getText().toString().equals("3"));
        assertEquals("1", ((TextView) points.findViewById(R.id.today_get_integration)).getText().toString());
        assertEquals("50.00", ((TextView) points.findViewById(R.id.history_total_income)).getText().toString());
        assertEquals("0.00", ((TextView) points.findViewById(R.id.today_total_income)).getText().toString());
        assertEquals("未结算", text(list, 1, R.id.detail_activity_status));
        assertEquals("+2", text(list, 2, R.id.detail_activity_money_number));
        // The settled entry's status shows how its value was reached: 1.5 times 2 points gives 3.
        // The "+2" above is the same entry's point count.
        assertEquals("￥1.5x2=3 已结算", text(list, 2, R.id.detail_activity_status));
        points.finish();

        // Covers ids 10002 through 10024, 23 users. Each user's phone comes from userInfo. That
        // phone applies to user 10001, and the signed-in user then agrees to it. The same params
        // map is reused, with "to" overwritten before the agree call.
        for (int user = 10002; user <= 10024; user++) {
            String phone = server.as("13800135678", "/app/im/userInfo.htm", java.util.Collections.singletonMap("id", "" + user))
                    .getJSONObject("data").getJSONObject("user").getString("phone");
            Map<String, String> params = new HashMap<>();
            params.put("to", "10001");
            server.as(phone, "/app/im/v2/apply.htm", params);
            params.put("to", "" + user);
            server.as("13800135678", "/app/im/v2/agree.htm", params);
        }
        UserIntegrationActivity more = start(UserIntegrationActivity.class, null);
        XRecyclerView moreList = (XRecyclerView) more.findViewById(R.id.income_information);
        // The first page fills 21 rows, and loadMore must bring the count to 22.
        waitFor(() -> moreList.getAdapter().getItemCount() == 21);
        loadMore(moreList, 22);
        PtrFrameLayout pull = (PtrFrameLayout) more.findViewById(R.id.frame_layout);
        failedPull(pull);
        // The refresh after the failed pull reloads from the start, so the count returns to 21.
        // The second loadMore must reach 22 again, which shows the paging position was reset.
        pull.autoRefresh();
        waitFor(() -> moreList.getAdapter().getItemCount() == 21);
        loadMore(moreList, 22);
        more.finish();

        signIn("13820000555", "123456").finish();
        UserIntegrationActivity none = start(UserIntegrationActivity.class, null);
        XRecyclerView noneList = (XRecyclerView) none.findViewById(R.id.income_information);
        waitFor(() -> ((TextView) none.findViewById(R.id.history_total_integration)).getText().toString().equals("0"));
        // Calls the XRecyclerView idle handler directly, as the end of a scroll would. With
        // nothing more to load, the count stays at 1.
        noneList.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, noneList.getAdapter().getItemCount());
    }
}
