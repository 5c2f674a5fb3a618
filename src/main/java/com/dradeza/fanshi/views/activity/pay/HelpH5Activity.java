package com.dradeza.fanshi.views.activity.pay;

import android.os.Bundle;

import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.WebActivity;

/**
 * The help pages: a WebActivity whose "type" 1 pages, given no "title", are titled 帮助中心.
 */
public class HelpH5Activity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("title") == null && getIntent().getIntExtra("type", 0) == 1) {
            setBarTitle(R.string.title_help);
        }
    }
}
