package com.eltavik.emaster.wheel;

import android.content.Context;
import android.widget.TextView;

/**
 * 滚轮里的一行文字.
 */
public class WheelTextView extends TextView {

	public WheelTextView(Context context) {
		super(context);
	}
}
