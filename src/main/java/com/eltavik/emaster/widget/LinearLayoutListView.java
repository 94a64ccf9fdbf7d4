/*
 * A plain LinearLayout subclass that adds only a Context constructor.
 */
package com.eltavik.emaster.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutListView extends LinearLayout{

	public LinearLayoutListView(Context context) {
		super(context);
	}

}
