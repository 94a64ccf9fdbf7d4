package com.eltavik.emaster.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在 ScrollView 里的列表: 高度撑开到全部条目, 自己不滚动.
 */
public class SubTaskList extends MaxItemListView {

	public SubTaskList(Context context) {
		super(context);
	}

	public SubTaskList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubTaskList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
