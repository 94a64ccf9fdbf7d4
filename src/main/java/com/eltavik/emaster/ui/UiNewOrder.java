/*
 * Shows a form for creating a new order or editing an existing one, and sends it to the server.
 * onCreate registers five fixed rows, binds the views and starts a worker thread. That thread
 * loads field definitions, tags, the client list and, when an order id is passed, that order, and
 * it reaches the UI only through handler message codes. Message 2 turns mCrmViewItemModel into
 * text, picker or date rows and enables sending. Tag rows share one ListView whose selection goes
 * to the tag named by selectItemId, and products come back from other screens through
 * C.tempProduct and are listed under the form.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog.OnDateSetListener;
import com.eltavik.emaster.adapter.CrmItemViewAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmViewItem;
import com.eltavik.emaster.model.CrmViewItemModel;
import com.eltavik.emaster.model.Crm_Order_Model;
import com.eltavik.emaster.model.Crm_Order_Model.CrmOrderInterface;
import com.eltavik.emaster.model.Crm_Product_Model;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.model.Item;
import com.eltavik.emaster.model.MyCrmFieldModel;
import com.eltavik.emaster.model.MyCrmTagModel;
import com.eltavik.emaster.model.MyFieldModel;
import com.eltavik.emaster.model.MyTagModel;
import com.eltavik.emaster.model.TagModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that holds the form state, the loader threads and the activity-result handling, and is
 * itself the click listener for the back and send buttons.
 */
public class UiNewOrder extends BaseUi implements OnClickListener
{

	/**
	 * Fragment tag under which the calendar date picker is shown on the support fragment manager.
	 */
	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
	private PopupWindow popupWindow;
	TextView ui_examination_title;
	Bitmap iconbm;
	TextView back, send;
	ListView listview;
	private LinearLayout editlayout;
	CrmItemViewAdapter ad;
	HttpClientUtil conn;
	List<List<Object>> taglist = new ArrayList<List<Object>>();
	List<MyTagModel> tagList = new ArrayList<MyTagModel>();// 标签集合
	Map<String, String> map = new HashMap<String, String>();
	Map<String, String> tagmap = new HashMap<String, String>();
	List<Object> crmSalesstagelist = new ArrayList<Object>();
	List<TagModel> tagitemlist = new ArrayList<TagModel>();
	/**
	 * Today's year, Calendar-style 0-based month and day, filled by getdate from initview; they
	 * are the date picker's starting date.
	 */
	private int sysyear ;
	private int month ;
	private int day ;
	private int hour ;
	private int min ;
	private int sec ;
	int item = 0;
	String sex = "0";
	String iconurl = "";
	TextView name;
	EditText company, duty, relationremark, remark;
	/**
	 * ownerId comes from the intent and is overwritten by the loaded order's owner; it decides
	 * whether the current user may edit rows and is sent back as the order owner, with OwnerId as
	 * the fallback when it is null.
	 */
	String tag = "", tag1 = "", OwnerId = "", ownerId;
	/**
	 * Becomes true only after an existing order has been copied into the models; getview then
	 * shows stored values instead of defaults, and message 3 picks the edit-success toast.
	 */
	boolean isshowvalue = false;
	TextView  check20;
	TextView check;
	FrameLayout layout;
	LinearLayout twocode;
	TextView twocodeicon;
	LinearLayout more;
	ExpandImageView editimg_item_icon;
	List<MyFieldModel> fieldList;
	String clickView;
	int clicknow;
	List<TagModel> list = new ArrayList<TagModel>();
	List<Object> clientlist = new ArrayList<Object>();
	Map<String, Object> fieldValueMap = new HashMap<String, Object>();
	String fieldValue = "";
	/**
	 * Replaced by the client list fetched in initdata, each client carrying id, name and state.
	 */
	List<Client> Clientlist = new ArrayList<Client>();
	Map<String, String> tagMap = new HashMap<String, String>();
	private String id = "";
	private String clientid;
	private String clientname;
	/**
	 * Ordered form rows, each with an id, label, value and a type code; getview draws type 1 as a
	 * text box, type 2 as a picker and type 3 as a date row, in the model's order.
	 */
	CrmViewItemModel mCrmViewItemModel = new CrmViewItemModel();
	/**
	 * Tags by id, each with selectable items and a current selection: the server's tags plus the
	 * payment, contact and customer tags built in initdata.
	 */
	MyCrmTagModel mCrmTagModel = new MyCrmTagModel();
	/**
	 * Custom field definitions from the server; their values are filled from a loaded order and
	 * serialized when sending.
	 */
	MyCrmFieldModel mCrmFieldModel = new MyCrmFieldModel();
	/**
	 * Id of the tag whose picker list is open; a tap in the list writes its choice to this tag and
	 * to the row with the same id.
	 */
	String selectItemId = "";
	/**
	 * Runs on the main thread and is how the loader threads and request callbacks reach the UI.
	 * Every message first hides the load bar; 0 shows the server's Content text, 2 builds the
	 * form, 3 closes after a save, 5 shows a customer's contacts, 6 reports no contacts and -1 a
	 * network error, while 1 and unlisted codes do nothing more.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			hideLoadBar();
			switch (msg.what)
			{
				case 0:
					toast(msg.getData().getString("data"));
					break;
				case 1:
					
					break;
				case 2:
					// The form is rebuilt from scratch, so the scroll view is put back at its top.
					newaddress_rootlayout.scrollTo(0, 0);
					// 设置自定义字段列表
					ad = new CrmItemViewAdapter(UiNewOrder.this);
					listview.setAdapter(ad);
					getview();

					// Text boxes are unlocked for a new order or when User.userid matches the
					// owner; otherwise they stay as getview left them.
					if (!isshowvalue || User.userid.equals(ownerId))
					for (EditText ed : editList)
					{
						Logger.v("输入框是否可编辑：%s\n是否可获取焦点:%s\n是否可点击:%s", ed.isEnabled(), ed.isFocusable(), ed.isClickable());
						ed.setEnabled(true);
						ed.setFocusable(true);
						ed.setClickable(true);
					}
					if(isshowvalue){
						if(C.DBG)System.out.println();
						System.out.println(C.userId+"**"+ownerId);
						//是否本人修改
						if(!C.userId.equals(ownerId)){
							for(int i=0;i<mCrmViewItemModel.getSize();i++){
								View view = mCrmViewItemModel.get(i).getView();
								if(view!=null)
								{
									Logger.v("该条目不可编辑\n当前用户id：%s拥有者id：%s",User.userid,ownerId);
									view.setFocusable(false);
								}
							}
						}
					}
					
					
					// Send stays disabled from initview until here, so a submit can only happen
					// after the models and views are complete.
					send.setClickable(true);
					break;
				case 3:
					if(isshowvalue)
					{
						toast("修改订单成功");
						// Both outcomes return result code 5 to the calling screen before closing.
						setResult(5);
					}
					else
					{
						toast("添加订单成功");
						setResult(5);
					}
					
					
					finish();
					break;
				case 5:
					// After a customer's contacts are loaded, the list still open from the
					// customer choice is switched to the contact tag, so the next tap selects a
					// contact.
					selectItemId = "联系人姓名(必填)";
					ad.setList(mCrmTagModel.getTagById("联系人姓名(必填)").getItems());
					break;
				case 6:
					toast("没有关联的客户");
					break;
				case -1:
					toast("网络错误");
					break;
			}
		}
	};

	/**
	 * Current order date and expected ship date as shown; the date picker compares them so the
	 * ship date is never set earlier than the order date.
	 */
	private String FindDate = AppUtil.getdateymd();
	private String EstDate = AppUtil.getdateymd();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_newaddress);
		// A blank order is the starting point in both modes; a loaded order replaces it in
		// initdata, and getview lists its products.
		mOrder = new Crm_Order_Model();
		init();
	}
	Crm_Order_Model mOrder ;
	void init()
	{	//初始化字段
		// Fixed rows use their label as id; type 1 is a text box and type 3 a date row. Tag and
		// server-field rows are registered later in initdata.
		mCrmViewItemModel.add(new CrmViewItem("电话/手机(必填)" ,"电话/手机(必填)","",1));
		mCrmViewItemModel.add(new CrmViewItem("收货地址(必填)" ,"收货地址(必填)","",1));
		mCrmViewItemModel.add(new CrmViewItem("下单日期(必填)" ,"下单日期(必填)","",3));
		mCrmViewItemModel.add(new CrmViewItem("预计发货日期(必填)" ,"预计发货日期(必填)","",3));
		mCrmViewItemModel.add(new CrmViewItem("备注" ,"备注","",1));
		//判断参数
		ownerId = getIntent().getStringExtra("ownerId");
		clientname = getIntent().getStringExtra("clientname");
		id = getIntent().getStringExtra("id");
		// Reads the first tag value of the product stored under id in the shared model; any
		// failure, such as a missing entry or an empty tag list, leaves tempname null.
		try {
			tempname=((Crm_Product_Model)CrmModel.getmodel().getmap().get(id)).getTags().get(0).getItemValue();
		} catch (Exception e) {
		}
		
		// Views are bound before loading starts, so the handler always finds listview and
		// editlayout.
		initview();
		initdata();
	}
	
	/**
	 * Loads everything the form needs on a worker thread in a fixed order: field definitions,
	 * tags, clients, then the order itself when editing. Each step runs only if the previous
	 * response was non-null and its Flag true; a null response sends -1, a false Flag sends code 0
	 * with the server's Content, and any exception, such as a missing JSON key, also ends with -1.
	 */
	void initdata()
	{
		showLoadBar();
		new Thread(new Runnable()
		{	
			@Override
			public void run()
			{
				try
				{//获取默认字段信息
					 // conn is a shared field that each request replaces, including the ones made
					 // by getAddressList.
					 conn = new HttpClientUtil(C.api.getField + C.FIELD_ORDER);
					String content = conn.get();
					if (content == null)
					{
						handler.sendEmptyMessage(-1);// 请求错误
					}
					else
					{
						JSONObject fieldJson = new JSONObject(content);
						if (!fieldJson.getBoolean("Flag"))// 如果请求错误
						{
							Message m = new Message();
							Bundle b = new Bundle();
							b.putString("data", fieldJson.getString("Content"));
							m.setData(b);
							m.what = 0;
							handler.sendMessage(m);
						}
						else
						{//添加字段信息
							// Field definitions are stored now, but their rows are registered only
							// after the tag rows further down.
							mCrmFieldModel.addByJson(fieldJson.getString("Content"));
							//获取用户自定义信息
							conn = new HttpClientUtil(C.api.getCrmTag + C.FIELD_ORDER);
							String content1 = conn.get();
							
							if (content1 == null)
							{
								handler.sendEmptyMessage(-1);// 请求错误
							}
							else
							{
								JSONObject json = new JSONObject(content1);
								if (!json.getBoolean("Flag"))// 如果请求错误
								{
									Message m = new Message();
									Bundle b = new Bundle();
									b.putString("data", json.getString("Content"));
									m.setData(b);
									m.what = 0;
									handler.sendMessage(m);
								}
								else
								{//将获取到的用户自定义项添加到标签集合中
									// Server tags are parsed with Gson into TagModel objects and
									// added before the locally built tags.
									List<TagModel>  tempList = getGson().fromJson(json.getString("Content"),  new TypeToken<List<TagModel>>()
									{
									}.getType());
									mCrmTagModel.addAll(tempList);
									
									// Payment method is a local tag with six fixed choices whose
									// ids run from 1 to 6.
									TagModel tag = new TagModel();//添加付款方式条目
									tag.setId("付款方式(必填)");
									tag.setName("付款方式(必填)");
									tag.getItems().add(new Item("1","支票"));
									tag.getItems().add(new Item("2","现金"));
									tag.getItems().add(new Item("3","邮政汇款"));
									tag.getItems().add(new Item("4","电汇"));
									tag.getItems().add(new Item("5","网上转账"));
									tag.getItems().add(new Item("6","其他"));
									mCrmTagModel.add(tag);
									
									
									// The contact tag starts with no items; getAddressList fills
									// it once a customer is picked.
									TagModel mtag = new TagModel();//添加联系人条目
									mtag.setId("联系人姓名(必填)");
									mtag.setName("联系人姓名(必填)");
									mtag.setIndex(0);
									mCrmTagModel.add(mtag);
									//获取客户信息
									List<Client> listtemp = new ArrayList<Client>();
									// Requests up to 100000 clients in one page so every client
									// can appear in the customer picker.
									conn = new HttpClientUtil(C.api.getclientlist + "kind=2&kw=&tagids=&sort=0&page=1&size=100000");
									String clientContent = conn.get();
									JSONObject clientjson = new JSONObject(clientContent);
									if (clientjson.getBoolean("Flag"))
									{
										JSONArray jsonarray = clientjson.getJSONObject("Content").getJSONArray("List");
										for (int i = 0; i < jsonarray.length(); i++)
										{
											// Each client keeps id, name and its State's name and
											// id; a missing key throws and aborts the whole load.
											listtemp.add(new Client(jsonarray.getJSONObject(i).getString("Id"), jsonarray.getJSONObject(i).getString("Name"), jsonarray
													.getJSONObject(i).getJSONObject("State").getString("Name"), jsonarray.getJSONObject(i).getJSONObject("State")
													.getString("Id")));
										}
										if (jsonarray.length() == 0)
										{
										}
										handler.sendEmptyMessage(1);
									}
									// If Flag is false the list stays empty, the customer tag gets
									// no items, and tapping its row shows the no-data toast.
									Clientlist=listtemp;
									//将客户加入到集合
									TagModel clientTag = new TagModel();//添加客户名称条目
									clientTag.setId("客户名称(必填)");
									clientTag.setName("客户名称(必填)");
									clientTag.setIndex(0);
									for(int i=0;i<listtemp.size();i++)
									{
										clientTag.getItems().add(new Item(listtemp.get(i).getId(), listtemp.get(i).getName()));
									}
									mCrmTagModel.add(clientTag);
									//将标签信息添加到字段列表中
									mCrmViewItemModel.addTag(mCrmTagModel.getList());
									//将字段信息添加到字段列表中
									mCrmViewItemModel.addFiled(mCrmFieldModel.getList());

									//判断如果是编辑转入
									if (id != null&&!id.equals("0"))//如果是修改转入
									{	
										// 获取当前项目信息
										conn = new HttpClientUtil(C.api.createOrder+ id);
										String chancejson =  conn.get();
										
										if (chancejson == null)
										{
											handler.sendEmptyMessage(-2);// 请求错误
											return;
										}
										else
										{
											JSONObject chance = new JSONObject(chancejson);
											if (!chance.getBoolean("Flag"))// 如果请求错误
											{
												Message m = new Message();
												Bundle b = new Bundle();
												b.putString("data", chance.getString("Content"));
												m.setData(b);
												m.what = 0;
												handler.sendMessage(m);
												return;
											}
											else
											{	//获取订单对象
												Crm_Order_Model model = getGson().fromJson(chance.getJSONObject("Content").toString(), Crm_Order_Model.class);
												// The loaded order replaces the blank one, so its id
												// and products are kept for the later update.
												mOrder = model;
												//将各个默认自定义字段进行传递
												ContactName = model.getContact().getName();
												ContactId = model.getContact().getId();
												CustomerName = model.getCustomer().getName();
												CustomerId = model.getCustomer().getId();
												payId=model.getPayType().getId();
													// The customer is selected by id among the loaded
													// clients; the contact is set directly as an item
													// because the contact tag has no items yet.
													mCrmTagModel.getTagById("客户名称(必填)").setSelectItemById(model.getCustomer().getId());
												mCrmTagModel.getTagById("联系人姓名(必填)").setSelectItem(new Item(model.getContact().getId(), model.getContact().getName()));
												mCrmViewItemModel.getItemById("电话/手机(必填)").setValue(model.getTel());
												mCrmViewItemModel.getItemById("收货地址(必填)").setValue(model.getAddress());
												mCrmViewItemModel.getItemById("下单日期(必填)").setValue(model.getOrderDate());
												mCrmViewItemModel.getItemById("预计发货日期(必填)").setValue(model.getDeliveryDate());
												mCrmViewItemModel.getItemById("备注").setValue(model.getDesc());
												mCrmTagModel.getTagById("付款方式(必填)").setSelectItemById(model.getPayType().getId());
												mCrmTagModel.getTagById("物流状态").setSelectItemById(model.getState().getItemId());
												//获取拥有者
												ownerId = model.getOwner().getId();
												String field="";
												// Each saved tag selection is restored on the tag
												// with the matching id.
												for(int i=0;i<model.getTags().size();i++)
												{
													mCrmTagModel.getTagById(model.getTags().get(i).getTagId()).setSelectItemById(model.getTags().get(i).getItemId());
												}

												// Each custom value goes into the field model, which
												// builds the sent fields, and into the row model,
												// which getview displays.
												for (int i = 0; i < model.getFields().size(); i++)
												{
													String id = model.getFields().get(i).getId();
													String value = model.getFields().get(i).getValue();
													mCrmFieldModel.getFiledById(id).setValue(value);
													mCrmViewItemModel.getItemById(id).setValue(value);
												}
												fieldValue=field;
												// Set only after every value is in place, so
												// edit-mode handling never sees a half-filled model.
												isshowvalue = true;
											}
										}
									}
									// Sent in both modes once the tags and fields are registered.
									handler.sendEmptyMessage(2);
									
									Logger.v("mCrmViewItemModel的值为：%s",mCrmViewItemModel);
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	
	
	
	
	/**
	 * Binds views and listeners; it must run before initdata's messages arrive. The title says
	 * edit only for an id that is non-null, non-empty and not "0".
	 */
	void initview()
	{
		getdate();
		listview = (ListView) findViewById(R.id.newaddress_checklist);
		editlayout = (LinearLayout) findViewById(R.id.newaddress_editlayout);
		translucent = findViewById(R.id.newaddress_translucent);
		layout = (FrameLayout)  findViewById(R.id.newaddress_layout);
		back = (TextView) findViewById(R.id.uinewaddress_back);
		send = (TextView) findViewById(R.id.uinewaddress_send);
		ui_examination_title = (TextView) findViewById(R.id.ui_examination_title);
		if(id!=null&&!id.equals("")&&!id.equals("0"))
			ui_examination_title.setText("修改订单");
		else
			ui_examination_title.setText("添加订单");
		back.setText(R.string.back);
		send.setText(R.string.crm_duihao);
		settexttypeface(back, send);
		newaddress_rootlayout = (ScrollView) findViewById(R.id.newaddress_rootlayout);
		settextcolor(Color.WHITE, back, send);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		send.setClickable(false);//下载未完成时不可点击
		translucent.setOnClickListener(this);

		// One ListView serves every tag picker; which tag it edits is read from selectItemId at
		// tap time.
		listview.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TagModel m = mCrmTagModel.getTagById(selectItemId);
				if (m == null)
					toast("数据加载错误");
				else
				{
					// The tapped item becomes the tag's selection, which the send button later
					// reads through picked.
					m.setSelectItem(ad.getItem(position));//为相应的标签对象设置选择项
					CrmViewItem clickItem = mCrmViewItemModel.getItemById(selectItemId);
					if (clickItem == null)
					{
						toast("选择失败");
					}
					else
					{
						clickItem.getValueText().setText(ad.getItem(position).getName());//并设置相应的标签对象也给与显示值
						// Picking a customer keeps the list open and loads that customer's
						// contacts; message 5 then shows them in the same list.
						if (selectItemId.equals("客户名称(必填)"))
						{
							getAddressList(ad.getItem(position).getId());
							
						}
						else
						{
							// Any other pick closes the list with the out animation.
							Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiNewOrder.this, R.anim.out);
							listview.setAnimation(hyperspaceJumpAnimation);
							listview.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	/**
	 * Clears editlayout and adds one row per model item by type, then the add-product row, a
	 * divider and one row per product in mOrder. Picker and date rows store their label on the
	 * model item through setValueText, so the list tap and the date callback can update it; types
	 * 4 and 5 draw nothing.
	 */
	void getview()
	{
		final EditText temp =new EditText(this);
		temp.setText("temp");
		
		editlayout.removeAllViews();
		for(int i=0;i<mCrmViewItemModel.getSize();i++)
		{
			final int n = i;
			switch (mCrmViewItemModel.get(i).getType())
			{
				case 1:
					View vv =getLayoutInflater().inflate(R.layout.edittext_item, null);
					TextView named=(TextView)vv.findViewById(R.id.edittext_item_name);
					named.setText(mCrmViewItemModel.get(i).getName());
					final EditText e =(EditText)vv.findViewById(R.id.edittext_item_edit);
					// Every edit writes the text back to its model item, so sending reads values
					// from the model rather than the views.
					e.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{
						}
						@Override
						public void afterTextChanged(Editable s)
						{
							mCrmViewItemModel.get(n).setValue(s.toString());
						}
					});
					// Edit mode shows the stored value, and for a user other than the owner the
					// box is made non-focusable.
					if(isshowvalue)
					{
						System.out.println(mCrmViewItemModel.get(i).getValue()+"**");
						e.setText(mCrmViewItemModel.get(i).getValue());
						if(!User.userid.equals(ownerId)){
							Logger.v("该条目不可编辑\n当前用户id：%s拥有者id：%s",User.userid,ownerId);
							e.setFocusable(false);
						}
					}
					else
					{
						e.setEnabled(true);
						e.setFocusable(true);
					}
					// n is the position in the model list, not a field id; the row at position 2
					// gets numeric input only when it is a text row.
					if(n==2)
					{
						e.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
					
					// Kept so message 2 can unlock every text box after the form is built.
					editList.add(e);
					editlayout.addView(vv);
					break;
				case 2:
					View v20 =getLayoutInflater().inflate(R.layout.edittag_item, null);
					TextView name20 = (TextView)v20.findViewById(R.id.edittag_item_name);
					name20.setText(mCrmViewItemModel.get(i).getName());
					// check20 is a field reassigned for each picker row, so code after this loop
					// should reach a row's label through its model item rather than this field.
					check20 =(TextView)v20.findViewById(R.id.edittag_item_check); 
					check20.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// Records which tag the shared list now edits, then fills and shows
							// it; a missing adapter or an empty item list ends with a toast
							// instead.
							selectItemId = mCrmViewItemModel.get(n).getId();
							TagModel mTagModel = mCrmTagModel.getTagById(selectItemId);
							if (mTagModel == null)
								toast("获取标签数据失败");
							else
							{
								if (ad != null&&mTagModel.getItems().size()!=0)
								{
									ad.setList(mTagModel.getItems());
									Animation JumpAnimation = AnimationUtils.loadAnimation(UiNewOrder.this, R.anim.in);
									listview.setAnimation(JumpAnimation);
									listview.setVisibility(View.VISIBLE);
								}
								else
									toast("没有获取到数据");
							}
						}
					});
					mCrmViewItemModel.get(n).setValueText(check20);
					// In edit mode the label shows the restored selection, and for a non-owner it
					// stops taking taps. A missing tag leaves the switch early, so that row is
					// never added to the layout.
					if(isshowvalue)
					{
						TagModel m = mCrmTagModel.getTagById(mCrmViewItemModel.get(i).getId());
						if(m==null){
							System.out.println(mCrmViewItemModel.get(i).getName());
							toast("kong");
							break;
						}
						else
						{
							System.out.println(m.getName());
							System.out.println(mCrmViewItemModel.get(i).getName());
							if(m.getSelectItem()!=null)
							{
								check20.setText(m.getSelectItem().getName());
								if(!User.userid.equals(ownerId)){
									check20.setClickable(false);
								}
							}
						}
					}
					editlayout.addView(v20);
					break;
				case 3:
					View v14 =getLayoutInflater().inflate(R.layout.edittag_item, null);
					TextView name14 = (TextView)v14.findViewById(R.id.edittag_item_name);
					name14.setText(mCrmViewItemModel.get(i).getName());
					final TextView check14 = (TextView)v14.findViewById(R.id.edittag_item_check);
					// The label starts at today's date from AppUtil.
					check14.setText(AppUtil.getdateymd());
					// FindDate and EstDate are reset each time a date row is drawn, to today for a
					// new order or to the stored values when editing.
					if(!isshowvalue)
					{
						FindDate=AppUtil.getdateymd();
						EstDate=AppUtil.getdateymd();
					}
					else
					{
						FindDate=mCrmViewItemModel.getItemById("下单日期(必填)").getValue();
						EstDate=mCrmViewItemModel.getItemById("预计发货日期(必填)").getValue();
					}
					mCrmViewItemModel.get(n).setValueText(check14);
					check14.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							FragmentManager fm = getSupportFragmentManager();
							selectItemId = mCrmViewItemModel.get(n).getId();
							// The dialog opens on today's date from getdate; its month is 0-based,
							// and the callback adds 1 before formatting.
							CalendarDatePickerDialog.newInstance(new OnDateSetListener()
							{
								@Override
								public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth)
								{
									// time is a shared field holding the last picked date text.
									time= AppUtil.getDate(year, monthOfYear+1, dayOfMonth);
									
									if(("下单日期(必填)").equals( selectItemId))
									{
										FindDate=time;
										check14.setText(time);
										mCrmViewItemModel.get(n).setValue(time);
										// Dates are compared as integers after removing dashes;
										// with zero-padded year-month-day text the eight digits
										// order the same way as the calendar.
										if (Integer.parseInt(FindDate.replace("-", ""))>Integer.parseInt(EstDate.replace("-", "")))
										{
											// When the order date moves past the delivery date,
											// the delivery date is pushed forward to match, in
											// both its label and its model value.
											EstDate=FindDate;
											((mCrmViewItemModel.getItemById("预计发货日期(必填)").getValueText())).setText(time);
											mCrmViewItemModel.getItemById("预计发货日期(必填)").setValue(time);
										}
									}
									if(("预计发货日期(必填)").equals( selectItemId))
									{
										// A ship date earlier than the order date is refused with
										// a toast, and the label and model keep their old value.
										if (Integer.parseInt(time.replace("-", ""))<Integer.parseInt(FindDate.replace("-", "")))
										{
											toast("预计成交时间不能小于发现时间(必填)");
										}
										else
										{
											EstDate=time;
											check14.setText(time);
											mCrmViewItemModel.get(n).setValue(time);
										}
									}
								}}, sysyear, month, day).show(fm, FRAG_TAG_DATE_PICKER);
						}
					});
					
					// In edit mode the stored date replaces today's; for a new order today's date
					// is written to the model, so an untouched date row still sends a value.
					if(isshowvalue)
					{
						check14.setText(mCrmViewItemModel.get(n).getValue());
						if(!User.userid.equals(ownerId)){
							check14.setFocusable(false);
						}
					}
					else
					{
						mCrmViewItemModel.get(n).setValue(check14.getText().toString());
					}
					
					editlayout.addView(v14);
					break;
				case 5:
					break;
				case 4:
					break;
			}
		}
		// The add-product row opens UiProduct with request code 2016; the chosen product comes
		// back through C.tempProduct in onActivityResult.
		View v =getLayoutInflater().inflate(R.layout.item_text, null);
		v.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent in =new Intent(UiNewOrder.this,UiProduct.class);
				in.putExtra("Flag", C.FLAG_NEWORDER_TO_ORDER);
				startActivityForResult(in, 2016);
			}
		});
		editlayout.addView(v);
		View line =new View(this);
		line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,1));
		line.setBackgroundColor(Color.parseColor("#eeeeee"));
		editlayout.addView(line);
		
		// Draws rows for the products already in mOrder, which in edit mode are the loaded order's
		// products.
		for(int j=0;j<mOrder.getProducts().size();j++){
			addProductFromOrder(mOrder.getProducts().get(j));
		}
		
		
		
	}
	
	/**
	 * Draws a product row with name, quantity and total, the price times the count; price "2.5"
	 * with count 4 shows 10.0. A non-numeric price throws NumberFormatException.
	 */
	private void addProductFromOrder(Crm_Product_Model crm_Product_Model)
	{
		if(crm_Product_Model!=null){
			View v =getLayoutInflater().inflate(R.layout.crm_client_list_item, null);
			((TextView)v.findViewById(R.id.crm_client_list_item_name)).setText(crm_Product_Model.getName());
			((TextView)v.findViewById(R.id.crm_client_list_item_rank)).setText("数量："+crm_Product_Model.getCount());
			double price = Double.parseDouble(crm_Product_Model.getPrice())*crm_Product_Model.getCount();
			// The row is tagged and registered in productViewMap by product id, so a later edit or
			// delete can remove this exact view.
			v.setTag(crm_Product_Model.getId());
			((TextView)v.findViewById(R.id.crm_client_list_item_owner)).setText("总金额："+price);
			// Tapping opens UiAddProduct in edit mode with the product in a Bundle under "model",
			// request code 2017.
			v.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					Intent in = new Intent();
					in.setAction(C.FLAG_EDIT_PRODUCT);
					in.setClass(UiNewOrder.this, UiAddProduct.class);
					Bundle b =new Bundle();
					System.out.println((String) v.getTag()+"*/");
					b.putSerializable("model", crm_Product_Model);
					in.putExtra("model", b);
					startActivityForResult(in, 2017);
				}
			});
			
			View line =new View(this);
			line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,1));
			line.setBackgroundColor(Color.parseColor("#eeeeee"));
			((LinearLayout)v.findViewById(R.id.product_item)).addView(line);
			productViewMap.put(crm_Product_Model.getId(),v);
			editlayout.addView(v);
		}
	}

	/**
	 * Product id to its row view; a later row for the same id replaces the entry, so only the
	 * newest view is reachable.
	 */
	Map<String,View> productViewMap=new HashMap<String, View>();;
	
	/**
	 * Same row as addProductFromOrder, except that the second line shows the product owner's name
	 * when there is one, and the total appears without a label.
	 */
	private void addProduct(Crm_Product_Model crm_Product_Model)
	{
		if(crm_Product_Model!=null){
			View v =getLayoutInflater().inflate(R.layout.crm_client_list_item, null);
			((TextView)v.findViewById(R.id.crm_client_list_item_name)).setText(crm_Product_Model.getName());
			
			if(crm_Product_Model.getOwner()==null)
				((TextView)v.findViewById(R.id.crm_client_list_item_rank)).setText("数量："+crm_Product_Model.getCount());
			else
				((TextView)v.findViewById(R.id.crm_client_list_item_rank)).setText(crm_Product_Model.getOwner().getName());
			double price = Double.parseDouble(crm_Product_Model.getPrice())*crm_Product_Model.getCount();
			v.setTag(crm_Product_Model.getId());
			((TextView)v.findViewById(R.id.crm_client_list_item_owner)).setText(price+"");
			v.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					Intent in = new Intent();
					in.setAction(C.FLAG_EDIT_PRODUCT);
					in.setClass(UiNewOrder.this, UiAddProduct.class);
					Bundle b =new Bundle();
					System.out.println((String) v.getTag()+"*/");
					b.putSerializable("model", crm_Product_Model);
					in.putExtra("model", b);
					startActivityForResult(in, 2017);
				}
			});
			
			View line =new View(this);
			line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,1));
			line.setBackgroundColor(Color.parseColor("#eeeeee"));
			((LinearLayout)v.findViewById(R.id.product_item)).addView(line);
			productViewMap.put(crm_Product_Model.getId(),v);
			editlayout.addView(v);
		}
	}

	/**
	 * Dispatches on resultCode, not requestCode: 2020 means a product was edited, 2017 that one
	 * was deleted, and any other code, cancel included, adds C.tempProduct when a screen left one
	 * there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"**"+resultCode);
		switch (resultCode)
		{
			case 2020://修改产品成功后调用
				// Count and note are copied into the order's product. The old row is then swapped
				// for a new one, which moves it to the bottom.
				mOrder.getProductById(C.tempProduct.getId()).setCount(C.tempProduct.getCount());
				mOrder.getProductById(C.tempProduct.getId()).setDesc(C.tempProduct.getDesc());
				// The old row is found by id and removed before the updated product gets a new
				// row.
				editlayout.removeView(productViewMap.get(C.tempProduct.getId()));
				System.out.println("***"+mOrder.getLastProducts().getCount()+"***");
				addProduct(C.tempProduct);
				C.tempProduct = null; // else the next result (e.g. 添加产品 left without a pick) adds it again
				break;
			case 2017://删除产品
				// The deleted product's id arrives as the Id extra; a missing or empty id changes
				// nothing.
				String id = data.getStringExtra("Id");
				System.out.println(id);
				if(id!=null&&!"".equals(id))
				{
					// Removed from both the order model and the screen.
					mOrder.delProductById(id);
					editlayout.removeView(productViewMap.get(id));
				}
				break;
			default://添加产品成功后调用
				if(C.tempProduct!=null)
				{
					// A new product goes into the order first and then gets its row; the shared
					// slot is emptied afterwards.
					mOrder.getProducts().add(C.tempProduct);
					addProduct(C.tempProduct);
					C.tempProduct = new Crm_Product_Model();
					C.tempProduct =null;
				}
				break;
		}
	}

	
	private View translucent;
	/**
	 * Back first closes an open picker list; only with the list hidden does it close the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if (listview.getVisibility() == View.VISIBLE)
		{
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiNewOrder.this, R.anim.out);
			listview.setAnimation(hyperspaceJumpAnimation);
			listview.setVisibility(View.GONE);
			return;
		}
		else
			finish();
		super.onBackPressed();
	}
	
	String time;
	String tempname;
	boolean isedit;
	LinearLayout address;
	TextView addressicon;

	String ContactId,ContactName,CustomerName,CustomerId ;
	String tags,payId;

	private ScrollView newaddress_rootlayout;
	private LinearLayout photoLayout;
	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		
			// The on-screen back button follows the same rule as the system back key.
			case R.id.uinewaddress_back:

				if (listview.getVisibility() == View.VISIBLE)
				{
					Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiNewOrder.this, R.anim.out);
					listview.setAnimation(hyperspaceJumpAnimation);
					listview.setVisibility(View.GONE);
				}
				else
					finish();
				break;
			// Copies every form value into mOrder and then validates it. A required tag with
			// nothing selected gives empty values, which checkValue names.
			case R.id.uinewaddress_send:
				// Tags and custom fields are serialized by their models; the field model takes
				// values from the row model, where text and date rows keep them.
				mOrder.setSendTags(mCrmTagModel.getTagContent());
				mOrder.setSendField(mCrmFieldModel.getFieldContent(mCrmViewItemModel));
				mOrder.setTel(mCrmViewItemModel.getItemValue("电话/手机(必填)"));
				mOrder.setAddress(mCrmViewItemModel.getItemValue("收货地址(必填)"));
				mOrder.setOrderDate(mCrmViewItemModel.getItemValue("下单日期(必填)"));
				mOrder.setDeliveryDate(mCrmViewItemModel.getItemValue("预计发货日期(必填)"));
				mOrder.getContact().setId( mCrmTagModel.picked("联系人姓名(必填)").getId());
				mOrder.getContact().setName(mCrmTagModel.picked("联系人姓名(必填)").getName());
				mOrder.getCustomer().setId(mCrmTagModel.picked("客户名称(必填)").getId());
				mOrder.getCustomer().setName(mCrmTagModel.picked("客户名称(必填)").getName());
				// The order keeps its owner (ownerId, from the caller or the loaded order); a new
				// order has none and sends "".
				mOrder.getOwner().setId(ownerId != null ? ownerId : OwnerId);
				mOrder.getPayType().setId(mCrmTagModel.picked("付款方式(必填)").getId());
				mOrder.setDesc(mCrmViewItemModel.getItemValue("备注"));
				
				
				// A non-null id other than "0" is sent as an update through reModel, anything else
				// is created through saveModelToHttp; in both, checkValue must return CHECK_OK
				// first, otherwise its text is shown and nothing is sent.
				if(id!= null && !id.equals("0"))
				{	
					String checkResult = mOrder.checkValue();
					if(!checkResult.equals(Crm_Order_Model.CHECK_OK)){
						toast(checkResult);
					}else{
						showLoadBar();
						// The callback receives the raw response; a true Flag sends message 3,
						// which closes the screen, and getModelresult is left empty here.
						mOrder.reModel(new CrmOrderInterface()
						{
							@Override
							public void httpResult(String result)
							{
								try
								{
									System.out.println("返回值"+result);
									if(result==null)
									{
										handler.sendEmptyMessage(-1);// 请求错误
									}
									else
									{
										JSONObject json = new JSONObject(result);
										if(!json.getBoolean("Flag"))
										{//	请求失败
											Message m =new Message();
											Bundle b =new Bundle();
											b.putString("data", json.getString("Content"));
											m.setData(b);
											m.what = 0;
											handler.sendMessage(m);
										}
										else
										{
											handler.sendEmptyMessage(3);
										}
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									handler.sendEmptyMessage(-1);
								}
								
							}

							@Override
							public void getModelresult(Crm_Order_Model model)
							{
								
							}
						});
					}
					
					
				}else{
					String checkResult = mOrder.checkValue();
					if(!checkResult.equals(Crm_Order_Model.CHECK_OK)){
						toast(checkResult);
					}else{
						showLoadBar();
						// Same response handling as the update path.
						mOrder.saveModelToHttp(new CrmOrderInterface()
						{
							@Override
							public void httpResult(String result)
							{
								try
								{
									System.out.println("返回值"+result);
									if(result==null)
									{
										handler.sendEmptyMessage(-1);// 请求错误
									}
									else
									{
										JSONObject json = new JSONObject(result);
										if(!json.getBoolean("Flag"))
										{//	请求失败
											Message m =new Message();
											Bundle b =new Bundle();
											b.putString("data", json.getString("Content"));
											m.setData(b);
											m.what = 0;
											handler.sendMessage(m);
										}
										else
										{
											handler.sendEmptyMessage(3);
										}
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									handler.sendEmptyMessage(-1);
								}
								
							}

							@Override
							public void getModelresult(Crm_Order_Model model)
							{
								
							}
						});
					}
					
				}
				
				break;
				
			default:
				break;
		}
	}

	/**
	 * Loads the chosen customer's contacts on a worker thread and replaces the contact tag's items
	 * with their ids and names. An empty list sends message 6 and keeps the previous contacts; a
	 * null response, false Flag or missing key end in -1 or code 0 as in initdata.
	 */
	void getAddressList(final String id)
	{	
		showLoadBar();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					conn = new HttpClientUtil(C.api.getclientaddress+"id="+id+"&type=1");
					String result = conn.get();
					if (result == null)
					{
						handler.sendEmptyMessage(-1);// 请求错误
					}
					else
					{
						JSONObject addressjson = new JSONObject(result);
						if (!addressjson.getBoolean("Flag"))
						{// 如果获取联系人失败
							Message m = new Message();
							Bundle b = new Bundle();
							b.putString("data", addressjson.getString("Content"));
							m.setData(b);
							m.what = 0;
							handler.sendMessage(m);
						}
						else
						{
							JSONObject jsoncontent = addressjson.getJSONObject("Content");
							JSONArray addressarray = jsoncontent.getJSONArray("List");
							if(addressarray.length()==0)
							{
								handler.sendEmptyMessage(6);
							}
							else
							{
								// Old contacts are cleared only once a non-empty list has arrived.
								mCrmTagModel.getTagById("联系人姓名(必填)").getItems().clear();
								for (int i = 0; i < addressarray.length(); i++)
								{
									JSONObject temp = addressarray.getJSONObject(i);
									// Every listed key must be present, since getString throws for
									// a missing one; only id and name are kept in the tag.
									Crm_address_model address = new Crm_address_model(temp.getString("Id"), temp.getString("Name"), temp.getString("EnName"),
											temp.getString("Job"), temp.getString("Com"),
											temp.getString("Avatar"), temp.getJSONObject("Link").getString("Tel"),temp.getJSONObject("Link").getString("Mobile")
											,temp.getJSONObject("Link").getString("Email"),temp.getJSONObject("Link").getString("Weixin")
											,temp.getJSONObject("Link").getString("Weibo"),temp.getJSONObject("Link").getString("Qq"));
									
									mCrmTagModel.getTagById("联系人姓名(必填)").getItems().add(new Item(address.getId(), address.getName()));
								}
								handler.sendEmptyMessage(5);
							}
						}
					}
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(-1);// 请求错误
				}
			}
		}).start();
	}
	
	/**
	 * Text boxes created by getview, in row order; message 2 walks it to unlock them.
	 */
	private List<EditText> editList=new ArrayList<EditText>();
	
	/**
	 * Reads the current time once; only year, month and day are used, as the date picker's
	 * starting date.
	 */
	void getdate(){
		Calendar c=Calendar.getInstance();
		sysyear = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
	}
}
