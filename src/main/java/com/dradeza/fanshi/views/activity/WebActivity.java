/*
 * Shows the page at the intent's "url" extra in a WebView with JavaScript on, titling the bar from
 * the "title" extra when one is given.
 */
package com.dradeza.fanshi.views.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * A web page: the "url" extra in a WebView under the "title" extra.
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BackActivity {

    @ViewInject(R.id.webview)
    protected WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webview.setWebViewClient(new WebViewClient());
        String title = getIntent().getStringExtra("title");
        // Without a title the bar is left as it was; HelpH5Activity sets its own title after this
        // method returns.
        if (title != null) {
            setBarTitle(title);
        }
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
