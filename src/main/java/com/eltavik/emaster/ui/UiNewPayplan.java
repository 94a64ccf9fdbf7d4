/*
 * Drives a screen for creating or editing a repayment plan: an optional "id" extra switches it
 * into edit mode, and "cid" is sent back as ContractId. init fills the period and member lists,
 * then initdata loads any existing plan on a worker thread into map. The handler's message 2
 * builds the adapter and the five form rows through getview. Picks land in shared fields
 * (SignDate, State, OwnerId) and in the edit/text arrays, and the send button PUTs or POSTs them
 * from another thread. The handler reports the outcome on the main thread, and a separate photo
 * pick, crop and upload path reports through message 1.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog.OnDateSetListener;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.model.SubAllMembers;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.TagModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.BitmapUtils;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UiNewPayplan extends BaseUi implements OnClickListener {

	
	TextView check20;
	TextView addressicon, twocodeicon, back, send, check;

	LinearLayout address, more, twocode;
	TextView name;
	boolean isedit;
	ListView listview;
	ExpandImageView editimg_item_icon;
	private PopupWindow popupWindow;
	int clicknow;
	TextView ui_examination_title;
	HttpClientUtil conn;

	// 拍照
	private LinearLayout photoLayout;
	// 取消
	private LinearLayout cancelLayout;
	// 相册选取
	private LinearLayout albumLayout;

	private Bitmap bitmap;

	private View translucent;
	FrameLayout layout;
	
	private ScrollView newaddress_rootlayout;

	/**
	 * Fragment tag passed to show() when the date picker dialog is opened from a date row.
	 */
	private final static String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";

	private String clientid;

	private List<StringModel> clientlistscreenlist;

	private ImageLoader imageLoader;

	/**
	 * Filled by getdate; month is the zero-based Calendar.MONTH, so every place that displays it
	 * adds 1.
	 */
	private int sysyear, month, day, hour, min, sec;

	Bitmap iconbm;

	/**
	 * 下面是系统api拍照和选择图片的相关方法和字段
	 * */
	private static final String PHOTO_FILE_NAME = "my_face.jpg";

	private String FindDate, StageName, StageVal, EstDate, StageId;
	
	/**
	 * Request codes that route each returned activity result in onActivityResult: camera, gallery,
	 * then crop.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照

	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪

	private File tempFile;

	private File file;

	private String uploadResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_newaddress);
		init();
	}

	String time;
	String tags;

	/**
	 * True only when an id was passed in; getview then fills rows from map instead of defaults,
	 * and the handler may lock the fields.
	 */
	boolean isshowvalue;
	List<TagModel> list = new ArrayList<TagModel>();

	/**
	 * id and cid must be read before initview, because initview picks the screen title from id.
	 */
	void init() {
		id = getIntent().getStringExtra("id");
		cid = getIntent().getStringExtra("cid");
		imageLoader = ImageLoaderFactory.create(UiNewPayplan.this);
		initview();
		
		// Periodlist is static and shared by every instance, so it is cleared first; without this
		// each new screen would append twelve more entries. The list holds "1期" to "12期", and list
		// position p later becomes State p+1.
		Periodlist.clear();
        for (int i = 0; i < 12; i++) {
        	Periodlist.add((i+1)+ "期");
		}
        
        for (int i = 0; i < monery.length; i++) {
        	monerylist.add(monery[i]);
		}

		initdata();
	}

	/**
	 * Index 0 is Periodlist and index 1 is clientlist; the field item selects which one the
	 * drop-down ListView shows.
	 */
	List<List<Object>> taglist = new ArrayList<List<Object>>();
	Map<String, String> map = new HashMap<String, String>();
	Map<String, String> tagmap = new HashMap<String, String>();
	List<Object> addresslist = new ArrayList<Object>();
	List<Object> crmSalesstagelist = new ArrayList<Object>();
	List<TagModel> tagitemlist = new ArrayList<TagModel>();
	/**
	 * 0 when the period row opened the drop-down, 1 when the owner row did; read by the adapter
	 * and by the list click listener.
	 */
	int item = 0;
	String sex = "0";
	private String id = "";
	String iconurl = "";
	String cid = "";
	String tag = "", tag1 = "";
	String OwnerId = "";

	/**
	 * The members are copied in the map's key iteration order. The two taglist.add calls fix the
	 * 0/1 index meaning used by item.
	 */
	void initdata() {

		for (Integer i : MapAllMembers.getInstance().keySet()) {
			clientlist.add(MapAllMembers.getInstance().get(i));
		}

		taglist.add(Periodlist);
		taglist.add(clientlist);

		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					// Only edit mode fetches the plan. Message 2 is sent afterwards in every case
					// that throws no exception, so the form is built even when the fetch fails.
					if (id != null && !id.equals("")) {
						isshowvalue = true;
						conn = new HttpClientUtil(C.api.repaymentplan + id);
						String chancejson = conn.get();
						if (chancejson != null) {
							JSONObject chance = new JSONObject(chancejson);

							if (chance.getBoolean("Flag")) {
								JSONObject temp = chance.getJSONObject("Content");
								// SignDate keeps the full PlanDate string and is sent back
								// unchanged unless the date picker replaces it. The date row shows
								// only its first ten characters.
								State = temp.getString("Count");
								SignDate = temp.getString("PlanDate");
								OwnerId = temp.getString("OwnerId");

								map.put(edititem[0],
										temp.getString("PlanDate").substring(0, 10));
								map.put(edititem[1], temp.getString("Count"));
								map.put(edititem[2], temp.getString("Price"));
								// If getMembersById finds no one, the owner row is left blank.
								map.put(edititem[3], MapAllMembers.getInstance().getMembersById(temp.getString("OwnerId")) != null
										? MapAllMembers.getInstance().getMembersById(temp.getString("OwnerId")).getName() : "");
								map.put(edititem[4], temp.getString("Text"));

							} else {
								// Message -2 has no case in the handler, so it only hides the load
								// bar.
								handler.sendEmptyMessage(-2);
							}
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	EditText company, duty, remark, relationremark;

	/**
	 * initview
	 * */
	void initview() {

		// Must run before any date row is built, since those rows use sysyear/month/day as their
		// default text and as the picker's start date.
		getdate();

		listview = (ListView) findViewById(R.id.newaddress_checklist);
		editlayout = (LinearLayout) findViewById(R.id.newaddress_editlayout);
		translucent = findViewById(R.id.newaddress_translucent);
		layout = (FrameLayout) findViewById(R.id.newaddress_layout);

		back = (TextView) findViewById(R.id.uinewaddress_back);
		send = (TextView) findViewById(R.id.uinewaddress_send);

		ui_examination_title = (TextView) findViewById(R.id.ui_examination_title);
		if (id != null && !id.equals("")) {
			ui_examination_title.setText("修改回款计划");
		} else {
			ui_examination_title.setText("新建回款计划");
		}

		back.setText(R.string.back);
		send.setText(R.string.crm_duihao);

		settexttypeface(back, send);
		
		newaddress_rootlayout = (ScrollView) findViewById(R.id.newaddress_rootlayout);

		settextcolor(-1, back, send);

		back.setOnClickListener(this);
		send.setOnClickListener(this);
		// Sending stays disabled until message 2 has filled edit[]; reading edit[2] before then
		// would hit a null entry.
		send.setClickable(false);
		translucent.setOnClickListener(this);

		// One listener serves both drop-downs, with item telling which list was tapped. Choosing
		// the third period entry ("3期") sets text[1] to "3期 ▼" and State to "3". Choosing a member
		// updates text[3] and OwnerId, and the list then animates away.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (item == 1) {
					text[3].setText(((SubAllMembers) taglist.get(item)
							.get(arg2)).getName() + " ▼");
					OwnerId = ((SubAllMembers) taglist.get(item).get(arg2)).getId();
				}

				if (item == 0) {
					text[1].setText(taglist.get(item).get(arg2) + " ▼");
				     State = (arg2+1)+"";
				}
				
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(UiNewPayplan.this, R.anim.out);
				listview.setAnimation(hyperspaceJumpAnimation);
				listview.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Builds one row for each edititem entry according to edititemtype. Every index gets non-null
	 * edit[i] and text[i] entries, so the handler's lock loop and the send code can index them
	 * without null checks.
	 */
	void getview() {

		// Shared placeholder stored in edit[i] for rows that have no real text field.
		EditText temp = new EditText(this);
		temp.setText("temp");
		// Clears earlier rows so that a rebuild does not duplicate the form.
		editlayout.removeAllViews();
		for (int i = 0; i < edititem.length; i++) {
			final int n = i;
			switch (edititemtype[i]) {
			case 1:
				View vv = getLayoutInflater()
						.inflate(R.layout.edittext_item, null);
				TextView named = (TextView) vv
						.findViewById(R.id.edittext_item_name);
				named.setText(edititem[i]);
				EditText e = (EditText) vv.findViewById(R.id.edittext_item_edit);
				edit[i] = e;
				text[i] = new TextView(this);

				// In edit mode the value comes from map under the row's label; users other than
				// the plan's owner cannot focus the field.
				if (isshowvalue) {
					e.setText(map.get(edititem[i]));
					if (!User.userid.equals(OwnerId)) {
						e.setFocusable(false);
					}

				
				}
				
				// The price row (index 2) accepts digits only.
				if (n==2) {
					e.setInputType(InputType.TYPE_CLASS_NUMBER);
				}

				editlayout.addView(vv);
				break;
			// Drop-down rows: index 1 is the period and index 3 is the owner. A tap sets item,
			// refreshes the adapter so getCount reads the matching list, then slides the ListView
			// in.
			case 2:
				View v20 = getLayoutInflater().inflate(R.layout.edittag_item,
						null);
				TextView name20 = (TextView) v20
						.findViewById(R.id.edittag_item_name);
				name20.setText(edititem[i]);
				check20 = (TextView) v20
						.findViewById(R.id.edittag_item_check);
				check20.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (n == 1) {
							item = 0;
						}

						if (n == 3) {
							item = 1;
						}
						
						if(ad==null){
							toast("没有获取到数据");
						}else{
							ad.notifyDataSetChanged();
							Animation JumpAnimation = AnimationUtils
									.loadAnimation(UiNewPayplan.this, R.anim.in);
							listview.setAnimation(JumpAnimation);
							listview.setVisibility(View.VISIBLE);
						}

					}
				});

				// Kept in text[] so the list click listener can rewrite this row's label after a
				// pick.
				text[i] = check20;
				// These are defaults for a new plan. In edit mode the loaded values stay and the
				// text is set just below from map.
				try {
					if (n == 3 && !isshowvalue) {
						text[3].setText(User.username
								+ " ▼");
						OwnerId = User.userid;
					}
					if (n==1 && !isshowvalue) {
						// The first period entry, "1期", is the default, so State starts at "1".
						text[1].setText(taglist.get(0).get(0)+" ▼");
						State = "1";
					}
				} catch (Exception e1) {
				}

				if (isshowvalue) {
					check20.setText(map.get(edititem[i])+" ▼");
					if (!User.userid.equals(OwnerId)) {
						check20.setFocusable(false);
					}
					
					// The period of an existing plan cannot be changed; the row is made
					// unclickable and greyed out.
					if (n==1) {
						check20.setClickable(false);
						check20.setFocusable(false);
						check20.setTextColor(getResources().getColor(R.color.black_half));
					}

				}
				clicknow = n;
				edit[i] = temp;

				editlayout.addView(v20);
				break;
			// Date row: shows today by default (month+1 because Calendar months start at 0). A
			// pick of monthOfYear 2, dayOfMonth 5 gives text ending "-3-5", with no zero padding.
			// Only row 0 writes the result into SignDate.
			case 3:
				View v14 = getLayoutInflater().inflate(R.layout.edittag_item,
						null);
				TextView name14 = (TextView) v14
						.findViewById(R.id.edittag_item_name);
				name14.setText(edititem[i]);
				final TextView check14 = (TextView) v14
						.findViewById(R.id.edittag_item_check);
				check14.setText(sysyear + "-" + (month + 1) + "-" + day);
				check14.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentManager fm = getSupportFragmentManager();
						CalendarDatePickerDialog
								.newInstance(
										new OnDateSetListener() {
											@Override
											public void onDateSet(
													CalendarDatePickerDialog dialog,
													int year, int monthOfYear,
													int dayOfMonth) {
												time = year + "-"
														+ (monthOfYear + 1)
														+ "-" + dayOfMonth;
												if (n == 0) {
													SignDate = time;
												}

												check14.setText(time);

											}
										}, sysyear, month, day).show(fm,
										FRAG_TAG_DATE_PICKER);
					}
				});

				edit[i] = temp;
				text[i] = new TextView(this);
				if (isshowvalue) {
					check14.setText(map.get(edititem[i]));
					if (!User.userid.equals(OwnerId)) {
						check14.setFocusable(false);
					}


				}

				editlayout.addView(v14);
				break;
			case 4:
				View v4 = getLayoutInflater().inflate(R.layout.editcheck_item,
						null);
				TextView name4 = (TextView) v4
						.findViewById(R.id.editcheck_item_name);
				name4.setText(edititem[i]);

				final RadioGroup rr = (RadioGroup) v4
						.findViewById(R.id.editcheck_item_radio);
				RadioButton y = (RadioButton) v4
						.findViewById(R.id.editcheck_item_radioButton1);
				RadioButton no = (RadioButton) v4
						.findViewById(R.id.editcheck_item_radioButton2);
				final LinearLayout checkeditlayout = (LinearLayout) v4
						.findViewById(R.id.editcheck_item_editlayout);

				final EditText ed = (EditText) v4
						.findViewById(R.id.editcheck_item_edit);

				y.setText("无折扣");
				no.setText("有折扣");
				edit[i] = ed;

				rr.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.editcheck_item_radioButton1:
							sex = "1";
							checkeditlayout.setVisibility(View.GONE);
							break;
						case R.id.editcheck_item_radioButton2:
							sex = "2";
							checkeditlayout.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
				text[i] = new TextView(this);
				if (isshowvalue) {
					if (map.get(edititem[i]).equals("0.0")) {
						y.setChecked(true);
						no.setChecked(false);
					} else {
						y.setChecked(false);
						no.setChecked(true);
						ed.setText(map.get(edititem[i]));
					}
					if (!User.userid.equals(OwnerId)) {
						rr.setFocusable(false);
					}
		
				}

				editlayout.addView(v4);
				break;
			}

		}

	}

	/**
	 * Back first closes an open drop-down list; only a second press leaves the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uinewaddress_back:
			if (listview.getVisibility() == View.VISIBLE) {
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(this, R.anim.out);
				listview.setAnimation(hyperspaceJumpAnimation);
				listview.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		case R.id.uinewaddress_send:

			// isnull checks the plan date, the price text and the owner; the description row is
			// not required.
			if (isnull(SignDate, edit[2].getText().toString(),OwnerId)) {
				toast("请完成表单");
			} else {

				// When id is set, the update is a PUT to repaymentplan+id; both carry cid as
				// ContractId.
				if (id != null && !id.equals("")) {
					// Count is taken from State, not from a text field; edit[4] is the description
					// row.
					final Map<String, Object> map = new HashMap<String, Object>();
					map.put("ContractId", cid);
					map.put("PlanDate", SignDate);
					map.put("Count", State);
					map.put("Price", edit[2].getText().toString());
					map.put("OwnerId", OwnerId);
					map.put("Text", edit[4].getText().toString());
					

					showLoadBar();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								conn = new HttpClientUtil(C.api.repaymentplan
										+ id);
								String content = conn.put(map);
								if (content != null) {
									JSONObject json = new JSONObject(content);
									if (json.getBoolean("Flag")) {
										handler.sendEmptyMessage(3);

									} else {
										handler.sendEmptyMessage(-1);
									}
								} else {
									handler.sendEmptyMessage(-1);
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-1);
							}
						}
					}).start();
				} else {
					// Creating sends the same fields as editing, but POSTs them to newpaymentplan.
					final Map<String, Object> map = new HashMap<String, Object>();
					map.put("ContractId", cid);
					map.put("PlanDate", SignDate);
					map.put("Count", State);
					map.put("Price", edit[2].getText().toString());
					map.put("OwnerId", OwnerId);
					map.put("Text", edit[4].getText().toString());

					showLoadBar();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								conn = new HttpClientUtil(C.api.newpaymentplan);
								String content = conn.post(map);
								if (content != null) {
									final JSONObject json = new JSONObject(content);
									if (json.getBoolean("Flag")) {
										handler.sendEmptyMessage(3);
									} else {
										// When Flag is false, the server's Content text is shown
										// instead of the generic network error. This runs on the
										// UI thread because it touches views and bypasses the
										// handler.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													hideLoadBar();
													toast(json.getString("Content"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});

									}
								} else {
									handler.sendEmptyMessage(-1);
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-1);
							}
						}
					}).start();
				}

			}
			break;
		// Opens the photo source popup from the bottom and fades in the translucent overlay. The
		// popup rows use this same onClick, which is what routes the carme, photo and can cases
		// below.
		case R.id.editimg_item_icon:
			View view = LayoutInflater.from(this).inflate(
					R.layout.selecticon, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// 需要设置一下此参数，点击外边可消失
			popupWindow.setOutsideTouchable(true);
			// 渐变动画
			Animation apl = new AlphaAnimation(0, 1);
			apl.setDuration(300);
			translucent.setAnimation(apl);
			translucent.setVisibility(View.VISIBLE);
			// 设置动画
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			popupWindow.setFocusable(false);
			popupWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			photoLayout = (LinearLayout) view.findViewById(R.id.carme);
			photoLayout.setOnClickListener(this);
			albumLayout = (LinearLayout) view.findViewById(R.id.photo);
			albumLayout.setOnClickListener(this);
			cancelLayout = (LinearLayout) view.findViewById(R.id.can);
			cancelLayout.setOnClickListener(this);
			break;
		// When external storage is mounted, the camera writes to PHOTO_FILE_NAME there;
		// onActivityResult later reads that same path back for cropping.
		case R.id.carme:
			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (hasSDcard()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
			}
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

			break;
		case R.id.photo:
			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);

			// Gallery pick limited to images; the chosen Uri arrives in onActivityResult and goes
			// to crop.
			Intent intentCamera = new Intent(Intent.ACTION_PICK);
			intentCamera.setDataAndType(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intentCamera, PHOTO_REQUEST_GALLERY);
			break;

		case R.id.can:
			popupWindow.dismiss();
			// 渐变动画
			Animation alp = new AlphaAnimation(1, 0);
			alp.setDuration(300);
			translucent.setAnimation(alp);
			translucent.setVisibility(View.GONE);

			break;
		// Same dismissal as cancel: closes the popup and fades out the overlay.
		case R.id.translucent:
			popupWindow.dismiss();
			// 渐变动画
			Animation alpTrans = new AlphaAnimation(1, 0);
			alpTrans.setDuration(300);
			translucent.setAnimation(alpTrans);
			translucent.setVisibility(View.GONE);

			break;
		}

	}

	/**
	 * Runs on the main thread and hides the load bar first for every message. -1 is a network
	 * error, 1 an upload result, 2 builds the form, and 3 means the plan was saved.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			hideLoadBar();
			switch (msg.what) {
			case -1:
				toast("网络错误");
				break;
			case 1:
				String result = msg.getData().getString("result");
				if (!AppUtil.isEntityString(result)) {
					toast("上传失败");
					return;
				} else {

					try {
						JSONObject jsonObject = new JSONObject(result);
						boolean flag = jsonObject.getBoolean("Flag");
						if (flag) {
							toastOK("上传成功");
							// On success the cropped bitmap is shown and the returned Id is kept
							// in iconurl.
							editimg_item_icon.setImageBitmap(iconbm);
							iconurl = jsonObject.getString("Id");
						} else {
							toast("上传失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				break;
			case 2:
				newaddress_rootlayout.scrollTo(0, 0);
				
				// The adapter must exist before getview, because the drop-down rows call
				// notifyDataSetChanged on it.
				ad = new adapter();
				listview.setAdapter(ad);
				getview();
				// Locks the fields when the current user is not the plan's owner.
				if (isshowvalue && !User.userid.equals(OwnerId)) {
					
					for (int i = 0; i < edit.length; i++) {
						edit[i].setFocusable(false);
					}
				}
				
				// Enabled only now, once edit[] holds every row.
				send.setClickable(true);
				break;
			case 3:
				// isshowvalue tells an update from a creation for the success message; the screen
				// then closes.
				if (isshowvalue) {
					toast("修改回款计划成功");
				} else {
					toast("新建回款计划成功");
				}
				finish();
				break;
			default:
				break;
			}
		};
	};
	private LinearLayout editlayout;

	/**
	 * Taken from AppUtil.getdateymd when the screen is created and used as the default SignDate,
	 * so a new plan has a date even if the picker is never opened.
	 */
	String nowdate = AppUtil.getdateymd();

	String ChanceId = "";

	String CustomerId = "";

	String SignDate = nowdate;

	String StartDate = nowdate;

	String EndDate = nowdate;

	String SignerId = "";

	String CustSigner = "";

	String State = "";

	String PayType = "";

	String Tags = "";

	String ContractNo = "";

	/**
	 * Static, so the list outlives each screen; init clears it before refilling.
	 */
	static List<Object> Periodlist = new ArrayList<Object>();

	List<Object> clientlist = new ArrayList<Object>();

	List<Object> monerylist = new ArrayList<Object>();

	/**
	 * The labels double as map keys. Other code relies on their positions: 0 date, 1 period, 2
	 * price, 3 owner, 4 description.
	 */
	String[] edititem = { "计划回款日期（必填）",  "期次", "金额（必填）","负责人（必填）", "描述" };
	String[] monery = { "支票", "现金", "邮政汇款", "电汇", "网上转账", "其他" };

	// 1 文本输入, 2 列表选择, 3 日期选择, 4 折扣单选
	int[] edititemtype = { 3, 2, 1, 2, 1 };

	/**
	 * Sized from edititem so that index i lines up with label i and with edititemtype[i].
	 */
	EditText[] edit = new EditText[edititem.length];
	TextView[] text = new TextView[edititem.length];

	/**
	 * Both gallery and camera results go through crop. The crop result's bitmap is saved to a file
	 * and uploaded on a worker thread, and the response reaches the handler as message 1.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 如果是直接从相册获取
		case PHOTO_REQUEST_GALLERY:
			
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
			break;
		// 如果是调用相机拍照时
		case PHOTO_REQUEST_CAMERA:
			// 判断sd是否可用
			if (hasSDcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case PHOTO_REQUEST_CUT:
			try {
				// Because crop asks for return-data, the cropped bitmap arrives in the "data"
				// extra instead of as a file.
				bitmap = data.getParcelableExtra("data");

				// 将bitmap以文件的方式保存
				iconbm = bitmap;
				file = BitmapUtils.saveBitmapFile(bitmap, PHOTO_FILE_NAME);

				new Thread(new Runnable() {

					@Override
					public void run() {
						// The upload runs off the main thread; its raw response travels to the
						// handler in the bundle under "result".
						uploadResult = UploadUtil.uploadFile(file, C.api.uploadFace,
								C.userId);

						Message msg = handler.obtainMessage();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("result", uploadResult);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}).start();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// Asks the system cropper for a square (1:1) 300×300 JPEG, returned inline in the result
		// intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 不进行人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSDcard() {
		// True only when external storage reports MEDIA_MOUNTED; any other state counts as
		// unavailable.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Captures the current date once when the view is set up; later picks do not update these
	 * fields.
	 */
	void getdate() {
		Calendar c = Calendar.getInstance();
		sysyear = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
	}

	/**
	 * The row count and content follow taglist.get(item), so changing item and calling
	 * notifyDataSetChanged switches between periods and members. Each call inflates a new row
	 * view; period entries are cast to String and member entries to SubAllMembers.
	 */
	class adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return taglist.get(item).size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = getLayoutInflater().inflate(R.layout.list_item_string,
					null);
			TextView t = (TextView) view.findViewById(R.id.listitenstring_name);
			TextView t1 = (TextView) view
					.findViewById(R.id.listitenstring_right);

			if (item == 1) {
				t.setText(((SubAllMembers) taglist.get(item).get(arg0)).getName());
				t1.setVisibility(View.GONE);
			}
			if (item == 0) {
				t.setText((String) taglist.get(item).get(arg0));
				t1.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * Null until message 2 creates it.
	 */
	adapter ad;
}
