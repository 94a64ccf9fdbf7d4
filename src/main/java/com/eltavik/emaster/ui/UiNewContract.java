/*
 * Builds a form for creating or editing a contract and sends it to the server. init lays out fixed
 * rows in mCrmViewItemModel and fixed pickers in mCrmTagModel. initdata then adds member pickers
 * and starts a worker thread that chains GET requests for custom fields, contract tags, chances,
 * clients and, when an id is given, the stored contract. When the chain ends, the thread posts
 * message 2, and the handler creates the picker adapter and calls getview to inflate one view per
 * row. Typing, date picks and list picks write back into the row and tag models, which the send
 * button reads to build a map for checkData and then a PUT (edit) or POST (new).
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.model.ContractModel;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmViewItem;
import com.eltavik.emaster.model.CrmViewItemModel;
import com.eltavik.emaster.model.Crm_Chance_Model;
import com.eltavik.emaster.model.Item;
import com.eltavik.emaster.model.MyCrmFieldModel;
import com.eltavik.emaster.model.MyCrmTagModel;
import com.eltavik.emaster.model.MyFieldModel;
import com.eltavik.emaster.model.MyFile;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.TagModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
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
 * 新建合同
 *
 */
public class UiNewContract extends BaseUi implements View.OnClickListener {

    private static final int FILE_CHOOSE = 20;
    private static final int IMG_CHOOSE = 10;
    private static final String PHOTO_FILE_NAME = "my_face.jpg";
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Tag under which getview shows the calendar date picker through the support FragmentManager.
     */
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    private static List<Object> Periodlist = new ArrayList<Object>();
//UI
    private FrameLayout layout;
    /**
     * check20 is reassigned for every type-2 row that getview builds, so after a rebuild it points
     * at the last such row. Each row keeps its own TextView through setValueText.
     */
    private TextView back, send, name, ui_examination_title, check, check20;
    private LinearLayout editlayout;

    /**
     * Overlay that fades in over 300 ms when the icon popup opens, dimming the form behind it.
     */
    private View translucent;
    /**
     * Slide-in picker list shared by every tag row. A row click fills its adapter with that tag's
     * items and shows it; a list click stores the pick and hides it again.
     */
    private ListView listview;
    private ImageLoader imageLoader;
    private PopupWindow popupWindow;// 相机相册弹出选择框
    private TextView addressicon, twocodeicon;
    private LinearLayout address, twocode;
    private LinearLayout photoLayout;
    private LinearLayout albumLayout;
    private LinearLayout cancelLayout;
    private int screenWidth;
    private GridView attachGridView;

    /**
     * Picker adapter, created in the message-2 handler just before getview builds the rows whose
     * clicks use it.
     */
    private CrmItemViewAdapter ad;
    /**
     * HTTP helper of the latest request. Each loading or sending step builds a new one for its own
     * URL.
     */
    private HttpClientUtil conn;
    private ExpandImageView editimg_item_icon;
    List<MyFieldModel> fieldList;
    private String time;
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Maps each item id from the contract-tag response to its name, across all tags; a repeated id
     * keeps the last name seen.
     */
    private Map<String, String> tagmap = new HashMap<String, String>();//crmtag
    ScrollView newaddress_rootlayout;
//init value
    private Bitmap iconbm;
    private String imgPath;
    private boolean isedit;
    /**
     * Today's date from getdate, used as the date picker's starting day. month is zero-based, as
     * Calendar.MONTH returns it.
     */
    private int day, month, sysyear, hour, min, sec;
    int clicknow;
    int index;
    /**
     * Form rows in display order. Each row carries a type that getview switches on (1 text, 2 tag
     * picker, 3 date, 4 discount), a value, and the view that shows it.
     */
    CrmViewItemModel mCrmViewItemModel = new CrmViewItemModel();
    /**
     * Picker data keyed by tag id. The row for a picker uses the same id string, which is how
     * clicks, loading and send match rows to tags.
     */
    MyCrmTagModel mCrmTagModel = new MyCrmTagModel();
    /**
     * Custom fields from the field API. Each field's id is also a row id, so loaded values are set
     * on both.
     */
    MyCrmFieldModel mCrmFieldModel = new MyCrmFieldModel();
    private List<Object> addresslist = new ArrayList<Object>();
    private List<Object> crmSalesstagelist = new ArrayList<Object>();
    private int item = 0;
    /**
     * Records the discount radio: "1" for no discount, "2" for a discount. Send reads the row's
     * check flag instead of this.
     */
    private String sex = "0";
    private String iconurl = "";
    private String tag = "", tag1 = "";
    private LinearLayout more;
    /**
     * Owner id of the loaded contract. When it differs from the current user, getview and the
     * handler make the row views read-only. It stays empty for a new contract.
     */
    private String OwnerId = "";

    /**
     * Set only by the loader, when id is neither null nor "0". It makes getview fill views from
     * the rows and makes message 3 pick the edit toast.
     */
    boolean isshowvalue = false;//判断是否是修改
    private List<TagModel> list = new ArrayList<TagModel>();
    private List<Object> clientlist = new ArrayList<Object>();
    private List<Object> client = new ArrayList<Object>();
    private List<Object> monerylist = new ArrayList<Object>();
    /**
     * Payment methods in order. init turns index i into item id i+1, so 支票 is "1" and 其他 is "6"; a
     * loaded PayType id selects by that number.
     */
    private String[] monery = {"支票", "现金", "邮政汇款", "电汇", "网上转账", "其他"};
    /**
     * Attachments uploaded one by one before a new contract is posted. Each one gets its server
     * path after a successful upload.
     */
    private List<MyFile> filelist = new ArrayList<MyFile>();
    /**
     * Today's date from AppUtil. It seeds the three date strings below and the initial text of the
     * date rows.
     */
    private String nowdate = AppUtil.getdateymd();
    //保存合同数据
    private String ChanceId = "";// 机会Id
    private String CustomerId = "";// 所属客户【客户Id(必填)】
    /**
     * SignDate, StartDate and EndDate mirror the three date rows and are what onDateSet compares.
     * The loader overwrites them with the stored dates when editing.
     */
    private String SignDate = nowdate;// 签约日期(必填)
    private String StartDate = nowdate;// 开始日期(必填)
    private String EndDate = nowdate;// 结束日期(必填)
    private String SignerId = "";// 我方签约人(必填)
    private String CustSigner = "";// 客户签约人
    private String State = "";// 合同状态(必填)
    private String PayType = "";// 付款方式(必填)
    private String Tags = "";// 合同标签
    private String ContractNo = "";// 合同编号
    /**
     * Contract id from the intent. The loader and send treat any value other than null and "0" as
     * an edit of that contract.
     */
    private String id = "";
    /**
     * First stored tag of a loaded contract, as "TagId|ItemId".
     */
    private String tags;

    Map<String, Object> fieldValueMap = new HashMap<String, Object>();

    private String clientid, clientname, chanceId, chanceName, clientId, StageId, StageName, StageVal, EstDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The form reuses the ui_newaddress layout. Its views stay empty until the loader thread
        // reports back through the handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_newaddress);
        init();
        log(StartDate + "****************************************************");
    }

    void init() {
        // The eleven fixed rows, in display order. Picker and custom-field rows are added later by
        // addTag and addFiled, once their data has arrived.
        mCrmViewItemModel.add(new CrmViewItem("名称(必填)", "名称(必填)", "", 1));
        // Only the total amount row asks for a numeric keyboard; getview applies the input type
        // before adding the text watcher.
        mCrmViewItemModel.add(new CrmViewItem("总金额(必填)", "总金额(必填)", "", 1).setInputType(InputType.TYPE_CLASS_NUMBER));
        // Type 4 row: the discount radio pair and edit box built by getview.
        mCrmViewItemModel.add(new CrmViewItem("折扣(必填)", "折扣(必填)", "", 4, false));
        // Type 3 date rows start at today's date.
        mCrmViewItemModel.add(new CrmViewItem("签约日期(必填)", "签约日期(必填)", nowdate, 3));
        mCrmViewItemModel.add(new CrmViewItem("开始日期(必填)", "开始日期(必填)", nowdate, 3));
        mCrmViewItemModel.add(new CrmViewItem("结束日期(必填)", "结束日期(必填)", nowdate, 3));
        mCrmViewItemModel.add(new CrmViewItem("客户签约人", "客户签约人", "", 1));
        mCrmViewItemModel.add(new CrmViewItem("合同编号", "合同编号", "", 1));
        mCrmViewItemModel.add(new CrmViewItem("正文", "正文", "", 1));
        mCrmViewItemModel.add(new CrmViewItem("产品说明", "产品说明", "", 1));
        mCrmViewItemModel.add(new CrmViewItem("描述", "描述", "", 1));
        Intent in = getIntent();
        // The intent's clientid goes straight into CustomerId. When editing, the loader replaces
        // it with the stored customer.
        CustomerId = in.getStringExtra("clientid");
        clientname = in.getStringExtra("clientname");
        id = in.getStringExtra("id");
        index = in.getIntExtra("index", 0);
        // A chanceid passed in is preselected in the chance picker once message 2 arrives.
        chanceId = in.getStringExtra("chanceid");
        chanceName = in.getStringExtra("chancename");
        imageLoader = ImageLoaderFactory.create(this);

        // initview must run before the loader starts, because the handler's message 2 uses
        // listview and newaddress_rootlayout.
        initview();
        screenWidth = AppUtil.getScreenWidth(UiNewContract.this);
        // Contract state picker with fixed ids "1" to "4"; a loaded contract's State id selects
        // among these.
        TagModel PeriodTag = new TagModel();
        PeriodTag.setId("合同状态(必填)");
        PeriodTag.setName("合同状态(必填)");
        PeriodTag.getItems().add(new Item("1", "执行前"));
        PeriodTag.getItems().add(new Item("2", "执行中"));
        PeriodTag.getItems().add(new Item("3", "结束"));
        PeriodTag.getItems().add(new Item("4", "意外终止"));
        mCrmTagModel.add(PeriodTag);
        TagModel PayTag = new TagModel();
        PayTag.setId("付款方式(必填)");
        PayTag.setName("付款方式(必填)");
        // i + 1 + "" adds before it concatenates, so i = 0 yields "1", not "01", and i = 5 yields
        // "6".
        for (int i = 0; i < monery.length; i++) {
            PayTag.getItems().add(new Item(i + 1 + "", monery[i]));
        }
        mCrmTagModel.add(PayTag);
        initdata();
    }

    void initdata() {
        // Builds the owner and signer pickers from MapAllMembers, shows the load bar, and runs the
        // load chain on a worker thread. Every outcome posts a message, and the handler hides the
        // bar.
        TagModel ClientTag = new TagModel();
        ClientTag.setId("合同负责人(必填)");
        ClientTag.setName("合同负责人(必填)");
        // Each member is listed in the owner picker and in clientlist. The signer picker reuses
        // the same Item objects through addAll.
        for (Integer i : MapAllMembers.getInstance().keySet()) {
            clientlist.add(MapAllMembers.getInstance().get(i));
            ClientTag.getItems().add(new Item(MapAllMembers.getInstance().get(i).getId(), MapAllMembers.getInstance().get(i).getName()));
        }
        mCrmTagModel.add(ClientTag);
        TagModel defClientTag = new TagModel();
        defClientTag.setId("我方签约人(必填)");
        defClientTag.setName("我方签约人(必填)");
        defClientTag.getItems().addAll(ClientTag.getItems());
        mCrmTagModel.add(defClientTag);
        showLoadBar();
        // Worker thread. The requests run in a fixed order, and each later step only runs once the
        // one before it has returned a body, as the nesting shows.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Step 1: custom field definitions for contracts. A null body sends -1; Flag
                    // false sends message 0 carrying the server's Content.
                    conn = new HttpClientUtil(C.api.getField + C.FIELD_CONTRACT);
                    String content = conn.get();
                    if (content == null) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        JSONObject fieldJson = new JSONObject(content);
                        if (!fieldJson.getBoolean("Flag")) {
                            Message m = new Message();
                            Bundle b = new Bundle();
                            b.putString("data", fieldJson.getString("Content"));
                            m.setData(b);
                            m.what = 0;
                            handler.sendMessage(m);
                        } else {
                            // 获取自定义字段
                            mCrmFieldModel.addByJson(fieldJson.getString("Content"));
                            // The same Content is parsed a second time, into fieldList as plain
                            // field models.
                            fieldList = getGson().fromJson(fieldJson.getString("Content"), new TypeToken<List<MyFieldModel>>() {
                            }.getType());
                            // Step 2: contract tags. Flag false only skips adding tags and the
                            // chain goes on; a null body stops the chain with -1.
                            conn = new HttpClientUtil(C.api.contracttag);
                            String content1 = conn.get();
                            if (content1 != null) {
                                JSONObject json = new JSONObject(content1);
                                if (json.getBoolean("Flag")) {
                                    JSONArray jsonarray = json.getJSONArray("Content");
                                    List<TagModel> tempList = getGson().fromJson(jsonarray.toString(), new TypeToken<List<TagModel>>() {
                                    }.getType());

                                    // The parsed tags become pickers. The loop below records every
                                    // item's id and name in tagmap.
                                    mCrmTagModel.addAll(tempList);

                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject j = jsonarray.getJSONObject(i);
                                        TagModel tag = new TagModel();
                                        tag.setId(j.getString("Id"));
                                        tag.setName(j.getString("Name"));
                                        List<Object> templist = new ArrayList<Object>();
                                        JSONArray ja = j.getJSONArray("Items");
                                        for (int k = 0; k < ja.length(); k++) {
                                            templist.add(new StringModel(ja.getJSONObject(k).getString("Id"), ja.getJSONObject(k).getString("Name")));
                                            tagmap.put(ja.getJSONObject(k).getString("Id"), ja.getJSONObject(k).getString("Name"));
                                        }
                                    }
                                }
                                // Step 3: chances, requested with kind=2, sort=1 and a page size
                                // of 100000, so a single page holds up to that many. Flag false
                                // sends -2.
                                conn = new HttpClientUtil(C.api.crmchancelist + "kind=2&sort=1&kw=&size=100000&page=0");
                                String addresscontent = conn.get();
                                if (addresscontent != null) {
                                    JSONObject addressjson = new JSONObject(addresscontent);
                                    if (addressjson.getBoolean("Flag")) {
                                        JSONObject jsoncontent = addressjson.getJSONObject("Content");
                                        JSONArray addressarray = jsoncontent.getJSONArray("List");
                                        // The chance picker has no matching row among the fixed
                                        // ones; addTag adds it later, which is why the edit step
                                        // can look up the 机会名称 row.
                                        TagModel tag = new TagModel();
                                        tag.setId("机会名称");
                                        tag.setName("机会名称");
                                        tag.setIndex(1);
                                        for (int i = 0; i < addressarray.length(); i++) {
                                            JSONObject temp = addressarray.getJSONObject(i);
                                            tag.getItems().add(new Item(temp.getString("Id"), temp.getString("Name")));
                                            // addresslist keeps full chance models, with their
                                            // customer, price, dates, owner and stage, alongside
                                            // the plain picker items.
                                            addresslist.add(new Crm_Chance_Model(temp.getString("Id"), temp.getString("Name"), temp.getJSONObject("Cust").getString("Id"), temp.getJSONObject("Cust").getString("Name"), temp.getString("Price"), temp.getString("EstDate"), temp.getString("CreateDate"), temp.getString("OwnerId"), temp.getJSONObject("Stage").getString("Id"), temp.getJSONObject("Stage").getString("Name"), temp.getJSONObject("Stage").getString("Value")));

                                        }
                                        mCrmTagModel.add(tag);
                                        // Step 4: clients, requested with a page size of 1000000.
                                        // Flag false skips the client picker, but the chain goes
                                        // on.
                                        conn = new HttpClientUtil(C.api.getclientlist + "kind=2&kw=&tagids=&sort=0&page=0&size=1000000");
                                        String clientcontent = conn.get();
                                        JSONObject json1 = new JSONObject(clientcontent);
                                        if (json1.getBoolean("Flag")) {
                                            JSONArray jsonarray1 = json1.getJSONObject("Content").getJSONArray("List");
                                            TagModel tag1 = new TagModel();
                                            tag1.setId("客户名称(必填)");
                                            tag1.setName("客户名称(必填)");
                                            tag1.setIndex(1);
                                            for (int j = 0; j < jsonarray1.length(); j++) {
                                                // client keeps each customer's id, name and state
                                                // name and id, while tag1 gets only the id and name
                                                // for the picker.
                                                client.add(new Client(jsonarray1.getJSONObject(j).getString("Id"), jsonarray1.getJSONObject(j).getString("Name"), jsonarray1.getJSONObject(j).getJSONObject("State").getString("Name"), jsonarray1.getJSONObject(j).getJSONObject("State").getString("Id")));
                                                tag1.getItems().add(new Item(jsonarray1.getJSONObject(j).getString("Id"), jsonarray1.getJSONObject(j).getString("Name")));
                                            }
                                            mCrmTagModel.add(tag1);
                                        }
                                        // Rows for all pickers and custom fields are added only
                                        // here, after every tag model exists. The edit step below
                                        // looks these rows up by id, so it must come after.
                                        mCrmViewItemModel.addTag(mCrmTagModel.getList());
                                        mCrmViewItemModel.addFiled(mCrmFieldModel.getList());
                                        // Step 5, edit only: loads the contract and copies its
                                        // values into both the tag selections and the rows.
                                        if (id != null && !id.equals("0")) {
                                            isshowvalue = true;
                                            conn = new HttpClientUtil(C.api.newcontract + id);
                                            String chancejson = conn.get();
                                            if (chancejson != null) {
                                                JSONObject chance = new JSONObject(chancejson);
                                                if (chance.getBoolean("Flag")) {
                                                    JSONObject temp = chance.getJSONObject("Content");
                                                    // These values come from nested objects: Chance.Id,
                                                    // Customer.Id, Date.Sign, Date.Start and Date.End,
                                                    // while State and PayType give their Id.
                                                    ChanceId = temp.getJSONObject("Chance").getString("Id");
                                                    CustomerId = temp.getJSONObject("Customer").getString("Id");
                                                    SignDate = temp.getJSONObject("Date").getString("Sign");
                                                    StartDate = temp.getJSONObject("Date").getString("Start");
                                                    EndDate = temp.getJSONObject("Date").getString("End");
                                                    OwnerId = temp.getString("OwnerId");
                                                    SignerId = temp.getString("SignerId");
                                                    CustSigner = temp.getString("CustSigner");
                                                    State = temp.getJSONObject("State").getString("Id");
                                                    PayType = temp.getJSONObject("PayType").getString("Id");
                                                    // Reads element 0 of Tags; a contract with an
                                                    // empty Tags array leaves tags empty.
                                                    tags = temp.getJSONArray("Tags").length() == 0 ? "" : temp.getJSONArray ("Tags").getJSONObject(0).getString("TagId")+"|"+temp.getJSONArray("Tags").getJSONObject(0).getString("ItemId");
                                                    ContractNo = temp.getString("CtrnNo");

                                                    mCrmViewItemModel.getItemById("名称(必填)").setValue(temp.getString("Name"));
                                                    mCrmViewItemModel.getItemById("机会名称").setValue(temp.getJSONObject("Chance").getString("Name"));
                                                    // Each picker takes two steps: select the item by id
                                                    // in the tag model, then hand that Item to the row
                                                    // so getview can show its name.
                                                    mCrmTagModel.getTagById("机会名称").setSelectItemById(ChanceId);
                                                    mCrmViewItemModel.getItemById("机会名称").setSelectItem(mCrmTagModel.getTagById("机会名称").getSelectItem());
                                                    mCrmTagModel.getTagById("客户名称(必填)").setSelectItemById(CustomerId);
                                                    mCrmViewItemModel.getItemById("客户名称(必填)").setSelectItem(mCrmTagModel.getTagById("客户名称(必填)").getSelectItem());
                                                    mCrmViewItemModel.getItemById("总金额(必填)").setValue(temp.getString("Price") + "");
                                                    System.out.println(temp.getString("Price"));
                                                    mCrmViewItemModel.getItemById("总金额(必填)");
                                                    // Sale is kept as text; getview compares it with
                                                    // "10.0" to choose the no-discount radio.
                                                    mCrmViewItemModel.getItemById("折扣(必填)").setValue(temp.getString("Sale") + "");
                                                    mCrmViewItemModel.getItemById("签约日期(必填)").setValue(SignDate);
                                                    mCrmViewItemModel.getItemById("开始日期(必填)").setValue(StartDate);
                                                    mCrmViewItemModel.getItemById("结束日期(必填)").setValue(EndDate);

                                                    mCrmViewItemModel.getItemById("客户签约人").setValue(CustSigner);

                                                    mCrmTagModel.getTagById("合同负责人(必填)").setSelectItemById(OwnerId);
                                                    mCrmViewItemModel.getItemById("合同负责人(必填)").setSelectItem(mCrmTagModel.getTagById("合同负责人(必填)").getSelectItem());

                                                    mCrmTagModel.getTagById("我方签约人(必填)").setSelectItemById(SignerId);
                                                    mCrmViewItemModel.getItemById("我方签约人(必填)").setSelectItem(mCrmTagModel.getTagById("我方签约人(必填)").getSelectItem());

                                                    mCrmTagModel.getTagById("合同状态(必填)").setSelectItemById(State);
                                                    mCrmViewItemModel.getItemById("合同状态(必填)").setSelectItem(mCrmTagModel.getTagById("合同状态(必填)").getSelectItem());
                                                    mCrmTagModel.getTagById("付款方式(必填)").setSelectItemById(PayType);
                                                    mCrmViewItemModel.getItemById("付款方式(必填)").setSelectItem(mCrmTagModel.getTagById("付款方式(必填)").getSelectItem());
                                                     // Every stored tag, not just the first, selects its
                                                     // item in the tag model whose id equals its TagId.
                                                     for (int j = 0; j < temp.getJSONArray("Tags").length(); j++) {
                                                        JSONObject tagjson = temp.getJSONArray("Tags").getJSONObject(j);
                                                        mCrmTagModel.getTagById(tagjson.getString("TagId")).setSelectItemById(tagjson.getString("ItemId"));
                                                    }

                                                    mCrmViewItemModel.getItemById("合同编号").setValue(ContractNo);
                                                    mCrmViewItemModel.getItemById("正文").setValue(temp.getString("Text"));
                                                    mCrmViewItemModel.getItemById("产品说明").setValue(temp.getString("GoodsDesc"));
                                                    mCrmViewItemModel.getItemById("描述").setValue(temp.getString("Desc"));
                                                    String field = "";

                                                    //自定义字段显示
                                                    for (int j = 0; j < temp.getJSONArray("Fields").length(); j++) {
                                                        // Each stored custom field value is set on the field
                                                        // model and on the row with the same id, so getview
                                                        // shows it and send reads it back.
                                                        JSONObject fieldjson = temp.getJSONArray("Fields").getJSONObject(j);
                                                        mCrmFieldModel.getFiledById(fieldjson.getString("Id")).setValue(fieldjson.getString("Value"));
                                                        mCrmViewItemModel.getItemById(fieldjson.getString("Id")).setValue(fieldjson.getString("Value"));

                                                    }
                                                    fieldValue = field;
                                                    for (String s : map.keySet()) {
                                                    }

                                                } else {
                                                    handler.sendEmptyMessage(-2);
                                                }

                                            } else {
                                                handler.sendEmptyMessage(-1);
                                            }
                                        }
                                        // Message 2 tells the handler to build the form. It is
                                        // sent after the edit step, whether or not that step
                                        // loaded the contract.
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        // The chance request returned Flag false.
                                        handler.sendEmptyMessage(-2);
                                    }

                                } else {
                                    // The chance request returned no body.
                                    handler.sendEmptyMessage(-1);
                                }

                            } else {
                                // The contract-tag request returned no body.
                                handler.sendEmptyMessage(-1);

                            }


                        }
                    }
                } catch (Exception e) {
                    // Any network or parse exception, including a missing JSON key, ends the chain
                    // with -1.
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }

            }
        }).start();
    }


    /**
     * Binds the views, sets the title and wires the clicks. Send stays unclickable until message
     * 2, so it can't be pressed before the models are built.
     */
    void initview() {

//初始化时间等
        getdate();
        listview = (ListView) findViewById(R.id.newaddress_checklist);
        editlayout = (LinearLayout) findViewById(R.id.newaddress_editlayout);
        translucent = findViewById(R.id.newaddress_translucent);
        layout = (FrameLayout) findViewById(R.id.newaddress_layout);
        back = (TextView) findViewById(R.id.uinewaddress_back);

        send = (TextView) findViewById(R.id.uinewaddress_send);
        ui_examination_title = (TextView) findViewById(R.id.ui_examination_title);
        ui_examination_title.setText("新建合同");
        System.out.println("合同id" + id);
        // A null, empty or "0" id shows the new-contract title; any other id shows the edit title.
        if (id == null || id.equals("") || id.equals("0")) {
            ui_examination_title.setText("新建合同");
        } else {
            ui_examination_title.setText("修改合同");
        }

        back.setText(R.string.back);
        send.setText(R.string.crm_duihao);
        settexttypeface(back, send);
        newaddress_rootlayout = (ScrollView) findViewById(R.id.newaddress_rootlayout);
        settextcolor(Color.WHITE, back, send);

        // back, send and the overlay all go to this activity's onClick, which tells them apart by
        // view id.
        back.setOnClickListener(this);
        send.setOnClickListener(this);
        send.setClickable(false);
        translucent.setOnClickListener(this);

        // Completes a pick started by a tag row. selectItemId names both the tag model and the
        // row; the chosen adapter Item becomes the tag's selection, the list slides out, and the
        // row shows the name followed by ▼.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagModel m = mCrmTagModel.getTagById(selectItemId);
                if (m == null) {
                    toast("数据加载错误");
                    return;
                }
                m.setSelectItem(ad.getItem(position));
                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiNewContract.this, R.anim.out);
                listview.setAnimation(hyperspaceJumpAnimation);
                listview.setVisibility(View.GONE);

                CrmViewItem clickItem = mCrmViewItemModel.getItemById(selectItemId);
                if (clickItem == null) {
                    toast("选择失败");
                } else {
                    clickItem.getValueText().setText(ad.getItem(position).getName() + "▼");

                }

            }
        });

    }

    private ArrayList<String> dataList = new ArrayList<String>();

    @SuppressLint("NewApi")
    void getview() {
        EditText temp = new EditText(this);
        temp.setText("temp");
        // Clearing first keeps a second call from stacking duplicate rows.
        editlayout.removeAllViews();
        for (int i = 0; i < mCrmViewItemModel.getSize(); i++) {
            // n is a final copy of i so the listeners below can use it.
            final int n = i;
            log(mCrmViewItemModel.get(i), User.userid + "***" + OwnerId);
            switch (mCrmViewItemModel.get(i).getType()) {
                case 1:
                    // Type 1: a labelled free-text row.
                    View vv = getLayoutInflater().inflate(R.layout.edittext_item, null);
                    TextView named = (TextView) vv.findViewById(R.id.edittext_item_name);
                    named.setText(mCrmViewItemModel.get(i).getName());
                    final EditText e = (EditText) vv.findViewById(R.id.edittext_item_edit);
                    // Before the watcher: setInputType re-sets the (empty) text, which would wipe the loaded value.
                    e.setInputType(mCrmViewItemModel.get(n).getInputType());//设置键盘
                    // Every edit is stored on the row as it is typed, which is what send reads
                    // through getItemValue.
                    e.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            mCrmViewItemModel.get(n).setValue(s.toString());
                        }
                    });

                    // Setting the loaded text fires the watcher above, which stores the same value
                    // back on the row.
                    if (isshowvalue) {
                        e.setText(mCrmViewItemModel.get(i).getValue());
                        if (!User.userid.equals(OwnerId)) {
                            e.setFocusable(false);
                        }
                    }
                    editlayout.addView(vv);
                    break;
                case 2:

                    // Type 2: a labelled picker row whose text shows the selected item.
                    View v20 = getLayoutInflater().inflate(R.layout.edittag_item, null);
                    TextView name20 = (TextView) v20.findViewById(R.id.edittag_item_name);
                    name20.setText(mCrmViewItemModel.get(i).getName());
                    check20 = (TextView) v20.findViewById(R.id.edittag_item_check);

                    // Starts a pick. It records the open row in selectItemId, fills the shared
                    // adapter with that tag's items and slides the list in. An unknown tag, or a
                    // tag with no items, gets a toast and the list stays hidden.
                    check20.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectItemId = mCrmViewItemModel.get(n).getId();
                            TagModel mTagModel = mCrmTagModel.getTagById(selectItemId);
                            if (mTagModel == null) {
                                toast("获取标签数据失败");
                                return;
                            } else {
                                if (ad != null && mTagModel.getItems().size() != 0) {
                                    ad.setList(mTagModel.getItems());
                                } else {
                                    toast("没有获取到数据");
                                    return;
                                }
                            }
                            Animation JumpAnimation = AnimationUtils.loadAnimation(UiNewContract.this, R.anim.in);
                            listview.setAnimation(JumpAnimation);
                            listview.setVisibility(View.VISIBLE);
                        }
                    });

                    if (!isshowvalue) {

                    }
                    // Shows the loaded selection. A row with no tag model gets a toast and breaks
                    // out of the switch before addView, so that row is left off the form.
                    if (isshowvalue) {
                        TagModel m = mCrmTagModel.getTagById(mCrmViewItemModel.get(i).getId());
                        if (m == null) {
                            System.out.println(mCrmViewItemModel.get(i).getName());
                            toast("kong");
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

                    // The row keeps this TextView so the list click can write the picked name into
                    // it.
                    mCrmViewItemModel.get(n).setValueText(check20);
                    editlayout.addView(v20);
                    break;
                case 3:

                    // Type 3: a date row that opens the calendar picker.
                    View v14 = getLayoutInflater().inflate(R.layout.edittag_item, null);
                    TextView name14 = (TextView) v14.findViewById(R.id.edittag_item_name);
                    name14.setText(mCrmViewItemModel.get(i).getName());
                    final TextView check14 = (TextView) v14.findViewById(R.id.edittag_item_check);
                    check14.setText(nowdate);
                    // Registering the text view lets other date rows update it, as the sign and
                    // start handlers below do.
                    mCrmViewItemModel.get(n).setValueText(check14);
                    check14.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            FragmentManager fm = getSupportFragmentManager();
                            // The dialog opens on today's date with a zero-based month, and its
                            // callback gives a zero-based month too, hence the +1 before getDate.
                            CalendarDatePickerDialog c = CalendarDatePickerDialog.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                    selectItemId = mCrmViewItemModel.get(n).getId();
                                    time = getDate(year, monthOfYear + 1, dayOfMonth);
                                    // The sign date is always accepted and then pushes later dates
                                    // forward. Dates become numbers by removing - and /, so
                                    // yyyy-MM-dd compares as yyyyMMdd. If the new sign date is
                                    // after the start, start moves to it; if start is then after
                                    // the end, end moves too.
                                    if (selectItemId.equals("签约日期(必填)")) {
                                        SignDate = time;
                                        if (Integer.parseInt(SignDate.replace("-", "").replace("/", "")) - Integer.parseInt(StartDate.replace("-", "").replace("/", "")) > 0) {
                                            StartDate = SignDate;
                                            mCrmViewItemModel.getItemById("开始日期(必填)").getValueText().setText(StartDate);
                                            mCrmViewItemModel.getItemById("开始日期(必填)").setValue(StartDate);
                                        }
                                        if (Integer.parseInt(StartDate.replace("-", "").replace("/", "")) - Integer.parseInt(EndDate.replace("-", "").replace("/", "")) > 0) {
                                            EndDate = StartDate;
                                            mCrmViewItemModel.getItemById("结束日期(必填)").getValueText().setText(EndDate);
                                            mCrmViewItemModel.getItemById("结束日期(必填)").setValue(EndDate);
                                        }
                                        check14.setText(time);
                                        mCrmViewItemModel.get(n).setValue(time);
                                    }
                                    // A start earlier than the sign date is refused with a toast.
                                    // Otherwise the end is pulled up to the start when it lies
                                    // earlier.
                                    if (selectItemId.equals("开始日期(必填)")) {
                                        if (Integer.parseInt(time.replace("-", "").replace("/", "")) - Integer.parseInt(SignDate.replace("-", "").replace("/", "")) < 0) {
                                            toast("开始时间不能小于创建时间");
                                        } else {
                                            StartDate = time;
                                            if (Integer.parseInt(StartDate.replace("-", "").replace("/", "")) - Integer.parseInt(EndDate.replace("-", "").replace("/", "")) > 0) {
                                                EndDate = StartDate;
                                                mCrmViewItemModel.getItemById("结束日期(必填)").getValueText().setText(EndDate);
                                                mCrmViewItemModel.getItemById("结束日期(必填)").setValue(EndDate);
                                            }
                                            check14.setText(time);
                                            mCrmViewItemModel.get(n).setValue(time);
                                        }
                                    }
                                    // An end earlier than the start is refused. Equal dates pass,
                                    // since the difference is zero.
                                    if (selectItemId.equals("结束日期(必填)")) {
                                        if (Integer.parseInt(time.replace("-", "").replace("/", "")) - Integer.parseInt(StartDate.replace("-", "").replace("/", "")) < 0) {
                                            toast("结束时间不能小于开始时间");
                                        } else {
                                            EndDate = time;
                                            check14.setText(time);
                                            mCrmViewItemModel.get(n).setValue(time);
                                        }
                                    }

                                }
                            }, sysyear, month, day);
                            c.show(fm, FRAG_TAG_DATE_PICKER);
                        }
                    });
                    // In edit mode the loaded date replaces the nowdate shown above, and a
                    // non-owner gets an unfocusable text view.
                    if (isshowvalue) {
                        if (!User.userid.equals(OwnerId)) {
                            check14.setFocusable(false);
                        }
                        check14.setText(mCrmViewItemModel.get(i).getValue());
                    }
                    editlayout.addView(v14);
                    break;
                case 4:
                    // Type 4: the discount row, with a no-discount and a discount radio and an
                    // edit box that is shown only for a discount.
                    View v4 = getLayoutInflater().inflate(R.layout.editcheck_item, null);
                    TextView name4 = (TextView) v4.findViewById(R.id.editcheck_item_name);
                    name4.setText(mCrmViewItemModel.get(i).getName());
                    RadioGroup rr = (RadioGroup) v4.findViewById(R.id.editcheck_item_radio);
                    RadioButton y = (RadioButton) v4.findViewById(R.id.editcheck_item_radioButton1);
                    RadioButton no = (RadioButton) v4.findViewById(R.id.editcheck_item_radioButton2);
                    final LinearLayout checkeditlayout = (LinearLayout) v4.findViewById(R.id.editcheck_item_editlayout);
                    final EditText ed = (EditText) v4.findViewById(R.id.editcheck_item_edit);
                    y.setText("无折扣");
                    no.setText("有折扣");
                    // Keeps the discount at 10 or below as it is typed. Each setText here runs
                    // this watcher again on the shortened text.
                    ed.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                // A value over 10 loses its last character: typing 1 then 2 gives
                                // "12", which is cut back to "1" with a toast.
                                if (Double.parseDouble(ed.getText().toString()) > 10) {
                                    String text = s.toString();
                                    ed.setText(text.subSequence(0, text.length() - 1));
                                    ed.setSelection(ed.getText().toString().length());
                                    toast("折扣不大于10");
                                }

                            } catch (Exception e) {
                                // Text that won't parse lands here. A lone "." is cleared, and an
                                // extra dot is dropped, so "1.." becomes "1.".
                                if (s.toString().equals(".")) {
                                    ed.setText("");
                                    return;
                                }
                                if (s.length() == 0) {
                                    return;
                                } else {
                                    int count = 0;
                                    for (int j = 0; j < s.length(); j++) {
                                        if (s.charAt(j) == '.') {
                                            count++;
                                        }
                                    }
                                    if (count > 1) {
                                        String text = s.toString();
                                        ed.setText(text.subSequence(0, text.length() - 1));
                                        ed.setSelection(ed.getText().toString().length());
                                    }
                                }

                            }
                            // Stores the text as it stands after any trimming above.
                            mCrmViewItemModel.get(n).setValue(ed.getText().toString());
                        }
                    });
                    // The radio sets the row's check flag, which send reads: unchecked sends "10"
                    // and checked sends the typed discount. It also hides or shows the edit box.
                    rr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            switch (checkedId) {
                                case R.id.editcheck_item_radioButton1:
                                    sex = "1";
                                    mCrmViewItemModel.getItemById("折扣(必填)").setCheck(false);

                                    checkeditlayout.setVisibility(View.GONE);
                                    break;
                                case R.id.editcheck_item_radioButton2:
                                    sex = "2";
                                    mCrmViewItemModel.getItemById("折扣(必填)").setCheck(true);
                                    checkeditlayout.setVisibility(View.VISIBLE);
                                    break;
                            }

                        }
                    });
                    if (isshowvalue) {
                        // A stored "10.0" counts as no discount. Any other value checks the
                        // discount radio and fills the box, and the watcher then stores it on the
                        // row.
                        if (mCrmViewItemModel.get(i).getValue().equals("10.0")) {
                            y.setChecked(true);
                            no.setChecked(false);

                        } else {
                            y.setChecked(false);
                            no.setChecked(true);
                           ed.setText(mCrmViewItemModel.get(i).getValue());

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
     * Reply text of the latest attachment upload, read right after each upload call.
     */
    private String uploadResult;
    /**
     * Id of the row whose picker or date dialog opened last. The row click sets it and the list
     * click reads it, so a list click only works after a row click.
     */
    private String selectItemId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.editimg_item_icon:
                // Opens a bottom popup with camera, album and cancel entries, all wired to this
                // same onClick.
                View view = LayoutInflater.from(this).inflate(R.layout.selecticon,
                        null);
                popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                Animation apl = new AlphaAnimation(0, 1);
                apl.setDuration(300);
                translucent.setAnimation(apl);
                translucent.setVisibility(View.VISIBLE);
                popupWindow.setAnimationStyle(R.style.popupAnimation);
                // The popup takes no focus and closes on outside touches; the overlay fades in
                // behind it.
                popupWindow.setFocusable(false);
                popupWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
// 这里是位置显示方式,在屏幕的底部
                photoLayout = (LinearLayout) view.findViewById(R.id.carme);
                photoLayout.setOnClickListener(this);
                albumLayout = (LinearLayout) view.findViewById(R.id.photo);
                albumLayout.setOnClickListener(this);
// 这里是点击两个LinearLayout选项的点击事件
                cancelLayout = (LinearLayout) view.findViewById(R.id.can);
                cancelLayout.setOnClickListener(this);
                break;
            case R.id.uinewaddress_back:
                // Back first closes an open picker list; only a later press leaves the screen.
                if (listview.getVisibility() == View.VISIBLE) {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.out);
                    listview.setAnimation(hyperspaceJumpAnimation);
                    listview.setVisibility(View.GONE);


                } else {
                    finish();
                }

                break;
            case R.id.translucent:
                // Hides the icon popup and fades the overlay out over 300 ms.
                popupWindow.dismiss();
                Animation alpTrans = new AlphaAnimation(1, 0);
                alpTrans.setDuration(300);
                translucent.setAnimation(alpTrans);
                translucent.setVisibility(View.GONE);
                break;
            case R.id.uinewaddress_send:
                // Builds the request body from the rows and tags; an unpicked tag gives an empty
                // value, which checkData names.
                final Map<String, Object> map= new HashMap<String, Object>();
                map.put("Name", mCrmViewItemModel.getItemValue("名称(必填)"));
                Item chance = mCrmTagModel.getTagById("机会名称").getSelectItem();
                map.put("ChanceId", chance == null ? "" : chance.getId());
                map.put("CustomerId", mCrmTagModel.picked("客户名称(必填)").getId());
                map.put("Price", mCrmViewItemModel.getItemValue("总金额(必填)"));//必填
                // The check flag comes from the discount radio. With no discount, "10" is sent
                // whatever the box holds.
                if (!mCrmViewItemModel.getItemById("折扣(必填)").isCheck()) {
                    map.put("Sale", "10");
                } else {
                    map.put("Sale", mCrmViewItemModel.getItemValue("折扣(必填)"));
                }
                map.put("SignDate", mCrmViewItemModel.getItemValue("签约日期(必填)"));
                map.put("StartDate", mCrmViewItemModel.getItemValue("开始日期(必填)"));
                map.put("EndDate", mCrmViewItemModel.getItemValue("结束日期(必填)"));
                map.put("OwnerId", mCrmTagModel.picked("合同负责人(必填)").getId());
                map.put("SignerId", mCrmTagModel.picked("我方签约人(必填)").getId());
                map.put("CustSigner", mCrmViewItemModel.getItemValue("客户签约人"));
                map.put("State", mCrmTagModel.picked("合同状态(必填)").getId());
                map.put("PayType", mCrmTagModel.picked("付款方式(必填)").getId());
                map.put("ContractNo", mCrmViewItemModel.getItemValue("合同编号"));
                map.put("Text", mCrmViewItemModel.getItemValue("正文"));
                map.put("GoodsDesc", mCrmViewItemModel.getItemValue("产品说明"));
                map.put("Description", mCrmViewItemModel.getItemValue("描述"));
                // Tags and Fields are serialized by their models; Fields takes the current values
                // from the rows.
                map.put("Tags", mCrmTagModel.getTagContent());
                map.put("Fields", mCrmFieldModel.getFieldContent(mCrmViewItemModel));

                // Edit path: validate, then PUT to recontract plus id. On success the cached
                // contract in CrmModel gets the new name before message 3 closes the screen.
                if (id != null && !id.equals("0")) {
                    String checkResult = checkData(map);
                    if (!C.CRM_CHECK_DATA_OK.equals(checkResult)) {
                        toast(checkResult);
                        return;
                    }
                    showLoadBar();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                conn = new HttpClientUtil(C.api.recontract + id);
                                String content = conn.put(map);
                                if (content != null) {
                                    JSONObject json = new JSONObject(content);
                                    // Flag false and a null body both end with the generic network
                                    // toast.
                                    if (json.getBoolean("Flag")) {
                                        ((ContractModel) CrmModel.getmodel().getmap().get(id)).setName((String) map.get("Name"));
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
                    // New path: validate, then upload the attachments in order and POST to
                    // newcontract.
                    String checkResult = checkData(map);
                    if (!C.CRM_CHECK_DATA_OK.equals(checkResult)) {
                        toast(checkResult);
                        return;
                    }
                    showLoadBar();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                // Uploads run one at a time. A JSON reply with Flag true sets the
                                // file's server path, Flag false only toasts and the loop goes on,
                                // and a blank reply ends the thread before the POST.
                                for (int i = 0; i < filelist.size(); i++) {
                                    final MyFile f = filelist.get(i);
                                    uploadResult = UploadUtil.uploadFile(new File(f.getPath()), C.api.uploadAttachment, C.userId);
                                    try {
                                        if (AppUtil.isEntityString(uploadResult)) {
                                            JSONObject jsonObject = new JSONObject(uploadResult);
                                            if (jsonObject.getBoolean("Flag")) {
                                                String filePath = jsonObject.getString("Content");
                                                f.setHttpPath(filePath);
                                            } else {
                                                toast("上传失败");
                                            }
                                        } else {
                                            toast("上传失败");
                                            return;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {

                                    }

                                    // Appends each file as name|path|""size, using ^ as the
                                    // separator.
                                    if (files.equals("")) {
                                        files = files + f.getName() + "|" + f.getPath() + "|" + "\"\"" + f.getSize() + "^";
                                    } else {
                                        files = files + "^" + f.getName() + "|" + f.getPath() + "|" + "\"\"" + f.getSize();
                                    }
                                }

                                conn = new HttpClientUtil(C.api.newcontract);
                                // map is the same one checkData just validated; the POST returns
                                // the server's JSON reply.
                                String content = conn.post(map);
                                if (content != null) {
                                    final JSONObject json = new JSONObject(content);
                                    if (json.getBoolean("Flag")) {
                                        handler.sendEmptyMessage(3);
                                    } else {
                                        // Flag false hides the bar and shows the server's Content
                                        // on the UI thread, leaving the form open for another try.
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
                break;
            default:
                break;
        }

    }

    /**
     * Created with the activity on the main thread, so its cases may touch views. Every message
     * hides the load bar first. -1 shows a network error, 2 builds the form, and 3 reports
     * success; other codes, such as 0 and -2, only hide the bar.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoadBar();
            switch (msg.what) {
                case -1:
                    toast("网络错误");
                    break;
                case 2:
                    // Scrolls to the top and creates the picker adapter before getview, so the tag
                    // rows can use it, then enables send.
                    newaddress_rootlayout.scrollTo(0, 0);
                    ad = new CrmItemViewAdapter(UiNewContract.this);
                    listview.setAdapter(ad);
                    getview();
                    if (isshowvalue) {
                        // When editing, and C.userId differs from OwnerId, every row's stored view
                        // is made unfocusable.
                        if (!C.userId.equals(OwnerId)) {
                            for (int i = 0; i < mCrmViewItemModel.getSize(); i++) {
                                View view2 = mCrmViewItemModel.get(i).getView();
                                if (view2 != null) {
                                    view2.setFocusable(false);
                                }
                            }
                        }
                    }
                    send.setClickable(true);

                    log(chanceId);
                    // A chance id from the intent (the text "null" counts as none) is copied to
                    // ChanceId and preselected. The row text changes only if that id is in the
                    // loaded chance list.
                    if(chanceId!=null&&!"".equals(chanceId)&&!"null".equals(chanceId)){//来自机会的新建合同
                        ChanceId=chanceId;
                        if(chanceId!=null&&!"".equals(chanceId)&&!"null".equals(chanceId)){
                            TagModel chanceTag = mCrmTagModel.getTagById("机会名称");
                            if (chanceTag.setSelectItemById(chanceId))
                                mCrmViewItemModel.getItemById("机会名称").getValueText().setText(chanceTag.getSelectItem().getName());
                       }


                    }

                    break;
                case 3:

                    // Shows a toast for the mode, returns result code 5 with list.size() as count,
                    // and closes.
                    if(isshowvalue){
                        toast("修改合同成功");
                    }else{
                        toast("新建合同成功");
                    }
                    Intent inn=new Intent();
                    inn.putExtra("count",list.size());
                    setResult(5,inn);
                    finish();
                    break;

            }

        }
    };


    //拍照或图库获取图片路径
    public String uriToPath(Uri uri) {
        // Reads the MediaStore DATA column for the uri and returns the path in the first row; the
        // query needs at least one row for moveToFirst and getString to give a path.
        String path = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        path = cursor.getString(index);
        log(path);
        return path;
    }

    void getdate() {
        // Stores today's year, zero-based month, day, hour and minute; only the date parts feed
        // the date picker.
        Calendar c = Calendar.getInstance();
        sysyear = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
    }

    /**
     * Replaces empty text in each given field with "无"; fields that hold text are left as they
     * are.
     */
    void chechnull(EditText... t) {
        for (int i = 0; i < t.length; i++) {
            if (t[i].getText().toString().equals("")) {
                t[i].setText("无");
            }
        }
    }

    /**
     * Attachment text built by the upload loop in send.
     */
    String files = "";
    //    自定义字段
    String fieldValue="";

    /**
     * Formats as year-MM-dd with a zero-padded month and day: month 3 and day 7 give "-03-07"
     * after the year, and month 11 and day 25 give "-11-25". month must be one-based, as onDateSet
     * passes it.
     */
    String getDate(int year, int month, int day) {
        String m, d;
        if (month < 10) {
            m = "0" + month;
        } else {
            m = "" + month;
        }
        if (day < 10) {
            d = "0" + day;
        } else {
            d = "" + day;
        }
        return year + "-" + m + "-" + d;
    }

    //    数据验证
    String checkData(Map<String, Object> map) {
        // Checks the required entries in a fixed order and returns the message for the first empty
        // one, so only one problem is reported at a time. When all pass it returns
        // C.CRM_CHECK_DATA_OK. Chance, discount, customer signer, tags and fields are not checked.
        if (isnull(map.get("Name").toString())) {
            return "请填写合同名称";
        }
        else if (isnull(map.get("CustomerId").toString())) {
            return "请选择客户";
        } else if (isnull(map.get("Price").toString())) {
            return "请填写总金额";
        }
        else if (isnull(map.get("SignDate").toString())) {
            return "请选择签约日期";
        } else if (isnull(map.get("StartDate").toString())) {
            return "请选择开始日期";
        } else if (isnull(map.get("EndDate").toString())) {
            return "请选择结束日期";
        } else if (isnull(map.get("OwnerId").toString())) {
            return "请选择负责人";
        } else if (isnull(map.get("SignerId").toString())) {
            return "请选择我方签约人";
        } else if (isnull(map.get("State").toString())) {
            return "请选择合同状态";
        } else if (isnull(map.get("PayType").toString())) {
            return "请选择付款方式";
        } else {
            return C.CRM_CHECK_DATA_OK;
        }
    }
}
