/*
 * Adapts an array of avatar URLs to a grid of square, padded ImageViews loaded through Picasso,
 * and marks at most one chosen position with a blue background. updateCheckPosition stores the
 * choice and redraws every cell. getView reuses cells and resets their tag and background each
 * time.
 */
package com.dradeza.fanshi.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradeza.fanshi.Commons.DisplayUtils;
import com.dradeza.fanshi.R;
import com.squareup.picasso.Picasso;

/**
 * The avatar grid: one image a cell, its URL as the cell's tag; the chosen cell is framed.
 */
public class AvatarImageAdapter extends BaseAdapter {
    private final Context context;
    private final String[] urls;
    /**
     * -1 matches no position, so no cell is framed until updateCheckPosition is called.
     */
    private int checkPosition = -1;

    public AvatarImageAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    public void updateCheckPosition(int position) {
        checkPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // The cell is 72 dp square with 4 dp padding; the background shows only in that
            // padding, so the chosen frame is 4 dp wide.
            int size = DisplayUtils.dip2px(context, 72);
            int padding = DisplayUtils.dip2px(context, 4);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The tag and background are set on every bind, not only on creation, because a recycled
        // view still carries its previous position's values.
        imageView.setTag(urls[position]);
        imageView.setBackgroundResource(position == checkPosition ? R.color.button_blue_color : android.R.color.transparent);
        Picasso.with(context).load(urls[position]).into(imageView);
        return imageView;
    }
}
