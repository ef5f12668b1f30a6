/*
 * Drives the left-hand category list, where each row shows a label and an icon and one row at a
 * time is highlighted. Two parallel lists are kept: listData holds one map per row whose first
 * entry gives the label (key) and normal icon (value), and fouseList holds the highlighted icon
 * for the same position. setFouseItem moves the highlight and redraws, and getView picks colors
 * and icon by comparing the row's position with fouseItem.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovik.ISGO.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分类的适配器 左侧 用于创建包含文本和图片的列表布局
 */

public class ClassifyListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> listData;
    private List<Object> fouseList;
    /**
     * Starts at 0, so the first row is highlighted until setFouseItem picks another.
     */
    private int fouseItem;

    public ClassifyListAdapter(Context context) {
        this.mContext = context;
        listData = new ArrayList<Map<String, Object>>();
        fouseList = new ArrayList<Object>();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    /**
     * Both lists are replaced together so fouseList stays aligned with listData by position; the
     * whole call is skipped when list is empty.
     */
    public void setClissifyData(List<Map<String, Object>> list, List<Object> obj) {
        if (list.size() > 0 && obj.size() >= 0) {
            listData.clear();
            listData.addAll(list);

            fouseList.clear();
            fouseList.addAll(obj);

            notifyDataSetChanged();
        }
    }

    /**
     * obj should carry one entry per new row so that positions in fouseList keep matching
     * positions in listData.
     */
    public void addClissifyData(List<Map<String, Object>> list, List<Object> obj) {
        if (list.size() > 0 && obj.size() >= 0) {
            listData.addAll(list);
            fouseList.addAll(obj);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassListHord hord;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_fragment_left_listview_item, null);
            hord = new ClassListHord();
            convertView.setTag(hord);
            hord.calssifyImageView = (ImageView) convertView.findViewById(R.id.fragment_classify_letf_list_item_img);
            hord.classifyText = (TextView) convertView.findViewById(R.id.fragment_classify_letf_list_item_text);
        } else {
            hord = (ClassListHord) convertView.getTag();
        }
        Map<String, Object> map = listData.get(position);
        Set<Map.Entry<String, Object>> set = map.entrySet();
        Iterator<Map.Entry<String, Object>> it = set.iterator();
        // Only the first entry of the row's map is used.
        if (it.hasNext()) {
            Map.Entry<String, Object> entery = it.next();
            hord.classifyText.setText(entery.getKey());
            Object imgViewUrl;
            // Color and background are set in both branches because recycled rows would otherwise
            // keep another row's look; e.g. with fouseItem 2, row 2 gets its fouseList icon, color
            // _4C and a white background, while every other row gets its map value, _7D and gray.
            if (fouseItem == position) {
                imgViewUrl = fouseList.get(position);
                hord.classifyText.setTextColor(mContext.getResources().getColor(R.color._4C));
                convertView.setBackgroundColor(Color.WHITE);

            } else {
                imgViewUrl = entery.getValue();
                hord.classifyText.setTextColor(mContext.getResources().getColor(R.color._7D));
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray));

            }
            setHordImage(hord, imgViewUrl);
        }

        return convertView;
    }

    public int getFouseItem() {
        return fouseItem;
    }

    public void setFouseItem(int fouseItem, View contertView) {
        if (this.fouseItem != fouseItem) {
            this.fouseItem = fouseItem;
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws only when the highlight actually moves, so selecting the already highlighted row
     * does nothing.
     */
    public void setFouseItem(int fouseItem) {
        if (this.fouseItem != fouseItem) {
            this.fouseItem = fouseItem;
            notifyDataSetChanged();
        }
    }

    /**
     * Integer objects are treated as drawable resource ids and set directly on the icon.
     */
    private void setHordImage(ClassListHord hord, Object object) {
        if (object instanceof Integer) {
            hord.calssifyImageView.setImageResource((Integer) object);
        } else if (object instanceof String) {
        }

    }

    public class ClassListHord {
        public TextView classifyText;
        public ImageView calssifyImageView;
    }

}
