package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.Intents;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.util.AppUtil;

/**
 * 扫描到的MeCard名片
 */
public class UiMECardShow extends BaseUi implements View.OnClickListener {

	TextView cardName, cardPosition, cardEmail, cardTEL, cardURL;
	TextView cardORG, cardADR, cardNote; // 单位、地址、备注
	TextView cardBack; //返回
	Button saveCardInfoBtn;
	String userName, position, useremail, enterpaise, tel, url, adr, note;
	String[] mecard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_mecard_show);
		init();
		setCardInfo();
	}

	/**
	 * 获取mecard必须字段
	 */
	private void setCardInfo() {
		int scanFlag = getIntent().getIntExtra("scanTag", 10);
		String newResult = getIntent().getStringExtra("scan");
		Log.e("Scan", newResult);
		if (scanFlag != 10 || newResult == null) {

		}
		else {
			try{
			mecard = newResult.split(";", 1000);	
			userName = getInfoByFlag("N:");
			position = getInfoByFlag("TITLE:");
			useremail = getInfoByFlag("EMAIL:");
			enterpaise = getInfoByFlag("ORG:");
			tel = getInfoByFlag("TEL:");
			url = getInfoByFlag("URL:");
			adr = getInfoByFlag("ADR:");
			note = getInfoByFlag("NOTE:");

			if (AppUtil.isEntityString(userName))
				cardName.setText(userName.substring(2));

			if (AppUtil.isEntityString(position))
				cardPosition.setText(position.substring(6));

			if (AppUtil.isEntityString(useremail))
				cardEmail.setText(useremail.substring(6));

			if (AppUtil.isEntityString(enterpaise))
				cardORG.setText(enterpaise.substring(4));

			if (AppUtil.isEntityString(tel))
				cardTEL.setText(tel.substring(4));

			if (AppUtil.isEntityString(url))
				cardURL.setText(url.substring(4));

			if (AppUtil.isEntityString(adr))
				cardADR.setText(adr.substring(4));
			
			if (AppUtil.isEntityString(note))
				cardNote.setText(note.substring(5));
			
			saveCardInfoBtn.setOnClickListener(this);
			}catch (Exception e) {
				Intent intent = new Intent(this, UiScanResult.class);
				intent.putExtra("scan", newResult);
				startActivity(intent);
				this.finish();
			}
			
			
		}
	}

	/**
	 * 查找包含指定标记的字段
	 * @param flag 字段标记
	 * @return 第一个包含该标记的字段，没有则为null
	 */
	public String getInfoByFlag(String flag) {
		String s = null;

		for (int i = 0; i < mecard.length; i++) {

			if (mecard[i].contains(flag)) {
				s = mecard[i];
				break;
			}
		}
		return s;
	}

	// 初始化
	private void init() {
		cardName = (TextView) findViewById(R.id.card_user_name);
		cardPosition = (TextView) findViewById(R.id.card_user_position);
		cardEmail = (TextView) findViewById(R.id.card_user_email);
		cardORG = (TextView) findViewById(R.id.card_user_org);
		cardTEL = (TextView) findViewById(R.id.card_user_cellphone);
		cardURL = (TextView) findViewById(R.id.card_user_url);
		cardADR = (TextView) findViewById(R.id.card_info_adr);
		cardNote = (TextView) findViewById(R.id.card_user_tel);

		saveCardInfoBtn = (Button) findViewById(R.id.save_card);
		cardBack = (TextView) findViewById(R.id.card_back);

		cardBack.setTypeface(gettypeface());
		cardBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_back:
			finish();
			break;
		case R.id.save_card:
			
				if (tel==null) {
					toast("电话不能为空");
				}else {
				Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				intent.setType("vnd.android.cursor.item/person");
				intent.setType("vnd.android.cursor.item/contact");
				intent.setType("vnd.android.cursor.item/raw_contact");
				if (AppUtil.isEntityString(userName)) {
					intent.putExtra(Intents.Insert.NAME, userName.substring(2));					

					if (AppUtil.isEntityString(position)) {
						intent.putExtra(Intents.Insert.JOB_TITLE, position.substring(6));
					}

					if (AppUtil.isEntityString(useremail)) {
						intent.putExtra(Intents.Insert.EMAIL, useremail.substring(6));
					}

					if (AppUtil.isEntityString(enterpaise)) {
						intent.putExtra(Intents.Insert.COMPANY, enterpaise.substring(4));
					}

					if (AppUtil.isEntityString(tel)) {
						intent.putExtra(Intents.Insert.PHONE, tel.substring(4));
					}
					
					if (AppUtil.isEntityString(note)) {
						intent.putExtra(Intents.Insert.NOTES, note.substring(5));
					}
					

					startActivity(intent);

				} else {
					toast("名字为空!");
				}
				}

			break;
		default:
			break;
		}
	}

}
