/*
 * Shows the user's points summary (today's and total points, yesterday's and total money) above a
 * pull-to-refresh RecyclerView of point transactions loaded 20 at a time. Each refresh, started in
 * onCreate, replaces fanbiDetailList, requests the newest page with an empty timeBefore, then
 * fetches the summary. Loading more from the XRecyclerView footer requests entries before the
 * creation time of the last parsed entry, which is stored in the fanbi field. Each page is
 * appended to the shared list, and the whole list is passed to IntegrationDetailAdapter, wrapped
 * in RecyclerAdapterWithHF. The summary response also posts an UpdateAccout event on Global.bus.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.Modal.FanbiDetail;
import com.dradeza.fanshi.Modal.UpdateAccout;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.adapter.IntegrationDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_integration)
public class UserIntegrationActivity extends BackActivity {


    @ViewInject(R.id.history_total_income)
    private TextView totalIncome;
    @ViewInject(R.id.today_total_income)
    private TextView yesterdayIncome;
    @ViewInject(R.id.today_get_integration)
    private TextView todayIntegration;
    @ViewInject(R.id.history_total_integration)
    private TextView historyIntegration;
    @ViewInject(R.id.custom_toolbar_right_icon)
    private ImageView rightIcon;
    @ViewInject(R.id.custom_bar_title)
    private TextView title;
    @ViewInject(R.id.frame_layout)
    private PtrClassicFrameLayout ptrLayout;
    /**
     * Looked up in initView rather than injected, so it is null until initView runs.
     */
    private XRecyclerView infoList;
    private IntegrationDetailAdapter adapter;
    private RecyclerAdapterWithHF adapterWithHF;
    /**
     * Created on each refresh. Detail responses append to it, so it has to exist before
     * getIntegrationDetail is called.
     */
    private List<FanbiDetail> fanbiDetailList;
    /**
     * Last entry parsed. onLoadMore reads its gmtCreate, so loading more relies on at least one
     * entry having been parsed.
     */
    private FanbiDetail fanbi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // autoRefresh runs onRefreshBegin, which performs the initial load.
        ptrLayout.autoRefresh();

        setRightIconVisible(true);

    }

    public void initView() {
        title.setText("积分");
        infoList = (XRecyclerView) findViewById(R.id.income_information);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        infoList.setLayoutManager(manager);
        adapter = new IntegrationDetailAdapter(this, 2);
        // The list displays the wrapper, while new data still goes to the inner adapter through
        // setData.
        adapterWithHF = new RecyclerAdapterWithHF(adapter);
        infoList.setAdapter(adapterWithHF);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The list is recreated before the first page is requested, so that response
                // appends to an empty list.
                fanbiDetailList = new ArrayList<>();
                getIntegrationDetail("");
                getIntegration();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // Keeps the default decision on whether a pull may start.
                return super.checkCanDoRefresh(frame, content, header);
            }
        });
        // The XRecyclerView footer drives paging. Its own refresh callback below is empty because
        // refreshing is handled by ptrLayout.
        infoList.setLoadingMoreEnabled(true);
        infoList.setLoadingMoreProgressStyle(0);
        infoList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Uses the creation time of the last parsed entry as the cursor, so the request
                // asks for entries before that time.
                getIntegrationDetail(fanbi.getGmtCreate() + "");
            }

        });
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserIntegrationActivity.this, HelpH5Activity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("url", "https://help-center.example/hc/kb/section/95128/");
                    startActivity(intent);
                }
            });

    }


    /**
     * 获取积分详情
     */
    public void getIntegrationDetail(String timeBefore) {
        Map<String, String> param = new HashMap<>();
        param.put("count", "20");
        param.put("timeBefore", timeBefore);
        // Uses Mypost with MyCallback, which receives the whole response; the page is read from
        // its data string.
        FanshiApi.Mypost(param,
                new FanshiApi.MyCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        ptrLayout.refreshComplete();
                        Log.e("FANBI", object.toString());
                        try {
                            JSONObject data = new JSONObject(object.getString("data"));
                            JSONArray array = new JSONArray(data.getString("pageData"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                fanbi = new FanbiDetail();
                                fanbi.setComment(obj.getString("comment"));
                                fanbi.setCount(obj.getInt("count"));
                                fanbi.setGmtCreate(obj.getLong("gmtCreate"));
                                fanbi.setGmtUpdate(obj.getLong("gmtUpate"));
                                fanbi.setDr(obj.getInt("dr"));
                                fanbi.setId(obj.getInt("id"));
                                fanbi.setType(obj.getInt("type"));
                                fanbi.setStatus(obj.getInt("status"));
                                // price is read only for entries whose status is 1; setPrice is
                                // not called for any other status.
                                if (obj.getInt("status") == 1) {
                                    fanbi.setPrice(obj.getInt("price"));

                                }
                                fanbiDetailList.add(fanbi);
                            }
                            // Sits inside the try, so a parse failure leaves the adapter showing
                            // its previous data.
                            adapter.setData(fanbiDetailList);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(int code, String reason) {
                        ptrLayout.refreshComplete();
                        showButtomToast(reason);
                    }

                    @Override
                    public void onFinished() {
                        // Called after both success and error, ending the load-more footer state
                        // either way.
                        infoList.loadMoreComplete();
                    }

                    @Override
                    public void beforeRequest(UriRequest request) throws Throwable {
                    }


                }.setApi("/app/account/pointFlow.htm")
        );

    }


    /**
     * 获取积分汇总
     */
    private void getIntegration() {
        FanshiApi.post(new HashMap<String, String>(),
                new FanshiApi.FanshiCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject resp, com.alibaba.fastjson.JSONObject data) {
                        Log.e("tag", data.toJSONString());
                        todayIntegration.setText(data.getInteger("todayPoint") + "");
                        historyIntegration.setText(data.getInteger("totalPoint") + "");
                        // Money totals go through DisplayUtils.DisplayMoney, which writes into the
                        // given TextView, while point counts are shown as raw integers.
                        DisplayUtils.DisplayMoney(data.getInteger("totalMoney"), totalIncome);
                        DisplayUtils.DisplayMoney(data.getInteger("yesterdayMoney"), yesterdayIncome);
                        Global.bus.post(new UpdateAccout());
                    }
                    // Errors from the summary request are ignored, and the fields keep their old
                    // text.
                    @Override
                    public void onError(com.alibaba.fastjson.JSONObject resp, int code, String desc) {
                    }

                    @Override
                    public void onFinished() {
                    }
                }.setApi("/app/account/pointSummery.htm")
        );
    }
}
