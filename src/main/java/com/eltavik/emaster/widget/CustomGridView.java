package com.eltavik.emaster.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在 ScrollView 或列表条目里的网格: 高度撑开到全部格子, 自己不滚动.
 */
public class CustomGridView extends NoScrollGridView {

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
