/*
 * Shows a looping carousel of images built from drawable resource ids or Bitmaps, with optional
 * timed auto-scrolling and tap reporting. setShowImages turns each input into a PagerView held in
 * imgViews, with its source at the same index in showList. The inner adapter reports a
 * near-endless page count and maps every position back to a view by taking it modulo the list
 * size. ViewPagerHandler drives auto-scroll by calling scrollOnce and then re-posting its own
 * delayed message, so scrolling repeats until stopAutoScroll removes that message. Taps are
 * detected in onTouchEvent and reported with the id of the last PagerView that called back through
 * onSingleTouchListener(View).
 */
package com.dravovik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravovik.ISGO.R;
import com.dravovik.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ShopViewPager extends ViewPager implements PagerView.OnSingleTouchListener {
    public static final String TAG = ShopViewPager.class.getCanonicalName();
    /**
     * Message code for one auto-scroll step; it is the only code ViewPagerHandler acts on.
     */
    public static final int SCROLL_WHAT = 0;
    public static final int CLICK_WHAT = 1;
    private List<ImageView> imgViews;

    /**
     * Source objects kept index for index with imgViews; any Bitmaps here are recycled when the
     * next image set replaces them.
     */
    private List<Object> showList;
    private ViewPagerAdapter adapter;
    /**
     * Delay in milliseconds between auto-scroll steps; startAutoScroll(int) replaces it for later
     * steps as well.
     */
    private int duration = 4000;
    private boolean isAutoScroll = true;
    private PointF downP = new PointF();
    private PointF curP = new PointF();
    private OnSingleTouchListener onSingleTouchListener;
    /**
     * True when a two- or three-item input was doubled, so the single-item setter must also update
     * the second copy.
     */
    private boolean isRepeat = false;
    private ViewPagerHandler handler;
    /**
     * Set by the PagerView callback and read by onSingleTouch for the id it reports.
     */
    private View curentView;
    /**
     * Index into imgViews, derived from a pager position modulo the number of views.
     */
    private int curentPostion;


    /**
     * Holds the pager through a WeakReference, so a queued delayed message does not by itself keep
     * the pager reachable.
     */
    private static class ViewPagerHandler extends
            Handler {
        private final WeakReference<ShopViewPager> autoScrollViewPager;

        public ViewPagerHandler(ShopViewPager autoScrollViewPager) {
            this.autoScrollViewPager = new WeakReference<ShopViewPager>(autoScrollViewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_WHAT:
                    ShopViewPager pager = this.autoScrollViewPager.get();
                    if (pager != null) {
                        pager.scrollOnce();
                        // Re-posting after each step keeps the loop going, and each wait uses the
                        // duration current at that moment.
                        pager.sendScrollMessage(pager.duration);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    public ShopViewPager(Context context) {
        super(context);
        init();
    }


    public ShopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * The adapter is attached at once, so the pager has one before any images arrive; its count is
     * 0 until then.
     */
    private void init() {
        showList = new ArrayList<Object>();
        imgViews = new ArrayList<ImageView>();
        adapter = new ViewPagerAdapter();
        setAdapter(adapter);
        handler = new ViewPagerHandler(this);
    }


    public void setShowImages(List<Object> imgs) {
        // An empty input only logs an error and leaves the current images in place.
        if (imgs.size() > 0) {
            recycleBitmaps();
            // Two or three items are doubled in the caller's own list, e.g. [A,B] becomes
            // [A,B,A,B], so that neighbouring positions, mapped to views modulo the size, resolve
            // to different ImageView instances.
            if (imgs.size() == 2 || imgs.size() == 3) {
                List<Object> list = new ArrayList<Object>();
                for (Object ob : imgs) {
                    list.add(ob);
                }
                imgs.addAll(list);
                isRepeat = true;
            } else {
                isRepeat = false;
            }
            // Only Integer and Bitmap items are kept; anything else is skipped in both lists, so
            // they stay the same length.
            for (Object ob : imgs) {
                if (ob instanceof Integer) {
                    showList.add(ob);
                    imgViews.add(getShowImageView((Integer) ob));
                } else if (ob instanceof Bitmap) {
                    showList.add(ob);
                    imgViews.add(getShowImageView((Bitmap) ob));
                }

            }

            adapter.notifyDataSetChanged();
            if (imgViews.size() > 1) {//设置开始图片的位置，这样的效果就是可以向左或向右滑动
                // Starting at a multiple of the view count lands on index 0 with many pages left
                // in both directions, e.g. 4 views gives item 2000 and 2000 % 4 = 0.
                setCurrentItem(imgViews.size() * 500);

            }
        } else {
            LogUtil.e(TAG, "这里设置的图片个数为0");
        }


    }


    /**
     * With a doubled list, which is counted in the first copy and the second copy sits at size/2 +
     * which, e.g. [A,B,C] doubled to 6 entries with which 1 also updates index 4.
     */
    public void setShowImages(int which, Object ob) {
        if (which < showList.size() && which >= 0) {
            showList.set(which, ob);
            if (ob instanceof Integer) {
                imgViews.get(which).setImageResource((Integer) ob);
            } else if (ob instanceof Bitmap) {
                imgViews.get(which).setImageBitmap((Bitmap) ob);
            }
            if (isRepeat) {
                showList.set(showList.size() / 2 + which, ob);
                if (ob instanceof Integer) {
                    imgViews.get(showList.size() / 2 + which).setImageResource((Integer) ob);
                } else if (ob instanceof Bitmap) {
                    imgViews.get(showList.size() / 2 + which).setImageBitmap((Bitmap) ob);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            LogUtil.e(TAG, "设置有误");
        }

    }


    /**
     * Replaces every page image with one fixed placeholder drawable; showList keeps its entries.
     */
    public void notifyDataSetChanged() {
        for (int i = 0; i < imgViews.size(); i++) {
            imgViews.get(i).setImageResource(R.drawable.isgo_shop_item01);

        }
        adapter.notifyDataSetChanged();

    }

    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // Zero or one view gives the real count with no looping; two or more give
            // Integer.MAX_VALUE for endless paging.
            return imgViews.size() <= 1 ? imgViews.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so replaced images
            // show at once.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A View can have only one parent, so the shared ImageView is detached from any
            // earlier page before it is added again.
            ImageView img = imgViews.get(position % imgViews.size());
            if (img.getParent() != null) {
                ((ViewGroup) img.getParent()).removeView(img);
            }
            ((ViewPager) container).addView(img, 0);
            img.setTag(position % imgViews.size( ));
            // Tracks the most recently instantiated page, which may be a neighbour of the page on
            // screen.
            curentPostion = position % imgViews.size();
            return img;

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    private ImageView getShowImageView(int resId) {
        PagerView imgView = new PagerView(getContext());
        imgView.setImageResource(resId);
        setImageView(imgView);
        return imgView;
    }


    @Override
    public void setCurrentItem(int item) {
        // Needs at least one image, since with none the modulo by zero throws ArithmeticException.
        curentPostion = item % imgViews.size();
        super.setCurrentItem(item);
    }


    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {

        curentPostion = item % imgViews.size();

        super.setCurrentItem(item, smoothScroll);
    }


    /**
     * Sizes each page to fill the pager and stretches the image to fit.
     */
    private void setImageView(PagerView imgView) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imgView.setLayoutParams(params);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The id equals the view's index in imgViews because it is read before the view is added;
        // onSingleTouch reports this id.
        imgView.setId(imgViews.size());
        imgView.setOnSingleTouch(this);

    }


    private ImageView getShowImageView(Bitmap bit) {
        PagerView imgView = new PagerView(getContext());
        imgView.setImageBitmap(bit);
        setImageView(imgView);
        return imgView;

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Updated on every event, so at ACTION_UP it holds the release point.
        curP.x = event.getX();
        curP.y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = event.getX();
            downP.y = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);// 请求父容器不要拦截触摸事件，否则滑动时会有冲突
            if (imgViews.size() > 0 && onSingleTouchListener != null) {
                onSingleTouchListener.onTouchDown(event);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            if (imgViews.size() > 0 && onSingleTouchListener != null) {
                onSingleTouchListener.onTouchMove(event);
            }

        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap is a release within 10 pixels of the press on both axes, e.g. down (100,50)
            // and up (108,45) counts, but up (112,50) does not.
            if (downP.x <= curP.x + 10 && downP.x >= curP.x - 10
                    && downP.y <= curP.y + 10 && downP.y >= curP.y - 10) {
                onSingleTouch();
            }

        }
        // Every event still reaches ViewPager, so swiping works alongside the tap check.
        return super.onTouchEvent(event);
    }

    public interface OnSingleTouchListener {

        void onTouchDown(MotionEvent event);

        void onTouchMove(MotionEvent event);

        void onSingleTouch(int id);
    }

    /**
     * Reports the id, which is the imgViews index, of the last view that called
     * onSingleTouchListener(View).
     */
    public void onSingleTouch() {
        if (imgViews.size() > 0 && onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch(curentView.getId());
        }
    }

    public void setOnSingleTouchListener(
            OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }


    public void stopAutoScroll() {
        isAutoScroll = false;
        // Removing the queued message ends the loop, since only the handler re-posts it.
        handler.removeMessages(SCROLL_WHAT);
    }


    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(duration);
    }


    public void startAutoScroll(int delayTimeInMills) {
        isAutoScroll = true;
        duration = delayTimeInMills;
        sendScrollMessage(delayTimeInMills);
    }


    public boolean isAutoScroll() {
        return isAutoScroll;
    }


    private void sendScrollMessage(long delayTimeInMills) {
        // Clearing first keeps at most one pending step, so repeated start calls do not make
        // scrolling faster.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }


    /**
     * Recycles the previous Bitmaps, clears both lists and refreshes the adapter, whose count then
     * drops to 0 and removes the pages.
     */
    private void recycleBitmaps() {
        if (showList.size() > 0) {
            for (Object bit : showList) {
                if (bit instanceof Bitmap) {
                    ((Bitmap) bit).recycle();
                }
            }
            showList.clear();
        }
        if (imgViews.size() > 0) {
            for (ImageView view : imgViews) {
                view.setImageBitmap(null);
            }
            imgViews.clear();
            notifyDataSetChanged();
        }


    }


    public void setCurentView(int resId) {
        if (imgViews.size() == 0 || curentPostion < 0 || curentPostion > imgViews.size() - 1) {
            return;
        } else {
            // Recomputes the index from the pager's current item, so the page on screen is the one
            // whose image changes.
            curentPostion = getCurrentItem() % imgViews.size();
            imgViews.get(curentPostion).setImageResource(resId);
        }
    }


    /**
     * Restarts scrolling only when it is stopped and every showList entry is a Bitmap that is not
     * recycled; an empty showList passes the check and restarts it.
     */
    public void onAutoScroll() {
        if (isAutoScroll || (imgViews.size() < 0) || showList.size() < 0) {
            return;
        } else {
            // 只有全部都是未回收的Bitmap时才重新开始自动滚动
            for (Object ob : showList) {
                if (!(ob instanceof Bitmap) || ((Bitmap) ob).isRecycled()) {
                    return;
                }
            }
            startAutoScroll();
        }

    }

    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        int totalCount;


        // Nothing scrolls without an adapter or with a single page.
        if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
            return;
        }

        int nextItem = currentItem + 1;
        if (nextItem < 0) {

            setCurrentItem(totalCount - 1);
        } else if (nextItem == totalCount) {
            // Reaching the count wraps to page 0 without animation; only ordinary steps use a
            // smooth scroll.
            setCurrentItem(0);
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    /**
     * Stores the view reported by PagerView for the next tap report.
     */
    @Override
    public void onSingleTouchListener(View v) {
        curentView = v;
    }
}
