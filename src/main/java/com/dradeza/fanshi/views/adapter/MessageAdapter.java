/*
 * Lists Message entries in a RecyclerView using the item_message layout, one row per message with
 * no header. Each ViewHolder injects its views with xUtils and posts a HandlerItemClick on
 * Global.bus when message_click is tapped. The event carries only the holder, not the message, so
 * a subscriber has to work from the holder.
 */
package com.dradeza.fanshi.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.Message;
import com.dradeza.fanshi.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Message> mDataset;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        @ViewInject(R.id.message_click)
        View message_click;


        public ViewHolder(View v, int viewType, Context ctx) {
            super(v);

            itemView = v;

            // Injection fills message_click from v, so it has to come before the listener is
            // attached.
            x.view().inject(this, v);

            message_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Global.bus.post(new HandlerItemClick(ViewHolder.this));
                }
            });
        }
    }

    /**
     * Bus event for a tap. Its holder field is package-private, so only code in this package can
     * read it.
     */
    public static class HandlerItemClick {

        ViewHolder viewHolder;

        public HandlerItemClick(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
    }

    public MessageAdapter(List<Message> datasets) {
        mDataset = datasets;
    }

    public List<Message> getmDataset() {
        return mDataset;
    }

    /**
     * Replaces the list by reference and returns this for chaining; no change notification is sent
     * here.
     */
    public MessageAdapter setmDataset(List<Message> mDataset) {
        this.mDataset = mDataset;
        return this;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        ViewHolder vh = new ViewHolder(v, viewType, parent.getContext());
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Message message = mDataset.get(position);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Row count equals the message count.
        return mDataset.size();
    }


}
