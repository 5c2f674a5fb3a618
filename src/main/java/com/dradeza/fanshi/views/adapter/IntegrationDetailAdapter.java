/*
 * Shows FanbiDetail records in a RecyclerView, with a tip header at position 0 and one row per
 * record after it, all in the income-detail layout. setData replaces the list and refreshes.
 * getItemCount adds one row for the header, and onBindViewHolder reads record position-1. Every
 * record shows its count with a plus sign. The status line reads unsettled for status 0 and a
 * price-times-count total for status 1. Row clicks go through ItemHolder.OnClickEnable, which
 * opens CashFaildActivity only when given an id.
 */
package com.dradeza.fanshi.views.adapter;

import android.content.Context;
import android.content.Intent;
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

public class IntegrationDetailAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private Context mContext;

        private List<FanbiDetail> dataList=null;

        /**
         * Holds the record of the row being bound; each bind overwrites it and reads it only
         * during that bind.
         */
        private FanbiDetail income;
        private int activity=1;
        private LayoutInflater inflater;


        /**
         * 构造函数
         */
        public IntegrationDetailAdapter(Context context,int activity) {
            // Starts with an empty list, so the header alone shows before setData.
            dataList=new ArrayList<>();
            mContext = context;
            this.activity=activity;
            inflater=LayoutInflater.from(context);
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

        // Name and date use INVISIBLE so they still take up their space, while number and status
        // use GONE. The early return keeps position 0 from reading any record.
        if (position == 0) {//顶部的头
            holder.tips.setVisibility(View.VISIBLE);//提示
            holder.moneyType.setVisibility(View.INVISIBLE);//名称
            holder.date.setVisibility(View.INVISIBLE);//日期
            holder.number.setVisibility(View.GONE);//数量
            holder.status.setVisibility(View.GONE);//状态
            return;
        }

        // Row 1 reads the first record because row 0 is the header.
        income = dataList.get(position -1);

        // Every field is made visible again because a recycled header row left some of them
        // hidden.
        holder.tips.setVisibility(View.GONE);//提示
        holder.moneyType.setVisibility(View.VISIBLE);//名称
        holder.date.setVisibility(View.VISIBLE);//日期
        holder.number.setVisibility(View.VISIBLE);//数量
        holder.status.setVisibility(View.VISIBLE);//状态

        holder.moneyType.setText(income.getComment());
        holder.date.setText(DateUtils.formatDate("yyyy.MM.dd HH:mm:ss", income.getGmtCreate()));
        holder.number.setText("+" + income.getCount());
        // 0 未结算 1 结算
        if (income.getStatus() == 0) {
            // Passing null installs a listener that does nothing, replacing any earlier one on the
            // recycled row.
            holder.OnClickEnable(null);
            holder.status.setText("未结算");
        } else if (income.getStatus() == 1) {
            holder.OnClickEnable(null);
            // The price is in fen and keeps its cents: price 250 with count 3 gives 2.5 x 3 = 7.5.
            float money = (income.getPrice() / 100f) * income.getCount();
            holder.status.setText("￥" + StringUtils.formatTwoPoint("0.##", income.getPrice() / 100f) + "x" + (income.getCount()) + "="
                    + StringUtils.formatTwoPoint("0.##", money) + " 已结算");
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
         * Replaces the row's click listener. A non-null id opens CashFaildActivity with the id as
         * the "cashId" extra; a null id makes clicks do nothing.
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
