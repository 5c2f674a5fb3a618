/*
 * Lets the user pick one VIP package and place an order for it. initView reads the "buyType" extra
 * to set the title, the button text and which package starts selected. onClick moves the selection
 * by recolouring labels, swapping check icons and recording the choice in vipType. commitOrders
 * posts vipType to the VIP pay endpoint and, on success, opens ChoicePayMethodActivity with the
 * server reply plus extras taken from this screen's own Intent. vipType is the state all three
 * steps share, so the last selection made before commit decides the order.
 */
package com.dradeza.fanshi.views.activity.pay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.R;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_open_vip)
public class OpenVipActivity extends BackActivity implements View.OnClickListener {

    @ViewInject(R.id.custom_bar_title)
    private TextView barTitle;
    @ViewInject(R.id.custom_toolbar_right_icon)
    private ImageView rightIcon;
    @ViewInject(R.id.vip_choose_commit_orders)
    private TextView commitOrder;

    @ViewInject(R.id.times_1)
    private TextView times1;
    @ViewInject(R.id.day_1)
    private TextView day1;
    @ViewInject(R.id.money_1)
    private TextView money1;
    /**
     * number10, number30, number70 and number300 are drawn with strike-through in initView; the
     * money labels beside them are the ones recoloured on selection.
     */
    @ViewInject(R.id.number_10)
    private TextView number10;
    @ViewInject(R.id.money_8)
    private TextView money8;

    @ViewInject(R.id.day_3)
    private TextView day3;
    @ViewInject(R.id.money_20)
    private TextView money20;
    @ViewInject(R.id.number_30)
    private TextView number30;

    @ViewInject(R.id.day_7)
    private TextView day7;
    @ViewInject(R.id.money_40)
    private TextView money40;
    @ViewInject(R.id.number_70)
    private TextView number70;

    @ViewInject(R.id.day_30)
    private TextView day30;
    @ViewInject(R.id.money_150)
    private TextView money150;
    @ViewInject(R.id.number_300)
    private TextView number300;
    @ViewInject(R.id.bay_one_times)
    private TextView buyOneTime;

    @ViewInject(R.id.vip_type_one_times)
    private View vipTypeOne;

    /**
     * statusIcon01 to 04 are the check icons of the one-, three-, seven- and thirty-day rows, and
     * statusIcon05 belongs to the single-time row together with times1 and money1.
     */
    @ViewInject(R.id.vip_choose_status01)
    private ImageView statusIcon01;
    @ViewInject(R.id.vip_choose_status02)
    private ImageView statusIcon02;
    @ViewInject(R.id.vip_choose_status03)
    private ImageView statusIcon03;
    @ViewInject(R.id.vip_choose_status04)
    private ImageView statusIcon04;
    @ViewInject(R.id.vip_choose_status05)
    private ImageView statusIcon05;

    @ViewInject(R.id.open_vip_fanbi_tips)
    private View noFanbiTips;


    /**
     * Read from the "buyType" extra, with -1 when the extra is absent. Only 0 and 1 change the
     * initial state, and the value is forwarded unchanged to the pay-method screen.
     */
    private int buyType;

    /**
     * Package code posted as the order "id". It stays 0 when buyType is neither 0 nor 1 and no row
     * has been selected.
     */
    private int vipType = 0;

    /**
     * Codes 1 to 4 are the day packages and 5 is the single-time purchase. These exact numbers are
     * what commitOrders sends, so renumbering them changes the order placed.
     */
    private static final int VIP_ONE_DAY = 1;
    private static final int VIP_THREE_DAY = 2;
    private static final int VIP_SEVEN_DAY = 3;
    private static final int VIP_THIRTY_DAY = 4;
    private static final int VIP_SINGLE_TIME = 5;


    /**
     * Reassigned to this on every onCreate, so it refers to the most recently created screen.
     */
    public static OpenVipActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Clears the right-hand toolbar icon, which this screen does not use.
        rightIcon.setImageDrawable(null);
        initView();
    }

    private void initView() {
        number10.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        number30.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        number70.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        number300.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The selection set below is only the starting state; onClick can replace it before the
        // order is committed.
        buyType = getIntent().getIntExtra("buyType", -1);
        // With buyType 0, the single-time row and the tip are made visible, and that row is
        // preselected with orange labels and a checked icon.
        if (buyType == 0) {
            barTitle.setText("购买套餐");
            // 没有足够的饭币，弹出提示
            noFanbiTips.setVisibility(View.VISIBLE);
            // 显示购买一次的选项
            buyOneTime.setVisibility(View.VISIBLE);
            vipTypeOne.setVisibility(View.VISIBLE);
            times1.setTextColor(Color.rgb(255, 118, 0));
            money1.setTextColor(Color.rgb(255, 118, 0));
            statusIcon05.setImageResource(R.drawable.pay_is_choosed);
            vipType = VIP_SINGLE_TIME;
        } else if (buyType == 1) {
            // Global.isVIP only switches the wording between renewal and purchase. The seven-day
            // package is preselected in both cases.
            if (Global.isVIP) {
                // 续费
                barTitle.setText("续费套餐");
                commitOrder.setText("立即续费");
            } else {
                // 还未VIP
                barTitle.setText("购买套餐");
                commitOrder.setText("立即购买");
            }
            day7.setTextColor(Color.rgb(255, 118, 0));
            statusIcon03.setImageResource(R.drawable.pay_is_choosed);
            money40.setTextColor(Color.rgb(255, 118, 0));
            vipType = VIP_SEVEN_DAY;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case repaints all five rows instead of only the old and new ones, because the
        // previous selection is not tracked. A new row therefore needs its reset added to every
        // case. Orange (255, 118, 0) marks the chosen row and brown (112, 89, 70) marks the
        // others.
        switch (v.getId()) {
            case R.id.vip_type_one_times:
                times1.setTextColor(Color.rgb(255, 118, 0));
                money1.setTextColor(Color.rgb(255, 118, 0));
                statusIcon05.setImageResource(R.drawable.pay_is_choosed);
                statusIcon01.setImageResource(R.drawable.pay_not_choose);
                statusIcon02.setImageResource(R.drawable.pay_not_choose);
                statusIcon03.setImageResource(R.drawable.pay_not_choose);
                statusIcon04.setImageResource(R.drawable.pay_not_choose);

                day1.setTextColor(Color.rgb(112, 89, 70));
                day3.setTextColor(Color.rgb(112, 89, 70));
                day7.setTextColor(Color.rgb(112, 89, 70));
                day30.setTextColor(Color.rgb(112, 89, 70));
                money8.setTextColor(Color.rgb(112, 89, 70));
                money20.setTextColor(Color.rgb(112, 89, 70));
                money40.setTextColor(Color.rgb(112, 89, 70));
                money150.setTextColor(Color.rgb(112, 89, 70));

                vipType = VIP_SINGLE_TIME;
                break;
            case R.id.vip_type_one_day:
                times1.setTextColor(Color.rgb(112, 89, 70));
                money1.setTextColor(Color.rgb(112, 89, 70));
                statusIcon05.setImageResource(R.drawable.pay_not_choose);
                statusIcon01.setImageResource(R.drawable.pay_is_choosed);
                statusIcon02.setImageResource(R.drawable.pay_not_choose);
                statusIcon03.setImageResource(R.drawable.pay_not_choose);
                statusIcon04.setImageResource(R.drawable.pay_not_choose);

                day1.setTextColor(Color.rgb(255, 118, 0));
                day3.setTextColor(Color.rgb(112, 89, 70));
                day7.setTextColor(Color.rgb(112, 89, 70));
                day30.setTextColor(Color.rgb(112, 89, 70));
                money8.setTextColor(Color.rgb(255, 118, 0));
                money20.setTextColor(Color.rgb(112, 89, 70));
                money40.setTextColor(Color.rgb(112, 89, 70));
                money150.setTextColor(Color.rgb(112, 89, 70));
                vipType = VIP_ONE_DAY;
                break;
            // For example, selecting the three-day row checks statusIcon02, turns day3 and money20
            // orange, turns every other label brown and sets vipType to 2.
            case R.id.vip_type_three_day:

                times1.setTextColor(Color.rgb(112, 89, 70));
                money1.setTextColor(Color.rgb(112, 89, 70));
                statusIcon05.setImageResource(R.drawable.pay_not_choose);
                statusIcon01.setImageResource(R.drawable.pay_not_choose);
                statusIcon02.setImageResource(R.drawable.pay_is_choosed);
                statusIcon03.setImageResource(R.drawable.pay_not_choose);
                statusIcon04.setImageResource(R.drawable.pay_not_choose);

                day1.setTextColor(Color.rgb(112, 89, 70));
                day7.setTextColor(Color.rgb(112, 89, 70));
                day30.setTextColor(Color.rgb(112, 89, 70));
                day3.setTextColor(Color.rgb(255, 118, 0));
                money8.setTextColor(Color.rgb(112, 89, 70));
                money20.setTextColor(Color.rgb(255, 118, 0));
                money40.setTextColor(Color.rgb(112, 89, 70));
                money150.setTextColor(Color.rgb(112, 89, 70));
                vipType = VIP_THREE_DAY;
                break;
            case R.id.vip_type_seven_day:
                times1.setTextColor(Color.rgb(112, 89, 70));
                money1.setTextColor(Color.rgb(112, 89, 70));
                statusIcon05.setImageResource(R.drawable.pay_not_choose);
                statusIcon01.setImageResource(R.drawable.pay_not_choose);
                statusIcon02.setImageResource(R.drawable.pay_not_choose);
                statusIcon03.setImageResource(R.drawable.pay_is_choosed);
                statusIcon04.setImageResource(R.drawable.pay_not_choose);

                day1.setTextColor(Color.rgb(112, 89, 70));
                day3.setTextColor(Color.rgb(112, 89, 70));
                day30.setTextColor(Color.rgb(112, 89, 70));
                day7.setTextColor(Color.rgb(255, 118, 0));
                money8.setTextColor(Color.rgb(112, 89, 70));
                money20.setTextColor(Color.rgb(112, 89, 70));
                money40.setTextColor(Color.rgb(255, 118, 0));
                money150.setTextColor(Color.rgb(112, 89, 70));
                vipType = VIP_SEVEN_DAY;
                break;
            case R.id.vip_type_thirty_day:
                times1.setTextColor(Color.rgb(112, 89, 70));
                money1.setTextColor(Color.rgb(112, 89, 70));
                statusIcon05.setImageResource(R.drawable.pay_not_choose);
                statusIcon01.setImageResource(R.drawable.pay_not_choose);
                statusIcon02.setImageResource(R.drawable.pay_not_choose);
                statusIcon03.setImageResource(R.drawable.pay_not_choose);
                statusIcon04.setImageResource(R.drawable.pay_is_choosed);

                day1.setTextColor(Color.rgb(112, 89, 70));
                day3.setTextColor(Color.rgb(112, 89, 70));
                day7.setTextColor(Color.rgb(112, 89, 70));
                day30.setTextColor(Color.rgb(255, 118, 0));
                money8.setTextColor(Color.rgb(112, 89, 70));
                money20.setTextColor(Color.rgb(112, 89, 70));
                money40.setTextColor(Color.rgb(112, 89, 70));
                money150.setTextColor(Color.rgb(255, 118, 0));
                vipType = VIP_THIRTY_DAY;
                break;
            // Ids other than the five package rows leave the selection and vipType unchanged.
            default:
                break;
        }
    }

    /**
     * Every press posts a new request. On success the reply's data object is forwarded as
     * "orderString"; on error nothing on screen changes.
     */
    @Event(R.id.vip_choose_commit_orders)
    private void commitOrders(View view) {
        Map<String, String> param = new HashMap<>();
        param.put("id", "" + vipType);

        FanshiApi.post(param, new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                Log.e("PPPP", data.toJSONString());
                Intent intent = new Intent(OpenVipActivity.this, ChoicePayMethodActivity.class);
                // vipType is read when the reply arrives, not when the button was pressed, so a
                // selection made in between is what the next screen receives.
                intent.putExtra("vipType", vipType);
                intent.putExtra("buyType", buyType);
                // yxId, userId, content and userName are copied from the Intent that started this
                // screen, so any extra missing there arrives as null.
                intent.putExtra("yxId", getIntent().getStringExtra("yxId"));
                intent.putExtra("userId", getIntent().getStringExtra("userId"));
                intent.putExtra("content", getIntent().getStringExtra("content"));
                intent.putExtra("userName", getIntent().getStringExtra("userName"));
                intent.putExtra("orderString", data.toJSONString());
                startActivity(intent);
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {

            }

            @Override
            public void onFinished() {

            }
        }.setApi("/app/pay/vip.htm"));
    }


}
