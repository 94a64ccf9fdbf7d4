/*
 * Shows a static GPS hint screen by inflating its layout, with no behaviour of its own.
 */
package com.eltavik.emaster.ui;

import android.os.Bundle;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.base.BaseUi;

@SuppressWarnings("deprecation")
public class UiShowGpsHint extends BaseUi {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uishowgpshint);

	}
}
