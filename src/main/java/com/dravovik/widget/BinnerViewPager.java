/*
 * Shows a list of images, given as drawable resource ids or Bitmaps, as pages of an endlessly
 * wrapping pager that can advance on a timer and report taps. setShowImages fills showList with
 * the items and imgViews with one PagerView per item, kept parallel by index. The inner adapter
 * reports Integer.MAX_VALUE pages and maps each page to a view by modulo, so one view serves many
 * pages. A Handler holding only a weak reference posts SCROLL_WHAT, calls scrollOnce and posts
 * again after duration. Touch handling keeps the parent from intercepting drags and treats an up
 * within 10 pixels of the down point as a tap.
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

/**
 * 项目名称：ISGO
 * 类描述：这个ViewPager主要是重写了一个很靠谱的onTouchEvent方法，自带了无限轮播，
 *        在ScrollView中使用时特别有用。
 */
public class BinnerViewPager extends ViewPager implements PagerView.OnSingleTouchListener {

    public static final String TAG = BinnerViewPager.class.getCanonicalName();
	
	/**
	 * Message code the handler treats as one auto-scroll step.
	 */
	public static final int SCROLL_WHAT = 0;

	public static final int CLICK_WHAT = 1;
	
	/**
	 * Delay in milliseconds between auto-scroll steps; startAutoScroll(int) replaces it for all
	 * later steps.
	 */
	private int duration = 4000;

	/**
	 * Cleared by stopAutoScroll; onAutoScroll only restarts when it is false.
	 */
	private boolean isAutoScroll = true;
    //定义两个变量，一个是Down的坐标，一个是当前移动中的坐标
    private PointF downP = new PointF();
    private PointF curP = new PointF();
    /**
     * Items now shown, at the same indexes as imgViews; for 2 or 3 input items it holds the
     * doubled list.
     */
    private List<Object> showList;
    private ViewPagerAdapter adapter;
	private ViewPagerHandler handler;
	private OnSingleTouchListener onSingleTouchListener;
	public BinnerViewPager(Context context) {
		super(context);
		init();
	}

	public BinnerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    /**
     * imgViews is created before setAdapter because the adapter's getCount reads its size.
     */
    private void init() {
        showList = new ArrayList<Object>();
        imgViews = new ArrayList<ImageView>();
        adapter = new ViewPagerAdapter();
        this.setAdapter(adapter);
        handler = new ViewPagerHandler(this);
    }

    /**
     * True when 2 or 3 items were doubled to 4 or 6, so setShowImages(int, Object) must also
     * update the copy half a list away.
     */
    private boolean isRepeat = false;

    /**
     * Two paths: if views already exist they are resized to the new count and their images
     * reassigned, keeping the current page; otherwise fresh views are built and the pager jumps
     * far into the middle. Empty input only logs and changes nothing.
     */
    public void setShowImages(List<Object> imgs) {
        if (imgs.size() > 0) {
            // Works on a copy so the doubling below never changes the caller's list.
            imgs = new ArrayList<Object>(imgs);
            showList.clear();
            if (imgViews.size() > 0) {
                // Example: [a, b, c] becomes [a, b, c, a, b, c]; each view is shared by pages
                // imgViews.size() apart, so this puts more views between repeats of the same one.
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
                showList.addAll(imgs);

                // Example: 7 views and 4 items removes the last 3 views.
                if (imgViews.size() > imgs.size()) {
                    int number = imgViews.size() - imgs.size();
                    LogUtil.d(TAG, "减少了" + number + "imgview");
                    for (int i = 0; i < number; i++) {
                        imgViews.remove(imgViews.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                } else if (imgViews.size() < imgs.size()) {
                    // Missing views are built from the first items; the loop below overwrites
                    // their images anyway.
                    int number = imgs.size() - imgViews.size();
                    LogUtil.d(TAG, "添加了" + number + "imgview");
                    for (int i = 0; i < number; i++) {
                        Object ob = imgs.get(i);
                        if (ob instanceof Integer) {
                            imgViews.add(getShowImageView((Integer) ob));
                        } else if (ob instanceof Bitmap) {
                            imgViews.add(getShowImageView((Bitmap) ob));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    LogUtil.d(TAG, "不用添加或者减少imgview");
                }
                // Each view's id is reset to its index, which is the position a tap reports.
                for (int i = 0; i < imgs.size(); i++) {
                    Object ob = imgs.get(i);
                    if (ob instanceof Integer) {
                        imgViews.get(i).setImageResource((int) ob);
                    } else if (ob instanceof Bitmap) {
                        imgViews.get(i).setImageBitmap((Bitmap) ob);
                    }
                    imgViews.get(i).setId(i);
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // First-time path, taken only while no views exist yet.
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
            // Items that are neither Integer nor Bitmap are skipped here, in both lists alike.
            for (Object o : imgs) {
                if (o instanceof Integer) {
                    showList.add(o);
                    imgViews.add(getShowImageView((Integer) o));
                } else if (o instanceof Bitmap) {
                    showList.add(o);
                    imgViews.add(getShowImageView((Bitmap) o));
                }
            }
            adapter.notifyDataSetChanged();
            // Starting at size * 500 lets the user swipe back a long way; with 4 views the item is
            // 2000, and 2000 % 4 = 0 shows the first image. With one view getCount is 1, so no
            // jump is made.
            if (imgViews.size() > 1) {
                this.setCurrentItem(imgViews.size() * 500);
            }
        } else {
            LogUtil.e(TAG, "这里设置的图片个数为0");
        }
    }

    /**
     * Index into imgViews of the current page, updated by setCurrentItem and by the tap callback.
     */
    private int curentPostion;
    public int getCurentPostion() {
        return curentPostion;
    }

    /**
     * Replaces one item in place; an index outside showList only logs.
     */
    public void setShowImages(int which, Object ob) {
        if (which < showList.size() && which >= 0) {
            showList.set(which, ob);
            if (ob instanceof Integer) {
                imgViews.get(which).setImageResource((int) ob);
            } else if (ob instanceof Bitmap) {
                imgViews.get(which).setImageBitmap((Bitmap) ob);
            }
            if (isRepeat) {
                // Example: with 6 items, which 1 gives (3 + 1) % 6 = 4, and which 4 gives (3 + 4)
                // % 6 = 1.
                int twin = (showList.size() / 2 + which) % showList.size();
                showList.set(twin, ob);
                if (ob instanceof Integer) {
                    imgViews.get(twin).setImageResource((int) ob);
                } else if (ob instanceof Bitmap) {
                    imgViews.get(twin).setImageBitmap((Bitmap) ob);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            LogUtil.e(TAG, "设置有误");
        }
    }

    /**
     * Sets every view to the isgo_shop_item01 drawable; showList is kept, so instantiateItem puts
     * the real image back on any page it creates again.
     */
    public void notifyDataSetChanged() {
        for (int i = 0; i < imgViews.size(); i++) {
            imgViews.get(i).setImageResource(R.drawable.isgo_shop_item01);
        }
        adapter.notifyDataSetChanged();
    }

    private ImageView getShowImageView(int resource) {
        PagerView imgView = new PagerView(getContext());
        imgView.setImageResource(resource);
        setImageView(imgView);
        return imgView;
    }

    @Override
    public void setCurrentItem(int item) {
        // Requires at least one view; with none the modulo throws ArithmeticException.
        curentPostion = item % imgViews.size();
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        curentPostion = item % imgViews.size();
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * The id is imgViews.size() at creation, which is the index the callers then add the view at.
     */
    private void setImageView(final PagerView imgView) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imgView.setLayoutParams(lp);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setId(imgViews.size());
        // Lets the view report itself through onSingleTouchListener before a tap is handled.
        imgView.setOnSingleTouch(this);
    }

    private ImageView getShowImageView(Bitmap bitmap) {
        PagerView imgView = new PagerView(getContext());
        imgView.setImageBitmap(bitmap);
        setImageView(imgView);
        return imgView;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent evt) {
        // curP is updated for every event, so on ACTION_UP it holds the lift point.
        curP.x = evt.getX();
        curP.y = evt.getY();
        if(evt.getAction() == MotionEvent.ACTION_DOWN){
            downP.x = evt.getX();
            downP.y = evt.getY();
            // Keeps an enclosing scroller such as a ScrollView from taking over the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (imgViews.size() > 0 && onSingleTouchListener != null) {
                onSingleTouchListener.onTouchDown(evt);
            }
        }
        if(evt.getAction() == MotionEvent.ACTION_MOVE){
            getParent().requestDisallowInterceptTouchEvent(true);
            if (imgViews.size() > 0 && onSingleTouchListener != null) {
                onSingleTouchListener.onTouchMove(evt);
            }
        }
        if (evt.getAction() == MotionEvent.ACTION_UP) {
            // A tap is a lift within 10 pixels of the down point on both axes; e.g. down at (100,
            // 50) and up at (108, 45) counts.
            if (downP.x <= curP.x + 10 && downP.x>= curP.x - 10 && downP.y <= curP.y + 10 && downP.y >= curP.y - 10) {
                onSingleTouch();
            }
        }
        // Every event still reaches ViewPager, so swiping keeps working.
        return super.onTouchEvent(evt);
    }

    public void onSingleTouch() {
        if (imgViews.size() > 0 && onSingleTouchListener != null) {
            // Reports the id of the view last passed to onSingleTouchListener, which is its index
            // from setShowImages.
            onSingleTouchListener.onSingleTouch(curentView.getId());
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener lis) {
        onSingleTouchListener = lis;
    }

	public interface OnSingleTouchListener {
		/**
		 * When the item is clicked, it'll invoke.
		 * @param position The position of the view in the pager.
		 */
		public void onSingleTouch(int position);

        public void onTouchMove(MotionEvent ev);

        public void onTouchDown(MotionEvent ev);

	}
	
	/**
	 * Removing the pending message ends the handler's repost chain.
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage((long) (duration));
	}

	public void startAutoScroll(int delayTimeInMills) {
		isAutoScroll = true;
		duration = delayTimeInMills;
		sendScrollMessage(delayTimeInMills);
	}

	public boolean isAutoScroll() {
		return isAutoScroll;
	}

	/**
	 * Removing first keeps at most one message queued, so repeated starts do not speed up
	 * scrolling.
	 */
	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/**
	 * The weak reference keeps queued messages from holding the pager; once it is collected the
	 * chain stops.
	 */
	private static class ViewPagerHandler extends Handler {

		private final WeakReference<BinnerViewPager> autoScrollViewPager;

		public ViewPagerHandler(BinnerViewPager autoScrollViewPager) {
			this.autoScrollViewPager = new WeakReference<BinnerViewPager>(
					autoScrollViewPager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_WHAT:
				BinnerViewPager pager = this.autoScrollViewPager.get();
				if (pager != null) {
					pager.scrollOnce();
					// Reposting after each step makes scrolling continue until stopAutoScroll.
					pager.sendScrollMessage(pager.duration);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void recycleBitmaps() {
		if (showList.size() > 1) {
			showList.remove(showList.size() - 1);
		}
        if (imgViews.size() > 1) {
            imgViews.remove(showList.size() - 1);
            notifyDataSetChanged();
        }
	}

    private List<ImageView> imgViews;
    private View curentView;

    /**
     * Swaps the image of the current page for a resource; the position is recomputed from
     * getCurrentItem before use.
     */
    public void setCurentView(int redid) {
        if (imgViews.size() == 0 || curentPostion < 0 || curentPostion > imgViews.size() - 1) {
            return;
        }
        curentPostion = getCurrentItem() % imgViews.size();
        imgViews.get(curentPostion).setImageResource(redid);
    }

    /**
     * Restarts only when stopped and every item is a Bitmap not yet recycled; any resource id
     * keeps it stopped, while an empty list passes the loop and restarts.
     */
    public void onAutoScroll() {
        if (!isAutoScroll && imgViews.size() >= 0 && showList.size() >= 0) {
            // only restart when every item is a bitmap that is still usable
            for (Object ib : showList) {
                if (!(ib instanceof Bitmap) || ((Bitmap) ib).isRecycled()) return;
            }
            startAutoScroll();
        }
    }

    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero or one view gives the real count, so a single image cannot be swiped; more
            // views give Integer.MAX_VALUE pages.
            return imgViews.size() <= 1 ? imgViews.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Example: 4 views and page 2001 use view 1; the view is detached first because it may
            // still sit in the pager for another page.
            ImageView img = imgViews.get(position % imgViews.size());
            if (img.getParent() != null) {
                ((ViewGroup) img.getParent()).removeView(img);
            }
            ((ViewPager) container).addView(img, 0);

            // The tag records which page now owns the view, which destroyItem checks.
            img.setTag(position);

            // The image is reloaded from showList each time, undoing the placeholder set by
            // notifyDataSetChanged.
            Object ob = showList.get(position % imgViews.size());
            if (ob instanceof Bitmap) {
                img.setImageBitmap((Bitmap) ob);
            } else if (ob instanceof Integer) {
                img.setImageResource((int) ob);
            }

            return img;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // 同一个ImageView供相隔imgViews.size()的页面共用,只在它仍显示被销毁的页面(tag)时移除
            if (Integer.valueOf(position).equals(imgViews.get(position % imgViews.size()).getTag()))
            ((ViewPager) container).removeView(imgViews.get(position % imgViews.size()));
        }

        /**
         * No state is saved or restored, so a recreated pager keeps no adapter state.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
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

    /**
     * Moves one page forward with animation; when the next index equals the count, it jumps to
     * page 0 without animation. Fewer than two pages does nothing.
     */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        int totalCount;
        if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
            return;
        }
        int nextItem = currentItem + 1;
        if (nextItem < 0) {
            setCurrentItem(totalCount - 1);
        } else if (nextItem == totalCount) {
            setCurrentItem(0);
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    @Override
    public void onSingleTouchListener(View v) {
        curentView = v;
        curentPostion = v.getId();
    }
}
