/*
 * Lays out a group made of a title TextView as child 0 followed by one option view per data item,
 * flowed left to right and wrapped into rows. Subclasses supply the title and option views through
 * getTitleView and getChildView, and setSpecifications rebuilds the children from a new data list.
 * onMeasure counts rows to size the group and attaches this view as click listener to each option.
 * onClick and setCurentPostion track the focused child and report selection changes to itemCilck.
 * Paddings are public fields that callers can scale from a 720-pixel design width with
 * getMeasurePadding.
 */
package com.dravovik.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品规格view的基类
 */
public abstract class SpecifyBaseView extends ViewGroup implements View.OnClickListener {
    public static final String TAG = SpecifyBaseView.class.getCanonicalName();

    //规格的数据模型
    private List<Object> specifyDatas;

    //规格的标题
    private TextView titleText;

    //规格标题的默认文字
    private String titileString = "title";
    /**
     * 以宽为基准
     */
    private int baseWidth = 720;

    public int titleLeftPadding;
    public int childTopPadding;
    public int childLeftPadding;
    public int titleBottomPadding;
    public int bottomMargin;
    public int childMarginLeft;
    /**
     * Child index of the focused option; 1 is the first option because child 0 is the title.
     */
    private int fousePostion = 1;
    private int screen_width;


    public SpecifyBaseView(Context context) {
        super(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // The context must be an Activity, or this cast throws ClassCastException.
        Display display = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay();
        screen_width = display.getWidth();
    }

    public SpecifyBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Display display = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay();
        screen_width = display.getWidth();
    }

    public SpecifyBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getMeasurePadding(int padding) {
        // Scales a design-width value by screen width over 720, e.g. a 1080-pixel screen turns 20
        // into 1.5 × 20 = 30.
        int measurePadding = (int) ((screen_width / (float) baseWidth) * padding);

        return measurePadding;
    }


    public abstract TextView getTitleView(String title);

    public void initTitle(String title) {
        titleText = getTitleView(title);
        // A null from the subclass is replaced by a hidden gray TextView, so child 0 is always a
        // title and options always start at child 1.
        if (titleText == null) {
            titleText = new TextView(getContext());
            titleText = new TextView(getContext());
            LayoutParams params = new LayoutParams(80, 30);
            titleText.setLayoutParams(params);
            titleText.setTextColor(Color.GRAY);
            titleText.setText(title);
            titleText.setVisibility(View.GONE);
        }
        addView(titleText);
    }

    public void setTitleString(String title) {
        // Null or empty input falls back to the default text "title".
        if (title == null || "".equals(title)) {
            title = "title";
        }
        titileString = title;
        if (titleText != null) {
            titleText.setText(title);
        }

    }


    public void setTitleVisibility(int visibility) {

        if (titleText != null) {
            titleText.setVisibility(visibility);
        }
        // The title's visibility changes the measured height, so layout is requested even when
        // there is no title.
        requestLayout();

    }


    /**
     * 设置规格数据并添加对应的子View，完成后刷新布局
     */
    public void setSpecifications(List<Object> specifyDatas) {

        // An empty list is ignored and the current children stay.
        if (specifyDatas.size() >= 1) {
            if (this.specifyDatas == null) {
                this.specifyDatas = new ArrayList<Object>();
            }
            if (this.specifyDatas.size() > 0) {
                this.specifyDatas.clear();
                removeAllViews();
            }
            this.specifyDatas.addAll(specifyDatas);

            // The title is added before the options so it becomes child 0.
            initTitle(titileString);


            for (int i = 0; i < this.specifyDatas.size(); i++) {
                View view = getChildView(this.specifyDatas, i);
                addView(view);
            }

            requestLayout();

        }


    }

    public abstract View getChildView(List<Object> specifyDatas, int which);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rows are counted by the running left edge: it restarts at the margin on each wrap, and
        // each option that starts at the margin adds a row, the first one included. E.g. width
        // 300, margin 10, spacing 10 and 100-wide options give left 10, 120, 230, then 330 > 290
        // wraps for row 2.
        int left = childMarginLeft;
        int row = 0;
        if (childMarginLeft < 0) {
            childMarginLeft = 0;
        }

        for (int i = 0; i < getChildCount(); i++) {
            // UNSPECIFIED lets each option report its natural size before the wrap test.
            getChildAt(i).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            if (i > 0) {
                if (getChildAt(i).getMeasuredWidth() + left > getMeasuredWidth() - childMarginLeft) {
                    left = childMarginLeft;
                }
                if (left == childMarginLeft) {
                    row++;
                }
                left += getChildAt(i).getMeasuredWidth() + childLeftPadding;
                //处理规格view的点击事件
                getChildAt(i).setOnClickListener(this);
            }

        }
        // With no children the height is just bottomMargin.
        if (getChildCount() == 0) {
            setMeasuredDimension(getMeasuredWidth(), bottomMargin);
            return;
        }
        int titleHeigth = 0;
        if (getChildAt(0).getVisibility() == VISIBLE) {
            titleHeigth = getChildAt(0).getMeasuredHeight() + titleBottomPadding;
        }
        // Height is the visible title's height plus, for each row, childTopPadding and child 1's
        // height, so all rows take the first option's height.
        setMeasuredDimension(widthMeasureSpec, titleHeigth
                + (childTopPadding) * row + getChildAt(1).getMeasuredHeight() * row + bottomMargin);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats the wrap rule of onMeasure: options move to a new row when they would pass width
        // minus childMarginLeft, and a new row starts below the previous child's bottom.
        int left = 0;
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (i == 0) {
                if (getChildAt(0).getVisibility() == VISIBLE) {
                    getChildAt(i).layout(titleLeftPadding, 0, getChildAt(i).getMeasuredWidth() + titleLeftPadding, getChildAt(i).getMeasuredHeight());
                    top = getChildAt(i).getMeasuredHeight() + titleBottomPadding;
                }

            } else {
                if (getChildAt(i).getMeasuredWidth() + left > getMeasuredWidth() - childMarginLeft) {
                    // An option too wide for an empty row is only logged and is not laid out.
                    if (left == 0) {
                        Log.d(TAG, "木有足够的空间画");
                    } else {
                        left = 0;
                        top = getChildAt(i - 1).getBottom();
                        getChildAt(i).layout(childMarginLeft + left, childTopPadding + top, getChildAt(i).getMeasuredWidth() + left + childMarginLeft, getChildAt(i).getMeasuredHeight() + top + childTopPadding);
                        left = getChildAt(i).getLeft() + getChildAt(i).getMeasuredWidth() + childLeftPadding;
                    }
                } else {
                    // left is 0 only at the start of a row, where the margin is added; later
                    // options use the running left, which already includes it.
                    if (left != 0) {
                        getChildAt(i).layout(left, childTopPadding + top, getChildAt(i).getMeasuredWidth() + left, getChildAt(i).getMeasuredHeight() + top + childTopPadding);
                    } else {
                        getChildAt(i).layout(childMarginLeft + left, childTopPadding + top, getChildAt(i).getMeasuredWidth() + left + childMarginLeft, getChildAt(i).getMeasuredHeight() + top + childTopPadding);
                    }
                    left = getChildAt(i).getLeft() + getChildAt(i).getMeasuredWidth() + childLeftPadding;
                }


            }
        }
    }


    public interface onSpecifyItemClickListener {
        void onSpecifyItemClick(ViewGroup group, TextView titleView, View view, List<Object> datas, int which, boolean isChange, View oldView, boolean isCilck);
    }

    /**
     * 规格item项的点击监听
     */
    public onSpecifyItemClickListener itemCilck;


    @Override
    public void onClick(View v) {
        // Starting at 1 skips the title, and i - 1 is the data index passed as which; isChange
        // tells whether focus moved and oldView is the previously focused child.
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i) == v) {
                if (fousePostion != i) {
                    if (itemCilck != null) {
                        itemCilck.onSpecifyItemClick(this, titleText, v, specifyDatas, i - 1, true, getChildAt(fousePostion), true);
                    }


                } else {
                    if (itemCilck != null) {
                        itemCilck.onSpecifyItemClick(this, titleText, v, specifyDatas, i - 1, false, v, true);
                    }
                }
                fousePostion = i;
            }
        }
    }


    public void setCurentPostion(int fousePostion) {

        // The parameter is a data index, and adding 1 turns it into a child index. The listener
        // receives the data index as which, as onClick passes it, with isCilck false.
        fousePostion += 1;
        // Selecting the already focused option fires nothing; otherwise the previously focused
        // child is passed as oldView before focus moves.
        if (this.fousePostion != fousePostion) {
            if (itemCilck != null) {
                itemCilck.onSpecifyItemClick(this, titleText, getChildAt(fousePostion), specifyDatas, fousePostion - 1, true, getChildAt(this.fousePostion), false);
            }
            this.fousePostion = fousePostion;
        }

    }


    public void setOnSpecifyItemClick(onSpecifyItemClickListener itemCilck) {
        this.itemCilck = itemCilck;
    }
}
