/*
 * Grid of text items used as popup content, where one index is drawn highlighted and every other
 * item in the default style. Data enters through setPopupTextDatas or addPopupTextDatas, which
 * copy into the view's own list and notify the adapter; setsetSelectionPostion moves the
 * highlight, and each time the highlighted row is bound the registered listener receives its view
 * holder.
 */
package com.dravovik.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dravovik.ISGO.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 右上角弹出框内容
 * */
public class PopupContentView extends GridView {
	public final static String TAG = PopupContentView.class.getCanonicalName();
	private List<String> pupupText;
	/**
	 * Index drawn with the highlight; it starts at 0, so the first item is highlighted until
	 * changed.
	 */
	private int postion;

	private PopupAdapter adapter;
	private onContentfouseViewChange listener;

	public PopupContentView(Context context) {
		super(context);
		init();
	}

	public PopupContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public PopupContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		pupupText = new ArrayList<String>();
		adapter = new PopupAdapter();
		setSelector(R.color.transparent);
		setAdapter(adapter);
	}

	public void setsetSelectionPostion(int postion) {
		this.postion = postion;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the contents and then empties the caller's list; an empty list is ignored and the
	 * old items stay.
	 */
	public void setPopupTextDatas(List<String> text) {
		if (text.size() > 0) {
			pupupText.clear();
			for (String data : text) {
				pupupText.add(data);
			}
			text.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends, then empties the caller's list; empty input changes nothing.
	 */
	public void addPopupTextDatas(List<String> text) {
		if (text.size() > 0) {
			pupupText.addAll(text);
			text.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the backing list itself, so edits show after the next adapter notification.
	 */
	public List<String> getPupupText() {
		return pupupText;
	}

	class PopupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pupupText.size();
		}

		@Override
		public Object getItem(int postion) {
			return pupupText.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			// A row is inflated only when convertView is null; its holder is stored as the tag and
			// reused on recycled rows.
			PupupWindowViewHord viewHord;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_popup_window_view, null);
				viewHord = new PupupWindowViewHord();
				viewHord.popupTextView = (TextView) convertView
						.findViewById(R.id.item_popup_window_view_text);
				viewHord.layoutView = convertView
						.findViewById(R.id.item_popup_window_view_layout);
				convertView.setTag(viewHord);
			} else {
				viewHord = (PupupWindowViewHord) convertView.getTag();
			}

			viewHord.popupTextView.setText(pupupText.get(postion));
			// Both branches set background and text color because a recycled row may carry the
			// other style; the listener runs on every bind of the highlighted row, so it can fire
			// more than once.
			if (postion == PopupContentView.this.postion) {
				viewHord.layoutView.setBackground(getResources().getDrawable(
						R.drawable.item_popup_window_view_fouse));
				viewHord.popupTextView.setTextColor(getResources().getColor(
						R.color.item_activity_search));
				if (listener != null)
					listener.onContentfouseView(viewHord);
			} else {
				viewHord.layoutView.setBackground(getResources().getDrawable(
						R.drawable.item_popup_window_view_default));
				viewHord.popupTextView.setTextColor(getResources().getColor(
						R.color.item_activity_search_default));
			}
			return convertView;
		}
	}

	class PupupWindowViewHord {
		public View layoutView;
		public TextView popupTextView;
	}

	public interface onContentfouseViewChange {
		public void onContentfouseView(PupupWindowViewHord viewHord);
	}

	public void setOnContentfouseView(onContentfouseViewChange listener) {
		this.listener = listener;
	}
}
