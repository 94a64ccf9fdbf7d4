/*
 * Lets the user set the quantity and description of one product, passed in as a serialized
 * Crm_Product_Model inside the "model" bundle extra. The confirmed product is shared through the
 * static C.tempProduct, and the result intent stays empty. An intent action equal to
 * C.FLAG_EDIT_PRODUCT switches to edit mode, which returns 2020 instead of 2016 and turns on the
 * delete button. A confirmed delete returns 2017 with the product Id.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Crm_Product_Model;

/**
 * 添加产品
 * 
 */

public class UiAddProduct extends BaseUi implements View.OnClickListener {
	TextView name, back, price, count, del, unit, send;
	EditText edcount, eddesc;
	Crm_Product_Model mProduct;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uiaddproduct);
		init();
	}

	void init() {
		initView();
	}

	void initView() {
		// The caller must supply the "model" bundle; only a missing model inside it is handled
		// below.
		mProduct = (Crm_Product_Model) getIntent().getBundleExtra("model")
				.getSerializable("model");
		// Returning here keeps the view setup below from running without a product.
		if (mProduct == null) {
			toast("获取产品信息失败");
			finish();
			return;
		}
		name = (TextView) findViewById(R.id.name);
		back = (TextView) findViewById(R.id.back);
		price = (TextView) findViewById(R.id.price);
		count = (TextView) findViewById(R.id.count);
		del = (TextView) findViewById(R.id.del);
		unit = (TextView) findViewById(R.id.unit);
		send = (TextView) findViewById(R.id.send);
		edcount = (EditText) findViewById(R.id.edcount);
		eddesc = (EditText) findViewById(R.id.eddesc);

		System.out.println(mProduct.getDesc() + "");
		eddesc.setText(mProduct.getDesc());
		back.setOnClickListener(this);
		// A count of zero or less leaves the quantity field empty.
		if (mProduct.getCount() > 0)
			edcount.setText(mProduct.getCount() + "");
		send.setOnClickListener(this);
		name.setText(mProduct.getName());
		price.setText(mProduct.getPrice());
		// The unit comes from the first tag's value. Any exception here, such as having no tags,
		// falls back to getUnit().
		try {
			unit.setText(mProduct.getTags().get(0).getItemValue());// 单位
		} catch (Exception e) {
			unit.setText(mProduct.getUnit());

		}
		back.setTypeface(gettypeface());
		send.setTypeface(gettypeface());
		// Outside edit mode the delete view gets no listener, so tapping it does nothing.
		if (C.FLAG_EDIT_PRODUCT.equals(getIntent().getAction()))
			del.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			C.clearPhptolist();
			if (edcount.getText().toString().equals("")) {
				toast("请填写数量");
				break;
			}
			mProduct.setCount(Integer.parseInt(edcount.getText().toString()));
			mProduct.setDesc(eddesc.getText().toString());
			// The caller reads the edited product from C.tempProduct, not from the result intent.
			C.tempProduct = mProduct;
			Intent in = new Intent();
			// 2020 reports an edit and 2016 an addition.
			if (C.FLAG_EDIT_PRODUCT.equals(getIntent().getAction()))
				setResult(2020, in);
			else
				setResult(2016, in);
			finish();
			break;
		case R.id.back:
			finish();
			// Leaving with back clears the shared product so a stale one is not picked up.
			C.tempProduct = null;
			break;
		case R.id.del:
			new AlertDialog.Builder(this).setTitle("提示！")
					.setMessage("确定要删除改产品？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent in = new Intent();
							// Only the Id travels back with 2017; choosing the negative button
							// just closes the dialog.
							in.putExtra("Id", mProduct.getId());
							setResult(2017, in);
							finish();
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
	}

}
