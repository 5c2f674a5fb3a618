/*
 * Shows the about screen, with the app's version name prefixed by "V" and a tappable row that
 * opens HelpH5Activity on an app rating web page.
 */
package com.dradeza.fanshi.views.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.pay.HelpH5Activity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BackActivity {

    @ViewInject(R.id.version)
    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        version.setText("V" + Global.getVersionName());

        setBarTitle(R.string.title_about);
    }


    @Event(R.id.pingfenL)
    private void pingfen(View view) {

        // The page address and the bar title are passed as the "url" and "title" extras.
        Intent intent = new Intent(this, HelpH5Activity.class);
        intent.putExtra("url", "http://a.app.qq.com/o/simple.jsp?pkgname=com.dradeza.fanshi");
        intent.putExtra("title", "应用评分");
        startActivity(intent);
    }
}
