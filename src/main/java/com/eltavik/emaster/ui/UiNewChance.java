/*
 * Runs a screen for creating a sales opportunity or editing an existing one, with fixed rows, tag
 * pickers, date pickers and custom fields. On create, a worker thread loads the field definitions,
 * the enabled sales stages, the opportunity tags and the full customer list. When an id is present
 * it also loads the existing record, then posts message 2 so the main-thread handler builds every
 * row through getview. Row values live in the three shared models and are filled by the text
 * watchers, the picker list and the date dialog. The send button stays disabled until that first
 * build. On press it validates the form, PUTs or POSTs it, and finishes with result code 5 when
 * the server returns message 3.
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
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmViewItem;
import com.eltavik.emaster.model.CrmViewItemModel;
import com.eltavik.emaster.model.Crm_Chance_Model;
import com.eltavik.emaster.model.Item;
import com.eltavik.emaster.model.MyCrmFieldModel;
import com.eltavik.emaster.model.MyCrmTagModel;
import com.eltavik.emaster.model.StringModel;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the form. Worker threads and UI callbacks communicate only through the fields
 * below and the handler, so field writes on the worker thread are read on the main thread after a
 * message is posted.
 */
public class UiNewChance extends BaseUi implements View.OnClickListener {
    TextView back, send, twocodeicon, check, addressicon, check20;
    LinearLayout more, twocode, address;
    String tempname;
    Map<String, String> map = new HashMap<String, String>();
    Map<String, String> tagmap = new HashMap<String, String>();
    List<Object> crmSalesstagelist = new ArrayList<Object>();
    List<TagModel> tagitemlist = new ArrayList<TagModel>();
    int item = 0, index;
    private int sysyear;
    private int month;
    private int day;

    private int hour;
    private int min;
    String tag = "", tag1 = "";
    /**
     * Owner of the loaded record, empty when creating. It is compared with the current user id to
     * decide whether prefilled rows become read-only.
     */
    String OwnerId = "";
    private int sec;
    int clicknow;
    String time;
    ExpandImageView editimg_item_icon;
    CrmItemViewAdapter ad;
    TextView name;
    EditText company, duty, remark, relationremark;
    ListView listview;
    private View translucent;
    FrameLayout layout;
    private PopupWindow popupWindow;
    List<TagModel> list = new ArrayList<TagModel>();
    List<Object> clientlist = new ArrayList<Object>();

    /**
     * Ordered list of form rows. The six fixed rows from init come first, then the rows appended
     * from the tag and field models. Rows are looked up either by position or by their label
     * string, which doubles as the row id.
     */
    CrmViewItemModel mCrmViewItemModel = new CrmViewItemModel();
    /**
     * Tag groups that feed the picker list. These are the sales-stage group, the server tag groups
     * and the customer group, each remembering its selected item.
     */
    MyCrmTagModel mCrmTagModel = new MyCrmTagModel();
    /**
     * Custom field definitions from the server. It is filled by addByJson and later turned into
     * the Fields payload by getFieldContent.
     */
    MyCrmFieldModel mCrmFieldModel = new MyCrmFieldModel();

    private String id = "";

    String fieldValue = "";
    Map<String, Object> fieldValueMap = new HashMap<String, Object>();

    /**
     * Created during activity construction, so it runs on the main thread and is the only place
     * the worker threads touch views. Every message first hides the loading bar, including codes
     * with no case of their own.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoadBar();
            switch (msg.what) {
                // Posted for a null response or any exception in a worker thread.
                case -1:
                    toast("网络错误");
                    break;
                // Data is ready. The scroll position is reset, a fresh picker adapter is attached,
                // and all rows are built from the models. The adapter must exist before getview
                // runs, because the tag rows' click listeners use it.
                case 2:
                    newaddress_rootlayout.scrollTo(0, 0);
                    ad = new CrmItemViewAdapter(UiNewChance.this);
                    listview.setAdapter(ad);
                    getview();
                    if (isshowvalue) {
                        if (C.DBG) {
                            System.out.println();
                        }
                        // For a loaded record owned by someone else, each row view stored in the
                        // model loses focus, so the fields cannot be edited.
                        if (!C.userId.equals(OwnerId)) {
                            for (int i = 0; i < mCrmViewItemModel.getSize(); i++) {
                                View view = mCrmViewItemModel.get(i).getView();
                                if (view != null) {
                                    view.setFocusable(false);
                                }
                            }
                        }
                    }
                    // The send button is enabled only here, after the models are fully loaded. A
                    // failure anywhere in the load chain therefore leaves the form unsendable.
                    send.setClickable(true);
                    break;
                // Posted after a successful save. Create and edit both return result code 5 to the
                // caller before closing; only the toast differs.
                case 3:
                    if (isshowvalue) {
                        toast("修改机会成功");
                        UiNewChance.this.setResult(5);
                    } else {
                        toast("新建机会成功");
                        UiNewChance.this.setResult(5);
                    }
                    finish();
                    break;

                // Codes 0 and -2, posted by initdata, land here and only have the loading bar
                // hidden.
                default:
                    break;
            }
        }

    };
    String sex = "0";
    boolean isedit;
    String iconurl = "";
    private LinearLayout editlayout;
    private List<StringModel> clientlistscreenlist;
    HttpClientUtil conn;
    Bitmap iconbm;
    TextView ui_examination_title;
    private ImageLoader imageLoader;
    private ScrollView newaddress_rootlayout;
    private LinearLayout photoLayout;
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";

    /**
     * Inflates the shared layout and hands all setup to init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_newaddress);

        init();
    }

    /**
     * Seeds the six fixed rows in a set order: name and price at positions 0–1, find date and
     * estimated close date at 2–3, then the two free-text rows. Type 1 rows become text inputs and
     * type 3 rows become date pickers in getview. The label text is used both as the display name
     * and as the lookup id.
     */
    void init() {

        mCrmViewItemModel.add(new CrmViewItem("机会名称(必填)", "机会名称(必填)", "",
                1));
        mCrmViewItemModel.add(new CrmViewItem("预计金额(必填)", "预计金额(必填)", "",
                1));
        mCrmViewItemModel.add(new CrmViewItem("发现时间(必填)", "发现时间(必填)", "",
                3));
        mCrmViewItemModel.add(new CrmViewItem("预计成交日期(必填)", "预计成交日期(必填)", "",
                3));
        mCrmViewItemModel.add(new CrmViewItem("需求说明", "需求说明", "",
                1));
        mCrmViewItemModel.add(new CrmViewItem("描述", "描述", "",
                1));

        // Reads the launch extras. A null or "0" id means a new opportunity, and index defaults to
        // -1 when absent.
        clientid = getIntent().getStringExtra("clientid");
        clientname = getIntent().getStringExtra("clientname");
        id = getIntent().getStringExtra("id");
        index = getIntent().getIntExtra("index", -1);
        if (index != -1) {
            // With an index supplied, the customer name is read from the cached opportunity map by
            // id. This requires that map to already contain the entry, or the cast chain throws.
            tempname = ((Crm_Chance_Model) CrmModel.getmodel().getmap().get(id))
                    .getCustname();
        }
        imageLoader = ImageLoaderFactory.create(this);
        // initview must run before initdata, because the handler's message 2 needs listview,
        // editlayout and send already bound.
        initview();

        initdata();
    }

    /**
     * Chains blocking requests on one background thread, each step running only after the previous
     * one: field definitions, sales stages, opportunity tags, the customer list, and for an edit
     * the record itself. Results go into the shared models. The thread finally posts message 2, or
     * -1 on failure. Exceptions from any step, such as a missing JSON key, are caught at the end
     * and reported as -1.
     */
    void initdata() {
        showLoadBar();
        new Thread(new Runnable() {
            public void run() {
                try {

                    conn = new HttpClientUtil(C.api.getField + C.FIELD_CHANCE);

                    String content = conn.get();
                    // A null body means the request itself failed.
                    if (content == null) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        JSONObject fieldJson = new JSONObject(content);
                        // The server rejected the field request. Its message is packed into the
                        // bundle under "data" and the chain stops, so no later request runs.
                        if (!fieldJson.getBoolean("Flag")) {
                            Message m = new Message();
                            Bundle b = new Bundle();
                            b.putString("data", fieldJson.getString("Content"));
                            m.setData(b);
                            m.what = 0;
                            handler.sendMessage(m);

                        } else {
                            mCrmFieldModel.addByJson(fieldJson
                                    .getString("Content"));

                            // 获取机会阶段----------------------------------------------
                            conn = new HttpClientUtil(C.api.crmSalesstage + User.userid);
                            // Sales stages become one synthetic tag group. Only entries with
                            // Enable true are added, and each label combines name and percentage;
                            // a stage named Won with Value 90 shows as "Won(90%)".
                            String crmSalesstage = conn.get();
                            if (crmSalesstage != null) {
                                JSONObject crmSalesstagejson = new JSONObject(
                                        crmSalesstage);
                                if (crmSalesstagejson.getBoolean("Flag")) {
                                    // 只显示启用了的阶段
                                    JSONArray crmSalesstagejsonarr = crmSalesstagejson
                                            .getJSONArray("Content");
                                    TagModel tag = new TagModel();
                                    tag.setId("销售阶段(必填)");
                                    tag.setName("销售阶段(必填)");
                                    for (int i = 0; i < crmSalesstagejsonarr
                                            .length(); i++) {

                                        JSONObject temp = crmSalesstagejsonarr
                                                .getJSONObject(i);
                                        if (temp.getBoolean("Enable")) {
                                            tag.getItems().add(
                                                    new Item(temp
                                                            .getString("Id"),
                                                            temp.getString("Name")
                                                                    + "("
                                                                    + temp.getString("Value")
                                                                    + "%)"));
                                        }
                                    }
                                    mCrmTagModel.add(tag);
                                } else {
                                    handler.sendEmptyMessage(-1);
                                }
                                // 获取机会标签-------------------------------
                                conn = new HttpClientUtil(C.api.chancetag);
                                String content1 = conn.get();
                                if (content1 == null) {
                                    handler.sendEmptyMessage(-1);
                                } else {

                                    JSONObject chancetagjson = new JSONObject(
                                            content1);
                                    if (chancetagjson.getBoolean("Flag")) {
                                        JSONArray jsonarray = chancetagjson
                                                .getJSONArray("Content");
                                        // Gson needs the TypeToken to keep the List<TagModel>
                                        // element type, which erasure would otherwise lose.
                                        List<TagModel> tempList = getGson()
                                                .fromJson(
                                                        jsonarray.toString(),
                                                        new TypeToken<List<TagModel>>() {
                                                        }.getType());
                                        mCrmTagModel.addAll(tempList);
                                    }

                                    // 获取客户列表
                                    conn = new HttpClientUtil(
                                            C.api.getclientlist
                                                    + "kind=2&kw=&tagids=&sort=0&page=0&size=1000000");
                                    String clientcontent = conn.get();

                                    JSONObject json = new JSONObject(
                                            clientcontent);

                                    if (json.getBoolean("Flag")) {
                                        JSONArray jsonarray = json
                                                .getJSONObject("Content")
                                                .getJSONArray("List");
                                        // The customer picker is another synthetic tag group,
                                        // keyed by its label so it can be looked up like the stage
                                        // group.
                                        TagModel tag = new TagModel();
                                        tag.setId("客户名称(必填)");
                                        tag.setName("客户名称(必填)");
                                        tag.setIndex(1);// 第二个标签
                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            tag.getItems().add(
                                                    new Item(jsonarray
                                                            .getJSONObject(i)
                                                            .getString("Id"),
                                                            jsonarray
                                                                    .getJSONObject(
                                                                            i)
                                                                    .getString(
                                                                            "Name")));
                                        }
                                        mCrmTagModel.add(tag);
                                    }

                                    // Rows for every tag group and custom field are appended only
                                    // after all groups are collected. The record prefill below
                                    // looks up rows such as the customer row by label, so these
                                    // rows must exist before then.
                                    mCrmViewItemModel.addTag(mCrmTagModel
                                            .getList());
                                    mCrmViewItemModel
                                            .addFiled(mCrmFieldModel.getList());

                                    // Same edit test as the send handler: any id other than null
                                    // or "0" loads the stored record.
                                    if (id != null && !id.equals("0")) {
                                        // 需要展示已有的value
                                        conn = new HttpClientUtil(C.api.newchance + id);
                                        String chancejson = conn.get();
                                        if (chancejson != null) {
                                            JSONObject chance = new JSONObject(
                                                    chancejson);
                                            if (chance.getBoolean("Flag")) {
                                                JSONObject temp = chance
                                                        .getJSONObject("Content");
                                                JSONObject Stagejson = temp
                                                        .getJSONObject("Stage");
                                                // The record's own customer and stage details
                                                // replace the values from the launch extras, so the
                                                // form matches the stored data.
                                                clientid = temp.getJSONObject(
                                                        "Cust").getString("Id");
                                                StageId = Stagejson
                                                        .getString("Id");
                                                OwnerId = temp
                                                        .getString("OwnerId");
                                                StageName = Stagejson
                                                        .getString("Name");
                                                StageVal = Stagejson
                                                        .getString("Value");
                                                FindDate = temp
                                                        .getString("FindDate");
                                                EstDate = temp
                                                        .getString("EstDate");

                                                mCrmViewItemModel.getItemById(
                                                        "机会名称(必填)").setValue(
                                                        temp.getString("Name"));
                                                mCrmViewItemModel.getItemById(
                                                        "客户名称(必填)").setValue(
                                                        temp.getJSONObject(
                                                                "Cust")
                                                                .getString(
                                                                        "Name"));
                                                // If the record's customer is not among the fetched
                                                // customers, setSelectItemById reports false. An
                                                // item is then built from the record's Cust Id and
                                                // Name and selected directly, so the send can still
                                                // read a CustId.
                                                if (!mCrmTagModel
                                                        .getTagById("客户名称(必填)")
                                                        .setSelectItemById(
                                                                temp.getJSONObject(
                                                                        "Cust")
                                                                        .getString(
                                                                                "Id"))) {
                                                    mCrmTagModel
                                                            .getTagById(
                                                                    "客户名称(必填)")
                                                            .setSelectItem(
                                                                    new Item(
                                                                            temp.getJSONObject(
                                                                                    "Cust")
                                                                                    .getString(
                                                                                            "Id"),
                                                                            temp.getJSONObject(
                                                                                    "Cust")
                                                                                    .getString(
                                                                                            "Name")));
                                                }

                                                mCrmViewItemModel
                                                        .getItemById("预计金额(必填)")
                                                        .setValue(
                                                                temp.getString("Price"));
                                                mCrmViewItemModel
                                                        .getItemById("预计金额(必填)")
                                                        .setSelectItem(
                                                                mCrmTagModel
                                                                        .getTagById(
                                                                                "客户名称(必填)")
                                                                        .getSelectItem());
                                                // The stored stage is selected by id within the
                                                // stage group, which holds only enabled stages.
                                                mCrmTagModel
                                                        .getTagById("销售阶段(必填)")
                                                        .setSelectItemById(
                                                                StageId);
                                                mCrmViewItemModel
                                                        .getItemById("发现时间(必填)")
                                                        .setValue(FindDate);
                                                mCrmViewItemModel
                                                        .getItemById(
                                                                "预计成交日期(必填)")
                                                        .setValue(EstDate);
                                                mCrmViewItemModel.getItemById(
                                                        "需求说明").setValue(
                                                        temp.getString("Text"));
                                                mCrmViewItemModel.getItemById("描述")
                                                        .setValue(
                                                                temp.getString("Desc"));

                                                // Each stored tag entry names its group by TagId and
                                                // the chosen item by ItemId, and selects that item
                                                // inside the matching group.
                                                for (int i = 0; i < temp
                                                        .getJSONArray("Tags")
                                                        .length(); i++) {
                                                    JSONObject tagjson = temp
                                                            .getJSONArray(
                                                                    "Tags")
                                                            .getJSONObject(i);
                                                    mCrmTagModel
                                                            .getTagById(
                                                                    tagjson.getString("TagId"))
                                                            .setSelectItemById(
                                                                    tagjson.getString("ItemId"));

                                                }

                                                // Each custom field value is written both to the
                                                // field model, which builds the Fields payload on
                                                // send, and to the matching row, which getview uses
                                                // to prefill the input.
                                                String field = "";
                                                for (int i = 0; i < temp
                                                        .getJSONArray("Fields")
                                                        .length(); i++) {
                                                    JSONObject fieldjson = temp
                                                            .getJSONArray(
                                                                    "Fields")
                                                            .getJSONObject(i);
                                                    mCrmFieldModel
                                                            .getFiledById(
                                                                    fieldjson
                                                                            .getString("Id"))
                                                            .setValue(
                                                                    fieldjson
                                                                            .getString("Value"));
                                                    mCrmViewItemModel
                                                            .getItemById(
                                                                    fieldjson
                                                                            .getString("Id"))
                                                            .setValue(
                                                                    fieldjson
                                                                            .getString("Value"));
                                                }
                                                fieldValue = field;

                                                // Set only after the whole record has been parsed.
                                                // getview and the handler use this flag both to
                                                // prefill values and to apply the owner lock.
                                                isshowvalue = true;
                                            }
                                        } else {
                                            // A failed record request posts -2, which only hides
                                            // the bar. Execution still continues to message 2, so
                                            // the form is built without stored values.
                                            handler.sendEmptyMessage(-2);

                                        }

                                    }
                                    // Posted whenever the tag request returned a body, whether or
                                    // not a record was loaded.
                                    handler.sendEmptyMessage(2);

                                }

                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or network exception ends the chain. The form is never built and
                    // send stays disabled.
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    /**
     * Written on the worker thread before message 2 is posted and read on the main thread
     * afterwards.
     */
    boolean isshowvalue = false;

    /**
     * Binds the views and listeners. getdate runs first so the date dialog has a default year,
     * month and day.
     */
    void initview() {
        getdate();
        listview = (ListView) findViewById(R.id.newaddress_checklist);
        editlayout = (LinearLayout) findViewById(R.id.newaddress_editlayout);
        translucent = findViewById(R.id.newaddress_translucent);
        layout = (FrameLayout) findViewById(R.id.newaddress_layout);

        back = (TextView) findViewById(R.id.uinewaddress_back);
        send = (TextView) findViewById(R.id.uinewaddress_send);
        ui_examination_title = (TextView)findViewById(R.id.ui_examination_title);
        // The title switches to edit mode for any id that is not null, empty or "0".
        if (id != null && !id.equals("") && !id.equals("0")) {
            ui_examination_title.setText("修改机会");
        } else {
            ui_examination_title.setText("新建机会");
        }
        back.setText(R.string.back);
        send.setText(R.string.crm_duihao);

        settexttypeface(back,send);
        newaddress_rootlayout = (ScrollView) findViewById(R.id.newaddress_rootlayout);
        settextcolor(Color.WHITE, back, send);

        back.setOnClickListener(this);
        send.setOnClickListener(this);
        // Disabled until message 2 arrives, which blocks sending before the models are filled.
        send.setClickable(false);
        translucent.setOnClickListener(this);

        // One shared list serves as the picker for every tag row. selectItemId, set when a tag row
        // is tapped, tells this callback which group and row the chosen item belongs to. The item
        // is stored as the group's selection, the list slides out, and the row's text view shows
        // the item name.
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
                            .loadAnimation(UiNewChance.this, R.anim.out);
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

    /**
     * Rebuilds the form from mCrmViewItemModel, clearing editlayout first so repeated calls do not
     * duplicate rows. Each row type gets its own layout and listener: type 1 is free text, type 2
     * is a tag picker and type 3 is a date. Each listener captures the row position, and stored
     * text views let other callbacks update a row later.
     */
    void getview() {

        new EditText(this).setText("temp");
        editlayout.removeAllViews();

        for (int i = 0; i < mCrmViewItemModel.getSize(); i++) {
            // A final copy of the loop index is needed because the listeners created below run
            // later and must refer to their own row.
            final int itemIndex = i;
            switch (mCrmViewItemModel.get(i).getType()) {
                case 1:
                    View vv = this.getLayoutInflater().inflate(
                            R.layout.edittext_item, null);
                    TextView named = (TextView) vv
                            .findViewById(R.id.edittext_item_name);
                    named.setText(mCrmViewItemModel.get(i).getName());
                    EditText e = (EditText) vv
                            .findViewById(R.id.edittext_item_edit);
                    e.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s,
                                                      int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit is copied into the row model immediately, so the send
                            // reads the current text without touching the views.
                            mCrmViewItemModel.get(itemIndex).setValue(
                                    s.toString());

                        }
                    });

                    // When editing, the stored value is shown. setText fires the watcher above,
                    // which writes the same value back into the model.
                    if (isshowvalue) {
                        // 获取客户以前已经存在的数据
                        System.out.println(mCrmViewItemModel.get(i).getValue()
                                + "**");
                        e.setText(mCrmViewItemModel.get(i).getValue());
                        // Non-owners see the value but cannot focus the input.
                        if (!User.userid.equals(OwnerId)) {
                            e.setFocusable(false);
                        }
                    }
                    if (itemIndex == 2) {
                        e.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    editlayout.addView(vv);
                    break;

                // Tag-picker rows. check20 is reassigned on each pass, so the listener below
                // relies on itemIndex rather than on that field.
                case 2:
                    View v20 = this.getLayoutInflater().inflate(
                            R.layout.edittag_item, null);
                    TextView name20 = (TextView) v20
                            .findViewById(R.id.edittag_item_name);
                    name20.setText(mCrmViewItemModel.get(i).getName());
                    check20 = (TextView) v20.findViewById(R.id.edittag_item_check);
                    check20.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records which group is being picked before opening the list; the
                            // list's item click reads this value.
                            selectItemId = mCrmViewItemModel
                                    .get(itemIndex).getId();
                            TagModel mTagModel = mCrmTagModel
                                    .getTagById(selectItemId);
                            if (mTagModel == null) {
                                toast("获取标签数据失败");
                            } else if (ad == null
                                    || mTagModel.getItems().size() == 0) {
                                toast("没有获取到数据");
                            } else {
                                ad.setList(mTagModel.getItems());
                                Animation JumpAnimation = AnimationUtils
                                        .loadAnimation(UiNewChance.this,
                                                R.anim.in);
                                listview.setAnimation(JumpAnimation);
                                listview.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                    // Stores the row's text view so the picker callback can show the chosen name
                    // on it.
                    mCrmViewItemModel.get(itemIndex).setValueText(
                            check20);
                    if (isshowvalue) {
                        TagModel m = mCrmTagModel
                                .getTagById(mCrmViewItemModel.get(i)
                                        .getId());
                        // With no group matching the row id, break skips addView, so this row is
                        // left off the form.
                        if (m == null) {
                            System.out.println(mCrmViewItemModel.get(i)
                                    .getName());
                            toast("kong");
                            break;
                        }
                        System.out.println(m.getName());
                        System.out.println(mCrmViewItemModel.get(i)
                                .getName());
                        // A stored selection is displayed, and for non-owners the row no longer
                        // opens the picker.
                        if (m.getSelectItem() != null) {
                            check20.setText(m
                                    .getSelectItem().getName());
                            if (!User.userid.equals(OwnerId)) {
                                check20
                                        .setClickable(false);
                            }
                        }
                    }
                    editlayout.addView(v20);
                    break;
                // Date rows show today's date by default. On create, both tracked dates and the
                // row value start as today, so a valid date is sent even if the user never opens
                // the dialog.
                case 3:
                    View v14 = this.getLayoutInflater().inflate(
                            R.layout.edittag_item, null);
                    TextView name14 = (TextView) v14
                            .findViewById(R.id.edittag_item_name);
                    name14.setText(mCrmViewItemModel.get(i).getName());
                    final TextView check14 = (TextView) v14
                            .findViewById(R.id.edittag_item_check);
                    check14.setText(AppUtil.getdateymd());
                    if (!isshowvalue) {
                        FindDate = AppUtil.getdateymd();
                        EstDate = AppUtil.getdateymd();
                    }
                    mCrmViewItemModel.get(itemIndex)
                            .setValueText(check14);
                    check14.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectItemId = mCrmViewItemModel
                                    .get(itemIndex).getId();
                            FragmentManager fm = getSupportFragmentManager();
                            // The dialog opens at the date captured by getdate. Its month is
                            // zero-based like Calendar's, hence the +1 before formatting.
                            CalendarDatePickerDialog.newInstance(new CalendarDatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                    time = AppUtil.getDate(year,
                                            monthOfYear + 1, dayOfMonth);

                                    // Picking a find date later than the current estimated date
                                    // moves the estimated date up to match. Hyphens are removed
                                    // and the remaining digits compared as integers, which keeps
                                    // the estimated date from ever being earlier than the find
                                    // date.
                                    if (selectItemId.equals("发现时间(必填)")) {
                                        FindDate = time;
                                        check14.setText(time);
                                        mCrmViewItemModel
                                                .get(itemIndex).setValue(
                                                time);

                                        if (Integer.parseInt(FindDate
                                                .replace("-", "")) > Integer
                                                .parseInt(EstDate
                                                        .replace("-", ""))) {
                                            EstDate = FindDate;
                                            mCrmViewItemModel
                                                    .getItemById("预计成交日期(必填)")
                                                    .getValueText()
                                                    .setText(EstDate);
                                            mCrmViewItemModel
                                                    .getItemById("预计成交日期(必填)")
                                                    .setValue(EstDate);

                                            // At this point EstDate equals FindDate, so this
                                            // rewrites the find-date row with the same value it
                                            // already holds.
                                            mCrmViewItemModel
                                                    .get(itemIndex)
                                                    .setValue(EstDate);

                                            mCrmViewItemModel
                                                    .getItemById(
                                                            selectItemId)
                                                    .getValueText()
                                                    .setText(EstDate);

                                        }

                                    } else if (selectItemId.equals("预计成交日期(必填)")) {
                                        // An estimated date earlier than the find date is refused
                                        // with a toast, and the previous value is kept.
                                        if (Integer
                                                .parseInt(time.replace("-", "")) < Integer.parseInt(FindDate
                                                .replace("-", ""))) {
                                            toast("预计成交时间不能小于发现时间(必填)");
                                        } else {

                                            EstDate = time;
                                            check14.setText(time);
                                            mCrmViewItemModel
                                                    .get(itemIndex).setValue(
                                                    time);

                                            mCrmViewItemModel
                                                    .getItemById(
                                                            selectItemId)
                                                    .getValueText()
                                                    .setText(time);
                                        }
                                    } else {
                                        // Any other date row just stores the picked date.
                                        mCrmViewItemModel
                                                .get(itemIndex).setValue(
                                                time);
                                    }

                                }
                            }, sysyear, month, day).show(fm, FRAG_TAG_DATE_PICKER);
                        }
                    });

                    // When editing, the stored date replaces today's default text.
                    if (isshowvalue) {
                        check14.setText(mCrmViewItemModel.get(
                                itemIndex).getValue());
                        if (!User.userid.equals(OwnerId)) {
                            check14.setFocusable(false);
                        }
                    } else {
                        // When creating, the row value is seeded from the displayed default date.
                        mCrmViewItemModel.get(itemIndex).setValue(
                                check14.getText().toString());
                    }
                    editlayout.addView(v14);

                    break;

            }

        }

    }

    /**
     * Both start as today. The find/estimate ordering checks compare against these fields, so they
     * must always hold a hyphenated date string.
     */
    private String FindDate = AppUtil.getdateymd(), EstDate = AppUtil
            .getdateymd();

    private String StageId, StageName, StageVal, clientid, clientname;

    /**
     * Shared by the tag picker and the date dialog to identify the row that an asynchronous
     * callback should update.
     */
    String selectItemId = "";

    /**
     * Dispatches the back, overlay and send taps registered in initview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uinewaddress_back:
                // Back first closes an open picker list and only leaves the screen when no list is
                // showing.
                if (listview.getVisibility() == View.VISIBLE) {
                    Animation hyperspaceJumpAnimation = AnimationUtils
                            .loadAnimation(UiNewChance.this, R.anim.out);
                    listview.setAnimation(hyperspaceJumpAnimation);
                    listview.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.translucent:
                popupWindow.dismiss();
                // The overlay fades out over 300 ms while it is hidden.
                Animation alpTrans = new AlphaAnimation(1, 0);
                alpTrans.setDuration(300);
                translucent.setAnimation(alpTrans);
                translucent.setVisibility(View.GONE);
                break;

            case R.id.uinewaddress_send:
                // The send goes ahead only when neither the field nor the tag model reports the
                // C.CRM_NO_SELECT marker. Otherwise the user is asked to complete the form.
                if ((!mCrmFieldModel
                        .getFieldContent(mCrmViewItemModel).equals(C.CRM_NO_SELECT)) && (!mCrmTagModel.getTagContent().equals(C.CRM_NO_SELECT))) {
                    // Collects every value into one map for the request. It is final so the worker
                    // thread below can read it.
                    final Map<String, Object> sendmap = new HashMap<String, Object>();
                    sendmap.put("Name", mCrmViewItemModel
                            .getItemValue("机会名称(必填)"));
                    sendmap.put("CustId",
                            mCrmTagModel.getTagById("客户名称(必填)")
                                    .getSelectItem().getId());
                    sendmap.put("Price", mCrmViewItemModel
                            .getItemValue("预计金额(必填)"));
                    sendmap.put("StageId",
                            mCrmTagModel.getTagById("销售阶段(必填)").getSelectItem()
                                    .getId());
                    sendmap.put("StageName",
                            mCrmTagModel.getTagById("销售阶段(必填)").getSelectItem()
                                    .getName());
                    sendmap.put("StageVal",
                            mCrmTagModel.getTagById("销售阶段(必填)").getSelectItem()
                                    .getValue());
                    sendmap.put("FindDate", mCrmViewItemModel
                            .getItemValue("发现时间(必填)"));
                    sendmap.put("EstDate", mCrmViewItemModel
                            .getItemValue("预计成交日期(必填)"));
                    sendmap.put("Text", mCrmViewItemModel
                            .getItemValue("需求说明"));
                    sendmap.put("Desc", mCrmViewItemModel
                            .getItemValue("描述"));

                    sendmap.put("Tags", mCrmTagModel.getTagContent());
                    sendmap.put("Fields", mCrmFieldModel
                            .getFieldContent(mCrmViewItemModel));

                    // An existing id updates that opportunity with a PUT; otherwise a POST creates
                    // a new one. checkData runs before either request starts.
                    if (id != null && !id.equals("0")) {// 编辑的
                        String checkResult = checkData(sendmap);
                        if (!C.CRM_CHECK_DATA_OK.equals(checkResult)) {
                            toast(checkResult);
                            return;
                        }
                        showLoadBar();
                        new Thread(new Runnable() {
                            public void run() {

                                try {
                                    conn = new HttpClientUtil(C.api.rechance + id);
                                    String content = conn.put(sendmap);
                                    if (content != null) {
                                        JSONObject json = new JSONObject(
                                                content);
                                        // After a successful update, the cached opportunity entry
                                        // gets the new name, estimated date and price, so the
                                        // caller's list can show them without reloading.
                                        if (json.getBoolean("Flag")) {
                                            ((Crm_Chance_Model) CrmModel
                                                    .getmodel().getmap()
                                                    .get(id))
                                                    .setName((String) sendmap
                                                            .get("Name"));
                                            ((Crm_Chance_Model) CrmModel
                                                    .getmodel().getmap()
                                                    .get(id)).setEstdate((String) sendmap
                                                    .get("EstDate"));
                                            ((Crm_Chance_Model) CrmModel
                                                    .getmodel().getmap()
                                                    .get(id)).setPrice((String) sendmap
                                                    .get("Price"));

                                            handler.sendEmptyMessage(3);
                                        } else {
                                            // A Flag-false reply to the update is reported as a
                                            // network error rather than showing the server text.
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
                        String checkResult = checkData(sendmap);
                        if (!C.CRM_CHECK_DATA_OK.equals(checkResult)) {
                            toast(checkResult);
                            return;
                        }
                        showLoadBar();
                        new Thread(new Runnable() {
                            public void run() {

                                try {

                                    // New opportunities are posted to the base address, without an
                                    // id.
                                    conn = new HttpClientUtil(C.api.newchance);
                                    final String content = conn.post(sendmap);
                                    if (content != null) {
                                        final JSONObject json = new JSONObject(
                                                content);
                                        if (json.getBoolean("Flag")) {
                                            // Success finishes the screen through message 3.
                                            handler.sendEmptyMessage(3);

                                        } else {
                                            // The server's rejection text is shown on the UI
                                            // thread, and the loading bar is hidden.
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
                                        // A null response body is reported through the shared
                                        // network-error message.
                                        handler.sendEmptyMessage(-1);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(-1);

                                }

                            }
                        }).start();
                    }
                } else {
                    toast("请完成表单");
                }
                break;
        }
    }

    /**
     * Captures the current date for the date dialog's default selection. Calendar.MONTH is
     * zero-based, which matches what the dialog expects. hour and min are filled but are not used
     * by the dialog.
     */
    void getdate() {
        Calendar c = Calendar.getInstance();
        sysyear = c.get(Calendar.YEAR);// 获取年份
        month = c.get(Calendar.MONTH);// 获取月份
        day = c.get(Calendar.DATE);// 获取日
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);

    }

    /**
     * Returns the message for the first empty required value, checked in the order name, customer,
     * price, stage, find date, estimated date; otherwise it returns C.CRM_CHECK_DATA_OK. Each
     * value is converted with toString, so every key must be present and non-null in the map.
     */
    String checkData(Map<String, Object> map) {
        String result = C.CRM_CHECK_DATA_OK;
        if (isnull(map.get("Name").toString())) {
            result = "请填写机会名称";
        } else if (isnull(map.get("CustId").toString())) {
            result = "请选择客户";
        } else if (isnull(map.get("Price").toString())) {
            result = "请填写预计金额";
        } else if (isnull(map.get("StageId").toString())) {
            result = "请选择销售阶段";

        } else if (isnull(map.get("FindDate").toString())) {
            result = "请选择发现时间";
        } else if (isnull(map.get("EstDate").toString())) {
            result = "请选择预计成交日期";
        }
        return result;
    }

}
