/*
 * Lists users returned by FanshiApi.app_im_search in a pull-to-refresh RecyclerView and offers
 * three ways to narrow them. The first is a dropdown popup with province, type and auth radio
 * groups. The second is a side drawer hosted by TabActivity, with province, city, school and
 * college pickers plus education, batch and graduation groups. The third is a keyword search
 * popup. Every entry point writes into the shared search object, whose page counter
 * loadDataFromNetwork resets and appendDataFromNetwork advances. Opening the drawer copies the
 * province and batch from search into it, and closing it copies them into the popup's groups, so
 * both show the current criteria.
 */
package com.dradeza.fanshi.views.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.squareup.otto.Subscribe;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BaseFragment;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.Commons.ui.MulitRadioGroup;
import com.dradeza.fanshi.Modal.City;
import com.dradeza.fanshi.Modal.FindUser;
import com.dradeza.fanshi.Modal.OrderInfoBO;
import com.dradeza.fanshi.Modal.Page;
import com.dradeza.fanshi.Modal.Province;
import com.dradeza.fanshi.Modal.Search;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.TabActivity;
import com.dradeza.fanshi.views.activity.find.ApplyConsultationActivity;
import com.dradeza.fanshi.views.adapter.FindAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_find)
public class FindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Serves both as the request code when ApplyConsultationActivity is opened and as the result
     * code onActivityResult waits for before switching the pager.
     */
    public static final int GOTO_APPLY_CONSULTATION = 0x201;
    private PopupWindow searchPopupWindow;

    /**
     * Single criteria object shared by the popup listeners, the drawer's submitSearch, the search
     * bar and both network loaders; its page field holds the next page to request.
     */
    private Search search = new Search();


    @ViewInject(R.id.recycler_view)
    private RecyclerView recycler_view;
    /**
     * Header/footer wrapper around findAdapter; it is created together with findAdapter on the
     * first result and set on recycler_view only then.
     */
    private RecyclerAdapterWithHF adapterWithHF;
    @ViewInject(R.id.frame_layout)
    private PtrClassicFrameLayout frame_layout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All three setups need the host activity, because the drawer view comes from TabActivity
        // and the popups inflate through getActivity(). initFilterPopupWindow must have run before
        // any filter tap, since toggleFilterBar and the radio listeners dereference
        // filterPopupWindow.
        initDrawerLayoutData();
        initRecyclerView();
        initFilterPopupWindow();
    }

    private PopupWindow filterPopupWindow;

    @ViewInject(R.id.search_bar_text)
    TextView search_bar_text;
    /**
     * Display name of the last province chosen in the popup or in the drawer list;
     * updateDrawerData shows it, falling back to 全国 when it is null or 全部.
     */
    private String currentProvince = null;
    /**
     * Builds the full-screen dropdown once. Its content carries its own copy of the filter
     * buttons, each routed to toggleFilterBar, and a background view whose tap dismisses it.
     * onDismiss clears the dismissing flag so that dismissFilterPopupWindow can post again the
     * next time the popup is open.
     */
    private void initFilterPopupWindow() {
        View viewContent = getActivity().getLayoutInflater().inflate(R.layout.popup_filter, null);
        filterPopupWindow = new PopupWindow(viewContent);
        filterPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopupWindow.setTouchable(true);
        filterPopupWindow.setOutsideTouchable(true);
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissing = false;
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterBar(v.getId());
            }
        };
        viewContent.findViewById(R.id.filter_province).setOnClickListener(listener);
        viewContent.findViewById(R.id.filter_type).setOnClickListener(listener);
        viewContent.findViewById(R.id.filter_auth).setOnClickListener(listener);
        viewContent.findViewById(R.id.filter_high).setOnClickListener(listener);
        viewContent.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFilterPopupWindow();
            }
        });

        initFilterGroup(viewContent);
    }

    /**
     * Handlers for the fragment's own filter bar. They share toggleFilterBar with the identically
     * named buttons inside the popup, so the same id opens, switches or closes the dropdown from
     * either place.
     */
    @Event(R.id.filter_province)
    private void onFilterProvinceClick(View v) {
        LogUtil.e("onFilterProvinceClick");
        toggleFilterBar(v.getId());
    }

    @Event(R.id.filter_auth)
    private void onFilterAuthClick(View v) {
        toggleFilterBar(v.getId());
    }

    @Event(R.id.filter_type)
    private void onFilterTypeClick(View v) {
        toggleFilterBar(v.getId());
    }

    @ViewInject(R.id.filter_auth)
    RelativeLayout filter_auth;
    @ViewInject(R.id.filter_province)
    RelativeLayout filter_province;
    @ViewInject(R.id.filter_type)
    RelativeLayout filter_type;
    @ViewInject(R.id.high_image)
    ImageView high_image;
    @ViewInject(R.id.high_text)
    TextView high_text;

    /**
     * The fragment's high-filter button bypasses the popup: it first puts the drawer back on its
     * main form in case a picker list was left open, then opens the drawer.
     */
    @Event(R.id.filter_high)
    private void onFilterHighBtnClick(View v) {
        drawerBackContent();
        TabActivity.openDrawer();
    }

    /**
     * Id passed to the previous toggleFilterBar call; a second tap on the same filter while the
     * popup is showing closes it.
     */
    private int currentId;

    @Event(R.id.search_bar)
    private void onSearchBarClick(View v) {
        showSearchBar();
    }

    /**
     * True from the moment a dismiss is posted until onDismiss runs, so repeated calls in that
     * window post only one dismiss.
     */
    boolean dismissing = false;
    /**
     * Every call records viewId in currentId at the end, whichever branch ran, so the next call
     * can tell a repeat tap from a switch.
     */
    private void toggleFilterBar(int viewId) {
        View view = filterPopupWindow.getContentView();
        switch (viewId) {
            // The high filter has no group inside the popup; it closes the popup, resets the
            // drawer to its main form and opens the drawer instead.
            case R.id.filter_high: {
                changeFilterVisible(view, R.id.filter_high);
                dismissFilterPopupWindow();
                drawerBackContent();
                TabActivity.openDrawer();
                break;
            }
            default: {
                changeFilterVisible(view, viewId);
                // With the popup open, tapping a different filter only swaps the visible group,
                // which changeFilterVisible has already done; tapping the same filter again closes
                // it.
                if (filterPopupWindow.isShowing()) {
                    if (viewId == currentId) {
                        dismissFilterPopupWindow();
                    }
                } else {
                    // The groups are synced from search before showing, so choices made in the
                    // drawer since the popup was last shown are reflected.
                    updateFilterData();
                    filterPopupWindow.showAsDropDown(filter_province, 0, -DisplayUtils.dip2px(ctx(), 26));
                }
                break;
            }
        }
        currentId = viewId;
    }

    /**
     * Runs when the drawer opens. It compares the province id kept in the drawer's province tag
     * with the one in search, treating a missing tag and a -1 in search as 0xFFF. On a mismatch,
     * for instance after a province was chosen in the popup, it rewrites the province text and tag
     * and clears the city, school and college picks made under the old province. The batch group
     * is then checked to match search.
     */
    private void updateDrawerData() {

        FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        TextView province_value = (TextView) leftMenuContentview.findViewById(R.id.province_value);
        int current_province = 0xFFF;
        Object tag = province_value.getTag();
        if (tag != null) {
            current_province = (int)province_value.getTag();
        }
        int newPid = search.getProvinceId() == -1 ? 0xFFF : search.getProvinceId();
        int newBatch = search.getBatch() == -1 ? 0xFFF : search.getBatch();
        if (newPid != current_province) {
            String text = null;
            if (currentProvince != null && !currentProvince.equals("全部")) {
                text = currentProvince;
            } else {
                text = "全国";
            }
            province_value.setText(text);
            province_value.setTag(newPid);
            revertTargetData(1);
        }
        MulitRadioGroup batch_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.batch_radiogroup);
        if (newBatch != batch_radiogroup.getCheckedRadioButtonId()) {
            batch_radiogroup.check(newBatch);
        }
    }

    /**
     * Counterpart of updateDrawerData for the popup, run when the drawer closes and before the
     * popup is shown. It checks the province and type groups to match search, mapping -1 to 0xFFF,
     * and leaves the auth group as it is. Passing a value straight to check() works because
     * generationRadio gives each button its value as view id.
     */
    private void updateFilterData() {
        View view = filterPopupWindow.getContentView();
        int newPid = search.getProvinceId() == -1 ? 0xFFF : search.getProvinceId();
        int newBatch = search.getBatch() == -1 ? 0xFFF : search.getBatch();
        MulitRadioGroup province_group = (MulitRadioGroup) view.findViewById(R.id.province_group);
        if (newPid != province_group.getCheckedRadioButtonId()) {
            province_group.check(newPid);
        }
        MulitRadioGroup type_group = (MulitRadioGroup) view.findViewById(R.id.type_group);
        LogUtil.e("updateFilterData batch = " + newBatch);
        LogUtil.e("updateFilterData checkId = " + type_group.getCheckedRadioButtonId());
        if (newBatch != type_group.getCheckedRadioButtonId()) {
            type_group.check(newBatch);
        }
    }

    /**
     * Back closes the filter popup when it is showing and consumes the key; any other key, and
     * back with no popup, goes to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
                dismissFilterPopupWindow();
                result = true;
            }
        }
        if (!result) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Fills the popup's three groups. The province list puts a 全部 option with value 0xFFF ahead of
     * Global.provinces, so each province lands one slot after its index: two provinces yield three
     * buttons with values 0xFFF, first id and second id. All groups start hidden;
     * changeFilterVisible shows one at a time.
     */
    private void initFilterGroup(View view) {
        MulitRadioGroup province_group = (MulitRadioGroup) view.findViewById(R.id.province_group);
        MulitRadioGroup type_group = (MulitRadioGroup) view.findViewById(R.id.type_group);
        MulitRadioGroup auth_group = (MulitRadioGroup) view.findViewById(R.id.auth_group);

        String[] provinces = new String[Global.provinces.size()+1];
        int[] provinceValues = new int[Global.provinces.size()+1];
        provinces[0] = "全部";
        provinceValues[0] = 0xFFF;
        for (int i=0; i<Global.provinces.size(); ++i) {
            Province p = Global.provinces.get(i);
            provinces[i+1] = p.getName();
            // A byte-order mark is stripped from the id before Integer.valueOf is called, because
            // the parse would throw if it stayed. showProvinceList and showCityList strip it too.
            String id = p.getId().replace("\uFEFF","");
            provinceValues[i+1] = Integer.valueOf(id);
        }

        // Type 1 makes generationRadio attach the popup listener, which applies a choice to search
        // right away.
        generationRadio(1, province_group, provinces, provinceValues);
        generationRadio(1, type_group, Global.batch, Global.batchValues);
        generationRadio(1, auth_group, Global.auth, Global.authValues);

        province_group.setVisibility(View.GONE);
        type_group.setVisibility(View.GONE);
        auth_group.setVisibility(View.GONE);
    }

    /**
     * Restyles the fragment's filter-bar button that belongs to the group, so radioGroupId must be
     * one of the three popup group ids. The checked button's tag holds its value. A value of 0xFFF
     * restores the plain style with the group's default label and shows the second child. Any
     * other value shows the option's text in the highlight colour and hides the second child.
     */
    private void changeFilterButtonState(int radioGroupId, int checkId) {
        View view = filterPopupWindow.getContentView();
        MulitRadioGroup r = (MulitRadioGroup) view.findViewById(radioGroupId);
        RadioButton btn = (RadioButton) r.findViewById(checkId);
        String title = btn.getText().toString();
        String label = "";

        int btnValue = (int)btn.getTag();

        RelativeLayout btn_state = null;

        switch (radioGroupId) {
            case R.id.province_group: {
                btn_state = filter_province;
                label = "省份";
                break;
            }
            case R.id.auth_group: {
                btn_state = filter_auth;
                label = "认证";
                break;
            }
            case R.id.type_group: {
                btn_state = filter_type;
                label = "类型";
                break;
            }
        }
        if (btnValue == 0xFFF) {
            btn_state.setBackgroundResource(R.drawable.shape_filter_item);
            TextView txt = (TextView) btn_state.getChildAt(0);
            txt.setTextColor(getResources().getColor(R.color.font_color));
            txt.setText(label);
            btn_state.getChildAt(1).setVisibility(View.VISIBLE);
        }else {
            btn_state.setBackgroundResource(R.drawable.shape_drawer_filter_item_checked);
            TextView txt = (TextView) btn_state.getChildAt(0);
            txt.setTextColor(getResources().getColor(R.color.font_high_filter_value_color));
            txt.setText(title);
            btn_state.getChildAt(1).setVisibility(View.GONE);
        }


    }

    /**
     * Walks the four filter buttons inside the popup, showing the first child of the one matching
     * filterId and hiding it on the others. The group array shares indexes with the first three
     * buttons; filter_high at index 3 has no group, hence the i < listsId.length checks. An id
     * that matches no button hides every group.
     */
    private void changeFilterVisible(View view, int filterId) {
        int[] filtersId = new int[]{
                R.id.filter_province,
                R.id.filter_type,
                R.id.filter_auth,
                R.id.filter_high,
        };
        int[] listsId = new int[] {
                R.id.province_group,
                R.id.type_group,
                R.id.auth_group,
        };
        for (int i=0; i<filtersId.length; ++i) {
            if (filterId == filtersId[i]) {
                ViewGroup filter = (ViewGroup) view.findViewById(filterId);
                filter.getChildAt(0).setVisibility(View.VISIBLE);
                if (i < listsId.length) {
                    View list = view.findViewById(listsId[i]);
                    list.setVisibility(View.VISIBLE);
                }
            } else {
                ViewGroup filter = (ViewGroup) view.findViewById(filtersId[i]);
                filter.getChildAt(0).setVisibility(View.GONE);
                if (i < listsId.length) {
                    View list = view.findViewById(listsId[i]);
                    list.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Creates the full-screen search popup on first use and reuses it afterwards.
     * search_bar_text's tag keeps the raw keyword apart from its displayed text, because an empty
     * keyword is displayed as the hint, and reopening fills the input from that tag. The keyboard
     * toggle and the focus request run 100 ms after showAtLocation.
     */
    private void showSearchBar() {
        EditText searchInput = null;
        View contentView = null;
        if (searchPopupWindow == null) {
            contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_searchbar, null);
            searchPopupWindow = new PopupWindow(contentView);
            searchPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            searchPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            searchPopupWindow.setFocusable(true);
            searchPopupWindow.setTouchable(true);
            searchPopupWindow.setOutsideTouchable(false);
            // Cancel clears the keyword everywhere, in search and in the tag, and reloads the list
            // from page one before closing.
            contentView.findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search.setKeyword("");
                    search_bar_text.setTag("");
                    search_bar_text.setText(R.string.search_bar_note);
                    loadDataFromNetwork();
                    searchPopupWindow.dismiss();
                }
            });

            searchInput = ((EditText) contentView.findViewById(R.id.search_input));
            final EditText finalSearchInput = searchInput;
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean hideInput = false;
                    // Only the keyboard's search action is handled; returning true consumes it,
                    // while other actions return false and keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String text = v.getText().toString();
                        search.setKeyword(text);
                        search_bar_text.setText(text);
                        search_bar_text.setTag(text);
                        // An empty submission clears the keyword filter and shows the hint text,
                        // while the tag stays empty so that the input reopens blank.
                        if (text.length() == 0) {
                            search_bar_text.setText(R.string.search_bar_note);
                        }
                        loadDataFromNetwork();
                        hideInput = true;
                        finalSearchInput.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // The popup closes 100 ms later, after the keyboard toggle and the focus
                        // clearing above.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchPopupWindow.dismiss();
                            }
                        }, 100);
                    }
                    return hideInput;
                }
            });
        } else {
            contentView = searchPopupWindow.getContentView();
            searchInput = ((EditText) searchPopupWindow.getContentView().findViewById(R.id.search_input));
            Object tag = search_bar_text.getTag();
            if (tag != null && tag instanceof String) {
                searchInput.setText((String)tag);
            } else {
                searchInput.setText("");
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            contentView.findViewById(R.id.statusBarView).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.statusBarView).setVisibility(View.GONE);
        }
        searchPopupWindow.showAtLocation(getView(), Gravity.TOP, 0, 0);
        final EditText finalSearchInput1 = searchInput;
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                finalSearchInput1.requestFocus();
            }
        }, 100);
    }

    /**
     * Looks up the platform's internal status_bar_height dimension id by reflection and resolves
     * it to pixels. Any exception, such as the class or field being absent, leaves the fallback
     * value of 38.
     */
    public int getBarHeight(){
        int barHeight = 38;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            barHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return barHeight;
    }


    /**
     * Wires the drawer once. Opening it pulls search into the drawer through updateDrawerData, and
     * closing it pushes search into the popup through updateFilterData. The three drawer groups
     * are built with type 2, whose listener applies nothing; their checked ids are read only when
     * submitSearch runs. The fragment itself handles the picker rows and the reset, search and
     * back buttons in onClick.
     */
    private void initDrawerLayoutData() {
        FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        TabActivity.getDrawerLayout().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                updateDrawerData();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                updateFilterData();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        MulitRadioGroup education_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.education_radiogroup);
        MulitRadioGroup batch_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.batch_radiogroup);
        MulitRadioGroup graduation_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.graduation_radiogroup);

        generationRadio(2, education_radiogroup, Global.educations, Global.educationValues);
        generationRadio(2, batch_radiogroup, Global.batch, Global.batchValues);
        generationRadio(2, graduation_radiogroup, Global.graduation, Global.graduationValues);

        leftMenuContentview.findViewById(R.id.high_province).setOnClickListener(this);
        leftMenuContentview.findViewById(R.id.high_city).setOnClickListener(this);
        leftMenuContentview.findViewById(R.id.high_school).setOnClickListener(this);
        leftMenuContentview.findViewById(R.id.high_college).setOnClickListener(this);
        leftMenuContentview.findViewById(R.id.reset_btn).setOnClickListener(this);
        leftMenuContentview.findViewById(R.id.search_btn).setOnClickListener(this);
        leftMenuContentview.findViewById(R.id.back_btn).setOnClickListener(this);
    }

    /**
     * Rebuilds group r from parallel label and value arrays, four buttons per row, with rows made
     * by getLine. Each button gets its value as both view id and tag, so check(value) and
     * getCheckedRadioButtonId() work with values directly. Each row must hold at least four
     * RadioButton children, since slots 0 to 3 are taken by getChildAt.
     */
    private void generationRadio(int type, MulitRadioGroup r, String[] labels, int[] values) {
        r.removeAllViews();
        LinearLayout line = getLine(r);
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (type == 1) {
                    // buttonView sits inside a row that sits inside the group, so the group is its
                    // parent's parent.
                    int radioGroupId = ((MulitRadioGroup) buttonView.getParent().getParent()).getId();
                    MulitRadioGroup radioGroup = (MulitRadioGroup) filterPopupWindow.getContentView().findViewById(radioGroupId);
                    // An event for a button still carrying the 'first' marker is skipped and the
                    // marker is cleared. The first checked event on the first button, normally
                    // from the check(0xFFF) at the end of generationRadio, is therefore not
                    // applied, and later taps on that button behave like the rest. Unchecked
                    // events also only clear the marker.
                    if (isChecked && (buttonView.getContentDescription() == null || !buttonView.getContentDescription().equals("first"))) {
                        // A real choice closes the popup, writes the value into the field of
                        // search that belongs to the group, reloads from page one and restyles the
                        // filter-bar button.
                        dismissFilterPopupWindow();
                        int check_id = (int) buttonView.getTag();
                        LogUtil.e("r.getCheckedRadioButtonId() = " + radioGroup.getCheckedRadioButtonId());
                        switch (radioGroupId) {
                            case R.id.province_group: {
                                search.setProvinceId(check_id);
                                currentProvince = buttonView.getText().toString();
                                break;
                            }
                            case R.id.type_group: {
                                search.setBatch(check_id);
                                break;
                            }
                            case R.id.auth_group: {
                                search.setAuth(check_id);
                                break;
                            }
                        }
                        loadDataFromNetwork();
                        changeFilterButtonState(radioGroupId, buttonView.getId());
                    } else {
                        buttonView.setContentDescription("");
                    }
                } else {
                    // Drawer choices are only logged here; submitSearch gathers the checked ids
                    // when the drawer's search button is pressed.
                    if (isChecked && (buttonView.getContentDescription() == null || !buttonView.getContentDescription().equals("first"))) {
                        int check_id = (int) buttonView.getTag();
                        LogUtil.e("Drawer check id: " + check_id);
                        int radioGroupId = ((MulitRadioGroup) buttonView.getParent().getParent()).getId();
                        MulitRadioGroup radioGroup = (MulitRadioGroup) TabActivity.getDrawerContentView().findViewById(radioGroupId);
                        LogUtil.e("r.getCheckedRadioButtonId() = " + radioGroup.getCheckedRadioButtonId());
                        switch (radioGroupId) {
                            case R.id.education_radiogroup: {
                                break;
                            }
                            case R.id.batch_radiogroup: {
                                break;
                            }
                            case R.id.graduation_radiogroup: {
                                break;
                            }
                        }
                    } else {
                        buttonView.setContentDescription("");
                    }
                }
            }
        };

        int l = 0;
        for (int i=0; i<labels.length; ++i) {
            String label = labels[i];
            int id = values[i];

            // With six labels, indexes 0 to 2 fill slots 0 to 2 of the first row. Index 3 fills
            // slot 3 and starts a new row, and indexes 4 and 5 fill its slots 0 and 1. The i + 1
            // != labels.length test keeps a count that is a multiple of four, such as eight, from
            // appending an empty trailing row.
            if ((i + 1) % 4 == 0 && i + 1 != labels.length) {
                RadioButton tmpRadio = (RadioButton) line.getChildAt(l);
                tmpRadio.setId(id);
                tmpRadio.setVisibility(View.VISIBLE);
                tmpRadio.setText(label);
                tmpRadio.setTag(id);
                tmpRadio.setOnCheckedChangeListener(onCheckedChangeListener);
                line = getLine(r);
                l = 0;
            } else {
                RadioButton tmpRadio = (RadioButton) line.getChildAt(l);
                tmpRadio.setId(id);
                tmpRadio.setVisibility(View.VISIBLE);
                tmpRadio.setText(label);
                tmpRadio.setTag(id);
                tmpRadio.setOnCheckedChangeListener(onCheckedChangeListener);
                if (i==0) {
                    tmpRadio.setContentDescription("first");
                }
                l++;
            }

        }
        // 0xFFF is the value of the "all" option
        r.check(0xFFF);
    }

    /**
     * The dismiss is posted through the xUtils task controller rather than run inline. The
     * dismissing flag blocks further posts until onDismiss resets it.
     */
    private void dismissFilterPopupWindow() {
        LogUtil.e("dismissFilterPopupWindow");
        if (filterPopupWindow.isShowing() && !dismissing) {
            dismissing = true;
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    filterPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Inflates one button row, gives it full width and a 10 dp bottom margin, and appends it to r;
     * generationRadio then fills its buttons.
     */
    private LinearLayout getLine(MulitRadioGroup r) {
        LinearLayout line = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_find_drawer_radiogroup_line, null);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.bottomMargin = DisplayUtils.dip2px(ctx(), 10);
        line.setLayoutParams(lparams);
        r.addView(line);
        return line;
    }

    /**
     * Clears the four picker values and selects the 0xFFF option in the three drawer groups.
     * search stays untouched until the drawer's search button is pressed.
     */
    private void resetDrawerLayoutContent() {
        revertTargetData(0);
        FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        MulitRadioGroup education_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.education_radiogroup);
        MulitRadioGroup batch_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.batch_radiogroup);
        MulitRadioGroup graduation_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.graduation_radiogroup);

        education_radiogroup.check(0xFFF);
        batch_radiogroup.check(0xFFF);
        graduation_radiogroup.check(0xFFF);
    }

    /**
     * Copies the whole drawer form into search. Picker tags that are null count as 0xFFF, and the
     * radio groups give their values through their checked ids. The drawer then closes and the
     * list reloads from page one. The fragment's high-filter button stays highlighted unless all
     * seven values are 0xFFF.
     */
    private void submitSearch() {
        FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        Object tag;
        tag= leftMenuContentview.findViewById(R.id.province_value).getTag();
        int provinceId = 0xFFF;
        if (tag != null) {
            provinceId = (int) tag;
        }
        tag= leftMenuContentview.findViewById(R.id.city_value).getTag();
        int cityId = 0xFFF;
        if (tag != null) {
            cityId = (int) tag;
        }
        tag= leftMenuContentview.findViewById(R.id.school_value).getTag();
        int schoolId = 0xFFF;
        if (tag != null) {
            schoolId = (int) tag;
        }
        tag= leftMenuContentview.findViewById(R.id.college_value).getTag();
        int collegeId = 0xFFF;
        if (tag != null) {
            collegeId = (int) tag;
        }
        MulitRadioGroup education_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.education_radiogroup);
        int eductionId = education_radiogroup.getCheckedRadioButtonId();
        MulitRadioGroup batch_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.batch_radiogroup);
        int batchId = batch_radiogroup.getCheckedRadioButtonId();
        MulitRadioGroup graduation_radiogroup = (MulitRadioGroup) leftMenuContentview.findViewById(R.id.graduation_radiogroup);
        int graduateId = graduation_radiogroup.getCheckedRadioButtonId();


        search.setProvinceId(provinceId)
                .setCityId(cityId)
                .setSchoolId(schoolId)
                .setCollegeId(collegeId)
                .setEducation(eductionId)
                .setBatch(batchId)
                .setGraduate(graduateId);


        TabActivity.closeDrawer();
        loadDataFromNetwork();

        if (provinceId == 0xFFF && cityId == 0xFFF && schoolId == 0xFFF && collegeId == 0xFFF &&
                eductionId == 0xFFF && batchId == 0xFFF && graduateId == 0xFFF) {
            high_image.setImageResource(R.drawable.icon_filtrate);
            high_text.setTextColor(getResources().getColor(R.color.font_color));
        } else {
            high_image.setImageResource(R.drawable.icon_filtrate_choosed);
            high_text.setTextColor(getResources().getColor(R.color.font_high_filter_value_color));
        }

    }

    /**
     * Receives the drawer clicks registered in initDrawerLayoutData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.high_province: {
                showProvinceList();
                break;
            }
            case R.id.high_city: {
                showCityList();
                break;
            }
            case R.id.high_school: {
                showSchoolList();
                break;
            }
            case R.id.high_college: {
                showCollegeList();
                break;
            }
            case R.id.reset_btn: {
                resetDrawerLayoutContent();
                break;
            }
            case R.id.search_btn: {
                submitSearch();
                break;
            }
            case R.id.back_btn: {
                drawerBackContent();
                break;
            }
        }
    }

    /**
     * Swaps the drawer's main form for a list of options and marks the one whose id equals
     * checkId. A tap returns to the form and stores the item's name and id in valueText's text and
     * tag. It then calls revertTargetData with the item's type, which highlights the picked field
     * and clears the fields depending on it. The item is read from the row's tag, which
     * MenuListAdapter.getView sets.
     */
    private void drawerLayoutShowListView(List<FilterListItem> datas, int checkId, final TextView valueText) {

        FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        leftMenuContentview.findViewById(R.id.content_frame).setVisibility(View.GONE);
        leftMenuContentview.findViewById(R.id.submenu_list).setVisibility(View.VISIBLE);
        ListView listView = (ListView) leftMenuContentview.findViewById(R.id.listview);

        MenuListAdapter adapter = new MenuListAdapter(datas, checkId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerBackContent();
                FilterListItem item = (FilterListItem) view.getTag();
                valueText.setText(item.name);
                valueText.setTag(item.id);
                switch (item.type) {
                    case 1: {
                        // A province picked in the drawer also becomes currentProvince, so
                        // updateDrawerData shows the same name later.
                        currentProvince = item.name;
                        revertTargetData(1);
                        break;
                    }
                    case 2: {
                        revertTargetData(2);
                        break;
                    }
                    case 3: {
                        revertTargetData(3);
                        break;
                    }
                    case 4: {
                        revertTargetData(4);
                        break;
                    }
                }

            }
        });
    }

    /**
     * Type follows FilterListItem.type: 1 province, 2 city, 3 school and 4 college, with 0 meaning
     * a full reset. Picking a province clears city, school and college, and picking a school
     * clears college. Picking a city or a college only recolours that field, while type 0 clears
     * all four.
     */
    private void revertTargetData(int type) {
        FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        switch (type) {
            case 1: {
                TextView province_value = (TextView) leftMenuContentview.findViewById(R.id.province_value);
                province_value.setTextColor(getResources().getColor(R.color.font_high_filter_value_color));

                revertFilterTextView(leftMenuContentview, R.id.city_value);
                revertFilterTextView(leftMenuContentview, R.id.school_value);
                revertFilterTextView(leftMenuContentview, R.id.college_value);
                break;
            }
            case 2: {
                TextView city_value = (TextView) leftMenuContentview.findViewById(R.id.city_value);
                city_value.setTextColor(getResources().getColor(R.color.font_high_filter_value_color));
                break;
            }
            case 3: {
                TextView school_value = (TextView) leftMenuContentview.findViewById(R.id.school_value);
                school_value.setTextColor(getResources().getColor(R.color.font_high_filter_value_color));
                revertFilterTextView(leftMenuContentview, R.id.college_value);
                break;
            }
            case 4: {
                TextView college_value = (TextView) leftMenuContentview.findViewById(R.id.college_value);
                college_value.setTextColor(getResources().getColor(R.color.font_high_filter_value_color));
                break;
            }
            case 0: {
                revertFilterTextView(leftMenuContentview, R.id.province_value);
                revertFilterTextView(leftMenuContentview, R.id.city_value);
                revertFilterTextView(leftMenuContentview, R.id.school_value);
                revertFilterTextView(leftMenuContentview, R.id.college_value);
                break;
            }
        }
    }

    /**
     * Restores the fragment's province button to its plain look with its default label, and checks
     * id 0 in the popup's province group.
     */
    private void revertFilterProvince() {
        filter_province.setBackgroundResource(R.drawable.shape_filter_item);
        TextView txt = (TextView) filter_province.getChildAt(0);
        txt.setTextColor(getResources().getColor(R.color.font_color));
        txt.setText("省份");
        filter_province.getChildAt(1).setVisibility(View.VISIBLE);


        MulitRadioGroup group = (MulitRadioGroup) filterPopupWindow.getContentView().findViewById(R.id.province_group);
        group.check(0);
    }

    /**
     * The cleared tag is what counts: every reader of these tags in this class treats null the
     * same as 0xFFF, meaning nothing is chosen.
     */
    private void revertFilterTextView(View leftMenuContentview, int viewId) {
        leftMenuContentview.findViewById(viewId).setTag(null);
        TextView city_value = (TextView) leftMenuContentview.findViewById(viewId);
        city_value.setText(null);
    }

    /**
     * Hides the option list and shows the drawer's main form; it is called before the drawer opens
     * and after a list pick, so an opened drawer starts on its form.
     */
    private void drawerBackContent() {
        FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        leftMenuContentview.findViewById(R.id.submenu_list).setVisibility(View.GONE);
        leftMenuContentview.findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
    }


    /**
     * Lists 全国 with value 0xFFF, followed by every province in Global.provinces. The check mark
     * goes to the id in the current tag, or to 0xFFF when there is none.
     */
    private void showProvinceList() {
        FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        Object tag;
        tag =leftMenuContentview.findViewById(R.id.province_value).getTag();
        int checkCode = 0xFFF;
        if (tag != null) {
            checkCode = (int) tag;
        }

        List<FilterListItem> dataList = new ArrayList<FilterListItem>();
        dataList.add(new FilterListItem(1, "全国", 0xFFF));
        for (int i=0; i<Global.provinces.size(); ++i) {
            Province province = Global.provinces.get(i);
            dataList.add(new FilterListItem(1, province.getName(), Integer.parseInt(province.getId().replace("\uFEFF",""))));
        }
        drawerLayoutShowListView(dataList, checkCode, (TextView) leftMenuContentview.findViewById(R.id.province_value));

    }


    /**
     * Cities need a province. Without a province tag, or with the 0xFFF one, the province field
     * shows an error note in the error colour and nothing opens. Otherwise the city list is taken
     * from the Global.provinces entry with that id. If none matches, the list holds only 全部.
     */
    private void showCityList() {
        FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        TextView province_value = (TextView) leftMenuContentview.findViewById(R.id.province_value);
        Object tag;
        tag =leftMenuContentview.findViewById(R.id.province_value).getTag();
        if (tag == null || (int)tag==0xFFF) {
            province_value.setTextColor(getResources().getColor(R.color.font_error_color));
            province_value.setText(R.string.drawer_city_error_note);
            return;
        }
        province_value.setTextColor(getResources().getColor(R.color.font_high_filter_value_color));
        int provinceId = (int) province_value.getTag();

        List<City> cityList = new ArrayList<City>();
        for (int i=0; i<Global.provinces.size(); ++i) {
            Province p = Global.provinces.get(i);
            if (Integer.parseInt(p.getId().replace("\uFEFF","")) == provinceId) {
                cityList = p.getCityList();
            }
        }


        tag =leftMenuContentview.findViewById(R.id.city_value).getTag();
        int checkCode = 0xFFF;
        if (tag != null) {
            checkCode = (int) tag;
        }

        List<FilterListItem> dataList = new ArrayList<FilterListItem>();
        dataList.add(new FilterListItem(2, "全部", 0xFFF));
        for (int i=0; i<cityList.size(); ++i) {
            City city = cityList.get(i);
            dataList.add(new FilterListItem(2, city.getName(), Integer.parseInt(city.getId())));
        }
        drawerLayoutShowListView(dataList, checkCode, (TextView) leftMenuContentview.findViewById(R.id.city_value));

    }

    /**
     * Schools come from the server: the request asks for page 1 with 1000 rows, filtered by the
     * chosen province and by the city when one is picked. The local search hides the field of the
     * same name, so this query leaves the list's criteria alone. The loading indicator shown here
     * is hidden in onFinished.
     */
    private void showSchoolList() {
        final FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        TextView province_value = (TextView) leftMenuContentview.findViewById(R.id.province_value);
        Object tag;
        tag =leftMenuContentview.findViewById(R.id.province_value).getTag();
        if (tag == null || (int)tag==0xFFF) {
            province_value.setTextColor(getResources().getColor(R.color.font_error_color));
            province_value.setText(R.string.drawer_city_error_note);
            return;
        }
        province_value.setTextColor(getResources().getColor(R.color.font_high_filter_value_color));
        int provinceId = (int) province_value.getTag();

        Search search = new Search();
        search.setPage(1).setPageSize(1000).setProvinceId(provinceId);


        TextView city_value = (TextView) leftMenuContentview.findViewById(R.id.city_value);
        tag =city_value.getTag();
        if (tag != null && (int)tag!=0xFFF) {
            int city_id = (int) tag;
            search.setCityId(city_id);
        }
        showLoading();
        FanshiApi.datas_school(search, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                Object tag;
                tag =leftMenuContentview.findViewById(R.id.school_value).getTag();
                int checkCode = 0xFFF;
                if (tag != null) {
                    checkCode = (int) tag;
                }
                List<FilterListItem> dataList = new ArrayList<FilterListItem>();
                dataList.add(new FilterListItem(3, "全部", 0xFFF));
                // The response nests the rows under data.schools.pageDatas, each with a name and
                // an integer id.
                JSONObject schoolsPages = data.getJSONObject("schools");
                JSONArray pageArray = schoolsPages.getJSONArray("pageDatas");
                for (int i=0; i<pageArray.size(); ++i) {
                    JSONObject jpage = pageArray.getJSONObject(i);
                    dataList.add(new FilterListItem(3, jpage.getString("name"), jpage.getIntValue("id")));
                }
                drawerLayoutShowListView(dataList, checkCode, (TextView) leftMenuContentview.findViewById(R.id.school_value));
            }

            @Override
            public void onError(JSONObject resp, final int code, final String desc) {
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /**
     * Same pattern as showSchoolList, one level down. A school must be picked, otherwise the
     * school field shows an error note. The query asks for up to 1000 colleges of that school.
     */
    private void showCollegeList() {
        final FrameLayout leftMenuContentview = (FrameLayout) TabActivity.getDrawerContentView();
        TextView school_value = (TextView) leftMenuContentview.findViewById(R.id.school_value);
        Object tag;
        tag =leftMenuContentview.findViewById(R.id.school_value).getTag();
        if (tag == null || (int)tag==0xFFF) {
            school_value.setTextColor(getResources().getColor(R.color.font_error_color));
            school_value.setText(R.string.drawer_college_error_note);
            return;
        }
        school_value.setTextColor(getResources().getColor(R.color.font_high_filter_value_color));
        int schoolId = (int)tag;

        Search search = new Search();
        search.setPage(1).setPageSize(1000).setSchoolId(schoolId);
        showLoading();
        FanshiApi.datas_college(search, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                Object tag;
                tag =leftMenuContentview.findViewById(R.id.college_value).getTag();
                int checkCode = 0xFFF;
                if (tag != null) {
                    checkCode = (int) tag;
                }
                List<FilterListItem> dataList = new ArrayList<FilterListItem>();
                dataList.add(new FilterListItem(4, "全部", 0xFFF));
                JSONObject collegePages = data.getJSONObject("colleges");
                JSONArray pageArray = collegePages.getJSONArray("pageDatas");
                for (int i=0; i<pageArray.size(); ++i) {
                    JSONObject jpage = pageArray.getJSONObject(i);
                    dataList.add(new FilterListItem(4, jpage.getString("name"), jpage.getIntValue("id")));
                }
                drawerLayoutShowListView(dataList, checkCode, (TextView) leftMenuContentview.findViewById(R.id.college_value));
            }

            @Override
            public void onError(JSONObject resp, final int code, final String desc) {
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /**
     * Fresh load used by pull-to-refresh and by every criteria change; it restarts at page 1 and
     * replaces the list. On success search.page becomes the next page to request, and load-more
     * stays enabled only while pages remain. With totalPages 3 and currentPage 1 it is enabled and
     * page becomes 2. refreshComplete in onFinished ends the pull indicator.
     */
    private void loadDataFromNetwork() {
        search.setPage(1);
        FanshiApi.app_im_search(search, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                Page page = JSON.toJavaObject(data, Page.class);
                JSONArray pageArray = page.getPageDatas();
                List<FindUser> fusers = JSON.parseArray(pageArray.toJSONString(), FindUser.class);
                changeRecyclerViewData(fusers, false);
                if (page.getTotalPages() > page.getCurrentPage()) {
                    frame_layout.setLoadMoreEnable(true);
                } else {
                    frame_layout.setLoadMoreEnable(false);
                }
                search.setPage(page.getCurrentPage()+1);
            }

            @Override
            public void onError(JSONObject resp, final int code, final String desc) {
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {
                frame_layout.refreshComplete();
            }

        });
    }

    /**
     * Requests the page that the previous success left in search and appends the rows. Once
     * currentPage reaches totalPages, load-more is switched off, and loadMoreComplete in
     * onFinished ends the footer state.
     */
    private void appendDataFromNetwork() {

        FanshiApi.app_im_search(search, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                Page page = JSON.toJavaObject(data, Page.class);
                JSONArray pageArray = page.getPageDatas();
                List<FindUser> fusers = JSON.parseArray(pageArray.toJSONString(), FindUser.class);
                changeRecyclerViewData(fusers, true);
                if (page.getTotalPages() > page.getCurrentPage()) {
                    frame_layout.setLoadMoreEnable(true);
                } else {
                    frame_layout.setLoadMoreEnable(false);
                }
                search.setPage(page.getCurrentPage()+1);
            }

            @Override
            public void onError(JSONObject resp, final int code, final String desc) {
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {
                frame_layout.loadMoreComplete(true);
            }
        });

    }

    /**
     * The first result, whether replace or append, creates the adapter and its header/footer
     * wrapper from that list. Later results replace or extend findAdapter's dataset in place and
     * notify the inner adapter.
     */
    private void changeRecyclerViewData(List<FindUser> datas, boolean append) {
        if (findAdapter == null) {
            findAdapter = new FindAdapter(datas);
            adapterWithHF = new RecyclerAdapterWithHF(findAdapter);
            recycler_view.setAdapter(adapterWithHF);
        } else {
            if (append) {
                findAdapter.getmDataset().addAll(datas);
            } else {
                findAdapter.setmDataset(datas);
            }
            findAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Setup runs only while no adapter exists. The first data load is not called directly: it
     * comes from the refresh started by autoRefresh, which the handler below turns into
     * loadDataFromNetwork.
     */
    private void initRecyclerView() {
        if (findAdapter == null) {
            recycler_view.setHasFixedSize(true);
            linearLayoutManager = new LinearLayoutManager(ctx());
            recycler_view.setLayoutManager(linearLayoutManager);
            recycler_view.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Every item gets 5 dp below it. The first item also gets 10 dp above it, and
                    // the last one, when it is not also the first, gets 15 dp below it instead of
                    // 5.
                    outRect.bottom = DisplayUtils.dip2px(ctx(), 5);
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DisplayUtils.dip2px(ctx() ,10);
                    } else if (parent.getChildAdapterPosition(view) == findAdapter.getmDataset().size() - 1) {
                        outRect.bottom = DisplayUtils.dip2px(ctx(), 15);
                    }
                }
            });

            // autoRefresh is requested 150 ms after setup rather than at once.
            frame_layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frame_layout.autoRefresh(true);
                }
            }, 150);
            frame_layout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadDataFromNetwork();
                }

                @Override
                public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                    return super.checkCanDoRefresh(frame, content, header);
                }

            });
            frame_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    appendDataFromNetwork();
                }
            });
        }

    }





    /**
     * Otto event for a tapped result row. The row's itemData is serialised as pretty-printed JSON
     * into the data extra, and ApplyConsultationActivity is started for a result.
     */
    @Subscribe
    public void onRecyclerViewItemClick(FindAdapter.HandlerItemClick handler) {
        LogUtil.e("handler = " + handler);
        Intent intent = new Intent(ctx(), ApplyConsultationActivity.class);
        intent.putExtra("data", JSON.toJSONString(handler.itemData, true));
        startActivityForResult(intent, GOTO_APPLY_CONSULTATION);
    }

    /**
     * Any OrderInfoBO event jumps the pager to page 1 without smooth scrolling.
     */
    @Subscribe
    public void goMessageFrament(OrderInfoBO bo) {
        TabActivity.getViewPaper().setCurrentItem(1, false);
    }

    /**
     * Only when both the request code and the result code equal GOTO_APPLY_CONSULTATION does the
     * pager move to page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOTO_APPLY_CONSULTATION && resultCode == GOTO_APPLY_CONSULTATION) {
            TabActivity.getViewPaper().setCurrentItem(1, false);
        }
    }

    private FindAdapter findAdapter;

    private LinearLayoutManager linearLayoutManager;


    /**
     * Adapter for the drawer's option list. getView reuses convertView and stores the item in the
     * row's tag for the click listener in drawerLayoutShowListView. It shows the check mark on the
     * row whose id equals checkId and hides the divider on the last row.
     */
    public class MenuListAdapter extends BaseAdapter {

        List<FilterListItem> datasets;
        int checkId;
        public MenuListAdapter(List<FilterListItem> datasets, int checkId) {
            this.datasets = datasets;
            this.checkId = checkId;
        }

        @Override
        public int getCount() {
            return datasets.size();
        }

        @Override
        public Object getItem(int position) {
            return datasets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterListItem item = datasets.get(position);
            if(convertView == null) {
                convertView = act().getLayoutInflater().inflate(R.layout.item_drawer_menu_list, parent, false);
            }
            TextView textview = (TextView) convertView.findViewById(R.id.text);
            ImageView checkImage = (ImageView) convertView.findViewById(R.id.check);
            View line = convertView.findViewById(R.id.line);
            textview.setText(item.name);
            convertView.setTag(item);
            if (item.id == checkId) {
                checkImage.setVisibility(View.VISIBLE);
            } else {
                checkImage.setVisibility(View.GONE);
            }

            if (position == datasets.size() - 1 ) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * One option in a drawer list. type records the level the list belongs to (1 province, 2 city,
     * 3 school, 4 college) and decides which fields revertTargetData clears. id is the value
     * written into the picker's tag.
     */
    public class FilterListItem {
        int type;
        String name;
        int id;

        public FilterListItem(int type, String name, int id) {
            this.type = type;
            this.name = name;
            this.id = id;
        }
    }

}
