/*
 * Shows a list of questions, each with an unread dot, a title, content and a shortened creation
 * date, and opens a conversation screen on tap. A tap marks the question read through
 * ProductService for the current user, then starts TalkingActivity with the question id and the
 * adapter's dataType. setData only stores the list reference, so the caller must notify the
 * adapter to redraw.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.QuestionList;
import com.dravovik.db.ProductService;
import com.dravovik.service.TalkingActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    public Context context;
    public List<QuestionList.Question> list;
    private LayoutInflater inflater;
    private ProductService service;
    private IsgoApplication application;
    /**
     * Passed unchanged to TalkingActivity as the dataType extra.
     */
    private int dataType;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public QuestionAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.service = new ProductService(context);
        this.application = (IsgoApplication) context.getApplicationContext();
    }

    public void setData(List<QuestionList.Question> list) {
        // Keeps the caller's list itself, not a copy, and does not redraw. Later changes to that
        // list are seen on the next bind and by click handlers that are already set.
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_question_layout, null);
            holder.iv_question = (ImageView) convertView.findViewById(R.id.iv_question);
            holder.iv_question_flag = (ImageView) convertView.findViewById(R.id.iv_question_flag);
            holder.tv_question_tittle = (TextView) convertView.findViewById(R.id.tv_question_tittle);
            holder.tv_sys_time = (TextView) convertView.findViewById(R.id.tv_sys_time);
            holder.tv_question_content = (TextView) convertView.findViewById(R.id.tv_question_content);
            // The formatters are created once per inflated row and reused for every bind of that
            // view.
            holder.format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.format2 = new SimpleDateFormat("yy/MM/dd");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final QuestionList.Question question = list.get(position);
        int alreadyRead = question.alreadyRead;
        // 0 means unread and shows the dot. Any other value hides it with INVISIBLE, so the row
        // keeps its spacing.
        if (alreadyRead== 0) {//未读
            holder.iv_question_flag.setVisibility(View.VISIBLE);
        } else {
            holder.iv_question_flag.setVisibility(View.INVISIBLE);
        }
        holder.tv_question_tittle.setText(question.title);
        holder.tv_question_content.setText(question.content);
        // Converts the full timestamp to a two-digit year/month/day. If parsing fails, only the
        // stack trace is printed and a recycled view keeps its previous time text.
        try {
            Date date = holder.format.parse(question.createtime);
            holder.tv_sys_time.setText(holder.format2.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read again when the row is clicked, so the index is checked against
                // its current size in case it shrank after binding.
                if (list.size() - 1 >= position) {
                    // Marks the question read in storage only. question.alreadyRead in memory is
                    // not changed, so this row's dot is not cleared by the tap itself.
                    service.setMsgIsRead(list.get(position).qid,application.getUserId_2());
                    Intent intent = new Intent(context, TalkingActivity.class);
                    intent.putExtra("msg", list.get(position).qid);
                    intent.putExtra("dataType",dataType);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_question, iv_question_flag;
        TextView tv_question_tittle, tv_sys_time, tv_question_content;
        SimpleDateFormat format, format2;
    }
}
