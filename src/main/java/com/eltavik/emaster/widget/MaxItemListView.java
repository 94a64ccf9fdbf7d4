package com.eltavik.emaster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的列表: 高度撑开到全部条目, 自己不滚动.
 */
public class MaxItemListView extends ListView {

	public MaxItemListView(Context context) {
		super(context);
	}

	public MaxItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxItemListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
