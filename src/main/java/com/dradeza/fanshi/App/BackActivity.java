/*
 * Adds toolbar handling on top of BaseActivity. After the base onCreate has run its view
 * injection, the left toolbar icon is wired to the back action. Subclasses can change the title
 * and show or hide either icon. Each lookup allows for a layout without that view and does nothing
 * when findViewById returns null.
 */
package com.dradeza.fanshi.App;

import android.os.Bundle;
import android.view.View;

import com.dradeza.fanshi.R;

/**
 * A secondary screen: its layout includes the toolbar with a back arrow on the left, a title
 * (custom_bar_title) and an optional right icon (custom_toolbar_right_icon).
 */
public class BackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up only after super.onCreate, because that is where the base class injects the
        // content view.
        View back = findViewById(R.id.custom_toolbar_left_icon);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void setBarTitle(int resId) {
        setTitle(resId);
    }

    public void setBarTitle(String title) {
        setTitle(title);
    }

    public void setRightIconVisible(boolean visible) {
        setIconVisible(R.id.custom_toolbar_right_icon, visible);
    }

    public void setLeftIconVisible(boolean visible) {
        setIconVisible(R.id.custom_toolbar_left_icon, visible);
    }

    private void setIconVisible(int id, boolean visible) {
        View icon = findViewById(id);
        if (icon != null) {
            // GONE rather than INVISIBLE, so a hidden icon also gives up its toolbar space.
            icon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
