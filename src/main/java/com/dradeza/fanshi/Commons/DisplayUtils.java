package com.dradeza.fanshi.Commons;

import android.content.Context;
import android.widget.TextView;

public class DisplayUtils {

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 rounds to the nearest pixel. 3dp at density 1.5 is 4.5, which gives 5.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows an amount in fen as yuan with two decimals, e.g. 120050 as 1200.50.
     */
    public static void DisplayMoney(int fen, TextView textView) {
        // Divides as float, so 5 fen shows as 0.05.
        textView.setText(StringUtils.formatTwoPoint("0.00", fen / 100.0f));
    }
}
