/*
 * Lists the consumption history of a card, showing a title and signed amount chosen by record
 * kind, a short date and the order id. setData copies the records into the adapter's own list and
 * refreshes. getView then hands each row to setTitle and setTimeShow, and sets the order id view
 * itself.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.bean.UnionCardHistory;
import com.dravovik.utils.NumberUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 联盟产品消费记录单
 */
public class BenefitConsumeHistoryAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<UnionCardHistory.UnionHistoryData> list = new ArrayList<UnionCardHistory.UnionHistoryData>();

    public BenefitConsumeHistoryAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list is copied, so later changes to the caller's list are not seen. A null argument
     * throws at addAll.
     */
    public void setData(List<UnionCardHistory.UnionHistoryData> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_benefit_consume_layout, null);
            holder.tv_consume_tittle = (TextView) convertView.findViewById(R.id.tv_consume_tittle);
            holder.tv_consume_time = (TextView) convertView.findViewById(R.id.tv_consume_time);
            holder.tv_consume_content = (TextView) convertView.findViewById(R.id.tv_consume_content);
            holder.tv_consume_number = (TextView) convertView.findViewById(R.id.tv_consume_number);
            holder.format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.format2 = new SimpleDateFormat("yy/MM/dd");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UnionCardHistory.UnionHistoryData data = list.get(position);
        setTitle(holder, data);
        setTimeShow(holder, data);//用户消费时间的显示

        // INVISIBLE rather than GONE keeps the row height the same whether or not an order id
        // exists.
        if (!TextUtils.isEmpty(data.orderid)) {
            holder.tv_consume_content.setText(data.orderid);
            holder.tv_consume_content.setVisibility(View.VISIBLE);
        } else {
            holder.tv_consume_content.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * A time that fails to parse leaves the view's earlier text in place, just as in the
     * appointment list.
     */
    private void setTimeShow(ViewHolder holder, UnionCardHistory.UnionHistoryData data) {
        try {
            Date date = holder.format.parse(data.expenseretime);
            holder.tv_consume_time.setText(holder.format2.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records without an order id get the monthly-deduction title and "-". Records with type 2 get
     * the refund title and "+", and all others get the deduction title and "-". The sign comes
     * from this branch, not from money. For example, money -12.5 with type 2 shows "+" followed by
     * StrKeep("12.5").
     */
    private void setTitle(ViewHolder holder, UnionCardHistory.UnionHistoryData data) {
        String remark;
        if (TextUtils.isEmpty(data.orderid)) {
            holder.tv_consume_tittle.setText("月度减扣");
            remark = "-";
        } else {
            if (data.type == 2) {
                holder.tv_consume_tittle.setText("消费退款");
                remark = "+";
            } else {
                holder.tv_consume_tittle.setText("消费减扣");
                remark = "-";
            }
        }
        holder.tv_consume_number.setText(remark+ NumberUtil.StrKeep(String.valueOf(Math.abs(data.money))));
    }

    class ViewHolder {
        TextView tv_consume_tittle;
        TextView tv_consume_time;
        TextView tv_consume_content;
        TextView tv_consume_number;
        SimpleDateFormat format;
        SimpleDateFormat format2;
    }
}
