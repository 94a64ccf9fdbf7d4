/*
 * Builds a form screen for one record. init seeds eight fixed text rows into mCrmViewItemModel,
 * and initdata then fetches field and tag definitions on a worker thread and merges them into that
 * row model. When an "id" extra was passed, initdata also fills the rows and tag selections from
 * the existing record. The worker reports back through handler codes, and code 2 builds the row
 * views in getview and enables the send button. Text watchers and picker callbacks write edits
 * back into the row model, and the send case of onClick reads that model to POST a new record or
 * PUT the existing one, closing the screen on success.
 */
package com.eltavik.emaster.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.adapter.CrmItemViewAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LogUtil;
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
 * Each row's data lives in mCrmViewItemModel, while tag choices live in mCrmTagModel; a tag row
 * and its TagModel share one id, and selectItemId uses that id to link a tapped row to its option
 * list.
 */
public class UiNewRivals extends BaseUi implements OnClickListener {

	static List<Object> Periodlist = new ArrayList<Object>();
	CrmItemViewAdapter ad;
	LinearLayout address,twocode;
	TextView check,twocodeicon,addressicon,back,send,check20,name;
	ExpandImageView editimg_item_icon;
	ListView listview;
	LinearLayout more;
	private LinearLayout editlayout;
	private View translucent;
	private ScrollView newaddress_rootlayout;
	FrameLayout layout;
	HttpClientUtil conn;
	TextView ui_examination_title;
	EditText company,duty,remark,relationremark;
	List<List<Object>> taglist=new ArrayList<List<Object>>();
	Map<String,String> map=new HashMap<String, String>();
	Map<String,String> tagmap=new HashMap<String, String>();
	List<Object> addresslist=new ArrayList<Object>();
	List<Object> crmSalesstagelist = new ArrayList<Object>();
	List<TagModel> tagitemlist = new ArrayList<TagModel>();
    /**
     * Read only after a successful update, where a non-empty value is copied into the cached model
     * entry.
     */
    String tempstate = "";
    List<Object> clientlist = new ArrayList<Object>();
    List<Object> monerylist = new ArrayList<Object>();
    private String clientid;
    private List<StringModel> clientlistscreenlist;
    private String EstDate,FindDate,StageId,StageName,StageVal;
    private String uploadResult;
    private ImageLoader imageLoader;
    String ChanceId="",CustomerId="",SignDate="",StartDate="",EndDate="";
    String SignerId="",CustSigner="",State="",PayType="",Tags="",ContractNo="";
    int clicknow;
    boolean isedit;
    /**拍照*/
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final String PHOTO_FILE_NAME = "my_face.jpg";
    private File tempFile,file;
    private LinearLayout photoLayout, albumLayout, cancelLayout;
    private PopupWindow popupWindow;
    private Bitmap bitmap;
    String tags,time;
    String iconurl = "";
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_newaddress);
		init();
	}

	/**
	 * 是否显示数据boolean
	 */
	boolean isshowvalue=false;
	
	/**
	 * 选择标签
	 */
	List<TagModel> list = new ArrayList<TagModel>();
	/**
	 * The eight fixed rows are added before any server data, so they always come first. Their
	 * display names double as ids for later lookups by getItemById and getItemValue, and type 1
	 * makes getview render them as text inputs.
	 */
	void init(){
		
		mCrmViewItemModel.add(new CrmViewItem("名称(必填)","名称(必填)","",1));
		mCrmViewItemModel.add(new CrmViewItem("优势","优势","",1));
		mCrmViewItemModel.add(new CrmViewItem("劣势","劣势","",1));
		mCrmViewItemModel.add(new CrmViewItem("应对策略","应对策略","",1));
		mCrmViewItemModel.add(new CrmViewItem("销售分析","销售分析","",1));
		mCrmViewItemModel.add(new CrmViewItem("市场分析","市场分析","",1));
		mCrmViewItemModel.add(new CrmViewItem("联系信息","联系信息","",1));
		mCrmViewItemModel.add(new CrmViewItem("描述","描述","",1));
		
		// getStringExtra returns null when the extra is absent, which is why every create/edit
		// check tests for both null and empty; a non-empty id means edit mode.
		id=getIntent().getStringExtra("id");
		imageLoader = ImageLoaderFactory.create(this);
		// initview must run after id is set because it picks the title from id, and initdata comes
		// last so the views that its handler messages touch already exist.
		initview();
		initdata();
	}
	
	/**
	 * Runs three requests in order on a background thread and touches views only through handler
	 * messages. Codes sent: -1 for a null response or any exception, 0 with the server's Content
	 * text when field loading is refused, -2 when the record request is refused, and 2 once the
	 * model is ready to render.
	 */
	void initdata(){
		showLoadBar();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		        try {
		        	/**
		        	 * 加载Field
		        	 */
					conn=new HttpClientUtil(C.api.getField+C.FIELD_RIVALS);
					// A null response stops here, before tags or the record are requested, so the
					// form is never built and send stays unclickable.
					String fieldcontent=conn.get();
					if(fieldcontent==null)
					{
						handler.sendEmptyMessage(-1);
						return;
					}
					else
					{
						JSONObject fieldJson=new JSONObject(fieldcontent);
						if(fieldJson.getBoolean("Flag")){
							MyCrmFieldModel mymodel=mCrmFieldModel;
							// addByJson receives the raw Content string; these field definitions
							// only become rows when addFiled runs after the tag request.
							mymodel.addByJson(fieldJson.getString("Content"));
						}
						else
						{
							Message m=new Message();
							Bundle b=new Bundle();
							// The server's Content text travels in the bundle under "data" so that
							// handler case 0 can show it as a toast.
							b.putString("data",fieldJson.getString("Content"));
							m.setData(b);
							m.what=0;
							handler.sendMessage(m);
							return;
						}
					}
					
		        	/**
		        	 * 标签
		        	 */
					conn = new HttpClientUtil(
							C.api.rivaltag);
					String content = conn.get();
					if (content != null) {
						JSONObject json = new JSONObject(content);
						// When Flag is false no tags are added, but the code still goes on to
						// merge rows and, in edit mode, to load the record.
						if (json.getBoolean("Flag")) {
							JSONArray jsonarray = json.getJSONArray("Content");
							List<TagModel> tempList = getGson().fromJson(
									jsonarray.toString(),
									new TypeToken<List<TagModel>>() {
									}.getType());
							mCrmTagModel.addAll(tempList);
						}
						// Tag rows are appended before custom field rows, so getview renders fixed
						// rows, then tags, then fields.
						mCrmViewItemModel.addTag(mCrmTagModel.getList());
						mCrmViewItemModel.addFiled(mCrmFieldModel.getList());
						if (id==null||id.equals("")) {
							
						}
						else {
							// isshowvalue is set before the record request, so getview copies
							// stored values into the views even if this request then fails.
							isshowvalue=true;
							conn= new  HttpClientUtil(C.api.newrival+id);
							String chancejson=conn.get();
							if(chancejson!=null){
								JSONObject chance=new JSONObject(chancejson);
								if(chance.getBoolean("Flag")){
									JSONObject temp=chance.getJSONObject("Content");
									// Each fixed row is found by its display name, the same string
									// that init gave it as its id.
									mCrmViewItemModel.getItemById("名称(必填)").setValue(temp.getString("Name"));
									mCrmViewItemModel.getItemById("优势").setValue(temp.getString("Adv"));
									mCrmViewItemModel.getItemById("劣势").setValue(temp.getString("DisAdv"));
									mCrmViewItemModel.getItemById("应对策略").setValue(temp.getString("Strategy"));
									mCrmViewItemModel.getItemById("销售分析").setValue(temp.getString("Sale"));
									mCrmViewItemModel.getItemById("市场分析").setValue(temp.getString("Market"));
									mCrmViewItemModel.getItemById("联系信息").setValue(temp.getString("Link"));
									mCrmViewItemModel.getItemById("描述").setValue(temp.getString("Desc"));
									// Tag selections are stored on the TagModel, not on a row;
									// getview later reads getSelectItem to label each tag row.
									for(int i=0;i<temp.getJSONArray("Tags").length();i++)
									{
										JSONObject tagjson=temp.getJSONArray("Tags").getJSONObject(i);
										mCrmTagModel.getTagById(tagjson.getString("TagId")).setSelectItemById(tagjson.getString("ItemId"));
									}
									for(int i=0;i<temp.getJSONArray("Fields").length();i++)
									{
										// a value of a field that no longer exists has no row
										JSONObject fieldjson=temp.getJSONArray("Fields").getJSONObject(i);
										CrmViewItem fielditem=mCrmViewItemModel.getItemById(fieldjson.getString("Id"));
										if(fielditem!=null) fielditem.setValue(fieldjson.getString("Value"));
									}
								}
								else{
									handler.sendEmptyMessage(-2);
								}
							}
							else{
								handler.sendEmptyMessage(-1);
							}
						}
						// Reached whether or not the record loaded, so in edit mode the form is
						// still built after a -1 or -2, showing whatever values were set before
						// the failure.
						handler.sendEmptyMessage(2);
					}else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
			
		}).start();
	}
	Bitmap iconbm;
    private String id = "";
	void initview(){
		// getdate runs first so that the date picker opens on today's date.
		getdate();
		listview=(ListView) findViewById(R.id.newaddress_checklist);
		editlayout=(LinearLayout)findViewById(R.id.newaddress_editlayout);
		translucent = findViewById(R.id.newaddress_translucent);
		layout = (FrameLayout) findViewById(R.id.newaddress_layout);	
		back=(TextView) findViewById(R.id.uinewaddress_back);
		send=(TextView) findViewById(R.id.uinewaddress_send);
		ui_examination_title=(TextView) findViewById(R.id.ui_examination_title);
		newaddress_rootlayout=(ScrollView)findViewById(R.id.newaddress_rootlayout);
		if (id==null||id.equals("")) {
			ui_examination_title.setText("新建竞争对手");
		}else {
			ui_examination_title.setText("修改竞争对手");
		}
		back.setText(R.string.back);
		send.setText(R.string.crm_duihao);
		settexttypeface(back,send);
		settextcolor(Color.WHITE, back,send);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		// Stays unclickable until handler case 2 has built the rows, so send cannot read a model
		// that is still loading.
		send.setClickable(false);
		translucent.setOnClickListener(this);
		// The list is the shared option picker for tag rows: a tag row's listener fills it with
		// that tag's items and sets selectItemId, and this handler stores the chosen item on that
		// tag, hides the list and shows the item's name in the row.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {

				// selectItemId still holds the id of the tag row tapped last.
				TagModel m = mCrmTagModel.getTagById(selectItemId);
				if (m == null) {
					toast("数据加载错误");
				}else {
					m.setSelectItem(ad.getItem(position));
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(UiNewRivals.this, R.anim.out);
					listview.setAnimation(hyperspaceJumpAnimation);
					listview.setVisibility(View.GONE);

					
					CrmViewItem clickItem=mCrmViewItemModel.getItemById(selectItemId);
					System.out.println(""+selectItemId);
					LogUtil.log(""+selectItemId);
					if (clickItem== null) {
						toast("选择失败");
					}else {
						// getValueText returns the TextView bound to the row by setValueText in
						// getview; the choice itself lives on the TagModel, not in the row's
						// value.
						clickItem.getValueText().setText(ad.getItem(position).getName());
					}
				}
			}
		});
	}
	
	String tag="",tag1="";
	String OwnerId="";
	
	int item=0;
	
	String sex="0";
	
	private int sysyear;
	private int month,day,hour,min,sec;
	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
	
	/**
	 * 当前选择了的item
	 */
	String selectItemId="";
	/**
	 * crm标签
	 */
	CrmViewItemModel mCrmViewItemModel =new CrmViewItemModel();
	/**
	 * Holds the tag definitions and each tag's selected item; getTagContent turns the selections
	 * into the Tags entry at send time.
	 */
	MyCrmTagModel mCrmTagModel=new MyCrmTagModel();
	/**
	 * Holds custom field definitions; getFieldContent reads their current values from the row
	 * model when send is tapped.
	 */
	MyCrmFieldModel mCrmFieldModel=new MyCrmFieldModel();
	
	/**
	 * Rebuilds editlayout from scratch with one view per row, chosen by row type: 1 gives a text
	 * input, 3 a date chooser and 2 a tag chooser, and any other type gets no view. Each listener
	 * captures the final index n so it writes back to its own row.
	 */
	private void getview(){
		editlayout.removeAllViews();
	for(int i=0;i<mCrmViewItemModel.getSize();i++)
	{
		final int n=i;
		log(mCrmViewItemModel.get(n).getName(), User.userid + "***" + OwnerId);
		 
		 switch(mCrmViewItemModel.get(n).getType())
		 {
		 case 1:
			 View vv=getLayoutInflater().inflate(R.layout.edittext_item, null);
			 TextView named=(TextView) vv.findViewById(R.id.edittext_item_name);
			 named.setText(mCrmViewItemModel.get(n).getName());
			 EditText e = (EditText) vv.findViewById(R.id.edittext_item_edit);
			 e.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Every edit updates the row's value, so the send case reads the current text
					// from the model without scanning the views.
					mCrmViewItemModel.get(n).setValue(s.toString());
				}
			});
			 if(isshowvalue)
			 {
		     System.out.println(mCrmViewItemModel.get(n).getValue()+"**");
			 // setText fires the watcher added above, which writes the same value back into the
			 // row.
			 e.setText(mCrmViewItemModel.get(n).getValue());
			 }
			 editlayout.addView(vv);
			 break;
		 case 3:
				View v14 = getLayoutInflater().inflate(R.layout.edittag_item, null);
				TextView name14 = (TextView) v14.findViewById(R.id.edittag_item_name);
				name14.setText(mCrmViewItemModel.get(n).getName());

				final TextView check14 = (TextView) v14.findViewById(R.id.edittag_item_check);
				// The label starts as today's date from AppUtil; in create mode that text also
				// becomes the row's value further down, so an untouched date row is sent as today.
				check14.setText(AppUtil.getdateymd());
				if(!isshowvalue)
				{
					FindDate=AppUtil.getdateymd();
					EstDate=AppUtil.getdateymd();
				}
					mCrmViewItemModel.get(n).setValueText(check14);
					check14.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 获取fragment部件管理器
							selectItemId = mCrmViewItemModel.get(n).getId();
							FragmentManager fm = getSupportFragmentManager();
							// 创建datePickerDialog对象
							CalendarDatePickerDialog
									.newInstance(
											new CalendarDatePickerDialog.OnDateSetListener() {

												@Override
												public void onDateSet(
														CalendarDatePickerDialog dialog,
														int year,
														int monthOfYear,
														int dayOfMonth) {
													// monthOfYear is zero-based, hence the +1;
													// monthOfYear 0 with dayOfMonth 5 yields a string
													// ending in "-1-5", with no zero padding.
													time = year + "-"
															+ (monthOfYear + 1) + "-"
															+ dayOfMonth;
													check14.setText(time
															+ "");
													mCrmViewItemModel.get(n).setValue(time);
												}
											}, sysyear, month, day).show(
											fm, FRAG_TAG_DATE_PICKER);
						}
					});
					// In edit mode the loaded value replaces today's date; otherwise today's date
					// is stored so the row is not empty at send time.
					if(isshowvalue)
					{
						check14.setText(mCrmViewItemModel.get(n).getValue());
					}
					else
					{
						mCrmViewItemModel.get(n).setValue(check14.getText().toString());
					}
				 editlayout.addView(v14);
				 break;
		 case 2:
			 View v20=getLayoutInflater().inflate(R.layout.edittag_item, null);
			 TextView name20=(TextView) v20.findViewById(R.id.edittag_item_name);
			 name20.setText(mCrmViewItemModel.get(n).getName());

			// check20 is a field that each tag row overwrites; the listeners below use their own
			// row's id, not this field, so after the loop it holds only the last tag row's view.
			check20 = (TextView) v20
					.findViewById(R.id.edittag_item_check);
			check20.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					selectItemId = mCrmViewItemModel.get(n).getId();
					TagModel mTagModel= mCrmTagModel.getTagById(selectItemId);;
					if (mTagModel==null) {
						toast("获取标签数据失败");
					} else 
					if(ad!=null
					&&mTagModel.getItems().size()!=0)
					{
						
						ad.setList(mTagModel.getItems());
						Animation JumpAnimation = AnimationUtils
								.loadAnimation(UiNewRivals.this, R.anim.in);
						listview.setAnimation(JumpAnimation);
						listview.setVisibility(View.VISIBLE);
					} else {
						toast("没有获取到数据");
						return;
					}

				}
			});
			mCrmViewItemModel.get(n).setValueText(check20);

			if (isshowvalue) {
				// The label shows the item selected on the tag model; with no selection it keeps
				// the layout's default text.
				TagModel m=mCrmTagModel.getTagById(mCrmViewItemModel.get(n).getId());
				if(m==null){
					System.out.println(mCrmViewItemModel.get(n).getName());
					toast("kong");
					// break leaves the switch before addView, so a tag row with no matching tag is
					// not shown.
					break;
				}
				System.out.println(m.getName());
				System.out.println(mCrmViewItemModel.get(n).getName());
				if(m.getSelectItem()!=null){
					check20.setText(m.getSelectItem().getName());
				}
			}
			editlayout.addView(v20);
			break;
		 }
	 }
	
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Opens a bottom popup with three option views and fades in the translucent overlay over
		// 300 ms; the option views send their clicks back to this same onClick.
		case R.id.editimg_item_icon:
			View view=LayoutInflater.from(this).inflate(R.layout.selecticon, null);
			popupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			AlphaAnimation apl=new AlphaAnimation(0, 1);
			apl.setDuration(300);
			translucent.setAnimation(apl);
			translucent.setVisibility(View.VISIBLE);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			popupWindow.setFocusable(false);
			popupWindow.showAtLocation(layout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			photoLayout = (LinearLayout)view.findViewById(R.id.carme);
			photoLayout.setOnClickListener(this);
			albumLayout = (LinearLayout)view.findViewById(R.id.photo);
			albumLayout.setOnClickListener(this);
			cancelLayout = (LinearLayout)view.findViewById(R.id.can);
			cancelLayout.setOnClickListener(this);
			break;
		case R.id.uinewaddress_back:
			// Back first closes an open option list, and only a second press leaves the screen.
			if(listview.getVisibility()==View.VISIBLE){
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(UiNewRivals.this, R.anim.out);
				listview.setAnimation(hyperspaceJumpAnimation);
				listview.setVisibility(View.GONE);
				return;
			}
			finish();
			break;
		case R.id.translucent:
	         // Uses the popupWindow created by the image case, then fades the overlay out over 300
	         // ms.
	         popupWindow.dismiss();
	         AlphaAnimation alpTrans=new AlphaAnimation(1, 0);
	         alpTrans.setDuration(300);
	         translucent.setAnimation(alpTrans);
	         translucent.setVisibility(View.GONE);
			break;
		case R.id.uinewaddress_send:
			// Only the name row is required; every other row may be sent as an empty string.
			if(mCrmViewItemModel.getItemValue("名称(必填)").equals(""))
			{
				toast("请完成表单");
				return;
			}
			
			// Values are read on the UI thread before the worker starts, so the request carries
			// the rows as they stand at the moment send is tapped.
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("Name", mCrmViewItemModel.getItemValue("名称(必填)"));
			map.put("Adv", mCrmViewItemModel.getItemValue("优势"));
			map.put("DisAdv", mCrmViewItemModel.getItemValue("劣势"));
			map.put("Strategy", mCrmViewItemModel.getItemValue("应对策略"));
			map.put("Sale", mCrmViewItemModel.getItemValue("销售分析"));
			map.put("Market", mCrmViewItemModel.getItemValue("市场分析"));
			map.put("Link", mCrmViewItemModel.getItemValue("联系信息"));
			map.put("Description", mCrmViewItemModel.getItemValue("描述"));
			map.put("Tags", mCrmTagModel.getTagContent());
			map.put("Fields", mCrmFieldModel.getFieldContent(mCrmViewItemModel));
			
			// Same create/edit test as in initview and initdata: create posts to newrival, and
			// edit puts to rerival followed by the id.
			if (id==null||id.equals("")) {
				showLoadBar();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							conn=new HttpClientUtil(C.api.newrival);
							String content=conn.post(map);
							if(content != null){
								final JSONObject json = new JSONObject(content);
								if(json.getBoolean("Flag")){
									handler.sendEmptyMessage(3);
								}else {
									// A false Flag is handled on the UI thread directly rather
									// than through handler, so the load bar hides and the server's
									// Content message shows while the screen stays open for
									// correction.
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
								
							}else {
								handler.sendEmptyMessage(-1);
							}
						} catch (Exception e) {
					
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
						
					}
				}).start();
				
			} else
			{
				showLoadBar();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							conn=new HttpClientUtil(C.api.rerival+id);
							String content=conn.put(map);
							if(content!=null){
								final JSONObject json = new JSONObject(content);
								if (json.getBoolean("Flag")) {
									 ((ContractModel) CrmModel.getmodel().getmap().get(id)).setName((String) map.get("Name"));
									 if(!tempstate.equals(""))
									 {
										 ((ContractModel) CrmModel.getmodel().getmap().get(id)).setState(tempstate);
									 }
									 handler.sendEmptyMessage(3);
								}else {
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
								
							}else {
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

	/**
	 * 日历控件
	 */
	void getdate(){
		// Calendar.MONTH is zero-based, the same form the date picker receives and returns in
		// onDateSet.
		Calendar c=Calendar.getInstance();
		sysyear=c.get(Calendar.YEAR);
		month=c.get(Calendar.MONTH);
		day=c.get(Calendar.DAY_OF_MONTH);
		hour=c.get(Calendar.HOUR_OF_DAY);
		min=c.get(Calendar.MINUTE);
	}

	/**
	 * Created on the main thread, so handleMessage runs there; every message hides the load bar
	 * first, and a code with no case, such as -2, does nothing more.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			hideLoadBar();
			switch (msg.what) {
			case -1:
					toast("网络错误");
				break;
            case 2:
                  newaddress_rootlayout.scrollTo(0, 0);
            	   // The adapter is created only after the data loads, which is why tag rows check
            	   // ad for null before opening the list.
            	   ad = new CrmItemViewAdapter(UiNewRivals.this);
					listview.setAdapter(ad);
                  getview();
                  send.setClickable(true);
                  break;
            case 3:
                if(isshowvalue)
                {
                	toast("修改对手成功");
                } else {
                	toast("新建对手成功");
                }
                // Result code 5 is set before finishing so the caller can tell a successful save
                // from a plain back press.
                setResult(5);
                finish();
                break;
            case 0:
            	toast(msg.getData().getString("data"));
				break;
			}
		};
	};
	
	
}
