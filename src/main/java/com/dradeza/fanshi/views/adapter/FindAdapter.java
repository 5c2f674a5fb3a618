/*
 * Shows found users in a RecyclerView, one item_finduser card each, and reports taps through
 * Global.bus. onCreateViewHolder inflates the card, and ViewHolder injects its views with xUtils
 * and wires the click. onBindViewHolder fills in the name, avatar, gender, age, badges and first
 * university, and stores the FindUser as the click view's tag. The click handler reads that tag
 * back, so a tap reports the user last bound to that card. The card height is set on each bind
 * from the length of the school line.
 */
package com.dradeza.fanshi.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Commons.DateUtils;
import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.Modal.FindUser;
import com.dradeza.fanshi.Modal.University;
import com.dradeza.fanshi.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FindUser> mDataset;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        FindUser itemData;
        View itemView;

        @ViewInject(R.id.finduser_click)
        View finduser_click;
        @ViewInject(R.id.finduser_name)
        TextView finduser_name;
        @ViewInject(R.id.finduser_status)
        TextView finduser_status;
        @ViewInject(R.id.finduser_sex)
        ImageView finduser_sex;
        @ViewInject(R.id.finduser_age)
        TextView finduser_age;
        @ViewInject(R.id.finduser_auth)
        ImageView finduser_auth;
        @ViewInject(R.id.finduser_idcard)
        ImageView finduser_idcard;
        @ViewInject(R.id.finduser_avatar)
        ImageView finduser_avatar;
        @ViewInject(R.id.finduser_iseducation)
        ImageView finduser_iseducation;
        @ViewInject(R.id.finduser_school)
        TextView finduser_school;


        public ViewHolder(View v, int viewType, Context ctx) {
            super(v);

            itemView = v;

            // Fills every @ViewInject field from v. It has to run before finduser_click is used
            // just below.
            x.view().inject(this, v);

            finduser_click.setOnClickListener(null);
            finduser_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user comes from the view's tag, which onBindViewHolder sets, so the
                    // event follows the card as it is recycled.
                    Global.bus.post(new HandlerItemClick(ViewHolder.this, (FindUser) v.getTag()));
                }
            });
        }
    }

    /**
     * Event posted on Global.bus for each tap, pairing the tapped holder with its user.
     */
    public static class HandlerItemClick {
        public FindUser itemData;
        public ViewHolder viewHolder;

        public HandlerItemClick(ViewHolder viewHolder, FindUser itemData) {
            this.itemData = itemData;
            this.viewHolder = viewHolder;
        }
    }

    public FindAdapter(List<FindUser> datasets) {
        mDataset = datasets;
    }

    public List<FindUser> getmDataset() {
        return mDataset;
    }

    /**
     * Swaps the list by reference and returns this for chaining; no change notification is sent
     * here.
     */
    public FindAdapter setmDataset(List<FindUser> mDataset) {
        this.mDataset = mDataset;
        return this;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_finduser, parent, false);
        ViewHolder vh = new ViewHolder(v, viewType, parent.getContext());
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FindUser findUser = mDataset.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.finduser_name.setText(findUser.getUser().getNickName());

        // Picasso loads the avatar URL into the image view, using the xUtils application context.
        Picasso.with(x.app()).load(findUser.getUser().getIcon()).into(vh.finduser_avatar);

        // Gender 0 gets the male icon; every other value gets the female icon.
        if (findUser.getUser().getGender() == 0) {//男
            vh.finduser_sex.setImageResource(R.drawable.icon_male);
        } else {//女
            vh.finduser_sex.setImageResource(R.drawable.icon_female);
        }

        // DateUtils derives the age from the birth value, and the age unit character is appended.
        vh.finduser_age.setText(DateUtils.getAge(findUser.getUser().getBirth()) + "岁");

        // Only status value 2 shows the badge. Every other value hides it, which also clears a
        // badge left on a recycled card.
        if (findUser.getUser().getRealNameStatus() == 2) {//是否验证身份证
            vh.finduser_idcard.setVisibility(View.VISIBLE);
        } else {
            vh.finduser_idcard.setVisibility(View.GONE);
        }

        if (findUser.getIsOnline()) {//是否在线
            vh.finduser_status.setText("在线");
            vh.finduser_status.setTextColor(x.app().getResources().getColor(R.color.font_status_color));
            vh.finduser_status.setVisibility(View.VISIBLE);
        } else {
            vh.finduser_status.setVisibility(View.GONE);
        }

        if (findUser.getUser().getSignStatus() == 2) {//是否已签证
            vh.finduser_auth.setVisibility(View.VISIBLE);
        } else {
            vh.finduser_auth.setVisibility(View.GONE);
        }

        vh.finduser_click.setTag(findUser);

        // Only the first entry of the university list is shown, so each user needs at least one
        // university.
        University lastUniversity = findUser.getUniversity().get(0);

        if (lastUniversity.getStatus() == 2) {//审核通过的大学
            vh.finduser_iseducation.setImageResource(R.drawable.icon_college_affirm);
        } else {
            vh.finduser_iseducation.setImageResource(R.drawable.icon_college_unconfiremed);
        }

        //1 学校
        String firstText = lastUniversity.getSchoolName();
        //1 开学时间
        firstText += "/" + lastUniversity.getStartTime() + "-" + lastUniversity.getEndTime();
        //1 毕业时间
        firstText += "/" + (lastUniversity.getGraduate() == 0 ? "在读" : "毕业");
        //2 省份
        firstText += "    " + lastUniversity.getProvinceName() + "/" + lastUniversity.getCityName();

        // The school line reads "school/start-end/state    province/city". The height defaults to
        // 106dp. If the line exceeds 30 characters, its first slash becomes a line break and the
        // card grows to 126dp to fit the extra line.
        int itemHeight = DisplayUtils.dip2px(x.app(), 106);
        if (firstText.length() > 30) {
            firstText = firstText.replaceFirst("/", "\n");
            itemHeight = DisplayUtils.dip2px(x.app(), 126);
        }

        //3 系名
        firstText += "\n" + lastUniversity.getCollegeName() + "/" + lastUniversity.getProfession();

        // The department line is appended after the length check, so it never affects the height
        // choice.
        vh.finduser_school.setText(firstText);

        // The computed height overrides the layout's value on every bind, so a recycled tall card
        // shrinks back to 106dp when the new text is short.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
        layoutParams.height = itemHeight;
        vh.itemView.setLayoutParams(layoutParams);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // No header row here; the count matches the list size.
        return mDataset.size();
    }


}
