package com.eltavik.emaster.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.util.AppUtil;

/**
 * 关于界面：显示应用名称和版本号。
 */
public class UiAbout extends BaseUi implements View.OnClickListener {
	TextView back, version;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.about);
		back = (TextView) findViewById(R.id.aboutback);
		version = (TextView) findViewById(R.id.about_version);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		String name = AppUtil.getAppVersionName(this);
		version.setText(getString(R.string.app_name) + " " + (name == null ? "" : name));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.aboutback)
			finish();
	}
}
