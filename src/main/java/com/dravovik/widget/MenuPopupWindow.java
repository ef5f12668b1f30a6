/*
 * Wraps a full-screen PopupWindow holding an inflated layout with a PopupContentView text list and
 * an empty area that closes the window on click. Callers set the texts and an optional selection;
 * showWindow then anchors the window under the parent view and requests focus on the list, and the
 * focus callback applies the stored selection. Clicking a different row moves the highlight from
 * the previously recorded row view to the new one, saves its position, reports it to
 * ItemClickListener and closes the window 200 ms later through a Handler.
 */
package com.dravovik.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dravovik.ISGO.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 下拉菜单控件，包括定义windows容器,将自定义显示文字列表的View集合与PopupWindow融合
 * <p>
 * 提供了显示与隐藏方法，设置获取显示文本方法
 * 
 */
public class MenuPopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener,
		View.OnFocusChangeListener {
	private static final String TAG = MenuPopupWindow.class.getCanonicalName();
	private PopupWindow popupWindow; // 容器窗口
	private PopupContentView contentView; // 显示的文字列表控件
	private Context mContext; // 弹出窗口容器
	private View layout; // 弹出窗口显示的View
	private View parent; // 弹出窗口谁可以提供token父view
	private View contentfouseView; // 底层焦点对象
	private int postion; // 当前焦点保存位置

	public MenuPopupWindow(Context context, View parent) {
		this.parent = parent;
		this.mContext = context;

		layout = LayoutInflater.from(context).inflate(
				R.layout.menu_search_view_layout, null);
		contentView = (PopupContentView) layout
				.findViewById(R.id.view_popup_window_content);
		layout.findViewById(R.id.view_popup_window_content_nothing)
				.setOnClickListener(this);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		popupWindow = new PopupWindow(layout, display.getWidth(),
				display.getHeight());
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.menu_popup_window_view_background));
		popupWindow
				.setWindowLayoutMode(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		initContentView();
	}

	private void initContentView() {
		contentView.setOnItemClickListener(this);
		contentView.setOnFocusChangeListener(this);
		contentView
				.setOnContentfouseView(new PopupContentView.onContentfouseViewChange() {
					@Override
					public void onContentfouseView(
							PopupContentView.PupupWindowViewHord fouseView) {
						contentfouseView = fouseView.layoutView;// set底层焦点View
					}
				});
	}

	// popupWindow上显示的文字
	public List<String> getPupupText() {
		return contentView.getPupupText();
	}

	// popupWindow上显示的文字
	public void setContentTexts(List<String> popupTexts) {
		contentView.setPopupTextDatas(popupTexts);
	}

	public void setContentTexts(String[] popupTexts) {
		// A null or empty array is ignored, so the previous texts stay shown; the List overload
		// has no such check.
		if (popupTexts == null || popupTexts.length <= 0) {
			return;
		}
		List<String> texts = new ArrayList<String>();
		for (String popupText : popupTexts) {
			texts.add(popupText);
		}
		contentView.setPopupTextDatas(texts);
	}

	/**
	 * The position is only stored here. It reaches the list through onFocusChange, so this must be
	 * called before showWindow.
	 */
	public void setSelection(int postion) {
		this.postion = postion;
	}

	public void showWindow() {
		popupWindow.setFocusable(true);
		// Making the window focusable and outside-touchable lets a touch outside it close the
		// window, and keeps key focus inside the popup while it is open.
		popupWindow.setOutsideTouchable(true);
		contentView.requestFocus();
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	/**
	 * @return如果可视则返回 {@code true}
	 */
	public boolean isShowing() {
		return popupWindow == null ? false : popupWindow.isShowing();
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Clicking the row that is already highlighted does nothing; it does not even close the
		// window.
		if (contentfouseView != view) {
			PopupContentView.PupupWindowViewHord hord = (PopupContentView.PupupWindowViewHord) view.getTag();
			hord.layoutView.setBackground(mContext.getResources().getDrawable(
					R.drawable.item_popup_window_view_fouse));
			hord.popupTextView.setTextColor(mContext.getResources().getColor(
					R.color.item_activity_search));
			postion = position;

			PopupContentView.PupupWindowViewHord beforehord;
			if (contentfouseView != null) {
				beforehord = (PopupContentView.PupupWindowViewHord) contentfouseView.getTag();
			} else {
				// When no row has been recorded yet, the first visible child is treated as the
				// previous highlight and reset to the default style.
				beforehord = (PopupContentView.PupupWindowViewHord) parent.getChildAt(0).getTag();
			}
			beforehord.layoutView.setBackground(mContext.getResources()
					.getDrawable(R.drawable.item_popup_window_view_default));
			beforehord.popupTextView.setTextColor(mContext.getResources()
					.getColor(R.color.item_activity_search_default));
			contentfouseView = view;

			// The window closes after 200 ms, so the new highlight stays on screen briefly. The
			// listener is notified at once, before the window closes.
			handler.sendEmptyMessageDelayed(0, 200);

			if (listener != null) {
				listener.onItemClick(view, position);
			}
		}
	}

	public View getContentfouseView() {
		return contentfouseView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_popup_window_content_nothing:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Bound to the Looper of the constructing thread. Any message it receives closes the window.
	 */
	private Handler handler =new Handler() {
		public void handleMessage(Message msg) {
			MenuPopupWindow.this.dismiss();
		}
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// showWindow requests focus on the list, so each time the popup opens this pushes in the
		// position saved by setSelection or by the last click.
		if (contentView == v && hasFocus) {
			contentView.setsetSelectionPostion(postion);
		}
	}

	public int getPostion() {
		return postion;
	}

	public interface ItemClickListener {
		void onItemClick(View item, int postion);
	}

	private ItemClickListener listener;

	public void setOnItemClickListener(ItemClickListener onItemClickListener) {
		this.listener = onItemClickListener;
	}
}
