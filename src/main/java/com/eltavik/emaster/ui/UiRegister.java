/*
 * Runs a registration screen that collects a company name, email, phone and verification code,
 * checks them locally, and posts them to the server on background threads. Requesting a code
 * disables the code button for a 120-second countdown, then sends the phone number to the
 * send-code endpoint. Both worker threads pass the server's JSON result code to the shared
 * handler, which hides the loading bar and shows a toast or a success dialog. The code-request
 * path keeps message numbers 2001 to 2003, while registration remaps to -1, 0 and 1, so the
 * handler can tell the two apart.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiRegister extends BaseUi implements View.OnClickListener {
	int codetime = 120;
	String codeText;

	TextView nameIcon, emailIcon, phoneIcon, codeIcon;
	TextView codeBtn, login, agreement;

	ImageView nameDel, emailDel, phoneDel;

	EditText name, email, phone, code;
	Button register;
	HttpClientUtil conn;
	/**
	 * Replaced on each code request; the handler cancels it on failed sends, so it is always
	 * assigned before getCode can post a reply.
	 */
	CountDownTimer timer;

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_rerister);
		Log.e("33", "3333");
		init();
		Log.e("44", "4444");

	}

	void init() {
		initView();

	}

	/**
	 * Binds every widget, puts the icon glyph strings into the icon views, and routes all four
	 * clickable views to onClick.
	 */
	void initView() {
		nameIcon = (TextView) findViewById(R.id.register_name_icon);
		nameIcon.setText(R.string.people);
		nameDel = (ImageView) findViewById(R.id.register_name_delete);
		emailIcon = (TextView) findViewById(R.id.register_email_icon);
		emailIcon.setText(R.string.email);
		emailDel = (ImageView) findViewById(R.id.register_delete_email);
		phoneIcon = (TextView) findViewById(R.id.register_phone_icon);
		phoneIcon.setText(R.string.phone);
		phoneDel = (ImageView) findViewById(R.id.register_phone_delete);
		code = (EditText) findViewById(R.id.register_code);
		codeIcon = (TextView) findViewById(R.id.register_code_icon);
		codeIcon.setText(R.string.code);
		name = (EditText) findViewById(R.id.register_name);
		email = (EditText) findViewById(R.id.register_email);
		phone = (EditText) findViewById(R.id.register_phone);
		code = (EditText) findViewById(R.id.register_code);
		register = (Button) findViewById(R.id.register);
		codeBtn = (TextView) findViewById(R.id.codebtn);
		agreement = (TextView) findViewById(R.id.agreement);
		login = (TextView) findViewById(R.id.login);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
		agreement.setOnClickListener(this);
		settexttypeface(nameIcon, phoneIcon, codeIcon, emailIcon);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.codebtn:
			System.out.println(phone.getText().toString());
			if (phone.getText().toString().equals("")) {
				toast("请输入手机号");
			} else {
				// Only the length is tested, so any 11-character entry passes.
				if (phone.getText().length() != 11) {
					toast("请输入正确手机号");
				} else {
					// Disabled before the timer starts so taps during the countdown cannot start a
					// second timer and request.
					codeBtn.setClickable(false);
					// 120 s cooldown before another code can be requested
					timer = new CountDownTimer(120000L, 1000L) {
						@Override
						public void onTick(long millisUntilFinished) {
							// Integer division of the remaining time, e.g. 119400 ms left shows
							// 119.
							codeBtn.setText((millisUntilFinished / 1000L)
									+ "秒后重新发送");
						}

						@Override
						public void onFinish() {
							codeBtn.setText("发送验证码");
							codeBtn.setClickable(true);
						}
					};

					timer.start();
					// The countdown runs before the reply arrives; a 2001 or 2002 reply cancels it
					// and resets the button.
					getCode(phone.getText().toString());
				}
			}
			break;
		case R.id.login:
			finish();
			break;
		case R.id.register:
			if (check()) {
				register();
			}

			break;
		case R.id.agreement:
			forward(UiAgreement.class);
			break;
		}
	}

	/**
	 * Stops at the first empty or malformed field, toasting its message, in the order name, email,
	 * email format, phone, code; the phone is checked here only for emptiness.
	 */
	boolean check() {
		if (name.getText().toString().equals("")) {
			toast("请填写公司名");
			return false;
		}
		if (email.getText().toString().equals("")) {
			toast("请填邮箱");
			return false;
		}
		if (!isEmail(email.getText().toString())) {
			toast("邮箱格式不正确");
			return false;
		}
		if (phone.getText().toString().equals("")) {
			toast("请填写手机号");
			return false;
		}
		if (code.getText().toString().equals("")) {
			toast("请填写验证码");
			return false;
		}

		return true;
	}

	/**
	 * The phone goes into the URL query while the posted map stays empty; each recognised server
	 * code is forwarded unchanged as the message number.
	 */
	void getCode(final String phone) {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				conn = new HttpClientUtil(C.api.sendCode + "phone=" + phone);
				String result = conn.post(map);

				JsonUtil.checkJson(result, new JsonUtil.checkedJsonInterface() {

					@Override
					public void checkedJson(int code, String result) {
						switch (code) {
						case 2001:
							handler.sendEmptyMessage(2001);
							break;
						case 2002:
							handler.sendEmptyMessage(2002);
							break;
						case 2003:
							handler.sendEmptyMessage(2003);
							break;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Field values are read on the worker thread; server code 2001 becomes message -1, 2002
	 * becomes 0 carrying the server text, and 2003 becomes 1.
	 */
	void register() {
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Email", email.getText().toString());
				map.put("ComanyName", name.getText().toString());
				map.put("Code", code.getText().toString());
				map.put("Phone", phone.getText().toString());
				conn = new HttpClientUtil(C.api.register);
				String result = conn.post(map);

				JsonUtil.checkJson(result, new JsonUtil.checkedJsonInterface() {

					@Override
					public void checkedJson(int code, String result) {
						// Shared by the 2002 and 2003 branches, since only one branch runs per
						// reply.
						Message mm = new Message();
						Bundle bb = new Bundle();
						switch (code) {
						case 2001:
							Message m = new Message();
							Bundle b = new Bundle();
							b.putString("re", result);
							m.setData(b);
							m.what = -1;
							handler.sendMessage(m);
							break;
						case 2002:
							bb.putString("re", result);
							mm.setData(bb);
							mm.what = 0;
							handler.sendMessage(mm);
							break;
						case 2003:
							bb.putString("re", result);
							mm.setData(bb);
							mm.what = 1;
							handler.sendMessage(mm);
							break;
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Created with the activity on the UI thread, so view and dialog work here happens on that
	 * thread; every message first hides the loading bar.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadBar();
			switch (msg.what) {
			case 0:
				toast(msg.getData().getString("re"));
				break;
			case -1:
				toast("网络错误");
				break;
			case 1:
				// The dialog's only button dismisses it and closes the registration screen.
				new AlertDialog.Builder(UiRegister.this)
						.setTitle("提示")
						.setMessage("恭喜！您已注册成功，密码已发送到手机")
						.setNegativeButton("去登录",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}

								}).show();
				break;
			// Failed sends cancel the countdown and re-enable the button so the user can retry at
			// once; a successful send (2003) leaves the countdown running.
			case 2001:
				toast("网络错误");
				timer.cancel();
				codeBtn.setText("发送验证码");
				codeBtn.setClickable(true);
				break;
			case 2002:
				toast("发送失败");
				timer.cancel();
				codeBtn.setText("发送验证码");
				codeBtn.setClickable(true);
				break;
			case 2003:
				toast("发送成功");
				break;
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
	}

	public boolean isEmail(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();

	}

}
