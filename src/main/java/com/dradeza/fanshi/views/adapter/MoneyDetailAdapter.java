/*
 * Shows FanbiDetail records in a RecyclerView, with a tip header at position 0, mapping row n to
 * record n-1; getItemCount adds one row for the header. The activity value given to the
 * constructor picks the display. With 1, counts are in hundredths and shown in whole units, signed
 * by whether the comment is the withdrawal text, and the status line is hidden for types 0 and 1.
 * With any other value, counts show as they are with a plus sign, and the status reads unsettled
 * or settled. Type 2 rows show a pink link that, through ItemHolder.OnClickEnable, opens
 * CashFaildActivity with the record id.
 */
package com.dradeza.fanshi.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradeza.fanshi.Commons.DateUtils;
import com.dradeza.fanshi.Commons.StringUtils;
import com.dradeza.fanshi.Modal.FanbiDetail;
import com.dradeza.fanshi.R;
import com.dradeza.fanshi.views.activity.pay.CashFaildActivity;

import java.util.ArrayList;
import java.util.List;

public class MoneyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;

    private List<FanbiDetail> dataList = null;

    /**
     * Record of the row being bound, overwritten at each bind.
     */
    private FanbiDetail income;
    /**
     * 1 selects the money display; any other value selects the plain count display.
     */
    private int activity = 1;
    private LayoutInflater inflater;


    /**
     * 构造函数
     */
    public MoneyDetailAdapter(Context context, int activity) {
        dataList = new ArrayList<>();
        mContext = context;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }


    public void setData(List<FanbiDetail> data) {
        dataList = data;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.user_income_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ItemHolder holder = (ItemHolder) viewHolder;

        if (position == 0) {//顶部的头
            // A reused row may still carry a failed withdrawal's click.
            holder.OnClickEnable(null);
            holder.tips.setVisibility(View.VISIBLE);//提示
            holder.moneyType.setVisibility(View.INVISIBLE);//名称
            holder.date.setVisibility(View.INVISIBLE);//日期
            holder.number.setVisibility(View.GONE);//数量
            holder.status.setVisibility(View.GONE);//状态
            return;
        }

        // Row 1 reads the first record since row 0 is the header.
        income = dataList.get(position - 1);

        holder.tips.setVisibility(View.GONE);//提示
        holder.moneyType.setVisibility(View.VISIBLE);//名称
        holder.date.setVisibility(View.VISIBLE);//日期
        holder.number.setVisibility(View.VISIBLE);//数量
        // Status is made visible first and then hidden below for types 0 and 1 when activity is 1,
        // so the order of these steps decides its final state.
        holder.status.setVisibility(View.VISIBLE);//状态

        holder.moneyType.setText(income.getComment());
        holder.date.setText(DateUtils.formatDate("yyyy.MM.dd HH:mm:ss", income.getGmtCreate()));

        // With activity 1, the count is divided by 100 and shown with as few decimals as needed:
        // 1200 shows 12, 1250 uses the 0.0 pattern on 12.5, and 1234 uses 0.00 on 12.34.
        if (activity == 1) {
            int money = income.getCount();
            // Only a comment equal to the withdrawal text gets a minus sign; every other comment
            // gets a plus.
            if (income.getComment().equals("提现")) {//提现状态，
                if (money % 100 == 0) {
                    holder.number.setText("-" + (money / 100));
                } else if (money % 10 == 0) {
                    holder.number.setText("-" + StringUtils.formatTwoPoint("0.0", (money / 100.0f)));
                } else {
                    holder.number.setText("-" + StringUtils.formatTwoPoint("0.00", (money / 100.0f)));
                }
            } else {
                if (money % 100 == 0) {
                    holder.number.setText("+" + (money / 100));
                } else if (money % 10 == 0) {
                    holder.number.setText("+" + StringUtils.formatTwoPoint("0.0", (money / 100.0f)));
                } else {
                    holder.number.setText("+" + StringUtils.formatTwoPoint("0.00", (money / 100.0f)));
                }
            }
        } else {
            // Outside activity 1, the count is shown as it is, so 30 reads "+30".
            holder.number.setText("+" + income.getCount());
        }


        // Type 2 turns the status into a pink link and makes the whole row open CashFaildActivity,
        // passing the record id as text.
        if (income.getType() == 2) {//提现失败

            holder.status.setVisibility(View.VISIBLE);
            holder.status.setTextColor(Color.rgb(0xff, 0x69, 0x9c));
            holder.status.setText("查看原因");
            holder.OnClickEnable(income.getId() + "");

        } else if (income.getType() == 0) {
            // Types 0 and 1 drop any click left over from a type 2 row. Activity 1 hides their
            // status; other activities label it.
            holder.OnClickEnable(null);
            if (activity == 1) {
                holder.status.setVisibility(View.GONE);
            } else {
                holder.status.setText("未结算");
            }

        } else if (income.getType() == 1) {
            holder.OnClickEnable(null);
            if (activity == 1) {
                holder.status.setVisibility(View.GONE);
            } else {
                holder.status.setText("已结算");
            }


        }

    }

    @Override
    public int getItemCount() {
        // Header plus records, so an empty list still gives one row.
        return dataList.size() + 1;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView moneyType;
        TextView date;
        TextView number;
        TextView status;
        TextView tips;

        public ItemHolder(View view) {
            super(view);
            itemView = view;

            moneyType = (TextView) view.findViewById(R.id.detail_activity_money_type);
            date = (TextView) view.findViewById(R.id.detail_activity_date);
            number = (TextView) view.findViewById(R.id.detail_activity_money_number);
            status = (TextView) view.findViewById(R.id.detail_activity_status);
            tips = (TextView) view.findViewById(R.id.detail_activity_money_detail_tips);
        }

        /**
         * Installs a fresh listener on each call. With an id, a tap starts CashFaildActivity
         * carrying it as "cashId"; with null, taps are ignored.
         */
        public void OnClickEnable(final String id) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (id != null) {
                        Intent intent = new Intent(mContext, CashFaildActivity.class);
                        intent.putExtra("cashId", id);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

}
