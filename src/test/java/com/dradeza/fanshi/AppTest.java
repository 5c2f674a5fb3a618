package com.dradeza.fanshi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.views.activity.LoginActivity;
import com.dradeza.fanshi.views.activity.TabActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.squareup.otto.Bus;

import cn.beecloud.BCPay;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.FanshiServer;
import server.NimCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend stand-in: a fresh server for each test, the app's api_host
 * setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so the static helpers can reach it; a new server replaces it before each test.
     */
    protected static FanshiServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        server = new FanshiServer().start();
        server.cards = new NimCloud();
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        online(true);
    }

    /** Points the app's api_host at the server, or at a closed port as when the network drops. */
    protected static void online(boolean on) {
        // A closed local port makes every request fail as on a lost network, while the server
        // keeps running.
        RuntimeEnvironment.getApplication().getSharedPreferences("FANSHI", Context.MODE_PRIVATE).edit()
                .putString("api_host", on ? server.base() : "http://127.0.0.1:1").commit();
    }

    /** A pull on this frame while the network is down: it fails with a toast, then the network is back. */
    protected static void failedPull(PtrFrameLayout frame) throws Exception {
        // Counts toasts before the pull, so the wait ends on a new toast, not one left from
        // earlier.
        int toasts = ShadowToast.shownToastCount();
        online(false);
        frame.autoRefresh();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Back online before returning, so the next step reaches the server again.
        online(true);
    }

    /** The app's process-wide statics outlive a test here: each test starts them anew. */
    @After
    public void forgetProcessState() throws Exception {
        server.stop();
        // xUtils keeps the application in a static field of x$Ext. Clearing it by reflection stops
        // one test's application carrying into the next.
        Field app = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        // Global's statics go back to their start values, so bus registrations, VIP state, count
        // and tips flag do not leak between tests.
        Global.bus = new Bus();
        Global.isVIP = false;
        Global.fanbiNumber = 0;
        Global.havaTips = false;
        NimUIKit.setAccount(null);
        BCPay.setNextResult(null);
        // Clears stored IM messages so one test's chats are not seen in the next.
        NIMClient.getService(MsgService.class).clearMsgDatabase(true);
    }

    /** Runs the main looper in short steps of fake and real time until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms sleep give 10 s of real time. Each round also advances 20 ms of
        // looper time, so delayed posts run too.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Real sleep lets answers from network threads arrive; idling the looper alone would
            // not wait for them.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    /** A tap: xUtils drops a click that comes within 300 ms (real time) of the one before. */
    protected static void click(View view) throws Exception {
        // 310 ms is just over xUtils' 300 ms window, so no click here is dropped.
        Thread.sleep(310);
        view.performClick();
        // Runs what the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether this toast was shown at all (a later one may cover it). */
    protected static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** The intent of the next screen the activity started, waiting for it. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        // Peeking waits without taking the intent; the get then takes it, so a later call sees the
        // one after.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and visible; the idle then runs what they posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Scrolls the list to its last row and stops there, as a user would, until it holds this many rows. */
    protected static void loadMore(XRecyclerView list, int rows) throws Exception {
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        // XRecyclerView asks for more when scrolling goes idle with the last row visible, so the
        // last row must be visible before the idle call.
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == last);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Waits for the exact count, so a page that adds more or fewer rows ends in a timeout.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    /** Signs in on the launcher as a user would and opens the tab screen it starts. */
    protected static TabActivity signIn(String phone, String password) throws Exception {
        // Starts TabActivity with the very intent the launcher sent, as if it had opened it.
        return start(TabActivity.class, signInIntent(phone, password));
    }

    /** Signs in on the launcher as a user would: the intent of the tab screen it starts. */
    protected static Intent signInIntent(String phone, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, password);
        click(login, R.id.login_btn);
        Intent next = nextStarted(login);
        // Fails here if sign-in led anywhere other than TabActivity.
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
