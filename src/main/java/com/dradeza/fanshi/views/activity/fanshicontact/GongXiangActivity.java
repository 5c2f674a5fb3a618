/*
 * Declares a screen whose layout comes from the ContentView annotation; onCreate only defers to
 * the BackActivity base and adds no behavior of its own.
 */
package com.dradeza.fanshi.views.activity.fanshicontact;

import android.os.Bundle;

import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.R;

import org.xutils.view.annotation.ContentView;

/**
 * 通讯录，共享
 */
@ContentView(R.layout.activity_contact_share)
public class GongXiangActivity extends BackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
