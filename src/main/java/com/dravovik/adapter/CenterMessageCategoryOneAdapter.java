/*
 * Lists message-centre entries, each with an icon, title, content, time and unread mark. Row 0,
 * when its type is "system", is treated as the system-message entry. Its icon path is read once
 * from the "config" preferences, and its unread mark comes from setSysFlag. Every other row uses
 * its own picture path and status. Neither setData nor setSysFlag refreshes the list, so callers
 * must call notifyDataSetChanged themselves.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravovik.ISGO.R;
import com.dravovik.bean.MessageCentre;

import java.util.List;

/**
 * 消息中心分类一适配器
 */
public class CenterMessageCategoryOneAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MessageCentre.MessageChild> list;

    private SharedPreferences sp;
    /**
     * Read only in the constructor, so a later change to the stored icon is not seen by an
     * existing adapter.
     */
    private String sys_icon_url;
    private boolean isVisible = false;

    public CenterMessageCategoryOneAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sp = this.context.getSharedPreferences("config", Context.MODE_PRIVATE);
        sys_icon_url = sp.getString("sys_icon", "");
    }

    public void setData(List<MessageCentre.MessageChild> list) {
        this.list = list;
    }

    //设置系统消息的未读标记是否显示
    public void setSysFlag(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean getSysFlag() {
        return this.isVisible;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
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
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.center_message_category_one_layout,null);
            holder.iv_msg = (ImageView)convertView.findViewById(R.id.iv_msg_category_one);
            holder.tv_tittle = (TextView)convertView.findViewById(R.id.tv_msg_category_one_tittle);
            holder.tv_content = (TextView)convertView.findViewById(R.id.tv_msg_category_one_content);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_msg_category_one_time);
            holder.iv_flag = (ImageView)convertView.findViewById(R.id.iv_msg_flag);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        MessageCentre.MessageChild child = list.get(position);
        // Both checks are needed: a "system" entry at any other position is drawn like an ordinary
        // message.
        if (position == 0 && "system".equals(child.type)) {
            if (TextUtils.isEmpty(sys_icon_url)) {
                holder.iv_msg.setImageResource(R.drawable.ic_launcher);
            } else {
                // The stored path is relative and is appended to a fixed host prefix. A failed
                // load falls back to the launcher icon.
                Glide.with(context).load("http://app.store.example" + sys_icon_url).asBitmap().error(R.drawable.ic_launcher).into(holder.iv_msg);
            }
            if (isVisible){
                holder.iv_flag.setVisibility(View.VISIBLE);
            }else {
                holder.iv_flag.setVisibility(View.INVISIBLE);
            }
            holder.tv_tittle.setText("系统消息");
            holder.tv_content.setText(child.mcontent);
            holder.tv_time.setText(child.inserttime);
        } else {
            // Ordinary rows always go through Glide, even when piclink1 is empty or null, and fall
            // back to the launcher icon on error.
            Glide.with(context).load("http://app.store.example" + child.piclink1).asBitmap().error(R.drawable.ic_launcher).into(holder.iv_msg);
            holder.tv_tittle.setText(child.mtitle);
            holder.tv_content.setText(child.mcontent);
            holder.tv_time.setText(child.inserttime);
            // A status of 0 marks the message unread. INVISIBLE keeps the layout stable when the
            // mark is hidden.
            if (child.status == 0){
                holder.iv_flag.setVisibility(View.VISIBLE);
            }else {
                holder.iv_flag.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder{
        ImageView iv_msg;
        TextView tv_tittle;
        TextView tv_content;
        TextView tv_time;
        ImageView iv_flag;
    }
}
