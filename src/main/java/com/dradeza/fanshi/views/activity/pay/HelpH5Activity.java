package com.dradeza.fanshi.views.activity.pay;

import android.os.Bundle;

import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.WebActivity;

/**
 * The help pages: a WebActivity titled 帮助中心 when given no "title".
 */
public class HelpH5Activity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after WebActivity.onCreate, so a given "title" extra is kept; only a missing
        // one is replaced.
        if (getIntent().getStringExtra("title") == null) {
            setBarTitle(R.string.title_help);
        }
    }
}
