package com.eltavik.emaster.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;

/**
 * 用户协议界面（注册页打开，未登录也可进入）。
 */
public class UiAgreement extends BaseUi implements View.OnClickListener {
	TextView back;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ui_agrreement);
		back = (TextView) findViewById(R.id.agreement_back);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.agreement_text)).setText(R.string.user_agreement);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.agreement_back)
			finish();
	}
}
