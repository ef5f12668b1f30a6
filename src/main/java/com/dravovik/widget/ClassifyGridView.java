/*
 * A grid that adds nothing to MyGrvideView beyond its own class, so the classify page's layout can
 * name it; it only has the XML-inflation constructor.
 */
package com.dravovik.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分类页右侧的品牌/栏目网格:和MyGrvideView一样测量出全部行,放在滚动布局中
 */
public class ClassifyGridView extends MyGrvideView {

	public ClassifyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
