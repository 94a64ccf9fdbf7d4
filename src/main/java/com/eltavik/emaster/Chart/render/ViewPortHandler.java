package com.eltavik.emaster.Chart.render;

import android.graphics.RectF;

/**
 * 图表的绘图区域（去掉四周留白后的矩形）。
 */
public class ViewPortHandler {

	protected RectF mContentRect = new RectF();
}
