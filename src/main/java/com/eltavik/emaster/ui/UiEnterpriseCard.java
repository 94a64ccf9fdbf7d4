package com.eltavik.emaster.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 企业名片：显示登录时得到的二维码名片 (User.QRCard)。
 * 是图片地址 (http…) 就加载图片，否则把内容画成二维码。
 */
public class UiEnterpriseCard extends BaseUi implements View.OnClickListener {
	TextView back, name;
	ExpandImageView card;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ui_enterprise_card);
		back = (TextView) findViewById(R.id.enterprise_card_back);
		name = (TextView) findViewById(R.id.enterprise_card_name);
		card = (ExpandImageView) findViewById(R.id.enterprise_card_img);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		name.setText(User.username);
		String qr = User.QRCard;
		if (!AppUtil.isEntityString(qr)) {
			toast("暂无企业名片");
		} else if (qr.startsWith("http")) {
			card.loadImage(ImageLoaderFactory.create(this), qr, R.drawable.address_list_down);
		} else {
			try {
				card.setImageBitmap(encode(qr, 400));
			} catch (Exception e) {
				e.printStackTrace();
				toast("名片生成失败");
			}
		}
	}

	/** 用 zxing 把文字画成 size×size 的二维码 */
	static Bitmap encode(String text, int size) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				pixels[y * size + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.enterprise_card_back)
			finish();
	}
}
