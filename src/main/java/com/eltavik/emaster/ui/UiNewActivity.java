/*
 * Shows a form for creating or editing one activity record. The form's items are kept in
 * mCrmViewItemModel and its tag choices in mCrmTagModel, and a background thread fills both before
 * any row is inflated. When the launching intent carries a non-empty "id", the same thread also
 * loads that record and sets isshowvalue. getview then fills each row with its stored value and
 * locks rows for anyone but the owner. Worker threads report back only through handler, whose
 * message 2 builds the rows and message 3 ends a successful save, while the send button validates
 * the name and then PUTs an edit or POSTs a new record.
 */
package com.eltavik.emaster.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.adapter.CrmItemViewAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ContractModel;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmViewItem;
import com.eltavik.emaster.model.CrmViewItemModel;
import com.eltavik.emaster.model.MyCrmFieldModel;
import com.eltavik.emaster.model.MyCrmTagModel;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.TagModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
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

/**
 * One click listener serves the header buttons, the translucent overlay and the rows of the photo
 * popup, told apart by view id in onClick.
 */
public class UiNewActivity extends BaseUi implements View.OnClickListener{
	
	/**
	 * Tag under which the date picker dialog fragment is shown through the support fragment
	 * manager.
	 */
	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
	private LinearLayout editlayout;
	private PopupWindow popupWindow;
	FrameLayout layout;
	private LinearLayout photoLayout, albumLayout, cancelLayout;
	private File tempFile;
	private File file;
	private final static int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private final static int PHOTO_REQUEST_CUT = 3;// 结果
	private final static String PHOTO_FILE_NAME = "my_face.jpg";
	private View translucent;
	TextView back, send, name, twocodeicon;
	TextView addressicon, check, check20;
	EditText duty,company;
	
	
	
	LinearLayout more,twocode,address;
	ExpandImageView editimg_item_icon;//添加头像
	Bitmap iconbm;
	boolean isedit;
	String tags;
	private ImageLoader imageLoader;
	EditText remark,relationremark;
	HttpClientUtil conn;
	TextView  ui_examination_title;
	private ScrollView newaddress_rootlayout;
	String time;
	private int sysyear, month, day,hour,min,sec;
	private Bitmap bitmap;
	List<List<Object>> taglist=new ArrayList<List<Object>>();
	Map<String , String> map=new HashMap<String , String>();
	Map<String , String> tagmap=new HashMap<String , String>();
	CrmItemViewAdapter ad;
	ListView listview;
	List<Object> addresslist=new ArrayList<Object>();
	List<Object> crmSalesstagelist=new ArrayList<Object>();
	List<TagModel> tagitemlist=new ArrayList<TagModel>();
	int item=0;
	/**
	 * Set to "1" or "2" by the radio group of a type-4 row, and stays "0" until one is checked.
	 */
	String sex="0";
	String iconurl="";
	String tag="";
	String tag1="";
	/**
	 * Owner of a loaded record, read from its JSON; it stays empty for a new record. getview
	 * compares it with User.userid and handler compares it with C.userId to decide whether rows
	 * stay editable.
	 */
	String OwnerId="";
	/**
	 * Set true on the worker thread before message 2 is posted, so handler and getview see it when
	 * they run on the UI thread.
	 */
	boolean isshowvalue=false;
	List<TagModel> list=new ArrayList<TagModel>();
	List<Object> clientlist=new ArrayList<Object>();
	List<Object> monerylist=new ArrayList<Object>();
	String nowdate=AppUtil.getdateymd();
	
	String ChanceId="";
	String CustomerId="";
	/**
	 * The sign, start and end dates start as AppUtil.getdateymd(); initdata overwrites StartDate
	 * and EndDate from a loaded record.
	 */
	String SignDate=nowdate;
	String StartDate=nowdate;
	String EndDate=nowdate;
	String SignerId="";
	String CustSigner="";
	String State="";
	String PayType="";
	String Tags="";
	String ContractNo="";
	
	/**
	 * Form items in display order; the Chinese label passed to each item is also the key that
	 * getItemById and getItemValue look up.
	 */
	CrmViewItemModel mCrmViewItemModel=new CrmViewItemModel();
	/**
	 * Tag definitions fetched from the server, each holding the item the user has chosen for it.
	 */
	MyCrmTagModel mCrmTagModel=new MyCrmTagModel();
	MyCrmFieldModel mCrmFieldModel=new MyCrmFieldModel();
	/**
	 * Key of the tag row whose choice list is open; a type-2 row click sets it and the list item
	 * click reads it.
	 */
	String selectItemId="";
	/**
	 * Record id from the intent; null or empty means a new record, and every check tests both
	 * cases.
	 */
	private String id="";
	/**
	 * Static, so the list is shared by every instance of this screen rather than owned by one.
	 */
	static List<Object> Periodlist=new ArrayList<Object>();
	int clicknow;
	private String FindDate;
	private List<StringModel> clientlistscreenlist;
	private String clientid;
	private String StageId;
	private String StageName;
	private String StageVal;
	private String EstDate;
	private String uploadResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_newaddress);
		init();
	}
	void init(){
		id=getIntent().getStringExtra("id");
		imageLoader=ImageLoaderFactory.create(this);
		// initview runs getdate, so sysyear, month and day are ready before getview builds date
		// rows.
		initview();
		// Type 1 items become text rows and type 3 items become date rows in getview's switch.
		mCrmViewItemModel.add(new CrmViewItem("名称(必填)", "名称(必填)", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("开始日期(必填)", "开始日期(必填)", "", 3));
		mCrmViewItemModel.add(new CrmViewItem("结束日期(必填)", "结束日期(必填)", "", 3));
		mCrmViewItemModel.add(new CrmViewItem("地点", "地点", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("预计成本", "预计成本", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("实际成本", "实际成本", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("预计收入", "预计收入", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("实际收入", "实际收入", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("计划", "计划", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("执行描述", "执行描述", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("总结", "总结", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("效果", "效果", "", 1));
		mCrmViewItemModel.add(new CrmViewItem("描述", "描述", "", 1));
		
		
		// Appends twelve period labels, numbered 1 to 12 with a suffix.
		for(int i=0;i<12;i++){
			Periodlist.add((i+1)+"期");
		}
		// Runs last because its worker writes values into the items added above.
		initdata();
	
	}
	
	void initdata(){
		// The load bar stays up until handler receives whichever message the worker sends, since
		// every message hides it.
		showLoadBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn=new HttpClientUtil(C.api.activirytag);
					String content=conn.get();
					// A null body sends -1 and returns before message 2, so no form rows are built
					// at all.
					if(content==null){
						handler.sendEmptyMessage(-1);
						return;
					}
					JSONObject json=new JSONObject(content);
					// When Flag is false the tag model stays empty, but loading goes on.
					if(json.getBoolean("Flag")){
						JSONArray jsonarray=json.getJSONArray("Content");
						List<TagModel>  tempList=getGson().fromJson(jsonarray.toString(), new TypeToken<List<TagModel>>(){}.getType());
						mCrmTagModel.addAll(tempList);
					}
					// Runs whether or not the tag request succeeded, handing the item model the
					// current tag list.
					mCrmViewItemModel.addTag(mCrmTagModel.getList());
					if(id!=null&&!id.equals("")){
						isshowvalue=true;
						conn=new HttpClientUtil(C.api.newmarket+id);
						String chancejson=conn.get();
						// A null record body only toasts the network error; message 2 still
						// follows, so the rows are built blank while isshowvalue is true.
						if(chancejson==null){
							handler.sendEmptyMessage(-1);
						}else{
							JSONObject chance=new JSONObject(chancejson);
							if(chance.getBoolean("Flag")){
								JSONObject temp=chance.getJSONObject("Content");
								// Start and end come from the nested "Date" object; a missing key
								// throws JSONException, which the catch below turns into -1
								// without message 2.
								StartDate=temp.getJSONObject("Date").getString("Start");
								EndDate=temp.getJSONObject("Date").getString("End");
								OwnerId=temp.getString("OwnerId");
								mCrmViewItemModel.getItemById("名称(必填)").setValue(temp.getString("Name"));
								mCrmViewItemModel.getItemById("开始日期(必填)").setValue(StartDate);
								mCrmViewItemModel.getItemById("结束日期(必填)").setValue(EndDate);
								mCrmViewItemModel.getItemById("地点").setValue(temp.getString("Address"));
								mCrmViewItemModel.getItemById("预计成本").setValue(temp.getString("Estcost"));
								mCrmViewItemModel.getItemById("实际成本").setValue(temp.getString("Actcost"));
								mCrmViewItemModel.getItemById("预计收入").setValue(temp.getString("Estincome"));
								mCrmViewItemModel.getItemById("实际收入").setValue(temp.getString("Actincome"));
								mCrmViewItemModel.getItemById("计划").setValue(temp.getString("Plan"));
								mCrmViewItemModel.getItemById("执行描述").setValue(temp.getString("Exec"));
								mCrmViewItemModel.getItemById("总结").setValue(temp.getString("Summary"));
								mCrmViewItemModel.getItemById("效果").setValue(temp.getString("Effact"));
								mCrmViewItemModel.getItemById("描述").setValue(temp.getString("Desc"));
								// Each stored tag entry marks its chosen item on the matching tag
								// by TagId and ItemId.
								for(int i=0;i<temp.getJSONArray("Tags").length();i++){
									JSONObject tagjson=temp.getJSONArray("Tags").getJSONObject(i);
									mCrmTagModel.getTagById(tagjson.getString("TagId")).setSelectItemById(tagjson.getString("ItemId"));
								}
							}else{
								// Message -2 has no case in handler, so it only hides the load
								// bar; message 2 follows it.
								handler.sendEmptyMessage(-2);
							}
						}
					}
					// Sent on every path that neither returned early nor threw, including the
					// failed-record paths above.
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}}
		}).start();
		
	}
	
	void initview(){
		getdate();
		listview=(ListView) findViewById(R.id.newaddress_checklist);
		editlayout=(LinearLayout) findViewById(R.id.newaddress_editlayout);
		translucent = findViewById(R.id.newaddress_translucent);
		layout = (FrameLayout) findViewById(R.id.newaddress_layout);
		
		//头部
		back=(TextView) findViewById(R.id.uinewaddress_back);
		send=(TextView) findViewById(R.id.uinewaddress_send);
		ui_examination_title=(TextView) findViewById(R.id.ui_examination_title);
		// A non-empty id picks the edit title, otherwise the create title.
		if(id!=null&&!id.equals("")){
			
			ui_examination_title.setText("修改活动");
		}else{
			
			ui_examination_title.setText("新建活动");
		}
		
		back.setText(R.string.back);
		send.setText(R.string.crm_duihao);
		newaddress_rootlayout=(ScrollView) findViewById(R.id.newaddress_rootlayout);
		settexttypeface(back,send);
		settextcolor(Color.WHITE,back,send);
		
		back.setOnClickListener(this);
		send.setOnClickListener(this);		
		translucent.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// selectItemId names the tag row that opened the list, so the chosen item is
				// stored on that tag.
				TagModel m=mCrmTagModel.getTagById(selectItemId);
				if(m==null){
					toast("数据加载错误");
				}else{
					m.setSelectItem(ad.getItem(arg2));
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(UiNewActivity.this, R.anim.out);
					listview.setAnimation(hyperspaceJumpAnimation);
					listview.setVisibility(ListView.GONE);
					CrmViewItem clickItem=mCrmViewItemModel.getItemById(selectItemId);
					if(clickItem==null){
						toast("选择失败");
					}else{
						// Writes the chosen name into the TextView that getview registered for
						// this row with setValueText.
						clickItem.getValueText().setText(ad.getItem(arg2).getName());
					}
				}
			}
		});
	}
	
	
	
	
	
	/**
	 * Rebuilds every row from the item model; removeAllViews first keeps a repeated message 2 from
	 * doubling the rows.
	 */
	void getview(){
		EditText temp=new EditText(this);
		temp.setText("temp");
		editlayout.removeAllViews();
		for(int i=0;i<mCrmViewItemModel.getSize();i++){
			// Listeners capture this final copy, since i keeps changing after they are created.
			final int n=i;
			switch (mCrmViewItemModel.get(i).getType()) {
			case 1://输入框的页面样式
				View vv=getLayoutInflater().inflate(R.layout.edittext_item, null);
				TextView named=(TextView) vv.findViewById(R.id.edittext_item_name);
				named.setText(mCrmViewItemModel.get(i).getName());
				EditText e=(EditText) vv.findViewById(R.id.edittext_item_edit);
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
						// Keeps the model in step with typing, because onClick reads values from
						// the model, not from the views.
						mCrmViewItemModel.get(n).setValue(s.toString());
					}
					
				});
				if(isshowvalue){
					System.out.println(mCrmViewItemModel.get(i).getValue()+"**");
					// setText fires the watcher above, which writes the same value back into the
					// item.
					e.setText(mCrmViewItemModel.get(i).getValue());
					// For a non-owner the field is made non-focusable, so it shows the value but
					// takes no typing.
					if(!User.userid.equals(OwnerId)){
						e.setFocusable(false);
					}
				}
				// In the order init adds the items, indices 4 to 7 are the four cost and income
				// fields, so they get a numeric keyboard.
				if(n==4||n==5||n==7||n==6){
					e.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				editlayout.addView(vv);
				break;
			case 2://选择框的页面样式
				View v20=getLayoutInflater().inflate(R.layout.edittag_item, null);
				TextView name20=(TextView) v20.findViewById(R.id.edittag_item_name);
				name20.setText(mCrmViewItemModel.get(i).getName());
				// check20 is reassigned on every type-2 row; each row keeps its own TextView
				// through setValueText and its own index n.
				check20=(TextView) v20.findViewById(R.id.edittag_item_check);
				check20.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectItemId=mCrmViewItemModel.get(n).getId();
						TagModel mTagModel=mCrmTagModel.getTagById(selectItemId);
						if(mTagModel==null){
							toast("获取标签数据失败");
							return;
						}
						// ad is created by handler just before getview runs, so it exists by the
						// time a row can be clicked; a tag with no items only toasts.
						if(ad!=null&&mTagModel.getItems().size()!=0){
							ad.setList(mTagModel.getItems());
							Animation JumpAnimation = AnimationUtils
									.loadAnimation(UiNewActivity.this, R.anim.in);
							listview.setAnimation(JumpAnimation);
							listview.setVisibility(ListView.VISIBLE);
						}else{
							toast("没有获取到数据");
						}
					}
				});
				mCrmViewItemModel.get(n).setValueText(check20);
				if(isshowvalue){
					TagModel m=mCrmTagModel.getTagById(mCrmViewItemModel.get(i).getId());
					// break leaves the switch, so a row whose tag is not found is never added to
					// the layout.
					if(m==null){
						System.out.println(mCrmViewItemModel.get(i).getName());
						toast("kong");
						break;
					}else{
						System.out.println(m.getName());
						System.out.println(mCrmViewItemModel.get(i).getName());
						if(m.getSelectItem()!=null){
							check20.setText(m.getSelectItem().getName());
							if(!User.userid.equals(OwnerId)){
								// A non-owner cannot open the choice list once a stored choice is
								// shown.
								check20.setClickable(false);
							}
						}
					}
				}
				editlayout.addView(v20);
				break;
			case 3://日期的输入框的页面样式
					//日期样式，默认显示当天的日期的文字。
					View v14=getLayoutInflater().inflate(R.layout.edittag_item, null);
					TextView name14=(TextView) v14.findViewById(R.id.edittag_item_name);
					name14.setText(mCrmViewItemModel.get(i).getName());
					final TextView check14=(TextView) v14.findViewById(R.id.edittag_item_check);
					
					// Calendar.MONTH counts from 0, hence the +1: a month index of 2 is shown as
					// 3. Parts are not zero-padded.
					check14.setText(sysyear + "-" + (month + 1) + "-" + day);
					// Only a new record takes today as its default value; an edited record keeps
					// the value loaded in initdata.
					if (!isshowvalue)
						mCrmViewItemModel.get(i).setValue(sysyear + "-" + (month + 1)
								+ "-" + day);
					check14.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FragmentManager fm = getSupportFragmentManager();
							CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog
									.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
												@Override
												public void onDateSet(
														CalendarDatePickerDialog dialog,
														int year, int monthOfYear,
														int dayOfMonth) {
													// Formatted like the default: monthOfYear 0 and day
													// 7 give year-1-7. The model is updated too, so the
													// save sends the picked date.
													time = year + "-"+ (monthOfYear + 1) + "-" + dayOfMonth;
													check14.setText(time);
													mCrmViewItemModel.get(n).setValue(time);
												}
											},sysyear, month, day);
							calendarDatePickerDialog.show(fm,
									FRAG_TAG_DATE_PICKER);
						}
					});

					if (isshowvalue) {
						// Replaces the default text with the loaded date.
						check14.setText(mCrmViewItemModel.get(i).getValue());
						if (!User.userid.equals(OwnerId)) {
							check14.setFocusable(false);
						}
					}
					editlayout.addView(v14);

				break;
				
			case 4://编辑框的页面样式
				View v4=getLayoutInflater().inflate(R.layout.editcheck_item, null);
				TextView name4=(TextView) v4.findViewById(R.id.editcheck_item_name);
				name4.setText(mCrmViewItemModel.get(i).getName());
				RadioGroup rr=(RadioGroup) v4.findViewById(R.id.editcheck_item_radio);
				RadioButton y=(RadioButton) v4.findViewById(R.id.editcheck_item_radioButton1);
				RadioButton no=(RadioButton) v4.findViewById(R.id.editcheck_item_radioButton2);
				final LinearLayout checkeditlayout=(LinearLayout) v4.findViewById(R.id.editcheck_item_editlayout);
				
				final EditText text=(EditText) v4.findViewById(R.id.editcheck_item_edit);
				y.setText("无折扣");
				no.setText("有折扣");
				rr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The first button hides the extra edit area and the second shows it, each
						// recording its choice in sex.
						switch (checkedId) {
						case R.id.editcheck_item_radioButton1:
							sex="1";
							checkeditlayout.setVisibility(View.GONE);
							break;
						case R.id.editcheck_item_radioButton2:
							sex="2";
							checkeditlayout.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}
					}
				});
				if(isshowvalue){
					if(!User.userid.equals(OwnerId)){
						rr.setFocusable(false);
					}
				}
				
				editlayout.addView(v4);
				break;
				
			default:
				break;}
		}

	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.editimg_item_icon://上传图片按钮
				// The popup's three rows register this activity as their listener, so their clicks
				// come back into this method.
				View view = LayoutInflater.from(this).inflate(
						R.layout.selecticon, null);
				popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, 
						LayoutParams.WRAP_CONTENT);
				popupWindow.setOutsideTouchable(true);
	
				// The dim overlay fades in over 300 ms under the popup; clicking it runs the
				// translucent case below.
				AlphaAnimation apl = new AlphaAnimation(0.0f, 1.0f);
				apl.setDuration(300);
				translucent.setAnimation(apl);
				translucent.setVisibility(View.VISIBLE);
	
				// 设置动画效果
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
				// Back first closes an open choice list, and only finishes the screen when no list
				// is showing.
				if(listview.getVisibility()==View.VISIBLE){
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(this, R.anim.out);
					listview.setAnimation(hyperspaceJumpAnimation);
					listview.setVisibility(ListView.GONE);	
					return;
				}
				finish();
				break;
			case R.id.translucent:
				popupWindow.dismiss();
				AlphaAnimation alpTrans = new AlphaAnimation(1.0f, 0.0f);
				alpTrans.setDuration(300);
				translucent.setAnimation(alpTrans);
				translucent.setVisibility(View.GONE);
				break;
			case R.id.uinewaddress_send:
			// Only the name is required. Date rows always hold a value, and other fields are sent
			// as they are, including empty strings.
			if(mCrmViewItemModel.getItemValue("名称(必填)").equals("")){
				toast("请完成表单");
				return;
				
			}

				// The request keys differ in places from those read in initdata, for example
				// BeginDate against Start and Description against Desc.
				final Map<String, Object> map = new HashMap<String, Object>();
				map.put("Name",mCrmViewItemModel.getItemValue("名称(必填)") );
				map.put("BeginDate",mCrmViewItemModel.getItemValue("开始日期(必填)") );
				map.put("EndDate",mCrmViewItemModel.getItemValue("结束日期(必填)") );
				map.put("Address",mCrmViewItemModel.getItemValue("地点"));
				map.put("EstCost",mCrmViewItemModel.getItemValue("预计成本") );
				map.put("ActCost", mCrmViewItemModel.getItemValue("实际成本"));
				map.put("EstIncome",mCrmViewItemModel.getItemValue("预计收入") );
				map.put("ActIncome",mCrmViewItemModel.getItemValue("实际收入") );
				map.put("Plan",mCrmViewItemModel.getItemValue("计划") );
				map.put("Exec",mCrmViewItemModel.getItemValue("执行描述") );
				map.put("Summary",mCrmViewItemModel.getItemValue("总结"));
				map.put("Effact",mCrmViewItemModel.getItemValue("效果"));
				map.put("Description",mCrmViewItemModel.getItemValue("描述") );
				// The tag selections are encoded by getTagContent.
				map.put("Tags", mCrmTagModel.getTagContent());
				
				// Editing PUTs to remarket plus the id, and the return keeps the create POST below
				// from also running.
				if(id!=null&&!id.equals("")){
					showLoadBar();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								conn = new HttpClientUtil(
										C.api.remarket+id);
								String content = conn.put(map);
								if(content==null){
									handler.sendEmptyMessage(-1);
								}else{
									JSONObject json=new JSONObject(content);
									if(json.getBoolean("Flag")){
										handler.sendEmptyMessage(3);
									}else{
										// A rejected edit shows the same generic network message
										// as a failed request.
										handler.sendEmptyMessage(-1);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-1);
							}
						}
					}).start();
					return;
				}
				if(mCrmViewItemModel.getItemValue("名称(必填)").equals("")){
					toast("请完成表单");
					return;
					
				}
				showLoadBar();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							conn = new HttpClientUtil(
									C.api.newmarket);
							// Creating POSTs the same map to newmarket with no id.
							String content = conn.post(map);
							if(content==null){
								handler.sendEmptyMessage(-1);
							}else{
								final JSONObject json=new JSONObject(content);
								if(json.getBoolean("Flag")){
									handler.sendEmptyMessage(3);
								}else{
									// A rejected POST shows the server's Content text, and the
									// toast must run on the UI thread. A separate message then
									// hides the load bar.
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
									handler.sendEmptyMessage(-2);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					}
				}).start();
				break;
		default:
			break;
		}
	}
	
	/**
	 * Built during construction on the UI thread, so messages sent from worker threads are handled
	 * on the UI thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the load bar first, including -2, which has no case of its own.
			hideLoadBar();
			switch (msg.what) {
			case -1:
				toast("网络错误");
				break;
			case 2:
				newaddress_rootlayout.scrollTo(0, 0);
				// The adapter is created before getview so tag rows can fill it when clicked.
				ad=new CrmItemViewAdapter(UiNewActivity.this);
				listview.setAdapter(ad);
				getview();
				if(isshowvalue){
					// A non-owner gets every registered item view made non-focusable; items whose
					// getView is null are skipped.
					if(!C.userId.equals(OwnerId)){
						for(int i=0;i<mCrmViewItemModel.getSize();i++)
						{

							View view=mCrmViewItemModel.get(i).getView();
							if(view!=null){
								view.setFocusable(false);
							}
						}
						
					}		
				}
				break;
			case 3:
				// Updates the cached record's name in CrmModel's map under the same id, so its
				// name there matches the saved form.
				if(isshowvalue){
					((ContractModel)CrmModel.getmodel().getmap().get(id))
					.setName(mCrmViewItemModel.getItemValue("名称(必填)"));
					toast("修改活动成功");
					setResult(5);
				}else{
					toast("新建活动成功");
				}
				// Result code 5 is set on both the edit and the create path before the screen
				// closes.
				setResult(5);
				finish();
				break;
			default:break;
			}
		}
	};
	
	
	
	/**
	 * Captures the current date and time once; date rows default to the year, month and day read
	 * here.
	 */
	void getdate() {

		Calendar c = Calendar.getInstance();
		sysyear = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour=c.get(Calendar.HOUR_OF_DAY);
		min=c.get(Calendar.MINUTE);

	}
	
	
}
