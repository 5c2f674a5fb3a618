/*
 * Shows the user's fanbi total split into gold, silver and copper tiers, above a pull-to-refresh
 * list of fanbi transactions loaded 20 at a time. A refresh, started automatically in onCreate,
 * fetches the total through getFanbi. It also restarts the list by replacing fanbiDetailList and
 * requesting the newest page with an empty timeBefore. Scrolling to the last row while idle
 * requests the next page, keyed by the creation time of the last parsed entry held in the fanbi
 * field. Each response appends to the shared list before handing the whole list to the adapter,
 * and getFanbi also stores the total in Global.fanbiNumber and posts an UpdateAccout event.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.FanbiDetail;
import com.dradeza.fanshi.Modal.UpdateAccout;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.adapter.FanbiAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_fanbi)
public class UserFanbiActivity extends BackActivity {

    @ViewInject(R.id.frame_layout)
    private PtrFrameLayout ptrLayout;
    @ViewInject(R.id.fanbi_my_fanbi_list)
    private ListView fanbiList;
    @ViewInject(R.id.custom_bar_title)
    private TextView barTitle;
    @ViewInject(R.id.custom_toolbar_right_icon)
    private ImageView rightIcon;
    @ViewInject(R.id.copper_fanbi_number)
    private TextView copperFanbi;
    @ViewInject(R.id.silver_fanbi_number)
    private TextView silverFanbi;
    @ViewInject(R.id.gold_fanbi_number)
    private TextView goldFanbi;
    @ViewInject(R.id.silver_fanbi)
    private LinearLayout viewSilver;
    @ViewInject(R.id.gold_fanbi)
    private LinearLayout viewGold;
    @ViewInject(R.id.copper_fanbi)
    private LinearLayout viewCopper;
    private FanbiAdapter adapter;
    /**
     * Holds every page loaded since the last refresh. A refresh replaces it with a new list, so
     * later pages append rather than replace.
     */
    private List<FanbiDetail> fanbiDetailList = new ArrayList<>();
    /**
     * Last entry parsed from the most recent page. Its gmtCreate is the cursor for the next page,
     * and while it is null, scrolling to the end loads nothing.
     */
    private FanbiDetail fanbi;
    private final String timeBefore = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barTitle.setText("繁币");
             setRightIconVisible(true);
        initView();
        // Triggers onRefreshBegin below, which performs the first load.
        ptrLayout.autoRefresh();
    }

    public void initView() {
        adapter = new FanbiAdapter(this);
        fanbiList.setAdapter(adapter);
        //设置监听器
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // getFanbi and getFnabiDetail are separate requests. The list is replaced before
                // the detail request goes out, so its response appends into the new, empty list.
                getFanbi();
                fanbiDetailList = new ArrayList<>();
                getFnabiDetail("");
            }
        });
        //设置listView上拉加载的监听事件
        fanbiList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling stops with the final row visible; for a 20-row list,
                // that means position 19, which equals the count minus one.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && fanbi != null) {
                    // Passes the last entry's creation time as a string, so the request asks for
                    // entries before that time.
                    getFnabiDetail(fanbi.getGmtCreate() + "");
                    //开始上拉加载
                    Log.e("TAG", "上拉加载");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserFanbiActivity.this, HelpH5Activity.class);
                intent.putExtra("type", 1);
                intent.putExtra("url", "https://help-center.example/hc/kb/section/95127/");
                startActivity(intent);
            }
        });
    }

    /**
     * Bound to the invite_fanshi_friend view through xUtils event injection. Opens the help page
     * without the type extra that the toolbar icon passes.
     */
    @Event(R.id.invite_fanshi_friend)
    private void inviteFriend(View view){
        Intent it = new Intent(UserFanbiActivity.this, HelpH5Activity.class);
        it.putExtra("url","https://help-center.example/hc/kb/article/172095/");
        startActivity(it);
    }


    /**
     * 获取繁币详情
     */
    public void getFnabiDetail(String timeBefore) {
        Map<String, String> param = new HashMap<String, String>();
        // Requests at most 20 entries; an empty timeBefore asks for the newest page.
        param.put("count", "20");
        param.put("timeBefore", timeBefore);
        FanshiApi.post(param,
                new FanshiApi.FanshiCallback() {
                    @Override
                    public void onSuccess(JSONObject resp, JSONObject data) {
                        Log.e("FANBI", data.toJSONString());
                        // Ends the refresh indicator first, so it stops even if the parsing below
                        // fails.
                        ptrLayout.refreshComplete();
                        try {
                            // The fastjson data object is serialized and parsed again with
                            // org.json so that pageData can be read as an array.
                            org.json.JSONObject object = new org.json.JSONObject(data
                                    .toJSONString());
                            JSONArray array = new JSONArray(object.getString("pageData"));
                            Log.e("FANBI", array.length() + "");
                            for (int i = 0; i < array.length(); i++) {
                                org.json.JSONObject obj = array.getJSONObject(i);
                                // Each entry is assigned to the fanbi field as it is built, so
                                // after the loop the field holds the page's final entry, which
                                // becomes the next cursor.
                                fanbi = new FanbiDetail();
                                fanbi.setComment(obj.getString("comment"));
                                fanbi.setCount(obj.getInt("count"));
                                fanbi.setGmtCreate(obj.getLong("gmtCreate"));
                                fanbi.setGmtUpdate(obj.getLong("gmtUpate"));
                                fanbi.setDr(obj.getInt("dr"));
                                fanbi.setId(obj.getInt("id"));
                                fanbi.setType(obj.getInt("type"));
                                fanbiDetailList.add(fanbi);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Runs even after a JSONException, passing the entries that were added
                        // before the one that failed.
                        adapter.setData(fanbiDetailList);
                    }

                    @Override
                    public void onError(JSONObject resp, int code, String desc) {
                        ptrLayout.refreshComplete();
                        showButtomToast(desc);
                    }

                    @Override
                    public void onFinished() {
                    }
                }.setApi("/app/account/fbFlow.htm")
        );
    }



    /**
     * 获取繁币数量
     */
    private void getFanbi() {
        FanshiApi.post(new HashMap<String, String>(),
                new FanshiApi.FanshiCallback() {
                    @Override
                    public void onSuccess(JSONObject resp, JSONObject data) {
                        Log.e("tag", data.toJSONString());
                        int fb = data.getInteger("fbCount");
                        viewGold.setVisibility(View.GONE);
                        viewSilver.setVisibility(View.GONE);
                        // Splits the count in base 100: 123456 gives gold 12, silver 34, copper
                        // 56; 250 gives silver 2 and copper 50; below 100, only copper shows. Gold
                        // and silver are hidden first, so a smaller total after a refresh hides
                        // rows shown earlier.
                        if (fb >= 10000) {
                            viewGold.setVisibility(View.VISIBLE);
                            viewSilver.setVisibility(View.VISIBLE);
                            goldFanbi.setText((fb / 10000) + "");
                            silverFanbi.setText(fb % 10000 / 100 + "");
                            copperFanbi.setText(fb % 10000 % 100 + "");
                        } else if (fb >= 100) {
                            viewSilver.setVisibility(View.VISIBLE);
                            silverFanbi.setText((fb / 100) + "");
                            copperFanbi.setText(fb % 100 + "");
                        } else {
                            copperFanbi.setText(fb + "");
                        }
                        // Publishes the total in a global field and notifies subscribers on the
                        // bus.
                        Global.fanbiNumber = fb;
                        Global.bus.post(new UpdateAccout());
                    }

                    // Errors from the total request are ignored, and the tier rows keep their
                    // previous values.
                    @Override
                    public void onError(JSONObject resp, int code, String desc) {
                    }

                    @Override
                    public void onFinished() {
                    }
                }.setApi("/app/account/fbCount.htm")
        );
    }


}
