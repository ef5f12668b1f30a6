/*
 * Binds a list of MessageCentre.MessageChild entries to rows of item_msg_category_two_layout.
 * setData supplies the list that getCount, getItem and getView all read, so it must be called
 * before the adapter is attached. getView reuses recycled rows through a ViewHolder tag, loads
 * each row's picture with Glide and toggles a flag icon from the entry's status.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovik.ISGO.R;
import com.dravovik.bean.MessageCentre;

import java.util.List;

public class CenterMessageCategoryTwoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MessageCentre.MessageChild> list;


    public CenterMessageCategoryTwoAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Keeps the caller's list by reference and does not notify the view, so call
     * notifyDataSetChanged afterwards to refresh rows already on screen.
     */
    public void setData(List<MessageCentre.MessageChild> list){
        this.list=list;

    }

    @Override
    public int getCount() {

        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_msg_category_two_layout, null);
            holder.iv_msg = (ImageView) convertView.findViewById(R.id.iv_msg_category_two);
            holder.tv_tittle = (TextView) convertView.findViewById(R.id.tv_sys_tittle);
            holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_msg_category_two_flag);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_sys_time);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageCentre.MessageChild message=list.get(position);
            // The image address is a fixed server prefix followed by piclink1; Glide caches both
            // source and transformed images on disk and shows isgo_shop_item02 when loading fails.
            Glide.with(context)
                    .load("http://app.shopserver.example"+message.piclink1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .error(R.drawable.isgo_shop_item02)
                    .into(holder.iv_msg);
        // Both branches set visibility because a recycled row keeps the previous item's state;
        // status 0 shows the flag, any other value hides it while keeping its layout space.
        if (message.status==0){
            holder.iv_flag.setVisibility(View.VISIBLE);
        }else {
            holder.iv_flag.setVisibility(View.INVISIBLE);
        }
        holder.tv_tittle.setText(message.mtitle);
        holder.tv_time.setText(message.inserttime);

        return convertView;
    }

    class ViewHolder {
        ImageView iv_msg;
        TextView tv_tittle;
        TextView tv_time;
        ImageView iv_flag;
    }
}
