package com.eltavik.emaster.gif;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 把会动的表情(AnimatedGifDrawable)放进文字里; 每次重画文字时画出当前帧.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {

	private final Drawable drawable;

	public AnimatedImageSpan(Drawable drawable) {
		super(ALIGN_BOTTOM);
		this.drawable = drawable;
	}

	@Override
	public Drawable getDrawable() {
		return drawable;
	}
}
