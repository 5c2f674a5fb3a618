package com.dradeza.fanshi.views.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_fade_back)
public class FadeBackActivity extends BackActivity {

    @ViewInject(R.id.error_tips)
    private TextView tips;
    @ViewInject(R.id.your_advice)
    private EditText advice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("意见反馈");
        setRightIconVisible(false);
    }


    @Event(R.id.commit_advice)
    private void commitAdvice(View view) {
        // get content from the EditText
        String content = advice.getText().toString().trim();
        // Empty input gets a toast; other lengths outside the range only reveal the tips label.
        if (content.equals("")) {
            showButtomToast("请输入你的意见");
            return;
        }
        // content must be 10 to 200 characters long
        if (content.length() >= 10 && content.length() <= 200) {

        }else {
            tips.setVisibility(View.VISIBLE);
            return;
        }
        // send advice to server
        Map<String, String> map = new HashMap<>();
        map.put("message", content);
        // The endpoint path is set on the callback object rather than passed to Mypost; on an
        // error a toast says so and the screen stays open.
        FanshiApi.Mypost(map, new FanshiApi.MyCallback(){
            @Override
            public void onSuccess(JSONObject obj) {
                // clear the input content
                advice.setText("");
                // show toast
                showMiddleToast("提交成功");
                // back
                finish();
            }
            @Override
            public void onError(int code, String reason) {
                showMiddleToast("提交失败");
            }
            @Override
            public void beforeRequest(UriRequest request) throws Throwable {
            }
        }.setApi("/app/feedback.htm"));
    }


}
