/*
 * Runs the screen that creates a new client or edits an existing one. Whether it edits depends on
 * the "id" intent extra: when it is null or empty the screen creates a client. A background thread
 * fetches field definitions, then tag lists, then the client record. It fills the shared models
 * mCrmFieldModel, mCrmTagModel and mCrmViewItemModel, then posts message 1 so the main-thread
 * handler builds one row per view item. Pressing send gathers the fixed inputs and the model
 * contents into a map. For a new client it adds the device location first, then sendData uploads
 * any newly cropped logo and saves the client. The logo comes from a popup offering camera or
 * gallery; either source goes through the system crop activity before onActivityResult keeps the
 * image.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.adapter.CrmItemViewAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.location.LocationInterface;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmViewItem;
import com.eltavik.emaster.model.CrmViewItemModel;
import com.eltavik.emaster.model.MyCrmFieldModel;
import com.eltavik.emaster.model.MyCrmTagModel;
import com.eltavik.emaster.model.MyFieldModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:添加客户 修改客户
 */
public class UiNewClient extends BaseUi implements OnClickListener {
	EditText abbreviation;
	EditText name;
	EditText clientnumber;
	EditText clientaddress;
	EditText clienthttp;
	EditText clientintroduce;
	TextView back;
	TextView send;
	TextView check20;
	ListView listview;
	String type = "1";
	String tag = "";
	String tag1 = "";
	Map<String, String> map = new HashMap<String, String>();
	int item = 0;
	Map<String, String> tagmap = new HashMap<String, String>();
	Map<String, String> usermap = new HashMap<String, String>();
	EditText[] edit;
	TextView[] text;
	/**
	 * Null or empty means a new client; any other value selects edit mode, the PUT request and the
	 * cache updates keyed by this id.
	 */
	private String id = "";
	ExpandImageView icon;
	CrmItemViewAdapter ad;
	View view;
	Bitmap iconbm;
	private TextView ui_examination_title;
	private PopupWindow popupWindow;
	private FrameLayout layout;
	private LinearLayout editlayout;
	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
	/**
	 * Today's date as read by getdate; month is zero-based like Calendar.MONTH and seeds the date
	 * picker.
	 */
	private int sysyear;
	private int month;
	private int day;
	private int hour;
	private int min;
	private int sec;
	private LinearLayout photoLayout;
	private View albumLayout;
	private View cancelLayout;
	private View translucent;
	private Bitmap bitmap;
	/** 使用照相机拍照获取图片 */
	private static final int PHOTO_REQUEST_CAMERA = 4;
	/** 使用相册中的图片 */
	private static final int PHOTO_REQUEST_GALLERY = 5;
	/** 拍照的照片存储位置 */
	private static final String PHOTO_FILE_NAME = "my_face.jpg";
	/** 调用照相机返回图片文件 */
	private File tempFile;
	/** 保存裁剪后的图片文件 */
	private File file;
	/** 裁剪照片 */
	private static final int PHOTO_REQUEST_CUT = 6;
	/**
	 * Server path of the uploaded logo, set from Content.Path of a successful upload reply.
	 */
	private String iconurl = "";
	List<TagModel> tagitemlist = new ArrayList<TagModel>();
	String time;
	/**
	 * 客户状态
	 */
	private String clientStatus;

	// 客户字段
	List<MyFieldModel> fieldList;
	String fieldValue = "";
	Map<String, Object> fieldValueMap = new HashMap<String, Object>();
	/**
	 * Becomes true only after the client record loads with Flag true; getview then fills rows with
	 * stored values and locks them for non-owners.
	 */
	private boolean isshowvalue;
	/**
	 * Owner id from the client record; any user whose User.userid differs gets read-only inputs.
	 */
	private String OwnerId;
	CrmViewItemModel mCrmViewItemModel = new CrmViewItemModel();
	MyCrmTagModel mCrmTagModel = new MyCrmTagModel();
	MyCrmFieldModel mCrmFieldModel = new MyCrmFieldModel();
	/**
	 * Id of the tag or date row whose picker was opened last; the list item click and the date
	 * callback use it to find which row to update.
	 */
	String selectItemId = "";
	private ImageLoader imgloader;
	/**
	 * Set after a crop succeeds; sendData uploads the saved file before saving the client only
	 * when this is true.
	 */
	private boolean reicon;
	private String uploadResult;
	private int clicknow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_newclient);
		init();
	}

	/**
	 * initview must run before getdata, because the fetch results are written into the views it
	 * looks up.
	 */
	void init() {
		imgloader = ImageLoaderFactory.create(this);
		try {
			// Any exception in this block leaves clientStatus null, for example when no Client is
			// cached under id. sendData later writes that status back into the cache.
			id = getIntent().getStringExtra("id");
			clientStatus = ((Client) CrmModel.getmodel().getmap().get(id)).getZhuangtai();
		} catch (Exception e) {
		}
		initview();
		getdata();

		// Handles a tap in the tag list, which is opened by a type 2 row. The tapped item becomes
		// the selection of the tag named by selectItemId, the list hides, and the item name is
		// shown on that row's value view.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				TagModel m = mCrmTagModel.getTagById(selectItemId);
				if (m == null) {
					toast("数据加载错误");
				} else {
					m.setSelectItem(ad.getItem(arg2));
					
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(UiNewClient.this,
									R.anim.out);
					listview.setAnimation(hyperspaceJumpAnimation);
					listview.setVisibility(View.GONE);
					CrmViewItem clickItem = mCrmViewItemModel
							.getItemById(selectItemId);
					if (clickItem == null) {
						toast("选择失败");
					} else {
						clickItem.getValueText().setText(
								ad.getItem(arg2).getName());
					}
				}

			}

		});

	}

	void initview() {
		// Called first so the date picker opens on today's date.
		getdate();
		back = (TextView) findViewById(R.id.uinewclient_back);
		send = (TextView) findViewById(R.id.uinewclient_send);
		abbreviation = (EditText) findViewById(R.id.ui_newclient_abbreviation);
		name = (EditText) findViewById(R.id.ui_newclient_name);
		clientnumber = (EditText) findViewById(R.id.ui_newclient_number);
		clienthttp = (EditText) findViewById(R.id.ui_newclient_http);
		listview = (ListView) findViewById(R.id.uinewclient_listview);
		clientaddress = (EditText) findViewById(R.id.ui_newclient_address);
		clientintroduce = (EditText) findViewById(R.id.ui_newclient_introduce);
		icon = (ExpandImageView) findViewById(R.id.editimg_item_icon);
		translucent = findViewById(R.id.newaddress_translucent);
		layout = (FrameLayout) findViewById(R.id.newaddress_layout);
		view = LayoutInflater.from(this).inflate(R.layout.selecticon, null);
		editlayout = (LinearLayout) findViewById(R.id.newaddress_editlayout);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ui_examination_title = (TextView) findViewById(R.id.ui_examination_title);
		if (id != null && !id.equals("")) {
			ui_examination_title.setText("修改客户");
		} else {
			ui_examination_title.setText("新建客户");
		}

		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popupAnimation); // 设置动画
		// The popup does not take focus; it is closed by the cancel entry or by tapping the
		// translucent overlay.
		popupWindow.setFocusable(false);
		icon.setOnClickListener(this);
		back.setText(R.string.back);
		send.setText(R.string.crm_duihao);
		settexttypeface(back, send);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		// Stays disabled until handler message 1 has built the rows, so nothing is sent before the
		// models exist.
		send.setClickable(false);
	}

	/** 通过json构造Item条目 **/
	void getview() {
		EditText tempedit = new EditText(UiNewClient.this);
		tempedit.setText("temp");
		// Builds one row per view item, in model order: type 1 is free text, 2 is a tag choice and
		// 3 is a date. A type matching no case adds no row, but its value stays in the model.
		for (int i = 0; i < mCrmViewItemModel.getSize(); i++) {
			// The listeners below capture n so that each one writes to its own item.
			final int n = i;
			switch (mCrmViewItemModel.get(n).getType()) {
			case 1:
				// 带编辑的item Type为1
				View vv = getLayoutInflater().inflate(R.layout.edittext_item,
						null);
				TextView named = (TextView) vv
						.findViewById(R.id.edittext_item_name);
				named.setText(mCrmViewItemModel.get(i).getName());
				final EditText e = (EditText) vv
						.findViewById(R.id.edittext_item_edit);
				e.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Every edit is copied into the item, because the sent fields are read
						// from mCrmViewItemModel and not from the views.
						mCrmViewItemModel.get(n).setValue(s.toString());
					}
				});
				if (isshowvalue) {
					System.out.println(mCrmViewItemModel.get(n).getValue()
							+ "**");
					e.setText(mCrmViewItemModel.get(n).getValue());
					if (!User.userid.equals(OwnerId)) {
						e.setFocusable(false);
					}
				}
				// 第三项只能输入数字
				if (i == 2) {
					e.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				editlayout.addView(vv);
				break;
			case 2:
				// 标签选择的item Type为2
				View v20 = getLayoutInflater().inflate(
						R.layout.edittag_item, null);
				TextView name20 = (TextView) v20
						.findViewById(R.id.edittag_item_name);
				name20.setText(mCrmViewItemModel.get(n).getName());
				// check20 is reassigned for every tag row; the listeners rely on the captured n,
				// not on this field.
				check20 = (TextView) v20
						.findViewById(R.id.edittag_item_check);
				check20.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectItemId = mCrmViewItemModel.get(n).getId();
						TagModel mTagModel = mCrmTagModel
								.getTagById(selectItemId);
						if (mTagModel == null) {
							toast("获取标签数据失败");
						} else {
							// ad is null until message 1 is handled; an empty item list also shows
							// the toast instead of the list.
							if (ad != null
									&& mTagModel.getItems().size() != 0) {
								ad.setList(mTagModel.getItems());
								Animation JumpAnimation = AnimationUtils
										.loadAnimation(UiNewClient.this,
												R.anim.in);
								listview.setAnimation(JumpAnimation);
								listview.setVisibility(View.VISIBLE);
							} else {
								toast("没有获取到数据");
							}

						}
					}
				});

				// Saves the view so the list click can show the chosen name on this row.
				mCrmViewItemModel.get(n).setValueText(check20);
				// When the tag is missing, the break leaves the switch before addView, so that tag
				// row is not shown.
				if (isshowvalue) {
					TagModel m = mCrmTagModel.getTagById(mCrmViewItemModel
							.get(i).getId());
					if (m == null) {
						System.out.println(mCrmViewItemModel.get(i).getName());
						toast("kong");
						break;
					} else {
						System.out.println(m.getName());
						System.out.println(mCrmViewItemModel.get(i).getName());
						if (m.getSelectItem() != null) {
							check20.setText(m.getSelectItem().getName());
							System.out.println(OwnerId + "****" + User.userid);
							// setOnClickListener marks a view clickable, so clicks can only be
							// disabled after it, as here.
							if (!User.userid.equals(OwnerId)) {
								check20.setClickable(false);
							}
						}
					}
				}
				editlayout.addView(v20);
				break;
			case 3:
				// 日期选择的item Type为3
				View v14 = getLayoutInflater().inflate(
						R.layout.edittag_item, null);
				TextView name14 = (TextView) v14
						.findViewById(R.id.edittag_item_name);
				name14.setText(mCrmViewItemModel.get(n).getName());
				final TextView check14 = (TextView) v14
						.findViewById(R.id.edittag_item_check);
				// Starts at today's date from AppUtil.
				check14.setText(AppUtil.getdateymd());

				mCrmViewItemModel.get(n).setValueText(check14);
				check14.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectItemId = mCrmViewItemModel.get(n).getId();
						FragmentManager fm = getSupportFragmentManager();
						// The picker opens on sysyear, month and day. monthOfYear comes back on
						// the same zero-based scale as Calendar.MONTH, so it is raised by one
						// before formatting; picking March gives 2 and formats 3.
						CalendarDatePickerDialog
								.newInstance(
										new CalendarDatePickerDialog.OnDateSetListener() {

											@Override
											public void onDateSet(
													CalendarDatePickerDialog dialog,
													int year, int monthOfYear,
													int dayOfMonth) {
												time = AppUtil
														.getDate(year, monthOfYear+1,
																dayOfMonth);
												mCrmViewItemModel.getItemById(
														selectItemId)
														.getValueText()
														.setText(time);
												mCrmViewItemModel.get(n).setValue(time);
												
											}
										}, sysyear, month, day).show(fm,
										FRAG_TAG_DATE_PICKER);
					}
				});
				// Without loaded values, today's date is stored at once, so a send without picking
				// still carries a date.
				if (isshowvalue) {
					check14.setText(mCrmViewItemModel.get(n).getValue());
					if (!User.userid.equals(OwnerId)) {
						check14.setFocusable(false);
					}
				}else{
					mCrmViewItemModel.get(n).setValue(check14.getText().toString());
				}
				editlayout.addView(v14);
				break;
			}
		}
	}

	/**
	 * Makes three GETs in a row on a worker thread, each only after the previous one succeeded.
	 * Results reach the UI through handler codes: -1 for no reply or an exception, -2 for a tag
	 * reply with Flag false, 0 for a field reply with Flag false, 1 to build the form.
	 */
	void getdata() {
		showLoadBar();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.getField + C.FIELD_CLIENT);
					String fieldcontent = conn.get();
					if (fieldcontent == null) {
						h.sendEmptyMessage(-1);
					} else {
						JSONObject fieldJson = new JSONObject(fieldcontent);
						// A Flag of false carries the server's message in Content, which the
						// handler shows as a toast.
						if (!fieldJson.getBoolean("Flag")) {
							Message m = new Message();
							Bundle b = new Bundle();
							b.putString("data", fieldJson.getString("Content"));
							m.setData(b);
							m.what = 0;
							h.sendMessage(m);
						} else {
							// 解析字段数据
							mCrmFieldModel.addByJson(fieldJson
									.getString("Content"));
							// Tags are queried with type "1" and an empty keyword.
							conn = new HttpClientUtil(C.api.gettag + "type="
									+ type + "&kw=");
							String content = conn.get();
							if (content != null) {
								JSONObject json = new JSONObject(content);
								JSONArray jsonarray;
								if (json.getBoolean("Flag")) {

									jsonarray = json.getJSONArray("Content");
									// Gson needs the TypeToken to keep the element type TagModel
									// for the list.
									List<TagModel> tempList = (List<TagModel>) getGson()
											.fromJson(
													jsonarray.toString(),
													new TypeToken<List<TagModel>>() {
													}.getType());
									mCrmTagModel.addAll(tempList);
									// 生成整个列表
									mCrmViewItemModel.addTag(mCrmTagModel
											.getList());
									mCrmViewItemModel.addFiled(mCrmFieldModel
											.getList());
									// 获取客户数据
									conn = new HttpClientUtil(C.api.Client + id);
									String userjson = conn.get();
									if (userjson != null) {
										JSONObject j = new JSONObject(userjson);
										// When Flag is false nothing is filled, isshowvalue stays
										// false, and message 1 below still builds an empty form.
										if (j.getBoolean("Flag")) {

											final JSONObject jj = j
													.getJSONObject("Content");
											usermap.put("Id", jj.getString("Id"));
											usermap.put("ShortName",
													jj.getString("ShortName"));
											usermap.put("FullName",
													jj.getString("FullName"));
											usermap.put("OwnerId",
													jj.getString("OwnerId"));
											usermap.put("Address",
													jj.getString("Address"));
											usermap.put("Website",
													jj.getString("Website"));
											usermap.put("CustNo",
													jj.getString("CustNo"));
											usermap.put("Desc",
													jj.getString("Desc"));
											usermap.put("Create",
													jj.getJSONObject("Date")
															.getString(
																	"Create"));
											usermap.put("LastEdit",
													jj.getJSONObject("Date")
															.getString(
																	"LastEdit"));
											usermap.put("Logo",
													jj.getString("Logo"));
											
											OwnerId = jj.getString("OwnerId");
											String field = "";
											// Each stored field value is merged into the models by
											// id; ids with no definition get a new field and a new
											// row item, so their values are kept too.
											for (int i = 0; i < jj.getJSONArray(
													"Fields").length(); i++) {
												JSONObject fieldjson = jj
														.getJSONArray("Fields")
														.getJSONObject(i);
												String aaid = fieldjson
														.getString("Id");
												MyFieldModel fiel = mCrmFieldModel
														.getFiledById(aaid);
												if (fiel == null) {
													fiel = new MyFieldModel();
													fiel.setId(aaid);
													mCrmFieldModel.getList()
															.add(fiel);
												}
												fiel.setValue(fieldjson
														.getString("Value"));
												CrmViewItem crmViewItem = mCrmViewItemModel
														.getItemById(aaid);
												if (crmViewItem == null) {
													crmViewItem = new CrmViewItem(
															aaid,
															fieldjson
																	.getString("Name"),
															"", 0);
													mCrmViewItemModel
															.add(crmViewItem);
												}
												crmViewItem
														.setValue(fieldjson
																.getString("Value"));
												
												
											}
											fieldValue = field;
											// 判断到这来是为editText设置值
											isshowvalue = true;
											// This runnable is queued on the main looper before
											// message 1. Tag selections are therefore applied
											// before getview reads getSelectItem.
											runOnUiThread(new Runnable() {
												public void run() {
													if (id != null
															&& !id.equals("")) {
														// A viewer who is not the owner gets the fixed
														// inputs made unfocusable before they are filled.
														if (!OwnerId
																.equals(User.userid)) {
															// 判断是否可编辑
															setfoc(abbreviation,
																	name,
																	clientnumber,
																	clientaddress,
																	clienthttp,
																	clientintroduce);
														}
														abbreviation
																.setText((CharSequence) usermap
																		.get("ShortName"));
														name.setText((CharSequence) usermap
																.get("FullName"));
														clientnumber
																.setText((CharSequence) usermap
																		.get("CustNo"));
														clientaddress
																.setText((CharSequence) usermap
																		.get("Address"));
														clienthttp
																.setText((CharSequence) usermap
																		.get("Website"));
														clientintroduce
																.setText((CharSequence) usermap
																		.get("Desc"));
														icon.loadImage(
																imgloader,
																usermap.get("Logo"),
																R.drawable.address_list_down);
														// 客户标签
														try {
															// Marks the stored item of each client tag as the
															// selection of that tag, using the TagId and ItemId
															// pairs.
															for (int i = 0;i < jj.getJSONArray("Tags").length(); i++) {
																JSONObject tagjson = jj.getJSONArray("Tags").getJSONObject(i);
																// A tag id that is not in mCrmTagModel is skipped.
																mCrmTagModel.getTagById(tagjson.getString("TagId")).setSelectItemById(tagjson.getString("ItemId"));
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													
												}
											});

										}
										// 发送Handler(生成标签)
										h.sendEmptyMessage(1);
									} else {
										// No reply for the client record.
										h.sendEmptyMessage(-1);
									}
								} else {
									h.sendEmptyMessage(-2);
								}
							} else {
								h.sendEmptyMessage(-1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					h.sendEmptyMessage(-1);

				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread and hides the load bar before acting on any code. Code 1 creates the
	 * tag list adapter, enables send and builds the rows.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			hideLoadBar();
			switch (msg.what) {
			case -1:
				toast("网络错误");
				break;
			case -2:
				toast("数据错误");
				break;
			case 0:
				toast(msg.getData().getString("data"));
				break;
			case 1:
				// The adapter exists only from here on; tag rows check for null before using it.
				ad = new CrmItemViewAdapter(UiNewClient.this);
				listview.setAdapter(ad);
				send.setClickable(true);
				getview();
				break;
			case 2:
				// 生成图标上传
				String result = msg.getData().getString("result");
				// Code 2 expects the upload reply under "result"; on Flag true it stores
				// Content.Path as iconurl and on the cached Client.
				if (!AppUtil.isEntityString(result)) {
					toast("上传失败");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean flag = jsonObject.getBoolean("Flag");

					if (flag) {
						toastOK("上传成功");
						iconurl = jsonObject.getJSONObject("Content").getString(
								"Path");
						((Client) CrmModel.getmodel().getmap().get(id))
								.setIconurl(iconurl);
					} else {
						toast("上传失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	HttpClientUtil conn;

	/** 提交按钮 **/
	void sendData(final Map<String, Object> map) {
		// Runs on a worker thread. When reicon is set, the logo upload must succeed first: each
		// failure hides the load bar and returns without saving. On success the new path is added
		// to the map as "Logo".
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (reicon) {
						// 上传图片
						uploadResult = UploadUtil.uploadFile(
								file,
								C.api.crmupload + User.userid + "?isthumb=1&width=0&height=0",
								C.userId);
						if (!AppUtil.isEntityString(uploadResult)) {
							toast("上传失败");
							hideLoadBarOnUi();
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(uploadResult);
							boolean flag = jsonObject.getBoolean("Flag");
							if (flag) {
								toastOK("上传成功");
								iconurl = jsonObject.getJSONObject("Content")
										.getString("Path");
								// Guarded because there may be no cached Client under id.
								try {
									((Client) CrmModel.getmodel().getmap()
											.get(id)).setIconurl(iconurl);
								} catch (Exception e) {
									e.printStackTrace();
								}
								map.put("Logo", iconurl);
							} else {
								toast("上传失败");
								hideLoadBarOnUi();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hideLoadBarOnUi();
							return;
						}
						Message msg = h.obtainMessage();
						msg.what = 2;
						Bundle bundle = new Bundle();
						bundle.putString("result", uploadResult);
						msg.setData(bundle);
					}
					String content;
					// An existing client is updated with PUT at reclient plus id; a new client is
					// created with POST at newclient.
					if (id != null && !id.equals("")) {
						conn = new HttpClientUtil(C.api.reclient + id);
						content = conn.put(map);
					} else {
						conn = new HttpClientUtil(C.api.newclient);
						content = conn.post(map);
					}
					if (content != null) {
						try {
							final JSONObject json = new JSONObject(content);
							if (json.getBoolean("Flag")) {
								if (id != null || !"".equals(id)) {
									// A missing cache entry raises an exception here, which is
									// caught so the success path still runs.
									try {
										((Client) CrmModel.getmodel().getmap()
												.get(id)).setFullName((String) map
												.get("FullName"));
										((Client) CrmModel.getmodel()
												.getmap().get(id))
												.setZhuangtai(clientStatus);
										((Client) CrmModel.getmodel().getmap()
												.get(id)).setName((String) map
												.get("ShortName"));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// On success the screen closes after a toast that tells edit from
								// create.
								runOnUiThread(new Runnable() {
									public void run() {
										hideLoadBar();
										if (id != null && !id.equals("")) {
											toast("修改成功");
										} else {
											toast("创建成功");
										}
										finish();
									}
								});

							} else {
								// On Flag false the server's Content is shown and the screen stays
								// open for another try.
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
						} catch (JSONException e) {
							// An unparseable reply maps to code -2 and no reply maps to -1; in
							// both cases the handler hides the load bar.
							h.sendEmptyMessage(-2);
							e.printStackTrace();
						}
					} else {
						h.sendEmptyMessage(-1);
					}
				}

			}).start();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uinewclient_back:
			// Back first closes an open tag list and only then leaves the screen.
			if (listview.getVisibility() == View.VISIBLE) {
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(UiNewClient.this, R.anim.out);
				listview.setAnimation(hyperspaceJumpAnimation);
				listview.setVisibility(View.GONE);
			} else
				finish();
			break;

		case R.id.uinewclient_send:
			// The fixed inputs go under their server keys. Tags and extra fields are serialised
			// from the models that the rows and list clicks updated.
			final Map<String, Object> sendMap = new HashMap<String, Object>();
			sendMap.put("FullName", name.getText().toString());
			sendMap.put("ShortName", abbreviation.getText().toString());
			sendMap.put("CustomerNo", clientnumber.getText()
					.toString());
			sendMap.put("Address", clientaddress.getText().toString());
			sendMap.put("Website", clienthttp.getText().toString());
			sendMap.put("Description", clientintroduce.getText()
					.toString());
			// 标签
			sendMap.put("Tags", mCrmTagModel.getTagContent());
			// 扩展字段
			sendMap.put("Fields", mCrmFieldModel.getFieldContent(mCrmViewItemModel));

			// 没填写就提交时
			if (isnull((String) sendMap.get("ShortName"))) {
				toast("请完成必填项");
				return;
			}
			showLoadBar();
			// 新建获取坐标
			if (id == null || id.equals("")) {

				mLocation.getInstance().getLocation(new LocationInterface() {

					@Override
					public void reLocation(String address, double longitude,
							double latitude, AMapLocation amapLocation) {

						String coords = latitude + "," + longitude;
						sendMap.put("Coord", coords);
						sendMap.put("Lat", latitude + "");
						sendMap.put("Lng", longitude + "");
						sendData(sendMap);
					}

					@Override
					public void error(String errorMessage) {
						toast(errorMessage);
						hideLoadBar();
					}
				});
			} else {
				// 修改不获取位置
				sendData(sendMap);
			}

			break;
		case R.id.editimg_item_icon:
			// Shows the overlay and the bottom popup; the popup's entry listeners are attached
			// each time it opens.
			if (!popupWindow.isShowing()) {
				Animation apl = new AlphaAnimation(0, 1);
				apl.setDuration(300);
				translucent.setAnimation(apl);
				translucent.setVisibility(View.VISIBLE);
				translucent.setOnClickListener(this);

				// 显示窗口
				popupWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

				photoLayout = (LinearLayout) view.findViewById(R.id.carme);
				photoLayout.setOnClickListener(this);
				albumLayout = (LinearLayout) view.findViewById(R.id.photo);
				albumLayout.setOnClickListener(this);
				cancelLayout = (LinearLayout) view.findViewById(R.id.can);
				cancelLayout.setOnClickListener(this);
			}
			break;
		// Gallery entry: picks any image from external media; the result goes to the crop step.
		case R.id.photo:
			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);
			Intent intentCamera = new Intent(Intent.ACTION_PICK, null);
			intentCamera.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentCamera, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.carme:
			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo is written to a fixed file in external storage only when it is mounted;
			// onActivityResult reads the same path.
			if (hasSDcard()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME)));
			}
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			break;
		// Cancel and a tap on the overlay both close the popup and fade out the overlay over 300
		// ms.
		case R.id.can:
			popupWindow.dismiss();
			Animation alpp = new AlphaAnimation(1, 0);
			alpp.setDuration(300);
			translucent.setAnimation(alpp);
			translucent.setVisibility(View.GONE);
			break;
		case R.id.newaddress_translucent:
			popupWindow.dismiss();
			Animation alp = new AlphaAnimation(1, 0);
			alp.setDuration(300);
			translucent.setAnimation(alp);
			translucent.setVisibility(View.GONE);
			break;
		}
	}

	// 设置清除焦点,不可编辑
	void setfoc(View... v) {
		// Clearing focusability is what makes these inputs read-only here.
		for (int i = 0; i < v.length; i++) {
			v[i].setFocusable(false);
		}
	}

	/**
	 * Lets the worker thread in sendData hide the load bar, which has to happen on the UI thread.
	 */
	private void hideLoadBarOnUi() {
		runOnUiThread(new Runnable() {
			public void run() {
				hideLoadBar();
			}
		});
	}

	// 判断sd卡是否存在
	private boolean hasSDcard() {
		// Only MEDIA_MOUNTED counts as usable; read-only or absent storage returns false.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Gallery and camera results both go to the crop step. The crop result supplies a bitmap,
	 * which is saved to a file, shown on the icon and marked for upload by reicon.
	 */
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用相册 */
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
			/** 使用相机 */
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (hasSDcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(UiNewClient.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// If data is null, for example when the crop returns no intent, the call throws
				// and the catch leaves the current icon and reicon unchanged.
				bitmap = data.getParcelableExtra("data");
				iconbm = bitmap;
				file = BitmapUtils.saveBitmapFile(bitmap, PHOTO_FILE_NAME);
				icon.setImageBitmap(iconbm);
				reicon = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// Asks the system crop activity for a square 1:1 crop scaled to 300 by 300 pixels.
		// return-data makes it send the bitmap back in the result intent under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Records the current date and time; only year, month and day are used, by the date picker.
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
	 * Returns the prompt when isnull flags the "Name" entry of the map; otherwise it returns
	 * C.CRM_CHECK_DATA_OK.
	 */
	String checkData(Map<String, Object> map) {
		if (isnull(map.get("Name").toString())) {
			return "请填写客户名称";
		}
		return C.CRM_CHECK_DATA_OK;
	}
}
