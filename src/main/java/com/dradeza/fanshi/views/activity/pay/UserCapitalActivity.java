/*
 * Shows the account balance and a paged history of money movements, and decides what the
 * withdrawal button does. A pull-to-refresh re-reads the balance and restarts the history from an
 * empty list. Scrolling to the end asks for entries older than the last one loaded. Three requests
 * run independently: the balance reply sets moneyNumber and the total label, the user-info reply
 * sets realNameStatus, and the money-flow reply appends to fanbiDetailList. onCashClick reads
 * moneyNumber and realNameStatus as they were last set, so before those replies arrive it sees
 * their defaults of 0.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.squareup.otto.Subscribe;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.Commons.ui.SingleToast;
import com.dradeza.fanshi.Modal.FanbiDetail;
import com.dradeza.fanshi.Modal.Page;
import com.dradeza.fanshi.Modal.UpdateAccout;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.WebActivity;
import com.dradeza.fanshi.views.adapter.MoneyDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_capital)
public class UserCapitalActivity extends BackActivity {

    @ViewInject(R.id.custom_bar_title)
    private TextView barTitle;
    @ViewInject(R.id.capital_user_total)
    private TextView money;
    @ViewInject(R.id.capital_user_list)
    private XRecyclerView recyclerView;
    @ViewInject(R.id.frame_layout)
    private PtrFrameLayout ptrLayout;
    @ViewInject(R.id.custom_toolbar_right_icon)
    private ImageView rightIcon;

    private MoneyDetailAdapter adapter;
    private RecyclerAdapterWithHF adapterWithHF;
    /**
     * Replaced by a new list on each pull-to-refresh and appended to by every page reply. The
     * adapter is handed this same list each time.
     */
    private List<FanbiDetail> fanbiDetailList;
    /**
     * Balance in whole units, truncated. A balance of 1999 becomes 19 because the division by 100
     * is done on integers before the result widens to float.
     */
    private float moneyNumber;
    /**
     * Last entry parsed from the most recent page. Its gmtCreate is the cursor for the next
     * load-more request.
     */
    private FanbiDetail fanbi;
    /**
     * Going by onCashClick's branches, 0 means review in progress, 1 means rejected and -1 means
     * not yet submitted. Any other value lets the user continue to withdrawal.
     */
    private int realNameStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barTitle.setText("资金");
        setRightIconVisible(true);
        initView();
        // autoRefresh runs the handler installed in initView, so initView must come first for the
        // initial load to happen.
        ptrLayout.autoRefresh();
    }

    public void initView() {
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MoneyDetailAdapter(this, 1);

        adapterWithHF = new RecyclerAdapterWithHF(adapter);
        recyclerView.setAdapter(adapterWithHF);

        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getCapital();
                // The new list must exist before the money-flow reply arrives, since that reply
                // appends to this field. An empty timeBefore marks the first page, while load-more
                // passes the last entry's gmtCreate instead.
                fanbiDetailList = new ArrayList<>();
                getCapitalDetail("");
            }
        });

        // Load-more is served by onLoadMore below, while pull-down refreshing is handled by
        // ptrLayout, which is why onRefresh here is empty.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(R.attr.progressBarStyle);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {


            }

            @Override
            public void onLoadMore() {
                // Pages backwards from the oldest entry loaded so far; the reply's onFinished lets
                // the list ask again. Calling this before any page has loaded would dereference a
                // null fanbi.
                getCapitalDetail(fanbi.getGmtCreate() + "");
            }
        });

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCapitalActivity.this, HelpH5Activity.class);
                intent.putExtra("type", 1);
                // 帮助中心地址
                intent.putExtra("url", "https://support.example/hc/kb/section/95129/");
                startActivity(intent);
            }
        });

        // Real-name status is fetched once here and not on refresh, so it only changes when the
        // screen is created again.
        getRealNameStatus();
    }

    @Event(R.id.cashMoney)
    private void onCashClick(View view) {
        // The checks run in order: the balance first, then the review state. For example, a
        // balance of 5 shows the minimum-amount toast whatever realNameStatus is.
        if (moneyNumber < 10) {
            new SingleToast(this).showMiddleToast("最低提现金额10元，客官再等等吧~");
        } else if (realNameStatus == 0) {
            // 代表实名制认证中
            new SingleToast(this).showMiddleToast("请等待实名认证审核通过后，再进行操作");
        } else if (realNameStatus == 1) {
            new AlertDialog.Builder(this).setTitle("实名认证未通过，请重新认证后再操作")
                    .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The sign is the MD5 of the session id followed by the API secret
                            // key. Both sid and sign go into the query of the login page opened in
                            // WebActivity.
                            String sid = FanshiApi.getSID();
                            String sign = MD5.md5(sid + FanshiApi.getSecretKey());
                            String url = "https://m.app.example/h5/user/appLogin.htm?sid=" + sid + "&sign=" + sign;
                            Intent intent = new Intent(ctx(), WebActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "繁世灯塔");
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else if (realNameStatus == -1) {
            new AlertDialog.Builder(this).setTitle("还未进行实名认证,请实名认证后再操作")
                    .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String sid = FanshiApi.getSID();
                            String sign = MD5.md5(sid + FanshiApi.getSecretKey());
                            String url = "https://m.app.example/h5/user/appLogin.htm?sid=" + sid + "&sign=" + sign;
                            Intent intent = new Intent(ctx(), WebActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "繁世灯塔");
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            // Reached only when moneyNumber is at least 10 and realNameStatus is not 0, 1 or -1.
            Intent intent = new Intent(this, UserCashMoneyActivity.class);
            startActivity(intent);
        }

    }

    private void getCapitalDetail(String timeBefore) {
        Map<String, String> param = new HashMap<>();
        // Pages hold 20 entries. timeBefore is either empty or the gmtCreate of the oldest entry
        // loaded so far.
        param.put("count", "20");
        param.put("timeBefore", timeBefore);

        FanshiApi.post(param, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                // Ends the pull spinner whatever the parse outcome; onError ends it too.
                ptrLayout.refreshComplete();
                try {
                    // The fastjson object is re-serialised and parsed again with org.json, whose
                    // getters throw JSONException when a key is missing. Such a failure stops the
                    // loop partway: entries added before the failing one stay in fanbiDetailList,
                    // but setData is skipped for this page.
                    org.json.JSONObject object = new org.json.JSONObject(data.toJSONString());
                    // 分页数据
                    JSONArray pageData = new JSONArray(object.getString("pageData"));
                    Log.e("FANBI", "" + pageData.length());
                    for (int i = 0; i < pageData.length(); i++) {
                        org.json.JSONObject obj = pageData.getJSONObject(i);
                        fanbi = new FanbiDetail();
                        fanbi.setComment(obj.getString("comment"));
                        fanbi.setCount(obj.getInt("money"));
                        fanbi.setGmtCreate(obj.getLong("gmtCreate"));
                        fanbi.setGmtUpdate(obj.getLong("gmtUpate"));
                        fanbi.setDr(obj.getInt("dr"));
                        fanbi.setId(obj.getInt("id"));
                        fanbi.setType(obj.getInt("type"));
                        fanbiDetailList.add(fanbi);

                    }
                    // The whole accumulated list is passed each time, not only the new page.
                    adapter.setData(fanbiDetailList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                ptrLayout.refreshComplete();
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, releasing the load-more footer so that
                // another page can be requested.
                recyclerView.loadMoreComplete();
            }
        }.setApi("/app/account/moneyFlow.htm"));
    }

    private void getCapital() {
        FanshiApi.post(new HashMap<String, String>(), new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {

                // 单位为分
                moneyNumber = data.getInteger("balance") / 100;
                DisplayUtils.DisplayMoney(data.getInteger("balance"), money);

                // Posts UpdateAccout on the shared bus after each successful balance read, so
                // subscribers to that event are notified.
                Global.bus.post(new UpdateAccout());
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {

            }

            @Override
            public void onFinished() {

            }
        }.setApi("/app/account/balance.htm"));
    }

    public void getRealNameStatus() {
        FanshiApi.post(new HashMap<String, String>(), new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                try {
                    org.json.JSONObject object = new org.json.JSONObject(data.toJSONString());
                    org.json.JSONObject obj = new org.json.JSONObject(object.getString("user"));
                    // Reads "user" from the reply's string form. If parsing fails, realNameStatus
                    // keeps its previous value.
                    realNameStatus = obj.getInt("realNameStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {

            }

            @Override
            public void onFinished() {

            }
        }.setApi("/app/user/info.htm"));
    }

    /**
     * Otto subscriber: a Page event on the bus re-fetches only the balance, not the history list.
     */
    @Subscribe
    public void updateMoney(Page page) {
        getCapital();
    }
}
