package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.location.LocationInterface;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.model.Module_Modle;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class UiLogin extends BaseUi implements View.OnClickListener {
	private AutoCompleteTextView username;
	private EditText passwd;
	private TextView accountIcon, pwdIcon;
	private Button login;

	List<View> viewlist = new ArrayList<View>();
	ViewPager pager;
	
	MyAdatper adapter;
	private HttpClientUtil conn;
	TextView rigister ;

	SharedPreferences userInfo;

	
	private long TIME_DIFF = 2000;
	private long mLastBackTime = 0;

	ImageView delete;
	ImageView deletePwd;
	boolean isExit = false;

	private void exit() {
		long now = new Date().getTime();
		if (now - mLastBackTime < TIME_DIFF) {
			LocationApplication.getInstance().exit();
		} else {
			mLastBackTime = now;
			Toast.makeText(this, "再按一次退出效率大师", Toast.LENGTH_LONG).show();
		}
	}
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_login);
		LocationApplication.getInstance().addActivity(this);		
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);

		init();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}
    	
	/**
	 * 引导页图片
	 */
	int[] id = { R.drawable.yd1, R.drawable.yd2, R.drawable.yd3, R.drawable.yd4, 0 };

	private void init() {
		// 新功能首页
		if (getIntent().getIntExtra("code", 0) == 1) {
			for (int i = 0; i < id.length; i++) {
				View v = new View(getContext());
				v.setBackgroundResource(id[i]);
				viewlist.add(v);
			}
		}

		
		rigister = (TextView) findViewById(R.id.register);
		rigister.setOnClickListener(this);
		// 字体转化
		Typeface typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		// icon图标
		accountIcon = (TextView) findViewById(R.id.account_icon);
		accountIcon.setTypeface(typeface);
		pwdIcon = (TextView) findViewById(R.id.passwd_icon);
		login = (Button) findViewById(R.id.login);
		// icon图标
		pwdIcon.setTypeface(typeface);
		/**
		 * 忘记密码
		 */
		findViewById(R.id.repasswd).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://www.portal-service.example/Account/ForgotPassword");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		username = (AutoCompleteTextView) findViewById(R.id.username);
		// 邮箱后缀下拉框背景
		username.setDropDownBackgroundResource(R.drawable.dropdown_stroke_bg);
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.mList.clear();
				if (s.length() > 0) {
					delete.setVisibility(View.VISIBLE);
					for (int i = 0; i < emailArray.length; i++) {
						if (!s.toString().contains("@")) {
							adapter.mList.add(s.toString() + emailArray[i]);
						} else {
							adapter.mList.add(s.toString().split("@")[0] + emailArray[i]);
						}
					}
					for (int j = 0; j < adapter.mList.size(); j++) {
						if (!adapter.mList.get(j).contains(s.toString())) {
							adapter.mList.remove(j);
							j--;
						}
					}
					adapter.notifyDataSetChanged();
					// 弹出邮箱
					username.showDropDown();
				} else {
					delete.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});		
		// 邮箱下拉列表
		adapter = new MyAdatper(this);
		username.setAdapter(adapter);
		username.setThreshold(1);
		// 密码
		passwd = (EditText) findViewById(R.id.passwd);

		passwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					deletePwd.setVisibility(View.VISIBLE);
				} else {
					deletePwd.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pager = (ViewPager) findViewById(R.id.loginpager);
		pager.setAdapter(new pagerad(viewlist));
		if (userInfo.getBoolean("isLogin", false)) {
			pager.setVisibility(View.GONE);
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == viewlist.size() - 1) {
					pager.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		delete = (ImageView) findViewById(R.id.delete);
		deletePwd = (ImageView) findViewById(R.id.delete_psd);
		delete.setOnClickListener(this);
		deletePwd.setOnClickListener(this);

		pwdIcon = (TextView) findViewById(R.id.passwd_icon);
		login = (Button) findViewById(R.id.login);
		// 字体
		pwdIcon.setTypeface(typeface);

		username = (AutoCompleteTextView) findViewById(R.id.username);
		passwd = (EditText) findViewById(R.id.passwd);

		/**
		 * 邮箱登录
		 */
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acount = username.getText().toString();
				password = passwd.getText().toString();
				if (!AppUtil.isEntityString(acount)) {
					toast("请输入账号");
				} else if (!AppUtil.isEntityString(password)) {
					toast("请输入密码");
				} else if(!AppUtil.isOnLine(UiLogin.this)){
					AppUtil.noNetShowDialog(UiLogin.this);
				}else {
					showLoadBar();
					map.put("Email", username.getText().toString());
					map.put("Password", passwd.getText().toString());
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								conn = new HttpClientUtil(C.api.toLogin);
								String jsonResult = conn.post(map);
								Message msg = handler.obtainMessage();
								if (jsonResult.equals("401")) {
									msg.what = 401;
									handler.sendMessage(msg);
								} else {
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("result", jsonResult);
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-1);
							}
						}
					}).start();
				}
			}
		});

	}
	String acount, password;
	private Map<String, Object> map = new HashMap<String, Object>();
	String[] emailArray = { "@company-one.example", "@company-two.example", "@163.com", "@qq.com", "@sina.com" };

	class MyAdatper extends BaseAdapter implements Filterable {
		private MyFilter mFilter;
		private Context mContext;
		List<String> mList;

		public MyAdatper(Context context) {
			mContext = context;
			mList = new ArrayList<String>();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				TextView tv = new TextView(mContext);
				tv.setTextColor(getResources().getColor(R.color.gray));
				tv.setTextSize(16);
				tv.setPadding(6, AppUtil.dip2px(getApplicationContext(), 5), 2, AppUtil.dip2px(getApplicationContext(), 5));
				convertView = tv;
			}
			final TextView txt = (TextView) convertView;
			txt.setText(mList.get(position));
			return txt;
		}

		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new MyFilter();
			}
			return mFilter;
		}

		private class MyFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (MyAdatper.this.mList == null) {
					MyAdatper.this.mList = new ArrayList<String>();
				}
				results.values = MyAdatper.this.mList;
				results.count = MyAdatper.this.mList.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results.count > 0) {
					MyAdatper.this.notifyDataSetChanged();
				} else {
					MyAdatper.this.notifyDataSetInvalidated();
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dispatch:
			switch (msg.what) {
			case -1:
				hideLoadBar();
				toast("网络连接错误");
				break;
			case 401:
				hideLoadBar();
				toast("未授权登陆");
				break;
			case 1:
				hideLoadBar();
				String json=null;
				try {
					json = msg.getData().getString("result");
				} catch (NullPointerException e) {
					toast("网络错误,请重新尝试");
				}
				if(AppUtil.isEntityString(json)){
					
				}else{
					toast("网络错误");
					break ;
				}
				
				try {
					JSONObject contentJson = new JSONObject(json);				
					try {
						if (!contentJson.getBoolean("Flag")) {
							toast(contentJson.getString("Content"));
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent in = new Intent();
					Module_Modle.getInstance().addDataByJson(json);
					// 认证未完成时跳转认证页面，不再继续登录
					switch (contentJson.getInt("CAStatus")) {
					case 0:
						in.putExtra("id", contentJson.getString("Company"));
						in.putExtra("key", contentJson.getString("Key"));
						in.setClass(UiLogin.this, UiAttestation.class);
						startActivity(in);
						break dispatch;
					case 2:
						in.putExtra("id", contentJson.getString("Company"));
						in.putExtra("code", 2);
						in.putExtra("key", contentJson.getString("Key"));
						in.setClass(UiLogin.this, UiAttestation.class);
						startActivity(in);
						break dispatch;
					case 3:
						in.putExtra("id", contentJson.getString("Company"));
						in.putExtra("key", contentJson.getString("Key"));
						in.setClass(UiLogin.this, UiAttestationDetil.class);
						startActivity(in);
						break dispatch;
					default:
						User.userid = contentJson.getString("Id");
						User.username = contentJson.getString("Name");
						User.userkey = contentJson.getString("Key");
						// 详细信息
						User.Company = contentJson.getString("Company");
						User.Description = contentJson.getString("Description");
						User.PhoneNumber = contentJson.getString("PhoneNumber");
						User.Position = contentJson.getString("Position");
						User.TelPhone = contentJson.getString("TelPhone");
						User.Email = contentJson.getString("Email");
						User.QRCard	=contentJson.getString("QRCode");
						C.SET_FACE = contentJson.getBoolean("FaceLearning");

						System.out.println("学习"+C.SET_FACE);
						C.pushShow=contentJson.getBoolean("IsReceive");
						if (contentJson.getString("Header")!=null&&!contentJson.getString("Header").equals("null")) {
							User.iconurl = contentJson.getString("Header");
						}
						if (!User.iconurl.substring(0, 4).contains("http")) {
							User.iconurl = "http://www.123" + ".com.123.jpg";
						}
						// 监控设置
						if (contentJson.getInt("Interval")!=0) {
							mLocation.getInstance().init(UiLogin.this);
							mLocation.getInstance().setAlways(true);// 是否不停定位
							mLocation.getInstance().setRunInBack(true);// 是否后台运行
							mLocation.getInstance().setSend(true);// 是否上传
							mLocation.getInstance().setTime(contentJson.getInt("Interval")*1000*60);
							mLocation.getInstance().getLocationNow(new LocationInterface() {
								@Override
								public void reLocation(String address, double longitude, double latitude,AMapLocation amapLocation) {
								}
		
								@Override
								public void error(String errorMessage) {
								}
							});
						}
					break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
				
				SharedPreferences.Editor editor = userInfo.edit();
				editor.putString("Acount", acount);
				editor.putString("Password", password);
				editor.putBoolean("isLogin", true);
				editor.putBoolean("pushShow", C.pushShow);
				editor.commit();
				
				C.key = User.userkey;
				C.userId = User.userid;
				C.api.refush(C.key);
				Url.getInstance().setUserId(User.userkey);
				
				SharedPreferences.Editor mEditor = UiLogin.this.getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
				mEditor.putString("key", User.userkey);
				mEditor.putString("UserId", User.userid);
				mEditor.commit();
				C.api.refush(User.userkey);
				toastOK("登录成功");
				JPushInterface.setAlias(UiLogin.this,User.userid,  new TagAliasCallback() {
		            private boolean retried;

		            @Override
		            public void gotResult(int code, String alias, Set<String> tags) {
		                if(code == 0) {
		                	Logger.v("设置极光推送别名成功");
		                } else {
		                	Logger.v("设置极光推送别名失败，错误码：%s",code);
		                	// Retried once only; a later connection change sets the alias again.
		                	if (!retried) {
		                		retried = true;
		                		JPushInterface.setAlias(UiLogin.this, User.userid, this);
		                	}
		                }
		                
		            }
		        });
				MapAllMembers.getInstance();
				Intent i = new Intent();
				i.setClass(getApplicationContext(), UiMain.class);
				startActivity(i);
				
				//清除二维码扫描数据
				AppUtil.cleanSharedPreferences(UiLogin.this, "signInfo");
				finish();
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			Intent intent = new Intent(this, UiRegister.class);
			startActivity(intent);
			Log.e("22222", "222222222222");
			break;
		case R.id.delete:
			username.setText("");
			break;
		case R.id.delete_psd:
			passwd.setText("");
			break;
		}
	}
	class pagerad extends PagerAdapter {
		List<View> viewLists;

		public pagerad(List<View> lists) {
			this.viewLists = lists;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(viewLists.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {	
			return view == object;
		}

		@Override
		public Object instantiateItem(View view, int position) {		
			((ViewPager) view).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}
	}
}
