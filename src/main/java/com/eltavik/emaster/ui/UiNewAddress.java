/*
 * Shows a contact form for creating or editing a contact, loads its tag choices and any saved
 * values from the server, and sends the entered values back. onCreate calls init, which builds the
 * row model, reads intent extras, binds the views and starts initdata. initdata's background
 * thread fills mCrmViewItemModel and mCrmTagModel, then posts a message code to handler: 2 renders
 * the rows through getview, 3 follows a successful save, and -1 reports a failure. Text watchers,
 * pickers and radio buttons write each row's value back into mCrmViewItemModel, and the send
 * button reads it from there. The avatar goes from the popup to the camera or gallery, then
 * through crop and an upload that sets iconurl.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.MyInterface.UploadFileCallBack;
import com.eltavik.emaster.adapter.CrmItemViewAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmViewItem;
import com.eltavik.emaster.model.CrmViewItemModel;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.model.MyCrmFieldModel;
import com.eltavik.emaster.model.MyCrmTagModel;
import com.eltavik.emaster.model.TagModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AfinalUploadFile;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.BitmapUtils;
import com.eltavik.emaster.util.HttpClientUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiNewAddress extends BaseUi implements View.OnClickListener {
	Map<String, String> map = new HashMap<String, String>();
	Map<String, String> tagmap = new HashMap<String, String>();
	/**
	 * Starts as today's date from AppUtil and is overwritten by the date picker in the form
	 * year-month-day.
	 */
	String time = AppUtil.getdateymd();
	int item = 0;
	/**
	 * Set to "1" by the first radio button and "2" by the second in getview's case 4.
	 */
	String sex = "0";
	HttpClientUtil conn;
	/**
	 * Avatar path: loaded from Profile.Avatar when editing, replaced by a successful upload, and
	 * sent as Avatar on save.
	 */
	String iconurl = "";
	String tag = "";
	String tag1 = "";
	/**
	 * Compared with the current user id to decide whether rendered rows stay editable; empty until
	 * a contact is loaded or a card is imported.
	 */
	String OwnerId = "";
	/**
	 * Stays 0 unless a contacts or card import sets it to result code 2018 or 2019; handler case 3
	 * uses it to pick the success toast.
	 */
	int Falg = 0;
	/**
	 * True once the model holds values to show, from a server load or a card import; getview then
	 * fills each row from the model instead of leaving it blank.
	 */
	boolean isshowvalue = false;
	List<TagModel> list = new ArrayList<TagModel>();
	List<TagModel> tagList = new ArrayList<TagModel>();
	/**
	 * Contact id from the intent; null, "" or "0" mean a new contact in init and initdata.
	 */
	private String id = "";
	String iconFilePath;
	CrmItemViewAdapter ad;
	/**
	 * Ordered form rows; getview renders them in this order, and getItemById looks rows up by the
	 * id strings given in initItemView.
	 */
	CrmViewItemModel mCrmViewItemModel = new CrmViewItemModel();
	/**
	 * Tag definitions from the addresstag request; the selected item of each is set by the list
	 * click and read by getTagContent when sending.
	 */
	MyCrmTagModel mCrmTagModel = new MyCrmTagModel();
	MyCrmFieldModel mCrmFieldModel = new MyCrmFieldModel();

	/**
	 * The camera writes its photo to external storage under this name, and the cropped bitmap is
	 * saved by BitmapUtils under the same name.
	 */
	private static final String PHOTO_FILE_NAME = "my_face.jpg";
	// 调用照相机返回图片文件
	private File tempFile;
	private File file;
	private String uploadResult;
	TextView addrIc;
	TextView addIcon;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to route
	 * camera, gallery and crop results.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private LinearLayout albumLayout;// 相册
	private LinearLayout photoLayout;// 照相机
	private LinearLayout cancelLayout;// 取消
	private PopupWindow popupWindow;
	private Bitmap bitmap;
	Bitmap iconbm;
	/**
	 * Id of the row whose tag list or date picker was opened last; the tag list's item click uses
	 * it to find the tag and the row to update.
	 */
	String selectItemId = "";
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because initview looks up every view by id.
		setContentView(R.layout.ui_newaddress);
		init();
	}

	/**
	 * 完成添加【名片功能】
	 * 
	 * @param intent
	 */
	private void addCard(Intent intent) {
		// Each extra starts as null and stays null if reading it fails. Only the name and mobile
		// are written into rows; the caller sets isshowvalue and calls getview, so they appear in
		// the fields.
		String name = null, cellphone = null, org = null, addr = null, email = null, workphone = null, fax = null;
		try {
			name = intent.getStringExtra("name");
			cellphone = intent.getStringExtra("cellphone");
			org = intent.getStringExtra("org");
			addr = intent.getStringExtra("addr");
			email = intent.getStringExtra("email");
			workphone = intent.getStringExtra("workphone");
			fax = intent.getStringExtra("fax");
			intent.getStringExtra("url");
		} catch (Exception e) {
		}

		String[] contactInfo = new String[] { "", name, "", "", org, "",
				cellphone, workphone, fax, email, "", "", "", "", "", "", addr,
				"", "", "" };
		// Row ids match the display names given in initItemView, so these exact strings are needed
		// for the lookup.
		mCrmViewItemModel.getItemById("姓名(必填)").setValue(name);
		mCrmViewItemModel.getItemById("手机").setValue(cellphone);

		for (int i = 0; i < contactInfo.length; i++) {
		}

	}

	/**
	 * Builds the fixed rows in display order. Type codes follow getview's switch: 1 is a text
	 * field, 3 a date, 4 the male/female radio. Type 2 tag rows are appended later by addTag in
	 * initdata.
	 */
	void initItemView() {
		String[] ss = new String[] { "头像", "姓名(必填)", "", "", "", "", "", "", "",
				"", "", "", "", "性别", "", "", "", "", "角色关系(必填)", "亲密程度(必填)" };
		mCrmViewItemModel.add(new CrmViewItem("姓名(必填)", "姓名(必填)", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("职位", "职位", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("部门", "部门", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("公司", "公司", "", 1));
		// The stored input type is applied to the EditText in getview's case 1, after any preset
		// text.
		mCrmViewItemModel.add(new CrmViewItem("手机", "手机", "", 1)
				.setInputType(InputType.TYPE_CLASS_NUMBER));
		mCrmViewItemModel.add(new CrmViewItem("固话", "固话", "", 1)
				.setInputType(InputType.TYPE_CLASS_NUMBER));
		mCrmViewItemModel.add(new CrmViewItem("传真", "传真", "", 1));

		mCrmViewItemModel.add(new CrmViewItem("邮箱", "邮箱", "", 1)
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
		mCrmViewItemModel.add(new CrmViewItem("微博", "微博", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("微信", "微信", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("QQ", "QQ", "", 1)
				.setInputType(InputType.TYPE_CLASS_NUMBER));
		mCrmViewItemModel.add(new CrmViewItem("性别", "性别", "", 4));
		// Type 3 rows default to today's date and open the calendar picker when clicked.
		mCrmViewItemModel.add(new CrmViewItem("出生年月", "出生年月", "", 3));
		mCrmViewItemModel.add(new CrmViewItem("爱好", "爱好", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("地址", "地址", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("备注", "备注", "", 1));
	}

	/**
	 * initItemView must run before initdata, because the background thread adds tag rows to and
	 * fills the same model.
	 */
	void init() {

		initItemView();
		try {
			// Extras are read inside the try; if reading fails, including the cast of the cached
			// entry to Crm_address_model, id is reset to "" and the screen acts as a new contact.
			clientid = getIntent().getStringExtra("clientid");
			clientname = getIntent().getStringExtra("clientname");
			id = getIntent().getStringExtra("id");
			index = getIntent().getIntExtra("index", 0);
			model = (Crm_address_model) CrmModel.getmodel().getmap().get(id);
		} catch (Exception e) {
			id = "";
		}
		imageLoader = ImageLoaderFactory.create(this);
		initview();
		initdata();

		// A missing id extra gives null, which falls into the new-contact branch alongside "" and
		// "0".
		if (id == null || id.equals("") || id.equals("0")) {
			ui_examination_title.setText("新建联系人");
		} else {
			if (C.DBG) {
			}
			ui_examination_title.setText("修改联系人");
			// initview made the import row visible; editing an existing contact hides it, so the
			// contacts and card imports are only offered for new contacts.
			findViewById(R.id.address_card_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 【通讯录添加】完成添加功能
	 * 
	 * @param intent
	 */
	private void addCardFromContacts(Intent intent) {
		String name = null, cellphone = null;
		try {
			name = intent.getStringExtra("name");
			cellphone = intent.getStringExtra("cellphone");
		} catch (Exception e) {
		}

		String[] contactInfo = new String[] { "", name, "", "", "", "",
				cellphone, "", "", "", "", "", "", "", "", "", "", "", "", "" };
		mCrmViewItemModel.getItemById("姓名(必填)").setValue(name);
		mCrmViewItemModel.getItemById("手机").setValue(cellphone);
		for (int i = 0; i < contactInfo.length; i++) {
		}

	}
	
	void initdata() {
		// Every handler case calls hideLoadBar first, so whichever message the thread posts
		// dismisses this bar.
		showLoadBar();

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// conn is a shared field that is reassigned for each request, including the
					// later save requests.
					conn = new HttpClientUtil(C.api.addresstag);

					String content = conn.get();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						// Message 2, which builds the form, is sent only when the tag request
						// reports Flag true. Otherwise message -1 reports a failure.
						if (json.getBoolean("Flag")) {
							JSONArray jsonarray = json.getJSONArray("Content");

							// The TypeToken keeps the List<TagModel> element type, so Gson builds
							// TagModel objects rather than generic maps.
							List<TagModel> tempList = getGson().fromJson(
									jsonarray.toString(),
									new TypeToken<List<TagModel>>() {
									}.getType());
							mCrmTagModel.addAll(tempList);
							// addTag appends a row for each fetched tag to the item model, so the
							// tag rows appear after the fixed rows from initItemView.
							mCrmViewItemModel.addTag(mCrmTagModel.getList());
							mCrmViewItemModel
									.addFiled(mCrmFieldModel.getList());

							// A new contact needs only the tag list, so it goes straight to
							// message 2.
							if (id == null || id.equals("") || "0".equals(id)) {

							} else {

								// The contact id is appended directly to the getaddress URL.
								conn = new HttpClientUtil(
										C.api.getaddress + id);
								String addressjson = conn.get();
								// If this response is null, control skips the copying and still
								// reaches message 2, so the form renders with empty rows.
								if (addressjson != null) {
									JSONObject addjson = new JSONObject(
											addressjson);
									if (addjson.getBoolean("Flag")) {

										JSONObject con = addjson
												.getJSONObject("Content");
										String[] ss = new String[] {
												con.getJSONObject("Profile")
														.getString("Avatar"),
												con.getString("Name"),
												con.getString("Job"),
												con.getString("Depart"),
												con.getString("Com"),

												"",

												con.getJSONObject("Link")
														.getString("Mobile"),
												con.getJSONObject("Link")
														.getString("Tel"),
												con.getJSONObject("Link")
														.getString("Fax"),
												con.getJSONObject("Link")
														.getString("Email"),
												con.getJSONObject("Link")
														.getString("Weibo"),
												con.getJSONObject("Link")
														.getString("Weixin"),
												con.getJSONObject("Link")
														.getString("Qq"),
												con.getJSONObject("Profile")
														.getString("Sex"),
												con.getJSONObject("Profile")
														.getString("Birth"),
												con.getJSONObject("Profile")
														.getString("Hobby"),
												con.getJSONObject("Profile")
														.getString("Address"),

												con.getString("Remark"),
												con.getJSONArray("Tags").length() > 0 ? con.getJSONArray("Tags")
														.getJSONObject(0)
														.getString("ItemId") : "",
												con.getJSONArray("Tags").length() > 1 ? con.getJSONArray("Tags")
														.getJSONObject(1)
														.getString("ItemId") : "" };

										// Kept separately from the rows because getview loads it
										// into the avatar image and the send map posts it as
										// Avatar.
										iconurl = con.getJSONObject("Profile")
												.getString("Avatar");
										mCrmViewItemModel.getItemById("姓名(必填)")
												.setValue(con.getString("Name"));
										mCrmViewItemModel.getItemById("职位")
												.setValue(con.getString("Job"));
										mCrmViewItemModel.getItemById("部门")
												.setValue(
														con.getString("Depart"));
										mCrmViewItemModel.getItemById("公司")
												.setValue(con.getString("Com"));
										mCrmViewItemModel.getItemById("微信")
												.setValue(
														con.getJSONObject(
																"Link")
																.getString(
																		"Weixin"));
										mCrmViewItemModel.getItemById("手机")
												.setValue(
														con.getJSONObject(
																"Link")
																.getString(
																		"Mobile"));
										mCrmViewItemModel.getItemById("固话")
												.setValue(
														con.getJSONObject(
																"Link")
																.getString(
																		"Tel"));
										mCrmViewItemModel.getItemById("传真")
												.setValue(
														con.getJSONObject(
																"Link")
																.getString(
																		"Fax"));
										mCrmViewItemModel.getItemById("邮箱")
												.setValue(
														con.getJSONObject(
																"Link")
																.getString(
																		"Email"));
										mCrmViewItemModel.getItemById("微博")
												.setValue(
														con.getJSONObject(
																"Link")
																.getString(
																		"Weibo"));
										mCrmViewItemModel.getItemById("QQ")
												.setValue(
														con.getJSONObject(
																"Link")
																.getString(
																		"Qq"));
										// Sex is stored both as text and as the check flag;
										// getview's radio buttons and isCheckToString on send read
										// the check flag.
										mCrmViewItemModel.getItemById("性别")
												.setValue(
														con.getJSONObject(
																"Profile")
																.getString(
																		"Sex"));
										mCrmViewItemModel.getItemById("性别")
												.setCheckByString(
														con.getJSONObject(
																"Profile")
																.getString(
																		"Sex"));
										mCrmViewItemModel.getItemById("出生年月")
												.setValue(
														con.getJSONObject(
																"Profile")
																.getString(
																		"Birth"));
										mCrmViewItemModel.getItemById("爱好")
												.setValue(
														con.getJSONObject(
																"Profile")
																.getString(
																		"Hobby"));
										mCrmViewItemModel.getItemById("地址")
												.setValue(
														con.getJSONObject(
																"Profile")
																.getString(
																		"Address"));
										mCrmViewItemModel.getItemById("备注")
												.setValue(
														con.getString("Remark"));
										// Marks, on each fetched tag definition, the item whose
										// ItemId the contact has saved; getview's case 2 shows it
										// through getSelectItem.
										for (int i = 0; i < con.getJSONArray(
												"Tags").length(); i++) {

											JSONObject tagjson = con
													.getJSONArray("Tags")
													.getJSONObject(i);

											mCrmTagModel
													.getTagById(
															tagjson.getString("TagId"))
													.setSelectItemById(
															tagjson.getString("ItemId"));
										}

										// Any missing key in this response throws JSONException,
										// which the outer catch turns into message -1.
										OwnerId = con.getString("OwnerId");

										// Replaces the clientid extra with the contact's own
										// customer id, which is sent as CustId on save.
										clientid = con.getJSONObject("Cust")
												.getString("Id");
										// Set last, on this thread, and read by the handler only
										// after message 2 is posted.
										isshowvalue = true;
									} else {
										// Returning here skips message 2, so when the server
										// rejects the contact load the form is never rendered and
										// send stays unclickable.
										handler.sendEmptyMessage(-1);
										return;
									}
								}

							}

							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					// Any parse or network exception in either request lands here and is reported
					// as a network error.
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}

			}
		}).start();
	}

	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";

	TextView name, check, back, send;
	TextView check14, check20;
	LinearLayout address, more;
	EditText relationremark, duty, company, remark;
	TextView addressicon, twocodeicon;
	FrameLayout layout;
	ListView listview;
	private View translucent;
	private TextView ui_examination_title;

	Crm_address_model model;

	void initview() {
		// Fills sysyear, month and day before any date row can open the picker that uses them.
		getdate();
		addrCardAdd = (RelativeLayout) findViewById(R.id.address_card_add);
		addrCardAdd.setOnClickListener(this);
		addrIc = (TextView) findViewById(R.id.address_phone_add_icon);
		addrIc.setTypeface(gettypeface());
		enterprisesCardAdd = (RelativeLayout) findViewById(R.id.enterprises_card_add);
		enterprisesCardAdd.setOnClickListener(this);
		addIcon = (TextView) findViewById(R.id.cell_phone_add_icon);
		addIcon.setTypeface(gettypeface());

		findViewById(R.id.address_card_layout).setVisibility(View.VISIBLE);

		listview = (ListView) findViewById(R.id.newaddress_checklist);
		editlayout = (LinearLayout) findViewById(R.id.newaddress_editlayout);

		translucent = findViewById(R.id.newaddress_translucent);
		layout = (FrameLayout) findViewById(R.id.newaddress_layout);

		back = (TextView) findViewById(R.id.uinewaddress_back);

		send = (TextView) findViewById(R.id.uinewaddress_send);
		ui_examination_title = (TextView) findViewById(R.id.ui_examination_title);

		back.setText(R.string.back);
		send.setText(R.string.crm_duihao);
		newaddress_rootlayout = (ScrollView) findViewById(R.id.newaddress_rootlayout);
		settexttypeface(back, send);
		settextcolor(Color.WHITE, back, send);

		back.setOnClickListener(this);

		send.setOnClickListener(this);

		// Stays unclickable until handler case 2 has built the form, so a save cannot run against
		// an empty model.
		send.setClickable(false);
		translucent.setOnClickListener(this);
		// Shared item click for the tag list. It records the picked item on the tag found through
		// selectItemId, where getTagContent reads it on send. It also writes the item's name into
		// the TextView that case 2 stored on the row, then slides the list out.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				TagModel m = mCrmTagModel.getTagById(selectItemId);
				if (m == null) {
					toast("数据加载错误");
				} else {

					m.setSelectItem(ad.getItem(arg2));
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(UiNewAddress.this, R.anim.out);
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

	@SuppressWarnings("deprecation")
	void getview() {
		EditText temp = new EditText(this);
		temp.setText("temp");
		editlayout.removeAllViews();
		View v = getLayoutInflater().inflate(R.layout.editimg_item, null);
		TextView name = (TextView) v.findViewById(R.id.editimg_item_name);
		name.setText("头像");
		editimg_item_icon = (ExpandImageView) v
				.findViewById(R.id.editimg_item_icon);
		editimg_item_icon.setOnClickListener(this);
		if (isshowvalue) {
			editimg_item_icon.loadImage(imageLoader, iconurl,
					R.drawable.address_list_down);
			if (!User.userid.equals(OwnerId)) {

				editimg_item_icon.setFocusable(false);
			}
		}
		editlayout.addView(v);
		for (int i = 0; i < mCrmViewItemModel.getSize(); i++) {
			// Listeners created in the loop need a final copy of the index to reach their own row
			// later.
			final int n = i;
			log(mCrmViewItemModel.get(i).getName(), User.userid + "***"
					+ OwnerId);
			switch (mCrmViewItemModel.get(i).getType()) {
			case 1:
				// 文本输入项
				View vv = getLayoutInflater().inflate(R.layout.edittext_item,
						null);
				TextView named = (TextView) vv
						.findViewById(R.id.edittext_item_name);
				named.setText(mCrmViewItemModel.get(i).getName());
				EditText e = (EditText) vv
						.findViewById(R.id.edittext_item_edit);
				// Every edit writes the whole text back into row n, so the model always holds what
				// the field shows.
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

						mCrmViewItemModel.get(n).setValue(s.toString());

					}
				});
				if (isshowvalue) {
					System.out.println(mCrmViewItemModel.get(i).getValue()
							+ "**");
					// setText also triggers the watcher above, which writes the same value back
					// into the row.
					e.setText(mCrmViewItemModel.get(i).getValue());
					if (!User.userid.equals(OwnerId)) {

						e.setFocusable(false);
					}
				}
				e.setInputType(mCrmViewItemModel.get(i).getInputType());
				editlayout.addView(vv);
				break;
			case 2:
				// 标签选择项
				View v20 = getLayoutInflater().inflate(R.layout.edittag_item,
						null);
				TextView name20 = (TextView) v20
						.findViewById(R.id.edittag_item_name);
				name20.setText(mCrmViewItemModel.get(i).getName());
				// check20 is reassigned for each tag row; the listeners use n, so each keeps
				// pointing at its own row.
				check20 = (TextView) v20.findViewById(R.id.edittag_item_check);
				check20.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectItemId = mCrmViewItemModel.get(n).getId();
						TagModel mTagModel = mCrmTagModel
								.getTagById(selectItemId);
						if (mTagModel == null) {
							toast("获取标签数据失败");

						} else {
							// The list opens only when the adapter exists and the tag has items,
							// because it shows the items of the tag under selectItemId.
							if (ad == null || mTagModel.getItems().size() == 0) {
								toast("没有获取到数据");
							} else {
								ad.setList(mTagModel.getItems());
								Animation JumpAnimation = AnimationUtils
										.loadAnimation(UiNewAddress.this,
												R.anim.in);
								listview.setAnimation(JumpAnimation);
								listview.setVisibility(View.VISIBLE);
							}
						}

					}
				});
				if (mCrmViewItemModel.get(n).getSelectItem() != null)
					check20.setText(mCrmViewItemModel.get(n).getSelectItem()
							.getName());
				// The stored TextView lets the tag list's item click update this row's label.
				mCrmViewItemModel.get(n).setValueText(check20);
				if (isshowvalue) {
					TagModel m = mCrmTagModel.getTagById(mCrmViewItemModel.get(
							i).getId());
					if (m == null) {
						System.out.println(mCrmViewItemModel.get(i).getName());
						toast("kong");
						// break leaves the switch before addView, so a tag row with no matching
						// definition is not shown.
						break;
					} else {
						System.out.println(m.getName());
						System.out.println(mCrmViewItemModel.get(i).getName());
						if (m.getSelectItem() != null) {
							check20.setText(m.getSelectItem().getName());
							if (!User.userid.equals(OwnerId)) {
								check20.setClickable(false);
							}
						}

					}

				}

				editlayout.addView(v20);
				break;
			case 3:
				// 日期选择项
				View v14 = getLayoutInflater().inflate(R.layout.edittag_item,
						null);
				TextView name14 = (TextView) v14
						.findViewById(R.id.edittag_item_name);
				name14.setText(mCrmViewItemModel.get(i).getName());
				final TextView check14 = (TextView) v14
						.findViewById(R.id.edittag_item_check);
				check14.setText(AppUtil.getdateymd());
				mCrmViewItemModel.get(n).setValueText(check14);
				check14.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						selectItemId = mCrmViewItemModel.get(n).getId();

						FragmentManager fm = getSupportFragmentManager();
						// month comes from Calendar and is zero-based, which is the form the
						// picker takes, while day is the day of the month.
						CalendarDatePickerDialog.newInstance(
								new CalendarDatePickerDialog.OnDateSetListener() {

									// 选择日期后更新日期显示
									@Override
									public void onDateSet(
											CalendarDatePickerDialog dialog,
											int year, int monthOfYear,
											int dayOfMonth) {
										// The picker's month is zero-based, so one is added; the
										// parts are not zero-padded, so monthOfYear 0 and
										// dayOfMonth 5 give a string ending in "-1-5".
										time = year + "-" + (monthOfYear + 1)
												+ "-" + dayOfMonth;

										check14.setText(time);
										mCrmViewItemModel.get(n).setValue(time);
									}
								}, sysyear, month, day).show(fm,
								FRAG_TAG_DATE_PICKER);
					}
				});

				if (isshowvalue) {

					check14.setText(mCrmViewItemModel.get(n).getValue());
				} else {
					// Without loaded values, today's date is written into the model so that saving
					// sends it even if the row is never touched.
					mCrmViewItemModel.get(n).setValue(
							check14.getText().toString());
				}
				editlayout.addView(v14);
				break;
			case 4:
				// 单选项（性别）
				View v4 = getLayoutInflater().inflate(R.layout.editcheck_item,
						null);
				TextView name4 = (TextView) v4
						.findViewById(R.id.editcheck_item_name);
				name4.setText(mCrmViewItemModel.get(i).getName());
				RadioGroup rr = (RadioGroup) v4
						.findViewById(R.id.editcheck_item_radio);
				RadioButton y = (RadioButton) v4
						.findViewById(R.id.editcheck_item_radioButton1);
				RadioButton no = (RadioButton) v4
						.findViewById(R.id.editcheck_item_radioButton2);
				LinearLayout checkeditlayout = (LinearLayout) v4
						.findViewById(R.id.editcheck_item_editlayout);
				EditText text = (EditText) v4
						.findViewById(R.id.editcheck_item_edit);
				checkeditlayout.setVisibility(View.GONE);
				y.setText("男");
				no.setText("女");
				rr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// The first button marks the row checked and the second unchecked;
						// isCheckToString turns this flag into the Sex value sent on save.
						switch (checkedId) {
						case R.id.editcheck_item_radioButton1:
							sex = "1";
							mCrmViewItemModel.get(n).setCheck(true);
							break;
						case R.id.editcheck_item_radioButton2:
							sex = "2";
							mCrmViewItemModel.get(n).setCheck(false);
							break;
						default:
							break;
						}
					}
				});
				if (isshowvalue) {
					// Checking a button fires the listener above, so sex and the row's check flag
					// are set to match the loaded value.
					if (mCrmViewItemModel.get(i).isCheck()) {
						y.setChecked(true);
					} else {
						no.setChecked(true);
					}
					if (!User.userid.equals(OwnerId)) {

					}

				}

				editlayout.addView(v4);
				break;
			default:
				break;
			}
		}
	}

	RelativeLayout addrCardAdd;
	RelativeLayout enterprisesCardAdd;
	LinearLayout twocode;

	@Override
	public void onClick(View v) {
		// Only the enterprise-card branch uses this intent; the other branches build their own.
		Intent in = new Intent();
		switch (v.getId()) {

		case R.id.carme:
			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);
			// 调用照相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			if (hasSDcard()) {
				// EXTRA_OUTPUT is set only when storage is mounted, and onActivityResult reads the
				// photo back from this same path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								PHOTO_FILE_NAME)));
			}
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			break;
		case R.id.can:
			popupWindow.dismiss();
			AlphaAnimation alp = new AlphaAnimation(1, 0);
			alp.setDuration(300);
			translucent.setAnimation(alp);
			translucent.setVisibility(View.GONE);
			break;
		case R.id.translucent:
			popupWindow.dismiss();
			AlphaAnimation alpTrans = new AlphaAnimation(1, 0);
			alpTrans.setDuration(300);
			translucent.setAnimation(alpTrans);
			translucent.setVisibility(View.GONE);
			break;
		case R.id.photo:
			popupWindow.dismiss();
			translucent.setVisibility(View.GONE);
			Intent intentCamera = new Intent(Intent.ACTION_PICK);
			intentCamera.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentCamera, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.editimg_item_icon:

			// A new popup is built on each avatar tap, and its camera, gallery and cancel rows
			// route back into this same onClick.
			View view = LayoutInflater.from(this).inflate(R.layout.selecticon,
					null);
			popupWindow = new PopupWindow(view,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

			popupWindow.setOutsideTouchable(true);
			AlphaAnimation apl = new AlphaAnimation(0, 1);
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
		case R.id.uinewaddress_back:
			// Back closes an open tag list first and finishes the screen only when no list is
			// showing.
			if (listview.getVisibility() == View.VISIBLE) {

				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(UiNewAddress.this, R.anim.out);
				listview.setAnimation(hyperspaceJumpAnimation);
				listview.setVisibility(View.GONE);
			} else {

				finish();
			}
			break;
		case R.id.uinewaddress_send:

			// The name row is the only required field; all other values are sent as they stand.
			if (isnull(mCrmViewItemModel.getItemValue("姓名(必填)"))) {
				toast("请完成表单");

			} else {

				final Map<String, Object> sendmap = new HashMap<String, Object>();
				sendmap.put("Name", mCrmViewItemModel.getItemValue("姓名(必填)"));
				sendmap.put("Avatar", iconurl);
				sendmap.put("JobName", mCrmViewItemModel.getItemValue("职位"));
				sendmap.put("DepartName", mCrmViewItemModel.getItemValue("部门"));
				sendmap.put("ComName", mCrmViewItemModel.getItemValue("公司"));
				sendmap.put("Weixin", mCrmViewItemModel.getItemValue("微信"));
				sendmap.put("Mobile", mCrmViewItemModel.getItemValue("手机"));
				sendmap.put("Tel", mCrmViewItemModel.getItemValue("固话"));
				sendmap.put("Fax", mCrmViewItemModel.getItemValue("传真"));
				sendmap.put("Email", mCrmViewItemModel.getItemValue("邮箱"));
				sendmap.put("Weibo", mCrmViewItemModel.getItemValue("微博"));
				sendmap.put("QQ", mCrmViewItemModel.getItemValue("QQ"));

				sendmap.put("Sex", mCrmViewItemModel.getItemById("性别")
						.isCheckToString());
				sendmap.put("CustId", clientid);
				sendmap.put("Birthday", mCrmViewItemModel.getItemValue("出生年月"));
				sendmap.put("Hobby", mCrmViewItemModel.getItemValue("爱好"));
				sendmap.put("Address", mCrmViewItemModel.getItemValue("地址"));
				sendmap.put("Remark", mCrmViewItemModel.getItemValue("备注"));
				// Selected tag items are taken from the tag model, not from the rows.
				sendmap.put("Tags", mCrmTagModel.getTagContent());

				// Only null or "0" select the POST to newaddress; any other id, including an empty
				// string, is sent as a PUT to getreaddress plus the id.
				if (id == null || id.equals("0")) {

					showLoadBar();
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								conn = new HttpClientUtil(
										C.api.newaddress);
								String content = conn.post(sendmap);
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

							}
						}
					}).start();

				} else {
					showLoadBar();
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								conn = new HttpClientUtil(
										C.api.getreaddress + id);
								String content = conn.put(sendmap);
								if (content != null) {
									JSONObject json = new JSONObject(content);
									if (json.getBoolean("Flag")) {
										// After a successful update, the cached list entry's
										// avatar is set to the uploaded path, or to the contact's
										// name when there is no avatar path.
										if (iconurl.equals("")) {
											((Crm_address_model) CrmModel
													.getmodel().getmap()
													.get(id)).setAvatar(mCrmViewItemModel.getItemValue("姓名(必填)"));
										} else {
											((Crm_address_model) CrmModel
													.getmodel().getmap()
													.get(id)).setAvatar(iconurl);
										}

										handler.sendEmptyMessage(3);
									} else {
										handler.sendEmptyMessage(-1);
									}
								} else {
									handler.sendEmptyMessage(-1);
								}
							} catch (Exception e) {
								e.printStackTrace();

							}
						}
					}).start();

				}

			}

			break;

		case R.id.address_card_add:
			Intent in1 = new Intent();
			in1.setClass(this, UiContacts.class);
			// 2018 and 2019 are request codes here, but onActivityResult applies these imports by
			// checking resultCode for the same numbers.
			startActivityForResult(in1, 2018);
			break;
		case R.id.enterprises_card_add:
			in.setClass(UiNewAddress.this, UiAddCard.class);
			startActivityForResult(in, 2019);
			break;

		}
	};

	/**
	 * Created as an activity field, so it runs on the main thread; the background threads post
	 * their outcomes here so they can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoadBar();
			switch (msg.what) {
			case 1:
				// Reads the "result" string bundled with the message; an upload that reports Flag
				// true shows iconbm and takes its Content.Path as the new iconurl.
				String result = msg.getData().getString("result");
				if (C.DBG) {
					System.out.println("" + result);
				}

				if (!AppUtil.isEntityString(result)) {

					toast("上传失败");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getBoolean("Flag")) {
							editimg_item_icon.setImageBitmap(iconbm);
							iconurl = jsonObject.getJSONObject("Content")
									.getString("Path");
							if (isshowvalue) {
								((Crm_address_model) CrmModel.getmodel()
										.getmap().get(id))
										.setAvatar(iconurl);
							}
						} else {
							toast("上传失败");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				// The adapter is created here, after the tags have loaded, which is why the tag
				// row click checks it for null.
				ad = new CrmItemViewAdapter(UiNewAddress.this);
				listview.setAdapter(ad);
				getview();
				if (isshowvalue) {
					if (C.DBG) {
						System.out.println(C.userId + "**" + OwnerId);
					}
					if (!C.userId.equals(OwnerId)) {
						// Rows are made non-focusable only when an owner id is known and it
						// differs from the current user.
						if (OwnerId.isEmpty() || OwnerId.equals("")
								|| OwnerId.equals("null")) {

						} else {
							for (int i = 0; i < mCrmViewItemModel.getSize(); i++) {
								View view = mCrmViewItemModel.get(i).getView();
								if (view != null) {
									view.setFocusable(false);
								}
							}
						}

					}

				}
				send.setClickable(true);
				newaddress_rootlayout.setFocusable(true);
				newaddress_rootlayout.scrollTo(0, 0);
				Logger.v("修改联系人界面数据：%s", mCrmViewItemModel);
				break;
			case 3:
				// Only an edit opened with an id (Falg 0) updates the cached list entry's name;
				// saves after a card import are reported as new contacts.
				if (isshowvalue && Falg == 0) {
					toast("修改联系人成功");
					setResult(5);
					((Crm_address_model) CrmModel.getmodel().getmap().get(id))
							.setName(mCrmViewItemModel.getItemValue("姓名(必填)"));
				} else {
					toast("新建联系人成功");
				}

				setResult(5);
				finish();
				break;
			case -1:
				toast("网络错误");
				break;
			}
		}

	};

	String clientid = "";
	String clientname = "";
	int index;

	private LinearLayout editlayout;
	private ScrollView newaddress_rootlayout;
	ExpandImageView editimg_item_icon;

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled gallery pick returns null data, so the crop is started only when a result
		// exists.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据

			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// 从相机返回的数据
			if (hasSDcard()) {
				switch (resultCode) {
				case Activity.RESULT_CANCELED:
					break;
				default:
					// Reads back the file the camera was told to write in onClick, unless the
					// capture was cancelled.
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
					break;
				}

			} else {
				Toast.makeText(UiNewAddress.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// crop asks for return-data, so the cropped image arrives as a bitmap in the
				// "data" extra and is saved to a file before upload.
				bitmap = data.getParcelableExtra("data");
				iconbm = bitmap;
				file = BitmapUtils.saveBitmapFile(bitmap, PHOTO_FILE_NAME);

				iconFilePath = file.getPath();// 获取图片路径
				if (iconFilePath == null) {
					toast("头像选择失败");
				}

				if (iconFilePath != null) {
					List<File> list = new ArrayList<File>();
					File file = new File(iconFilePath);
					System.out.println(file.getPath() + "**");
					list.add(file);
					showLoadBar();
					// Uploads the saved file for the current user with thumbnail width and height
					// of 500. On success the callback shows the image from the returned Path and
					// stores that Path as iconurl.
					AfinalUploadFile.startUploadFiles(C.api.crmUploadImg + C.userId + "?isthumb=1&width=500&height=500", list,
							new UploadFileCallBack() {

								@Override
								public void uploaded(String result) {
									toast("头像上传成功");
									hideLoadBar();
									try {
										JSONObject json = new JSONObject(
												result);
										System.out.println(result);
										editimg_item_icon.loadImage(imageLoader,json.getString("Path"),R.drawable.def_img);
										iconurl = json.getString("Path");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void uploadError(String result) {
									toast("头像上传失败");
									hideLoadBar();
								}
							});

				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("头像选择失败");
			}
		} else {

		}

		// This check runs after the request-code branches and matches resultCode values that
		// UiContacts and UiAddCard are expected to return.
		if (resultCode == 2018) {

			Falg = resultCode;
			isshowvalue = true;
			OwnerId = C.userId;
			addCardFromContacts(data);
			getview();
		}
		// Setting OwnerId to the current user keeps the imported card rows editable.
		if (resultCode == 2019) {
			Falg = resultCode;
			isshowvalue = true;
			OwnerId = User.userid;
			addCard(data);
			getview();
		}
	}

	/**
	 * 剪裁图片
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 用intent调用系统提供的裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks the system cropper for a 1:1 square scaled to 300 by 300 pixels as JPEG, returned
		// inline with face detection turned off.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", "JPEG"); // 返回格式
		intent.putExtra("noFaceDetection", true); // 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 检查设备是否存在SDCard的工具方法
	 */
	private boolean hasSDcard() {

		// True only when external storage is mounted and writable; the camera path and the camera
		// result both depend on it.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private int sysyear;
	private int month;
	private int day;
	private int hour;
	private int min;
	private int sec;

	void getdate() {
		Calendar c = Calendar.getInstance();
		sysyear = c.get(Calendar.YEAR); // 获取当前年份
		// Calendar months are zero-based, and the picker expects that form, so no adjustment is
		// made here.
		month = c.get(Calendar.MONTH); // 获取当前月份
		day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);

	}

}
