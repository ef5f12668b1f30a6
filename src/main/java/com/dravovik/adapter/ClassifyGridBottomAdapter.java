/*
 * Feeds a grid of category tiles, each with a title and a picture, from an internal list of
 * CategoryBrandData.HttpCategoryData. Callers replace the contents with setClissifyData, append
 * with addClissifyData or empty them with recycle, and each of these calls notifyDataSetChanged so
 * the grid redraws. getView reuses a ClassListHord tag on recycled cells and loads the picture
 * through Glide.
 */
package com.dravovik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravovik.ISGO.R;
import com.dravovik.data.CategoryBrandData;
import com.dravovik.handler.IsHandler;
import com.dravovik.handler.IsgoMessage;
import com.dravovik.utils.HttpUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类的适配器 右边 底层的 用于创建包含图片控件的网格布局
 */

public class ClassifyGridBottomAdapter extends BaseAdapter {
    private IsHandler isHandler;
    private Context mContext;

    /**
     * Owned by the adapter; incoming lists are copied into it with addAll, so later changes to the
     * caller's list do not show up here.
     */
    private List<CategoryBrandData.HttpCategoryData> listData;

    public ClassifyGridBottomAdapter(Context context) {
        this.mContext = context;
        listData = new ArrayList<CategoryBrandData.HttpCategoryData>();
        isHandler = new IsHandler((Activity) context) {
            @Override
            public void ishandleMessage(IsgoMessage isgoMessage) {

            }
        };
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    /**
     * An empty list is ignored, so the previous tiles stay: with 6 tiles shown, passing an empty
     * list still leaves 6, while passing 3 items leaves exactly those 3.
     */
    public void setClissifyData(List<CategoryBrandData.HttpCategoryData> list) {
        if (list.size() > 0) {
            listData.clear();
            listData.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void recycle(){
        listData.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing tiles, so positions of earlier items do not change.
     */
    public void addClissifyData(List<CategoryBrandData.HttpCategoryData> list) {
        if (list.size() > 0) {
            listData.addAll(list);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_fragment_rigth_bottom_gridview_item, null);
            hord = new ClassListHord();
            // Setting the tag before the lookups works because the holder is the same object,
            // filled in by reference just below.
            convertView.setTag(hord);
            hord.calssifyImageView = (ImageView) convertView.findViewById(R.id.fragment_classify_letf_bottm_item_img);
            hord.calssifyTextView = (TextView) convertView.findViewById(R.id.fragment_classify_letf_bottm_item_text);
        } else {
            hord = (ClassListHord) convertView.getTag();
        }

        CategoryBrandData.HttpCategoryData data = listData.get(position);
        hord.calssifyTextView.setText(data.getTitle());
        // The picture address comes from HttpUrl.getBitmapUrl applied to piclink1; asBitmap loads
        // a still image and isgo_shop_item02 is shown on failure.
        Glide.with(mContext)
                .load(HttpUrl.getBitmapUrl(data.getPiclink1()))
                .asBitmap()
                .error(R.drawable.isgo_shop_item02).into(hord.calssifyImageView);

        return convertView;
    }

    public class ClassListHord {
        public TextView calssifyTextView;
        public ImageView calssifyImageView;
    }

}
