package com.dradeza.fanshi.Commons.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One reused toast shown in the middle of the screen; a new message replaces the shown one.
 */
public class SingleToast {
    /**
     * Static, so all instances share one toast, and a message from any screen replaces the one
     * shown.
     */
    private static Toast toast;
    private final Context context;

    public SingleToast(Context context) {
        // The application context keeps the shared static toast from holding a screen.
        this.context = context.getApplicationContext();
    }

    public void showMiddleToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
