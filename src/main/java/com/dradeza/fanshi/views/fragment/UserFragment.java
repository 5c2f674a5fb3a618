package com.dradeza.fanshi.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BaseFragment;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.Commons.ui.SingleToast;
import com.dradeza.fanshi.Modal.Page;
import com.dradeza.fanshi.Modal.UpdateAccout;
import com.dradeza.fanshi.Modal.User;
import com.dradeza.fanshi.Modal.UserAccount;
import com.dradeza.fanshi.Modal.UserIncome;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.WebActivity;
import com.dradeza.fanshi.views.activity.pay.HelpH5Activity;
import com.dradeza.fanshi.views.activity.pay.OpenVipActivity;
import com.dradeza.fanshi.views.activity.pay.UserCapitalActivity;
import com.dradeza.fanshi.views.activity.pay.UserFanbiActivity;
import com.dradeza.fanshi.views.activity.pay.UserIntegrationActivity;
import com.dradeza.fanshi.views.activity.user.SettingsActivity;
import com.dradeza.fanshi.views.activity.user.UserInfoActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_user)
public class UserFragment extends BaseFragment {
    @ViewInject(R.id.user_avatar)
    ImageView user_avatar;
    @ViewInject(R.id.user_nickname)
    TextView user_nickname;
    @ViewInject(R.id.user_id)
    TextView user_id;
    @ViewInject(R.id.user_phone)
    TextView user_phone;
    @ViewInject(R.id.open_vip_btn)
    private TextView openVipBtn;
    @ViewInject(R.id.user_is_vip_icon)
    private ImageView vipIcon;
    @ViewInject(R.id.user_signed)
    private View signView;
    @ViewInject(R.id.frame_layout)
    private PtrClassicFrameLayout refreshLayout;
    @ViewInject(R.id.user_center_total_money)
    private TextView totalMoney;
    @ViewInject(R.id.user_center_yesterday_income)
    private TextView income;
    @ViewInject(R.id.user_center_gold_fanbi)
    private TextView goldFanbi;
    @ViewInject(R.id.user_center_silver_fanbi)
    private TextView silverFanbi;
    @ViewInject(R.id.user_center_cooper_fanbi)
    private TextView copperFnabi;
    @ViewInject(R.id.user_center_integration_number)
    private TextView integration;
    @ViewInject(R.id.custom_toolbar_right_icon)
    private ImageView rightIcon;

    public final static int GOTO_USERINFO = 256;
    public final static int GOTO_SETTINGS = 257;

    private UserAccount account;
    private int OPEN_REQUEST = 101;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getUserAccount();
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HelpH5Activity.class);
                intent.putExtra("type",1);
                intent.putExtra("url","https://helpdesk.example/hc/");
                startActivity(intent);
            }
        });
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getUserAccount();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserInfo();
    }

    @Event(R.id.user_info_layout)
    private void onUserInfoClick(View v) {
        Intent intent = new Intent(ctx(), UserInfoActivity.class);
        startActivityForResult(intent, GOTO_USERINFO);
    }

    @Event(R.id.user_settings_layout)
    private void onSettingsClick(View v) {
        Intent intent = new Intent(ctx(), SettingsActivity.class);
        startActivityForResult(intent, GOTO_SETTINGS);
    }

    @Event(R.id.user_fanbi_number)
    private void onFanbiClick(View view) {
        Intent fanbi = new Intent(getActivity(), UserFanbiActivity.class);
        getActivity().startActivityForResult(fanbi, OPEN_REQUEST);
    }

    @Event(R.id.user_center_integration)
    private void onIntegrationClick(View view) {
        Intent integration = new Intent(getActivity(), UserIntegrationActivity.class);
        getActivity().startActivityForResult(integration, OPEN_REQUEST);
    }

    @Event(R.id.user_center_capital_info)
    private void onCapitalClick(View view) {
        Intent capital = new Intent(getActivity(), UserCapitalActivity.class);
        getActivity().startActivityForResult(capital, OPEN_REQUEST);
    }

    @Event(R.id.open_vip_layout)
    private void onOpenVipClick(View view) {
        Intent openVip = new Intent(getActivity(), OpenVipActivity.class);
        openVip.putExtra("buyType", 1);
        getActivity().startActivity(openVip);
    }

    @Event(R.id.user_signed)
    private void userSigned(View view) {
        Map<String, String> param = new HashMap<String, String>();
        FanshiApi.post(param, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                new SingleToast(getActivity()).showMiddleToast("签到成功，获得1繁币");
                int copper = Integer.parseInt(copperFnabi.getText().toString().trim());
                signView.setVisibility(View.GONE);
                copperFnabi.setText(copper + 1 + "");
                account.setFanbi(account.getFanbi() + 1);
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {

            }
        }.setApi("/app/user/signIn.htm"));
    }

    //   繁世灯塔
    @Event(R.id.help_beacon)
    private void onBeaconClick(View v) {
        String sid = FanshiApi.getSID();
        String sign = MD5.md5(sid + FanshiApi.getSecretKey());
        String url = "https://m.app.example/h5/user/appLogin.htm?sid=" + sid + "&sign=" + sign;
        Intent intent = new Intent(ctx(), WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "繁世灯塔");
        startActivity(intent);

    }

    @Subscribe
    public void updateAccount(Page page) {
        getUserAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOTO_USERINFO && resultCode == Activity.RESULT_OK) {
            LogUtil.e("onActivityResult");
            updateUserInfo();
        } else if (requestCode == OPEN_REQUEST && resultCode == Activity.RESULT_OK) {
            getUserAccount();
        }
    }

    private void updateUserInfo() {
        User user = Global.getUser();
        Picasso.with(ctx()).load(user.getIcon()).into(user_avatar);
        user_nickname.setText(user.getNickName());
        user_id.setText("ID " + user.getId());
        String phone = user.getPhone();
        phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        user_phone.setText(phone);
    }

    private void getUserAccount() {
        Map<String, String> param = new HashMap<String, String>();
        FanshiApi.post(param, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                Log.e("ACCOUT", data.toJSONString());
                account = new UserAccount();
                account.setFanbi(data.getInteger("fb"));
                account.setVip(data.getBoolean("isVip"));
                account.setMoney(data.getInteger("money"));
                account.setPoint(data.getInteger("point"));
                account.setTotalMoney(data.getInteger("totalMoney"));
                account.setTodayPoint(data.getInteger("todayPoint"));
                account.setTotalPoint(data.getInteger("totalPoint"));
                account.setYesterdayMoney(data.getInteger("yesterdayMoney"));
                integration.setText(account.getTodayPoint() + "");
                if (account.isVip()) {
                    vipIcon.setImageResource(R.drawable.pay_is_vip_icon);
                    openVipBtn.setText("续费VIP");
                } else {
                    vipIcon.setImageResource(R.drawable.pay_not_vip_icon);
                    openVipBtn.setText("立即开通");
                }
                DisplayUtils.DisplayMoney(account.getMoney(), totalMoney);
                DisplayUtils.DisplayMoney(account.getYesterdayMoney(), income);
                int fb = account.getFanbi();
                goldFanbi.setVisibility(View.GONE);
                silverFanbi.setVisibility(View.GONE);
                if (fb >= 10000) {
                    goldFanbi.setVisibility(View.VISIBLE);
                    silverFanbi.setVisibility(View.VISIBLE);
                    goldFanbi.setText((fb / 10000) + "");
                    silverFanbi.setText(fb % 10000 / 100 + "");
                    copperFnabi.setText((fb % 10000) % 100 + "");
                } else if (fb >= 100) {
                    silverFanbi.setVisibility(View.VISIBLE);
                    silverFanbi.setText((fb / 100) + "");
                    copperFnabi.setText(fb % 100 + "");
                } else {
                    copperFnabi.setText((account.getFanbi()) + "");//繁币数量
                }

                if (data.getBoolean("signIned")) {
                    signView.setVisibility(View.GONE);
                } else {
                    signView.setVisibility(View.VISIBLE);
                }
                Global.fanbiNumber = account.getFanbi();
                Global.isVIP = account.isVip();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                refreshLayout.refreshComplete();
                showButtomToast(desc);
            }

            @Override
            public void onFinished() {

            }
        }.setApi("/app/account/summery.htm"));
    }

    @Subscribe
    public void updateVipIcon(UserIncome data) {
        vipIcon.setImageResource(R.drawable.pay_is_vip_icon);
        openVipBtn.setText("续费会员");
        Global.isVIP = true;
    }

    @Subscribe
    public void updateAccout(UpdateAccout accout) {
        getUserAccount();
    }
}
