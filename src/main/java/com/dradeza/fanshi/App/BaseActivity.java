/*
 * Gives every screen the same lifecycle setup. onCreate tints the system bars, injects the views,
 * registers with the bus and joins the application's activity list, then installs the toolbar if
 * the layout has one; onDestroy dismisses the loading dialog and reverses the bus and list steps.
 * Analytics sessions open in onResume and close in onStop. setTitle also writes to the custom
 * title view, and one loading dialog is built on first use and reused after that.
 */
package com.dradeza.fanshi.App;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dradeza.fanshi.Commons.ui.SingleToast;
import com.dradeza.fanshi.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

/**
 * What every screen does: xUtils injection, the bus, the activity stack, the status-bar tint,
 * the toolbar as action bar, analytics, and the loading dialog and toasts.
 */
public class BaseActivity extends AppCompatActivity {
    private AlertDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarAlpha(0.7f);

        // Must run before the toolbar lookup below, because injection sets the content view that
        // findViewById searches.
        x.view().inject(this);
        Global.bus.register(this);
        FanshiApplication.addActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The built-in title is turned off, so only custom_bar_title shows text, and setTitle
            // fills that view.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed while the window still exists, so the dialog is not left attached to a
        // destroyed activity.
        hideLoading();
        Global.bus.unregister(this);
        FanshiApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MobclickAgent.onPause(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView toolbar_title = (TextView) findViewById(R.id.custom_bar_title);
        if (toolbar_title != null) {
            toolbar_title.setText(title);
        }
    }

    public void showLoading() {
        if (loading == null) {
            loading = new AlertDialog.Builder(this).setMessage("加载中...").setCancelable(false).create();
        }
        // A finishing activity cannot show a dialog, so in that case the dialog is built but not
        // shown.
        if (!isFinishing()) {
            loading.show();
        }
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void showButtomToast(String msg) {
        FanshiApplication.showButtomToast(msg);
    }

    public void showButtomToast(int resId) {
        FanshiApplication.showButtomToast(getString(resId));
    }

    public void showMiddleToast(String msg) {
        new SingleToast(this).showMiddleToast(msg);
    }

    public Context ctx() {
        return this;
    }
}
