/*
 * Exercises the find tab of the main screen, whose list loads its first 20 rows by itself.
 * openFindTab signs in and stores the tab and its list in fields that the other helpers read, so
 * each test calls it first. The tests cover loading more at the end of the list, popup filters for
 * province and verification, a keyword search from a popup bar, and the side drawer that filters
 * by place, school, college and education. After each change they check the row count and the
 * labels or icons that reflect the active filter.
 */
package com.dradeza.fanshi.views.fragment;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.Province;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.TabActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FindFragmentTest extends AppTest {
    private TabActivity tab;
    private RecyclerView list;

    private void openFindTab() throws Exception {
        tab = signIn("13800135678", "123456");
        list = (RecyclerView) tab.findViewById(R.id.recycler_view);
        // Waits until the adapter exists and holds the first page of 20 before any test acts.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
    }

    private void waitForRows(int rows) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    /**
     * Each filter tab is a view group whose first child is its label.
     */
    private static String label(View filter) {
        return ((TextView) ((ViewGroup) filter).getChildAt(0)).getText().toString();
    }

    /**
     * The application's shadow keeps the most recently shown popup window, which is how the filter
     * and search popups are reached.
     */
    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theFirstPageLoadsByItselfAndLoadMoreAppendsTheLast() throws Exception {
        openFindTab();
        // A large scroll reaches the end and loads the next page, giving 23. A second scroll
        // followed by a one-second idle must add nothing, so 23 is everything there is.
        list.scrollBy(0, 100000);
        waitForRows(23);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(23, list.getAdapter().getItemCount());
    }

    @Test
    public void aPopupFilterNarrowsTheListAndRelabelsItsTab() throws Exception {
        openFindTab();
        View province = tab.findViewById(R.id.filter_province);
        click(province);
        // Options inside the popup groups are looked up by the view ids the popup assigned them.
        popup().getContentView().findViewById(R.id.province_group).findViewById(42).performClick();
        waitForRows(9);
        assertEquals("湖北", label(province));

        click(tab, R.id.filter_auth);
        popup().getContentView().findViewById(R.id.auth_group).findViewById(1).performClick();
        // The verification filter combines with the province filter and narrows 9 rows to 6.
        waitForRows(6);
        assertEquals("已认证", label(tab.findViewById(R.id.filter_auth)));

        click(province);
        // Picking this option resets only the province filter. Its label returns to the plain
        // title, and the count rises to 15 rather than 20 because the verification filter still
        // applies.
        popup().getContentView().findViewById(R.id.province_group).findViewById(0xFFF).performClick();
        waitForRows(15);
        assertEquals("省份", label(province));
    }

    @Test
    public void theKeywordNarrowsTheListAndCancelClearsIt() throws Exception {
        openFindTab();
        click(tab, R.id.search_bar);
        View bar = popup().getContentView();
        EditText input = (EditText) bar.findViewById(R.id.search_input);
        input.setText("武汉");
        // Calls onEditorAction directly, as the keyboard's search key would, which submits the
        // keyword.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(3);
        assertEquals("武汉", ((TextView) tab.findViewById(R.id.search_bar_text)).getText().toString());

        // Cancel clears the keyword, restores the placeholder text and brings back the full first
        // page of 20.
        click(bar.findViewById(R.id.search_cancel));
        waitForRows(20);
        assertEquals("搜索昵称、学校、学院、专业", ((TextView) tab.findViewById(R.id.search_bar_text)).getText().toString());
    }

    /**
     * Clicks a drawer row, then waits until its menu and sub-list are showing with more than one
     * entry. It inflates each menu row and clicks the first whose text equals name. If none
     * matches, the test fails with the name in the message.
     */
    private void pick(int row, String name) throws Exception {
        click(tab, row);
        ListView menu = (ListView) tab.findViewById(R.id.listview);
        waitFor(() -> menu.getVisibility() == View.VISIBLE && menu.getAdapter() != null && menu.getAdapter().getCount() > 1
                && shown(tab.findViewById(R.id.submenu_list)));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (((TextView) item.findViewById(R.id.text)).getText().toString().equals(name)) {
                menu.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void theDrawerFiltersByPlaceSchoolCollegeAndEducation() throws Exception {
        openFindTab();
        click(tab, R.id.filter_high);
        DrawerLayout drawer = (DrawerLayout) tab.findViewById(R.id.drawer_layout);
        // The drawer opens with an animation. Each step advances the main looper 16 ms and calls
        // computeScroll, for at most 200 steps or until the drawer reports open at the end edge.
        for (int i = 0; i < 200 && !drawer.isDrawerOpen(Gravity.END); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        TextView provinceValue = (TextView) tab.findViewById(R.id.province_value);
        click(tab, R.id.high_city);
        // Choosing a city before a province only puts a prompt in the province value.
        assertEquals("请先选择省份", provinceValue.getText().toString());

        for (Province province : Global.provinces) {
            province.setId("\uFEFF" + province.getId()); // as a data file saved with byte-order marks gives them
        }
        pick(R.id.high_province, "湖北");
        pick(R.id.high_city, "武汉");
        pick(R.id.high_school, "武汉大学");
        pick(R.id.high_college, "计算机学院");
        assertEquals("计算机学院", ((TextView) tab.findViewById(R.id.college_value)).getText().toString());
        // The education option is looked up by view id 2 within its radio group.
        tab.findViewById(R.id.education_radiogroup).findViewById(2).performClick();
        click(tab, R.id.search_btn);
        waitForRows(1);
        ImageView high = (ImageView) tab.findViewById(R.id.high_image);
        // getCreatedFromResId tells which resource the icon came from. It is the chosen drawable
        // while a drawer filter is active and the plain one after reset.
        assertEquals(R.drawable.icon_filtrate_choosed, shadowOf(high.getDrawable()).getCreatedFromResId());

        click(tab, R.id.reset_btn);
        click(tab, R.id.search_btn);
        waitForRows(20);
        assertEquals(R.drawable.icon_filtrate, shadowOf(high.getDrawable()).getCreatedFromResId());
    }
}
