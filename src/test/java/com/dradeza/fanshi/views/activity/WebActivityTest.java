/*
 * Checks that the web screens load the URL passed in their intent and show the matching bar title.
 * One helper reads the last URL handed to the WebView through Robolectric's shadow, plus the
 * custom bar title's text. The test drives the plain web screen and the help screen, which is
 * usable as a WebActivity.
 */
package com.dradeza.fanshi.views.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradeza.fanshi.AppTest;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.pay.HelpH5Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTest {

    /**
     * Compares the last URL given to the WebView rather than page content, so nothing has to be
     * fetched over the network.
     */
    private static void assertShows(WebActivity page, String url, String title) {
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(title, ((TextView) page.findViewById(R.id.custom_bar_title)).getText().toString());
    }

    @Test
    public void webPagesLoadTheirUrlUnderTheirTitle() {
        WebActivity beacon = start(WebActivity.class, new Intent().putExtra("url", "https://m.app.example/h5/user/appLogin.htm?sid=s&sign=x")
                .putExtra("title", "繁世灯塔"));
        assertShows(beacon, "https://m.app.example/h5/user/appLogin.htm?sid=s&sign=x", "繁世灯塔");

        // No title extra is passed here; for type 1 the expected title comes from the help screen
        // itself.
        HelpH5Activity help = start(HelpH5Activity.class, new Intent().putExtra("type", 1).putExtra("url", "https://helpdesk.example/hc/"));
        assertShows(help, "https://helpdesk.example/hc/", "帮助中心");
    }
}
