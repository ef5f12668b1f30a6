/*
 * Fills the top grid of the category screen with images, one cell per entry in an internal list
 * whose items getView reads as image URL strings. setClissifyData replaces the entries,
 * addClissifyData appends and recycle clears them, each followed by notifyDataSetChanged. getView
 * reuses cells through the ClassListHord tag and hands the URL to Glide with full disk caching and
 * a fallback drawable.
 */
package com.dravovik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.data.NetDownData;
import com.dravovik.data.NetResultData;
import com.dravovik.handler.IsHandler;
import com.dravovik.handler.IsgoMessage;
import com.dravovik.manager.NetWorkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类的适配器 右边 顶层的 用于创建包含图片控件的网格布局
 */

public class ClassifyGridTopAdapter extends BaseAdapter {

    private IsHandler isHandler;
    private Context mContext;

    /**
     * Typed as Object, but getView casts each item to String, so only String items can be drawn;
     * any other type makes that cast throw ClassCastException when its cell is shown.
     */
    private List<Object> listData;

    public ClassifyGridTopAdapter(Context context) {
        this.mContext = context;
        listData = new ArrayList<Object>();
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
     * Replaces the whole contents only when the new list is non-empty; with 4 images shown, an
     * empty list leaves all 4, and a list of 2 leaves just those 2.
     */
    public void setClissifyData(List<Object> list) {
        if (list.size() > 0) {
            listData.clear();
            listData.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the grid; unlike setClissifyData with an empty list, this does remove every cell.
     */
    public void recycle(){
        listData.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds after the current images, so existing positions keep their images; an empty list causes
     * no redraw.
     */
    public void addClissifyData(List<Object> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_fragment_rigth_top_gridtview_item, null);
            hord = new ClassListHord();
            convertView.setTag(hord);
            hord.calssifyImageView = (ImageView) convertView.findViewById(R.id.fragment_classify_item_img);
        } else {
            hord = (ClassListHord) convertView.getTag();
        }
        // The URL is loaded as given, with no server prefix added; crossFade animates the swap and
        // isgo_shop_item02 appears if loading fails.
        String imageUrl=(String)listData.get(position);
        Glide.with(mContext)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .error(R.drawable.isgo_shop_item02)
                .into(hord.calssifyImageView);

        return convertView;
    }

    private void setHordImage(final ClassListHord hord, Object obj) {
        if (obj instanceof Integer) {
        } else if (obj instanceof String) {
            NetDownData downData = new NetDownData();
            downData.setHttpUri((String) obj);
            ((IsgoApplication) ((Activity) mContext).getApplication()).getNetWorkManager().netDownLoad(downData, new NetWorkManager.onDownLoadFinish() {
                @Override
                public boolean onDownPerpare(String type, int requestCode) {
                    return true;
                }

                @Override
                public void onDownLoadFinish(NetDownData netDownData, final NetResultData resultData, int requestCode) {

                    isHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultData != null) {
                                if (resultData.getResult() instanceof Bitmap) {
                                    hord.calssifyImageView.setImageBitmap((Bitmap) resultData.getResult());
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    public class ClassListHord {
        public ImageView calssifyImageView;
    }

}
