package com.dradeza.fanshi.App;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * A tab page of TabActivity: xUtils injection from @ContentView, the bus, and the host screen's
 * loading dialog and toasts.
 */
public class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named by the fragment's @ContentView, so a page without that
        // annotation gets no view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page stays on the bus from onCreate to onDestroy, so it also gets events while its
        // view is gone.
        Global.bus.register(this);
    }

    @Override
    public void onDestroy() {
        Global.bus.unregister(this);
        super.onDestroy();
    }

    /** A key the page handles itself returns true; TabActivity handles the rest. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Both ctx and act return null while the fragment is not attached.
     */
    public Context ctx() {
        return getActivity();
    }

    public Activity act() {
        return getActivity();
    }

    /**
     * The host must be a BaseActivity, or the cast fails. A detached page has no host and fails
     * with a null pointer.
     */
    public void showLoading() {
        ((BaseActivity) getActivity()).showLoading();
    }

    public void hideLoading() {
        ((BaseActivity) getActivity()).hideLoading();
    }

    public void showButtomToast(String msg) {
        FanshiApplication.showButtomToast(msg);
    }
}
