package com.eltavik.emaster.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机通讯录选一个联系人：返回 resultCode 2018，extras "name"、"cellphone"（新建联系人界面导入用）。
 */
public class UiContacts extends BaseUi implements View.OnClickListener {
	public static final int RESULT_CONTACT = 2018;

	TextView back;
	ListView listview;
	List<String[]> contacts = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ui_phone_contacts);
		back = (TextView) findViewById(R.id.contacts_back);
		listview = (ListView) findViewById(R.id.contacts_list);
		back.setText(R.string.back);
		back.setTypeface(gettypeface());
		back.setOnClickListener(this);
		loadContacts();
		if (contacts.size() == 0)
			toast("通讯录为空");
		listview.setAdapter(new ContactAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("name", contacts.get(position)[0]);
				data.putExtra("cellphone", contacts.get(position)[1]);
				setResult(RESULT_CONTACT, data);
				finish();
			}
		});
	}

	/** 读取通讯录里每个电话号码及其联系人姓名 */
	void loadContacts() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			if (cursor == null)
				return;
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				contacts.add(new String[] { cursor.getString(0), number == null ? "" : number.replace(" ", "") });
			}
		} catch (Exception e) {
			// 没有读通讯录的权限
			e.printStackTrace();
			toast("无法读取通讯录");
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contacts_back)
			finish();
	}

	class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.list_item_string, null);
			((TextView) convertView.findViewById(R.id.listitenstring_name)).setText(contacts.get(position)[0]);
			((TextView) convertView.findViewById(R.id.listitenstring_right)).setText(contacts.get(position)[1]);
			return convertView;
		}
	}
}
