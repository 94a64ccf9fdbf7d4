package com.eltavik.emaster.Chart.utils;

import com.eltavik.emaster.Chart.render.ViewPortHandler;

/**
 * 把数值坐标换算到绘图区域像素坐标的变换（每侧 y 轴一个）。
 */
public class Transformer {

	protected ViewPortHandler mViewPortHandler;

	public Transformer(ViewPortHandler viewPortHandler) {
		mViewPortHandler = viewPortHandler;
	}
}
