package com.eltavik.emaster.MyImgView;

import android.graphics.RectF;
import android.widget.ImageView;

/**
 * PhotoView 某一刻的位置信息: 控件在屏幕上的区域, 图片在屏幕上的区域和缩放类型.
 */
public class Info {
	final RectF mRect;
	final RectF mImgRect;
	final ImageView.ScaleType mScaleType;

	Info(RectF rect, RectF imgRect, ImageView.ScaleType scaleType) {
		mRect = rect;
		mImgRect = imgRect;
		mScaleType = scaleType;
	}
}
