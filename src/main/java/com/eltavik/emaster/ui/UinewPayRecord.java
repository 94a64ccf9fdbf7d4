/*
 * Drives the screen that creates or edits a payment record on a contract, chosen by whether the
 * intent's "id" is empty. init binds views, then initdata starts a worker thread that, in edit
 * mode, fetches the record, stores its codes (State, SignDate, OwnerId, sex, PayType) and fills
 * map with display strings. The thread posts message 2, and the handler then builds the form rows
 * with getview on the UI thread. The period, owner and payment-method rows share one ListView and
 * adapter, whose contents are picked by the field item as an index into taglist. Sending checks
 * the required values, then PUTs to the record URL or POSTs to the new-record URL on a worker
 * thread, and message 3 closes the screen.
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
import android.view.WindowManager;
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
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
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

/**
 * One activity holds all form state in fields that are shared between the UI thread and the worker
 * threads started in initdata, onClick and onActivityResult.
 */
public class UinewPayRecord extends BaseUi implements OnClickListener {
	TextView back,send,ui_examination_title;
	LinearLayout more;
	TextView twocodeicon;
	FrameLayout layout;
	EditText remark,company,duty,relationremark;
	TextView name;
	LinearLayout twocode;
	LinearLayout address;
	TextView check,addressicon;
	TextView check20;
	/**
	 * Tag under which the date picker dialog fragment is shown.
	 */
	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
	/**
	 * The same name serves as the camera's output file on external storage and as the file the
	 * cropped bitmap is saved to before upload.
	 */
	private static final String PHOTO_FILE_NAME = "my_face.jpg";

	private ImageLoader imageLoader;
	private File tempFile;
	String PayTypename;
	ExpandImageView editimg_item_icon;

	/**
	 * Request codes that chain in onActivityResult: a camera or gallery result leads to a crop,
	 * and a crop result leads to an upload.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private PopupWindow popupWindow;
	private LinearLayout photoLayout, albumLayout, cancelLayout;
	private View translucent;
	Bitmap iconbm;
	boolean isedit;
	private Bitmap bitmap;
	private File file;
	private String uploadResult;
	private ScrollView newaddress_rootlayout;

	/**
	 * Static, so every instance shares it; initdata clears and refills it with twelve entries,
	 * "1期" to "12期".
	 */
	static List<Object> Periodlist = new ArrayList<Object>();
	HttpClientUtil conn;
	ListView listview;
	/**
	 * Index into taglist for the open pick list: 0 for periods, 1 for members, 2 for payment
	 * methods; both the adapter and the item-click listener read it.
	 */
	int item;// 选择的是哪个字段
	/**
	 * Holds the invoice flag sent as IsBill: "1" when invoiced, "0" when not.
	 */
	String sex = "1";
	String iconurl = "";
	private int sec;
	String time;
	private int sysyear;
	int clicknow;
	private int month;
	private int day;
	private int hour;
	private int min;
	String tag = "", tag1 = "";
	String OwnerId = "";
	/**
	 * Set to true on the worker thread before message 2 is posted, so getview sees edit mode and
	 * fills rows from map.
	 */
	boolean isshowvalue = false;
	
	/**
	 * The order of the entries must match the values of item: periods, then members, then payment
	 * methods.
	 */
	List<List<Object>> taglist = new ArrayList<List<Object>>();
	List<TagModel> list = new ArrayList<TagModel>();
	List<Object> clientlist = new ArrayList<Object>();
	List<Object> monerylist = new ArrayList<Object>();

	/**
	 * Display text keyed by the labels in edititem; it is filled only in edit mode and read by
	 * getview.
	 */
	Map<String, String> map = new HashMap<String, String>();
	Map<String, String> tagmap = new HashMap<String, String>();
	List<Object> addresslist = new ArrayList<Object>();
	List<Object> crmSalesstagelist = new ArrayList<Object>();
	List<TagModel> tagitemlist = new ArrayList<TagModel>();
	adapter ad;
	private String StageId;
	private String StageName;
	private String StageVal;
	private List<StringModel> clientlistscreenlist;
	private String clientid;
	private LinearLayout editlayout;
	private String id = "";
	private String FindDate;
	private String EstDate;
	/**
	 * Row order of the form; indices are hard-coded elsewhere: 0 date, 1 period, 2 amount, 3
	 * owner, 4 invoice, 5 payment method, 6 description.
	 */
	String[] edititem = { "实际回款日期（必填）", "期次（必填）", "金额（必填）", "负责人（必填）",
			"是否开发票", "支付方式", "描述" };
	/**
	 * Parallel to edititem, so both arrays must keep the same length and order when a row is
	 * added.
	 */
	int[] edititemtype = { 3, 2, 1, 2, 4, 2, 1 };// 1=输入框 2=列表选择 3=日期 4=单选按钮

	/**
	 * A payment method's code is its position plus one, so "现金" at position 1 is sent as PayType
	 * "2".
	 */
	String[] monery = { "支票", "现金", "邮政汇款", "电汇", "网上转账", "其他" };

	/**
	 * Today's date, taken once when the activity is constructed, is the initial SignDate for a new
	 * record.
	 */
	String nowdate = AppUtil.getdateymd();
	String ChanceId = "", CustomerId = "";
	String SignDate = nowdate, StartDate = nowdate, EndDate = nowdate;
	String SignerId = "", CustSigner = "";
	String State = "";
	String PayType = "";
	String Tags = "";
	String ContractNo = "";
	/**
	 * getview fills one slot per row in both arrays. Rows without their own input share a detached
	 * EditText, and rows without a pick label get a new detached TextView, so each index holds an
	 * object after getview.
	 */
	EditText[] edit = new EditText[edititem.length];
	TextView[] text = new TextView[edititem.length];
	String cid = "";

	/**
	 * The handler is created on the main thread, so its cases may touch views. Each message first
	 * hides the loading bar; -2 does nothing more, and -1 shows a network-error toast.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			hideLoadBar();
			switch (msg.what) {
			case -1:
				toast("网络错误");
				break;
			case -2:
				break;
			case 1:
				String result = msg.getData().getString("result");
				// An empty upload result counts as failure; the return leaves handleMessage early.
				if(!AppUtil.isEntityString(result)){
					toast("上传失败");
					return;
				}
				try {
					
					JSONObject  jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("Flag")) {
						toastOK("上传成功");
						// On success, the cropped bitmap is shown and the server's Id for the
						// upload is kept in iconurl.
						editimg_item_icon.setImageBitmap(iconbm);
						iconurl =  jsonObject.getString("Id");
					}else {
						toast("上传失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// The adapter is created only here, so tapping a pick row before this message
				// arrives gives the "no data" toast instead of opening the list.
				newaddress_rootlayout.scrollTo(0, 0);
				ad = new adapter();
				listview.setAdapter(ad);
				getview();
				// In edit mode, when the current user is not the record's owner, every edit slot
				// is made non-focusable, and so read-only.
				if (isshowvalue) {
					if (!User.userid.equals(OwnerId)) {
						for (int i = 0; i < edit.length; i++) {
							edit[i].setFocusable(false);
						}
					}
				}
				break;
			case 3:
				if (isshowvalue) {
					toast("修改回款记录成功");
				} else {
					toast("新建回款记录成功");
				}
				// Message 3 comes only after the server returns Flag true, and the screen then
				// closes.
				finish();
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because initview looks up its views.
		setContentView(R.layout.ui_newaddress);
		init();
	}

	void init() {
		// A null or empty id means create mode; cid is sent as ContractId in both modes.
		id = getIntent().getStringExtra("id");
		cid = getIntent().getStringExtra("cid");
		imageLoader = ImageLoaderFactory.create(this);
		// Views are bound before the worker thread starts, because message 2 uses listview and
		// editlayout.
		initview();
		initdata();
	}

	void initdata() {
		// The lists are cleared first so that calling this again does not duplicate entries.
		taglist.clear();
		Periodlist.clear();
		clientlist.clear();
		monerylist.clear();
		// Members are listed in the map's key iteration order, and a position picked in the list
		// indexes back into this same order.
		for (Integer i : MapAllMembers.getInstance().keySet()) {
			clientlist.add(MapAllMembers.getInstance().get(i));
		}
		for (int i = 0; i < 12; i++) {
			Periodlist.add((i+1) + "期");
		}
		for (int i = 0; i < monery.length; i++) {
			monerylist.add(monery[i]);
		}
		taglist.add(Periodlist);
		taglist.add(clientlist);
		taglist.add(monerylist);
		// The loading bar is hidden by whichever handler message arrives first.
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Create mode skips the fetch and goes straight to message 2, which builds an
					// empty form with defaults.
					if (id != null && !id.equals("")) {
						isshowvalue = true;
						conn = new HttpClientUtil(C.api.repaymentrecord+id);
						String chancejson = conn.get();
						if (chancejson != null) {
							JSONObject chance = new JSONObject(chancejson);
							if (chance.getBoolean("Flag")) {
								JSONObject temp = chance.getJSONObject("Content");
								// Count is the period number; for example, Count "3" becomes State
								// "3" and is shown as "3期".
								State = temp.getString("Count");
								SignDate = temp.getString("PayDate");
								OwnerId = temp.getString("OwnerId");
								// Only the exact string "true" counts as invoiced; any other value
								// gives "0".
								if (temp.getString("IsBill").equals("true")) {
									sex = "1";
								}else {
									sex = "0";
								}
								PayType = temp.getJSONObject("PayType").getString("Id");
								PayTypename = temp.getJSONObject("PayType").getString("Name");
								
								// Only the first ten characters of PayDate are kept. A shorter
								// string throws, so the catch posts -1 and the form is not built.
								map.put("实际回款日期（必填）", SignDate.substring(0, 10));
								map.put("期次（必填）", State+"期");
								// Price is shown in the amount field as the server sent it, so any
								// fractional part is kept.
								map.put("金额（必填）", temp.getString("Price"));
								log(temp.getLong("Price")+"");
								System.out.println(temp.getDouble("Price"));
								// If OwnerId is not among the loaded members, the owner row is left blank.
								map.put("负责人（必填）", MapAllMembers.getInstance().getMembersById(temp.getString("OwnerId")) != null
										? MapAllMembers.getInstance().getMembersById(temp.getString("OwnerId")).getName() : "");
								map.put("是否开发票", temp.getString("IsBill"));
								map.put("支付方式", PayTypename);
								map.put("描述", temp.getString("Text"));
								
							} else {
								// A refused fetch posts -2 and then 2, so the form is built from
								// whatever map holds.
								handler.sendEmptyMessage(-2);
							}
						} else {
							// A null response posts -1 and still falls through to message 2.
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

	void initview() {
		// Today's date is read first, so the date row can show it as its initial value.
		getdate();
		listview = (ListView) findViewById(R.id.newaddress_checklist);
		editlayout = (LinearLayout) findViewById(R.id.newaddress_editlayout);
		translucent = findViewById(R.id.newaddress_translucent);
		layout = (FrameLayout) findViewById(R.id.newaddress_layout);
		back = (TextView) findViewById(R.id.uinewaddress_back);
		send = (TextView) findViewById(R.id.uinewaddress_send);
		ui_examination_title = (TextView) findViewById(R.id.ui_examination_title);
		if (id != null && !id.equals("")) {
			ui_examination_title.setText("修改回款记录");
		}else {
			ui_examination_title.setText("新建回款记录");
		}
		back.setText(R.string.back);
		send.setText(R.string.crm_duihao);
		newaddress_rootlayout = (ScrollView) findViewById(R.id.newaddress_rootlayout);
		settexttypeface(back,send);
		settextcolor(-1,back, send);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		translucent.setOnClickListener(this);
		// item decides which row receives the choice. The owner row stores the member's id, while
		// the period and payment rows store position plus one; for example, picking the third
		// period sets State to "3".
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (item == 1) {
					
						text[3].setText(((SubAllMembers) taglist.get(item).get(arg2)).getName()+ " ▼");
						OwnerId = ((SubAllMembers) taglist.get(item).get(arg2)).getId();
				}
				if (item == 0) {
					text[1].setText((String) taglist.get(item).get(arg2) + " ▼");
					State = (arg2+1)+"";
				}
				if (item == 2) {
					text[5].setText((String) taglist.get(item).get(arg2) + " ▼");
					PayType = (arg2+1)+"";
				}
				// After a pick, the list animates out and is hidden.
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UinewPayRecord.this,
						R.anim.out);
				listview.setAnimation(hyperspaceJumpAnimation);
				listview.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rebuilds every form row from edititem and edititemtype into editlayout, which is cleared
	 * first, and records each row's input and label in edit and text. It runs from handler message
	 * 2.
	 */
	void getview() {
		EditText temp = new EditText(this);
		temp.setText("temp");
		editlayout.removeAllViews();
		for (int i = 0; i < edititem.length; i++) {
			// A final copy of the index, so that each row's listener knows its own row.
			final int n = i;
			switch (edititemtype[i]) {
			case 1:
				final View vv = getLayoutInflater().inflate(R.layout.edittext_item, null);
				TextView named = (TextView) vv.findViewById(R.id.edittext_item_name);
				named.setText(edititem[i]);
				EditText e = (EditText) vv.findViewById(R.id.edittext_item_edit);
				edit[i] = e;
				text[i] = new TextView(this);
				// Edit mode fills the field from map, and it is locked when the user is not the
				// owner.
				if (isshowvalue) {
					if (!User.userid.equals(OwnerId)) {
						e.setFocusable(false);
					}
					e.setText(map.get(edititem[i]));
				}
				// Index 2 is the amount field. It allows digits and a decimal point.
				if (n==2) {
					e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				editlayout.addView(vv);
				break;
			case 2:
				final View v20 = getLayoutInflater().inflate(R.layout.edittag_item, null);
				TextView name20 = (TextView) v20.findViewById(R.id.edittag_item_name);
				name20.setText(edititem[i]);
				// The field is overwritten by each pick row, but each listener captures its own n,
				// so each row still opens the right list.
				check20 = (TextView) v20.findViewById(R.id.edittag_item_check);
				check20.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (n == 1) {
							item = 0;
						}
						if (n == 3) {
							item = 1;
						}
						if (n == 5) {
							item = 2;
						}
						// notifyDataSetChanged makes the adapter re-read its count from the newly
						// selected list before the list is shown.
						if (ad == null)
							toast("没有获取到数据");
						else {
							ad.notifyDataSetChanged();
							Animation JumpAnimation = AnimationUtils.loadAnimation(UinewPayRecord.this,
									R.anim.in);
							listview.setAnimation(JumpAnimation);
							listview.setVisibility(View.VISIBLE);
						}
					}
				});
				text[i] = check20;
				// Any exception thrown while setting the defaults is ignored, so the row is still
				// added.
				try {
					// These defaults for a new record are the current user as owner, period 1 and
					// the first payment type. In edit mode the loaded codes stay and check20's text
					// is set below.
					if (n == 3 && !isshowvalue) {
						text[3].setText(User.username+ " ▼");
						OwnerId = User.userid;
					}
					if (n == 1 && !isshowvalue) {
						text[1].setText((String) taglist.get(0).get(0) + "  ▼");
						State = "" + (0 + 1);
					}
					if (n == 5 && !isshowvalue) {
						text[5].setText((String) taglist.get(2).get(0) + " ▼");
						PayType = "" + (0 + 1);
					}
				} catch (Exception e2) {
				}
				if (isshowvalue) {
					// In edit mode the label comes from map. The period row is greyed and cannot
					// be tapped even for the owner, so the period cannot be changed after
					// creation.
					check20.setText(map.get(edititem[i]) + " ▼");
					if (!User.userid.equals(OwnerId)) {
						check20.setFocusable(false);
					}
					if (n == 1) {
						check20.setClickable(false);
						check20.setFocusable(false);
						check20.setTextColor(getResources().getColor(R.color.black_half));
					}
				}
				// Each pick row overwrites clicknow, so it ends holding the last pick row's index.
				clicknow = n;
				edit[i] = temp;
				editlayout.addView(v20);
				break;
			case 3:
				final View v14 = getLayoutInflater().inflate(R.layout.edittag_item, null);
				TextView name14 = (TextView) v14.findViewById(R.id.edittag_item_name);
				name14.setText(edititem[i]);
				final TextView check14 = (TextView) v14.findViewById(R.id.edittag_item_check);
				// Calendar months start at zero, so one is added for display; January shows as
				// "1". The date is not zero-padded.
				check14.setText(sysyear + "-" + (month + 1) + "-" + day);
				check14.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentManager fm = getSupportFragmentManager();
						CalendarDatePickerDialog
								.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(CalendarDatePickerDialog dialog, int year,
											int monthOfYear, int dayOfMonth) {
										// The picked date is built the same way without padding;
										// for example, the fifth day of the third month gives
										// "year-3-5". Only row 0 writes it to SignDate.
										time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
										if (n == 0) {
											SignDate = time;
										}
										check14.setText(time);
									}
								}, sysyear, month, day).show(fm, FRAG_TAG_DATE_PICKER);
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
				final View v4 = getLayoutInflater().inflate(R.layout.editcheck_item, null);
				TextView name4 = (TextView) v4.findViewById(R.id.editcheck_item_name);
				name4.setText(edititem[i]);
				// The invoice row is a radio pair whose listener writes sex. "Yes" is checked by
				// default, which matches the initial value "1".
				final RadioGroup rr = (RadioGroup) v4.findViewById(R.id.editcheck_item_radio);
				final RadioButton y = (RadioButton) v4.findViewById(R.id.editcheck_item_radioButton1);
				final RadioButton no = (RadioButton) v4.findViewById(R.id.editcheck_item_radioButton2);
				final LinearLayout layout = (LinearLayout) v4
						.findViewById(R.id.editcheck_item_editlayout);
				final EditText ed = (EditText) v4.findViewById(R.id.editcheck_item_edit);
				y.setText("已开票");
				no.setText("未开票");
				edit[i] = ed;
				y.setChecked(true);
				rr.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.editcheck_item_radioButton1:
							sex = "1";
							break;
						case R.id.editcheck_item_radioButton2:
							sex = "0";
							break;

						default:
							break;
						}
					}
				});
				text[i] = new TextView(this);
				// Edit mode checks the button matching the loaded sex. The text field is filled
				// from map only when the record is not invoiced.
				if (isshowvalue) {
					if (sex.equals("1")) {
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
	 * Handles taps on the title buttons, the overlay and the photo popup, dispatching on the view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editimg_item_icon:
			// Opens the camera/album/cancel popup at the bottom of the screen and fades in the
			// translucent overlay behind it.
			final View view = LayoutInflater.from(this).inflate(R.layout.selecticon, null);
			popupWindow = new PopupWindow(view, WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			Animation apl = new AlphaAnimation(0, 1);
			apl.setDuration(300);
			translucent.setAnimation(apl);
			translucent.setVisibility(View.VISIBLE);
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
			
		// Tapping the overlay closes the popup and fades the overlay out.
		case R.id.translucent:
			popupWindow.dismiss();
			Animation alpTrans = new AlphaAnimation(1, 0);
			alpTrans.setDuration(300);
			translucent.setAnimation(alpTrans);
			translucent.setVisibility(View.GONE);
			break;
		case R.id.carme:
			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// 判断SD卡是否插入
			if (hasSDcard()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
			}
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			break;
		case R.id.photo:

			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);
			Intent intentCamera = new Intent(Intent.ACTION_PICK);
			intentCamera.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentCamera, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.can:
			popupWindow.dismiss();
			Animation alp = new AlphaAnimation(1, 0);
			alp.setDuration(300);
			translucent.setAnimation(alp);
			translucent.setVisibility(View.GONE);
			break;
		case R.id.uinewaddress_back:
			// Back first closes an open pick list; only a second tap leaves the screen.
			if (listview.getVisibility() == View.VISIBLE) {
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.out);
				listview.setAnimation(hyperspaceJumpAnimation);
				listview.setVisibility(View.GONE);
				break;
			}
			finish();
			break;
		case R.id.uinewaddress_send:
			// The date, period code, amount text and owner id are passed to isnull, and the form
			// is sent only when that check passes.
			if (isnull(SignDate,State,edit[2].getText().toString(),OwnerId)) {
				toast("请完成表单");
				return;
			}
			// Both branches send the same keys; edit mode PUTs to the record URL followed by id.
			if (id != null && !id.equals("")) {
				final Map<String, Object> map = new HashMap<String, Object>();
				map.put("ContractId",cid);
				map.put("PayDate",SignDate);
				map.put("Count",State);
				map.put("Price",edit[2].getText().toString());
				map.put("OwnerId", OwnerId);
				// IsBill goes out as "1" or "0", taken from the radio row.
				map.put("IsBill",sex);
				map.put("PayType",PayType);
				map.put("Text",edit[6].getText().toString());

				showLoadBar();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							conn = new HttpClientUtil(C.api.repaymentrecord+id);
							
							String content = conn.put(map);
							if (content != null) {
								if (new JSONObject(content).getBoolean("Flag")) {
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
				final Map<String, Object> map = new HashMap<String, Object>();
				map.put("ContractId",cid);
				map.put("PayDate",SignDate);
				map.put("Count",State);
				map.put("Price",edit[2].getText().toString());
				map.put("OwnerId", OwnerId);
				map.put("IsBill",sex);
				map.put("PayType",PayType);
				map.put("Text",edit[6].getText().toString());
				showLoadBar();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Create mode POSTs to the new-record URL.
							conn = new HttpClientUtil(C.api.newpaymentrecord);
							String content = conn.post(map);
							if (content != null) {
								final JSONObject json = new JSONObject(content);
								if (json.getBoolean("Flag")) {
									handler.sendEmptyMessage(3);
								} else {
									// When creation is refused, the server's "Content" text is
									// shown instead of a generic error. Message -2 hides the
									// loading bar without a toast.
									handler.sendEmptyMessage(-2);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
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
			break;
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is routed by request code: a gallery result crops the chosen URI, a camera
		// result crops the saved file, and a crop result is uploaded.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (hasSDcard()) {
				// The camera result is read back from the file named in the capture intent, not
				// from the returned data.
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(UinewPayRecord.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// The crop returns its bitmap in the "data" extra. Any exception here, including a
				// missing intent, is printed and nothing is uploaded.
				bitmap = data.getParcelableExtra("data");
				iconbm = bitmap;
				file = BitmapUtils.saveBitmapFile(bitmap, PHOTO_FILE_NAME);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The upload runs off the main thread, and its response reaches the
						// handler as message 1 with the text under "result".
						uploadResult = UploadUtil.uploadFile(file, C.api.uploadFace, C.userId);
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
		}
	}

	// 调用系统的裁剪功能
	private void crop(Uri uri) {
		// Asks for a square region scaled to 300×300 and returned inline as a bitmap, which the
		// PHOTO_REQUEST_CUT branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 指定裁剪区域的宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 宽高的像素大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSDcard() {
		String status = Environment.getExternalStorageState();
		// External storage counts as usable only in the MEDIA_MOUNTED state.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Shows whichever taglist entry item selects. getItem and getItemId return nothing useful,
	 * because the click listener reads taglist directly by position.
	 */
	class adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return taglist.get(item).size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, without reusing convertView.
			View view = getLayoutInflater().inflate(R.layout.list_item_string, null);
			TextView t = (TextView) view.findViewById(R.id.listitenstring_name);
			TextView t1 = (TextView) view.findViewById(R.id.listitenstring_right);
			// Member entries show their name, while period and payment entries are plain strings;
			// the right-hand text is hidden in all three cases.
			if (item == 1) {
				t.setText(((SubAllMembers) taglist.get(item).get(position)).getName());
				t1.setVisibility(View.GONE);
			}
			if (item == 0) {
				t.setText((String) taglist.get(item).get(position));
				t1.setVisibility(View.GONE);
			}
			if (item == 2) {
				t.setText((String) taglist.get(item).get(position));
				t1.setVisibility(View.GONE);
			}
			return view;
		}

	}

	void getdate() {
		// Stores the current date and time in fields. The month stays zero-based, as Calendar
		// returns it, for the date picker and the display code above.
		Calendar c = Calendar.getInstance();
		sysyear = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
	}

}
