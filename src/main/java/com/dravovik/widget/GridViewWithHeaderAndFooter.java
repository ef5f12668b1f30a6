/*
 * Turns headers and footers into whole grid rows by putting a HeaderFooterAdapter between the grid
 * and the caller's adapter. The adapter maps each grid position to a header cell, a data item, a
 * filler cell or a footer cell, using the column count that onMeasure feeds it after every
 * measure. When that count changes, the adapter notifies the grid and the grid measures again.
 * FullWidthLayout reads the grid's measured width, and PlaceholderView reads the height of the
 * grid child just before it. Both therefore depend on the grid's latest measure and on child
 * order. Clicks are routed back through the adapter so the caller's listener sees data positions.
 */
package com.dravovik.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可以添加头部和底部的GridView
 * 
 * setAdapter会把适配器包起来:每个头部/底部占满一整行(一行numColumns个位置,第一个放头部/底部,
 * 其余是同高的空位),数据最后一行不满时用空位补齐。
 * OnItemClickListener收到的position是数据中的位置,点底部时是数据的个数,头部和空位不能点击。
 * addHeaderView/addFooterView要在setAdapter之前调用。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private ArrayList<View> headerViews = new ArrayList<View>();
	private ArrayList<View> footerViews = new ArrayList<View>();
	/**
	 * Null until setAdapter gets a non-null adapter; the click wrapper below reads it only when a
	 * click happens.
	 */
	private HeaderFooterAdapter wrapAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		// The wrapper is what the adapter hands to the grid, so the caller's view is never
		// measured at a single column's width.
		headerViews.add(new FullWidthLayout(v));
	}

	public void addFooterView(View v) {
		footerViews.add(new FullWidthLayout(v));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new wrapper is built on every call, taking the header and footer lists as they are at
		// that moment.
		wrapAdapter = adapter == null ? null : new HeaderFooterAdapter(adapter);
		super.setAdapter(wrapAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The columns are known only after measuring; when they change, the cell count of the
		// full rows changes too and the grid is measured again with the new count.
		if (wrapAdapter != null && wrapAdapter.setNumColumns(getNumColumns())) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			// Clearing passes null straight through, so no wrapper is left holding the old
			// listener.
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps a grid position to a data position, e.g. with 3 columns, 1 header and 7
				// items: grid position 5 gives 2, and the footer at position 12 gives min(9, 7) =
				// 7, the item count.
				listener.onItemClick(parent, view, wrapAdapter.toDataPosition(position), id);
			}
		});
	}

	/**
	 * 头部/底部的容器:宽度取GridView的整个内容宽度
	 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(View child) {
			super(GridViewWithHeaderAndFooter.this.getContext());
			addView(child);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
			// Uses the grid's width from its latest measure minus its horizontal padding, in place
			// of the one-column width the grid asks for; clamped to 0 when the padding is wider
			// than the grid.
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
					heightMeasureSpec);
		}
	}

	/**
	 * 空位:和同一行前一个格子一样高。GridView按一行最后一个格子定下一行的位置,所以空位要和本行同高
	 */
	private class PlaceholderView extends View {

		PlaceholderView() {
			super(GridViewWithHeaderAndFooter.this.getContext());
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The position among the grid's attached children; indexOfChild gives -1 when not
			// attached, so both -1 and 0 leave the height at 0.
			int index = GridViewWithHeaderAndFooter.this.indexOfChild(this);
			int height = 0;
			if (index > 0) {
				// Placeholders chain: in a header row, the first placeholder copies the header's
				// height and the next copies that placeholder, so the whole row gets the header's
				// height.
				height = GridViewWithHeaderAndFooter.this.getChildAt(index - 1).getMeasuredHeight();
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class HeaderFooterAdapter extends BaseAdapter {
		private final ListAdapter adapter;
		/**
		 * Kept at 1 or more by setNumColumns, so the divisions and modulos below never divide by
		 * zero.
		 */
		private int numColumns = 1;

		HeaderFooterAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Takes the grid's current column count at construction; the grid has not registered
			// as an observer yet, so the notify inside reaches no one.
			setNumColumns(getNumColumns());
			// Forwards the wrapped adapter's changes so the grid recounts the filler cells and
			// footer positions.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		/**
		 * @return true when the column count changed
		 */
		boolean setNumColumns(int columns) {
			// AUTO_FIT before the first measure counts as one column
			int n = Math.max(columns, 1);
			// Returning false here is what stops onMeasure from measuring a second time in a row.
			if (n == numColumns) {
				return false;
			}
			numColumns = n;
			notifyDataSetChanged();
			return true;
		}

		private int headerCells() {
			return headerViews.size() * numColumns;
		}

		/** data cells plus the empty cells that fill the last data row */
		private int dataCells() {
			int count = adapter.getCount();
			// Rounds up to whole rows: 7 items in 3 columns gives (7 + 2) / 3 * 3 = 9; 0 items
			// gives 0, so footers follow headers directly.
			return (count + numColumns - 1) / numColumns * numColumns;
		}

		int toDataPosition(int position) {
			// Footer rows map to the item count, and header cells map to negative values; header
			// cells are disabled, so they never reach the click wrapper.
			return Math.min(position - headerCells(), adapter.getCount());
		}

		@Override
		public int getCount() {
			// E.g. 1 header, 7 items, 3 columns and 1 footer: 3 + 9 + 3 = 15 cells.
			return headerCells() + dataCells() + footerViews.size() * numColumns;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header rows and fillers are disabled, so the grid must ask isEnabled for each
			// position.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int headerCells = headerCells();
			if (position < headerCells) {
				return false;
			}
			int pos = position - headerCells;
			if (pos < adapter.getCount()) {
				return adapter.isEnabled(pos);
			}
			// Filler cells at the end of the last data row come out negative here. With 7 items in
			// 3 columns, data positions 7 and 8 give -2 and -1 and are disabled, while 9 gives 0,
			// the footer.
			pos -= dataCells();
			// the footer itself is clickable, its empty cells are not
			return pos >= 0 && pos % numColumns == 0;
		}

		@Override
		public Object getItem(int position) {
			int pos = position - headerCells();
			if (pos >= 0 && pos < adapter.getCount()) {
				return adapter.getItem(pos);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			int pos = position - headerCells();
			if (pos >= 0 && pos < adapter.getCount()) {
				return adapter.getItemId(pos);
			}
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			// The one extra type, numbered adapter.getViewTypeCount(), is the placeholder's, so
			// placeholders are recycled only among themselves and never reach the wrapped adapter
			// as a convertView.
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int headerCells = headerCells();
			if (position < headerCells) {
				// The first cell of a header row is the header itself; ITEM_VIEW_TYPE_IGNORE keeps
				// it out of recycling, so the same header view is returned every time.
				return position % numColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE
						: adapter.getViewTypeCount();
			}
			int pos = position - headerCells;
			if (pos < adapter.getCount()) {
				return adapter.getItemViewType(pos);
			}
			pos -= dataCells();
			if (pos >= 0 && pos % numColumns == 0) {
				return AdapterView.ITEM_VIEW_TYPE_IGNORE;
			}
			// The other cells of footer rows and the fillers after the last item share the
			// placeholder type.
			return adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = headerCells();
			if (position < headerCells) {
				if (position % numColumns == 0) {
					// One header per row: with 3 columns, position 3 is the second header.
					return headerViews.get(position / numColumns);
				}
				return placeholder(convertView);
			}
			int pos = position - headerCells;
			if (pos < adapter.getCount()) {
				// A convertView here can only be of this item's own type, because headers, footers
				// and placeholders use types the wrapped adapter doesn't have.
				return adapter.getView(pos, convertView, parent);
			}
			pos -= dataCells();
			if (pos >= 0 && pos % numColumns == 0) {
				return footerViews.get(pos / numColumns);
			}
			return placeholder(convertView);
		}

		/** 复用的空位要重新测量:它可能来自别的行(页头或页脚),高度不同 */
		private View placeholder(View convertView) {
			View view = convertView != null ? convertView : new PlaceholderView();
			view.forceLayout();
			return view;
		}
	}
}
