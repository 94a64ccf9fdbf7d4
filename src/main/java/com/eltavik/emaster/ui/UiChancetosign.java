/*
 * Shows the ui_chagetosign layout and adds no behaviour beyond what BaseUi provides.
 */
package com.eltavik.emaster.ui;

import android.os.Bundle;

import com.eltavik.emaster.base.BaseUi;

public class UiChancetosign extends BaseUi {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_chagetosign);
	}

}
