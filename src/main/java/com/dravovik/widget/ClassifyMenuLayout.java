/*
 * Stacks its children in one frame and slides between them: the current child fills the layout,
 * the others wait just past its right edge, and setViewIn or setViewOut animates a change. Each
 * slide is a 200 ms TranslateAnimation started by scrollLayout; when it ends, a handler message
 * updates the current position and requests layout, and onLayout then places the children, allows
 * switching again and notifies the onSwitchFinish listener. Calls made while a slide runs are
 * logged and dropped.
 */
package com.dravovik.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dravovik.utils.LogUtil;

/**
 * 切换装饰画,画框,装饰品的父布局
 */
public class ClassifyMenuLayout extends ViewGroup implements android.view.animation.Animation.AnimationListener {
    public static final String TAG = ClassifyMenuLayout.class.getCanonicalName();
    public static final int REQUEST_LAYOUT_IN = 0;//切换成功
    public static final int REQUEST_LAYOUT_OUT = 1;//撤销切换
    private Animation mAnim;
    private int mPostion;
    private int mCurentPostion;
    /**
     * Boxed, but compared with the int positions by value through unboxing; during a slide out it
     * holds the target child, after a slide in the previously current one.
     */
    private Integer befroePostion = 0;
    /**
     * REQUEST_LAYOUT_IN or REQUEST_LAYOUT_OUT, copied into the end message so the handler knows
     * which way the slide went.
     */
    private int statue;
    /**
     * Only one slide runs at a time. scrollLayout clears this flag, and laying out the current
     * child in onLayout after a completed switch sets it again.
     */
    private boolean isAminFinish = true;
    /**
     * True only during a slide out, so onLayout keeps the target child at the origin and does not
     * park the other children.
     */
    private boolean isRequestBefore = false;
    private onSwitchFinish listener;
    private boolean isSwitchFinish = false;

    public ClassifyMenuLayout(Context context) {
        super(context);
    }

    public ClassifyMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassifyMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 动画结束时需要重新定位View
     */
    private void sendMessage() {
        Message message = hander.obtainMessage();
        message.what = statue;
        // A zero delay still queues the message, so the position update runs after onAnimationEnd
        // has cancelled and cleared mAnim.
        hander.sendMessageDelayed(message, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the parent's own measure specs, so every child is sized like the
            // layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 动画的方式滑动
     *
     * @param view
     * @param left
     * @param right
     */
    public void scrollLayout(View view, int left, int right) {
        if (!isAminFinish) {
            LogUtil.d(TAG, "动画还木有完成");
            return;
        }
        // Both callers pass bounds exactly one width apart, so dis is the measured width and only
        // its sign depends on direction. Width 1080 in setViewIn: the child's right is 2159, the
        // target 1080 is smaller, so it moves by -1080 to left -1.
        int dis = right - left;
        if (right == view.getRight()) {
            // Already in place: no animation starts and no end message is sent, so the current
            // position is not changed.
            isAminFinish = true;
        } else {
            if (right > view.getRight()) {
                mAnim = new TranslateAnimation(0, dis, 0, 0);
            } else {
                mAnim = new TranslateAnimation(0, -dis, 0, 0);
            }
            isAminFinish = false;
            mAnim.setAnimationListener(this);
            mAnim.setDuration(200);
            mAnim.setInterpolator(new AccelerateInterpolator());
            // Fill-after holds the moved position until the handler's layout pass places the child
            // for real.
            mAnim.setFillAfter(true);
            view.setAnimation(mAnim);
            view.startAnimation(mAnim);
        }
    }

    public boolean isAminFinish() {
        return isAminFinish;
    }

    /**
     * 设置一个view进入
     *
     * @param i 下标
     */
    public void setViewIn(int i) {
        if (i == mCurentPostion || (i > getChildCount() - 1)) {
            LogUtil.d(TAG, "移动的目标超出了范围");
            return;
        }
        if (!isAminFinish) {
            LogUtil.d(TAG, "动画木有结束");
            return;
        }
        mPostion = i;
        statue = REQUEST_LAYOUT_IN;
        // Tags the incoming child with the index that was current before it.
        getChildAt(i).setTag(mCurentPostion);
        getChildAt(i).setVisibility(View.VISIBLE);
        // Parks the child one pixel inside the right edge, from width-1 to 2*width-1, so the slide
        // ends at -1.
        getChildAt(i).layout(getMeasuredWidth() - 1, 0, getMeasuredWidth() * 2 - 1, getMeasuredHeight());
        //当前选中的
        scrollLayout(getChildAt(i), 0, getMeasuredWidth());
    }

    /**
     * 设置一个view出去
     *
     * @param i
     */
    public void setViewOut(int i) {
        if (i == mCurentPostion || (i > getChildCount() - 1)) {
            LogUtil.d(TAG, "移动的目标超出了范围");
            return;
        }
        if (!isAminFinish) {
            LogUtil.d(TAG, "动画木有结束");
            return;
        }
        statue = REQUEST_LAYOUT_OUT;
        befroePostion = i;
        isRequestBefore = true;
        // This pass lays child i at the origin and, with isRequestBefore set, leaves the other
        // children where they are.
        requestLayout();
        // Width 1080: the current child's right is 1080 and the target 2161 is larger, so it
        // slides right by 1080, off screen.
        scrollLayout(getChildAt(mCurentPostion), getMeasuredWidth() + 1, getMeasuredWidth() * 2 + 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int leftDs = getMeasuredWidth();
        if (befroePostion != mCurentPostion && befroePostion <= getChildCount() - 1 && isRequestBefore) {
            getChildAt(befroePostion).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            getChildAt(befroePostion).setVisibility(View.VISIBLE);
        }
        if (mCurentPostion <= getChildCount() - 1) {
            getChildAt(mCurentPostion).setVisibility(View.VISIBLE);
            getChildAt(mCurentPostion).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // The flag is set again and the listener is called once per completed switch, not on
            // every layout, so the layout pass that setViewOut requests leaves the slide running.
            if (isSwitchFinish) {
                isAminFinish = true;
                isSwitchFinish = false;
                if (listener != null)
                    listener.onSwitchFinish(this, getChildAt(mCurentPostion), mCurentPostion);
            }
        }
        // Every other child is parked one width to the right, e.g. 1080 to 2160, except during a
        // slide out.
        for (int i = 0; i < getChildCount(); i++) {
            if (i != mCurentPostion && !isRequestBefore) {
                getChildAt(i).layout(leftDs, 0, getMeasuredWidth() + leftDs, getMeasuredHeight());
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        sendMessage();
        // The animation is dropped so the next scrollLayout builds a fresh one.
        mAnim.cancel();
        mAnim = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * A plain Handler() binds to the looper of the thread that creates the view, normally the main
     * thread, so the state changes below run there.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_LAYOUT_IN:
                    // Slide in: the old current index is kept and the incoming one becomes
                    // current.
                    befroePostion = mCurentPostion;
                    mCurentPostion = mPostion;
                    isSwitchFinish = true;
                    requestLayout();
                    break;
                case REQUEST_LAYOUT_OUT:
                    // Slide out: the revealed child becomes current and normal parking resumes.
                    mCurentPostion = befroePostion;
                    isRequestBefore = false;
                    isSwitchFinish = true;
                    requestLayout();
                    break;
            }
        }
    };

    public void setOnSwitchFinish(onSwitchFinish listener) {
        this.listener = listener;
    }

    /**
     * 切换完成时间回调
     */
    public interface onSwitchFinish {
        /**
         * Receives this layout, the new current child and its index once per finished switch.
         */
        public void onSwitchFinish(ViewGroup parent, View view, int postion);
    }
}
