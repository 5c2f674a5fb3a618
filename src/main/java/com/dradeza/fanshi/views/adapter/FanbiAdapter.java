/*
 * Feeds a ListView with a header row followed by one row per FanbiDetail, all built from the same
 * income-detail layout. setData swaps in a list and asks the view to redraw, getCount adds one row
 * for the header, and getView maps position n to detail n-1. Row views are recycled through a
 * Holder kept in the view's tag, so each bind sets the visibility of every field it uses.
 */
package com.dradeza.fanshi.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradeza.fanshi.Commons.DateUtils;
import com.dradeza.fanshi.Modal.FanbiDetail;
import com.dradeza.fanshi.R;

import java.util.ArrayList;
import java.util.List;

public class FanbiAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts empty, so getCount returns 1 and only the header shows before setData is called.
     */
    private List<FanbiDetail> fanbiData = new ArrayList<>();
    private LayoutInflater inflater;


    /**
     * 构造函数
     */
    public FanbiAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Keeps the given list by reference and then triggers a redraw of every row.
     */
    public void setData(List<FanbiDetail> data) {
        fanbiData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header at position 0; with three details the list shows four rows.
        return fanbiData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position itself rather than a FanbiDetail.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.user_income_detail_item, parent, false);
            holder.typeIncome = (TextView) convertView.findViewById(R.id.detail_activity_money_type);
            holder.date = (TextView) convertView.findViewById(R.id.detail_activity_date);
            holder.number = (TextView) convertView.findViewById(R.id.detail_activity_money_number);
            holder.status = (TextView) convertView.findViewById(R.id.detail_activity_status);
            holder.line = convertView.findViewById(R.id.income_item_bottom_line);
            holder.tips = (TextView) convertView.findViewById(R.id.detail_activity_money_detail_tips);
            // The divider and status are hidden only when a row is inflated; no later bind shows
            // them again, so recycled rows keep them hidden.
            holder.line.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Position 0 is the header: only the tip text shows, and the other fields are hidden so
        // that a recycled data row leaves nothing behind.
        if (position == 0) {
            holder.tips.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
            holder.typeIncome.setVisibility(View.GONE);

        } else {
            holder.tips.setVisibility(View.GONE);
            holder.number.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
            holder.typeIncome.setVisibility(View.VISIBLE);
            // Shifted by one for the header, so position 1 shows the first detail.
            FanbiDetail income = fanbiData.get(position - 1);
            holder.typeIncome.setText(income.getComment());
            holder.date.setText(DateUtils.formatDate("yyyy.MM.dd HH:mm:ss", income.getGmtCreate()));
            // Type 0 is shown with a minus sign and any other type with a plus; a count of 5 with
            // type 0 reads "-5".
            if (income.getType() == 0) {
                holder.number.setText("-" + income.getCount());
            } else {
                holder.number.setText("+" + income.getCount());
            }
        }
        return convertView;
    }


    class Holder {
        public TextView typeIncome;//类型
        public TextView date;//日期
        public TextView number;//余额
        public TextView status;//状态
        public View line;
        public TextView tips;
    }

}
