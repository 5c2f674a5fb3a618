/*
 * Runs a three-page ViewPager (find, message and user fragments) kept in step with three radio
 * buttons, a right-edge drawer, and instant-messaging observers. onCreate sets the static
 * instance, builds the pager adapter, styles the drawer, registers the observers and requests the
 * account summary; onDestroy unregisters those same observers. Clicking a tab layout checks its
 * radio button, and the checked-change handler unchecks the others and moves the pager. Paging
 * checks the matching button, so either side can drive the other without looping. Received
 * messages update per-session counters in ACache and chat state in Global, and the back key is
 * offered to the current fragment first.
 */
package com.dradeza.fanshi.views.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BaseActivity;
import com.dradeza.fanshi.App.BaseFragment;
import com.dradeza.fanshi.App.FanshiApplication;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.ACache;
import com.dradeza.fanshi.Modal.UserAccount;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.im.attachment.CustomAttachment;
import com.dradeza.fanshi.views.activity.message.pMessageActivity;
import com.dradeza.fanshi.views.fragment.FindFragment;
import com.dradeza.fanshi.views.fragment.MsgFragment;
import com.dradeza.fanshi.views.fragment.UserFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates this layout and fills each ViewInject field from the matching view id; the Event
 * methods below are bound the same way.
 */
@ContentView(R.layout.activity_tab)
public class TabActivity extends BaseActivity {
    /**
     * Holds the latest created activity, until it is destroyed. The static accessors below all
     * read through it.
     */
    public static TabActivity instance;
    /**
     * Indexed by pager position: 0 is find, 1 is message, 2 is user. onPageSelected reads it with
     * the page position, so its length must match the adapter's getCount of 3.
     */
    public static final int[] radioButtons = {R.id.tab_find_radiobutton,
            R.id.tab_message_radiobutton, R.id.tab_user_radiobutton};

    @ViewInject(R.id.drawer_menu_find)
    View drawer_contentView;

    /**
     * Like the other static accessors, this dereferences instance directly, so it needs a live
     * activity; before onCreate or after onDestroy clears instance it throws NullPointerException.
     */
    public static ViewPager getViewPaper() {
        return TabActivity.instance.viewPager;
    }

    @ViewInject(R.id.tabs)
    private RadioGroup tabs;
    @ViewInject(R.id.unread_number_tip)
    public TextView unread_number_tip;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.drawer_layout)
    DrawerLayout drawer_layout;

    @ViewInject(R.id.tab_find)
    private LinearLayout tab_find;
    @ViewInject(R.id.tab_message)
    private LinearLayout tab_message;
    @ViewInject(R.id.tab_user)
    private LinearLayout tab_user;

    private FragmentManager fragmentManager;
    private FindFragment findFragment;
    private MsgFragment msgFragment;
    private UserFragment userFragment;
    private BaseFragment currentFragment;
    /**
     * Set when the IM status leaves the connected states and cleared only when LOGINED arrives
     * again.
     */
    private boolean unlogin = false;
    /**
     * Time of the last back press that showed the exit hint; 0 means no press yet.
     */
    private long backTouchTime = 0;
    /**
     * These fields keep the exact observer instances registered in initIM, so onDestroy can
     * unregister them.
     */
    private Observer<StatusCode> onlineStatusObserver;
    private Observer<LoginSyncStatus> syncStatusObserver;
    private Observer<List<OnlineClient>> otherClientsObserver;
    private Observer<List<IMMessage>> receiveMessageObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the helpers run, so the static accessors point at this activity from
        // here on.
        instance = this;
        initFragment();
        initDrawerLayout();
        initIM();
        getUserAccount();
    }

    /**
     * 初始化 Fragment
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        viewPagerAdapter adapter = new viewPagerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        ((RadioButton) findViewById(radioButtons[0])).setChecked(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) findViewById(radioButtons[position])).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initDrawerLayout() {
        // The shadow and open/close calls all use Gravity.END, the drawer's side.
        drawer_layout.setDrawerShadow(R.drawable.shape_popupwindow_bg, Gravity.END);
        drawer_layout.setDrawerElevation(2);
    }


    public static void openDrawer() {
        instance.drawer_layout.openDrawer(Gravity.END);
    }

    public static void closeDrawer() {
        instance.drawer_layout.closeDrawer(Gravity.END);
    }

    public static DrawerLayout getDrawerLayout() {
        return instance.drawer_layout;
    }

    public static View getDrawerContentView() {
        return instance.drawer_contentView;
    }

    /*********************************************一下为事件绑定*******************************************************/
    @Event({R.id.tab_find, R.id.tab_message, R.id.tab_user})
    private void onTabClick(View view) {
        // The first child of a tab layout is either the RadioButton itself or a RelativeLayout
        // whose first child is the RadioButton. Any other structure fails the cast with
        // ClassCastException.
        LinearLayout layout = (LinearLayout) view;
        View checkbox = layout.getChildAt(0);
        if (checkbox instanceof RadioButton) {
            ((RadioButton) checkbox).setChecked(true);
        } else {
            checkbox = ((RelativeLayout) checkbox).getChildAt(0);
            ((RadioButton) checkbox).setChecked(true);
        }
    }

    @Event(value = {R.id.tab_find_radiobutton, R.id.tab_message_radiobutton, R.id.tab_user_radiobutton}, type = CompoundButton.OnCheckedChangeListener.class)
    private void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only the newly checked button acts; the unchecks triggered below re-enter here with
        // checked false and do nothing.
        if (checked) {
            int checked_radio_button_id = compoundButton.getId();
            // Unchecks every button except the one just checked, so just one stays checked.
            for (int i = 0; i < radioButtons.length; i++) {
                if (checked_radio_button_id != radioButtons[i]) {
                    ((RadioButton) findViewById(radioButtons[i])).setChecked(false);
                }
            }

            // Maps the button id to a pager position; an id outside the switch keeps the default
            // 0.
            int position = 0;
            switch (checked_radio_button_id) {
                case R.id.tab_find_radiobutton:
                    position = 0;
                    break;
                case R.id.tab_message_radiobutton:
                    position = 1;
                    break;
                case R.id.tab_user_radiobutton:
                    position = 2;
                    break;
            }
            // Skipped when the check came from paging, where the pager is already at this
            // position.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Event(value = R.id.tabs, type = RadioGroup.OnCheckedChangeListener.class)
    private void onTabsChange(RadioGroup radioGroup, int checkedId) {
        LogUtil.e("checkedId = " + checkedId);
    }


    /*********************************************一下为初始化代码*******************************************************/
    private void initIM() {
        // Observers are registered with true and kept in fields, so onDestroy removes the same
        // instances.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver = new Observer<StatusCode>() {
            public void onEvent(StatusCode status) {
                LogUtil.e("[IM]onlineStatus statusCode: " + status);
                // Any status other than these four is treated as a dropped connection: the user
                // gets a toast and unlogin is set.
                if (status != StatusCode.LOGINED && status != StatusCode.LOGINING && status != StatusCode.SYNCING && status != StatusCode.CONNECTING) {
                    FanshiApplication.showButtomToast("网络连接不稳定");
                    unlogin = true;
                } else if (status == StatusCode.LOGINED && unlogin) {
                    unlogin = false;
                }
            }
        }, true);

        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(syncStatusObserver = new Observer<LoginSyncStatus>() {
            @Override
            public void onEvent(LoginSyncStatus status) {
                if (status == LoginSyncStatus.BEGIN_SYNC) {
                    LogUtil.e("[IM]login sync data begin");
                } else if (status == LoginSyncStatus.SYNC_COMPLETED) {
                    LogUtil.e("[IM]login sync data completed");
                }
            }
        }, true);

        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(otherClientsObserver = new Observer<List<OnlineClient>>() {
            @Override
            public void onEvent(List<OnlineClient> onlineClients) {
                // The list may be null; only its size is logged.
                if (onlineClients != null) {
                    LogUtil.e("[IM]onlineClients size:" + onlineClients.size());
                }

            }
        }, true);

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveMessageObserver = new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> imMessages) {
                // Each message of a received batch drives the counter, chat status and input mask.
                for (IMMessage message : imMessages) {
                    // A counter is incremented only if its key already exists, so an absent key
                    // stays absent. For example, a stored 4 for a session becomes 5 after one
                    // message in that session.
                    ACache aCache = ACache.get(x.app());
                    Integer localMessageCount = (Integer) aCache.getAsObject("message_local_count_" + message.getSessionId());
                    if (localMessageCount != null) {
                        localMessageCount++;
                        aCache.put("message_local_count_" + message.getSessionId(), localMessageCount);
                    }
                    if (message.getAttachment() instanceof CustomAttachment) {
                        CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                        // The attachment's vansseType becomes the session's chat status. Type 1
                        // also records this message's uuid as the session's last apply message and
                        // clears havaTips.
                        int chatStatus = customAttachment.vansseType;
                        Global.setChatStatus(message.getSessionId(), chatStatus);
                        if (customAttachment.vansseType == 1) {
                            Global.havaTips = false;
                            Global.setLastApplyMessageId(message.getSessionId(), message.getUuid());
                        }
                        // The input mask changes only while pMessageActivity.instace is set: type
                        // 2 hides it, and every other type shows it.
                        if (pMessageActivity.instace != null) {
                            if (customAttachment.vansseType == 2) {
                                pMessageActivity.instace.hideInputMask();
                            } else {
                                pMessageActivity.instace.showInputMask();
                            }
                        }
                    }
                }
                LogUtil.e("[IM]observeReceiveMessage");
                // Logs the whole received batch as JSON after processing.
                LogUtil.e(JSON.toJSONString(imMessages));
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing false with the same instance removes the registration made in initIM.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(syncStatusObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(otherClientsObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveMessageObserver, false);
        // Cleared only if no newer activity has replaced instance, so a later activity keeps its
        // reference.
        if (instance == this) {
            instance = null;
        }
    }

    //获取用户信息
    private void getUserAccount() {
        // The request sends no parameters; the endpoint comes from setApi on the callback.
        Map<String, String> map = new HashMap<String, String>();
        FanshiApi.FanshiCallback getUserCallback = new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                Log.e("WWWW", data.toJSONString());
                UserAccount user = new UserAccount();
                user.setFanbi(data.getInteger("fb"));
                user.setVip(data.getBoolean("isVip"));
                user.setMoney(data.getInteger("money"));
                user.setPoint(data.getInteger("point"));
                user.setTotalMoney(data.getInteger("totalMoney"));
                user.setTodayPoint(data.getInteger("todayPoint"));
                user.setTotalPoint(data.getInteger("totalPoint"));
                user.setYesterdayMoney(data.getInteger("yesterdayMoney"));
                // Only the VIP flag and fanbi count reach Global; the UserAccount object is not
                // kept after this callback.
                Global.isVIP = user.isVip();
                Global.fanbiNumber = user.getFanbi();
            }

            @Override
            public void onError(JSONObject resp, int code, String message) {

            }

            @Override
            public void onFinished() {

            }
        }.setApi("/app/account/summery.htm");
        FanshiApi.post(map, getUserCallback);
    }


    /**
     * FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for that
     * position. The fields cache each fragment so a repeated call returns the same object.
     */
    public class viewPagerAdapter extends FragmentPagerAdapter {

        public viewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (findFragment == null) {
                    findFragment = new FindFragment();
                }
                // currentFragment here is the most recently created page, not necessarily the
                // visible one, so onKeyUp recomputes it from the current item.
                currentFragment = findFragment;
                return findFragment;
            } else if (position == 1) {
                if (msgFragment == null) {
                    msgFragment = new MsgFragment();
                }
                currentFragment = msgFragment;
                return msgFragment;
            } else {
                if (userFragment == null) {
                    userFragment = new UserFragment();
                }
                currentFragment = userFragment;
                return userFragment;
            }
        }

        @Override
        public int getCount() {
            // Must equal radioButtons.length, because page positions index that array.
            return 3;
        }
    }

    /**
     * 按键先交给当前页的 Fragment 处理，未处理的返回键用于关闭抽屉或两次返回退出应用
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Picks the fragment for the visible page; it is null if that page has not been created
        // yet.
        switch (viewPager.getCurrentItem()) {
            case 0:
                currentFragment = findFragment;
                break;
            case 1:
                currentFragment = msgFragment;
                break;
            case 2:
                currentFragment = userFragment;
                break;
        }
        // The fragment consumes the key by returning true. Without a fragment, or when it
        // declines, the activity handles the key itself.
        if (currentFragment == null || !currentFragment.onKeyUp(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // An open drawer is closed first. This path then falls through to return true.
                if (drawer_layout.isDrawerVisible(Gravity.END)) {
                    drawer_layout.closeDrawer(Gravity.END);
                } else {
                    // Double-press exit: the first press shows the hint and records the time, and
                    // a second press within 2000 ms exits. For example, with a press at 10000 ms,
                    // a press at 11500 ms (1500 < 2000) exits. A press at 13000 ms (3000) instead
                    // shows the hint again and restarts the window.
                    if (backTouchTime==0) {
                        showButtomToast(getString(R.string.back_keyup_exit_note));
                        backTouchTime = System.currentTimeMillis();
                    }else if (System.currentTimeMillis() - backTouchTime < 2000) {
                        LogUtil.e("exit");
                        FanshiApplication.applicationExit();
                    } else {
                        showButtomToast(getString(R.string.back_keyup_exit_note));
                        backTouchTime = System.currentTimeMillis();
                    }
                    // Back presses outside the drawer case return false after the hint or exit.
                    return false;
                }
            } else {
                // Keys other than back that the fragment did not consume go to the default
                // handling.
                return super.onKeyUp(keyCode, event);
            }
        }
        // Reached when the fragment consumed the key or the drawer was closed.
        return true;
    }

}
