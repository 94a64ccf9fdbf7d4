/*
 * A screen for adding or editing a product. init adds three fixed text rows, reads the intent
 * extras and starts initdata. initdata, on a worker thread, loads field definitions, tag
 * definitions and, when an id is given, the saved product, then posts numeric codes to handler.
 * Code 2 builds the form with getview, and later edits flow back into mCrmViewItemModel through
 * text watchers, the tag list and the date picker. The send button turns those models into a map
 * and POSTs a new product or PUTs an existing one, while selectItemId links the tag list popup to
 * the row that opened it.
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
import android.view.View.OnClickListener;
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
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog;
import com.eltavik.emaster.DatePicker.calendardatepicker.CalendarDatePickerDialog.OnDateSetListener;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.adapter.CrmItemViewAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmViewItem;
import com.eltavik.emaster.model.CrmViewItemModel;
import com.eltavik.emaster.model.Crm_Product_Model;
import com.eltavik.emaster.model.MyCrmFieldModel;
import com.eltavik.emaster.model.MyCrmTagModel;
import com.eltavik.emaster.model.MyFieldModel;
import com.eltavik.emaster.model.MyTagModel;
import com.eltavik.emaster.model.TagModel;
import com.eltavik.emaster.model.Tags;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UiNewProduct extends BaseUi implements OnClickListener {
    TextView back, send;
    HttpClientUtil conn;
    FrameLayout layout;

    EditText[] edit;
    TextView[] text;

    int clicknow;

    TextView name;
    ExpandImageView editimg_item_icon;
    TextView twocodeicon;
    TextView addressicon;
    TextView check, check20, ui_examination_title;

    LinearLayout twocode, address, more;
    EditText duty, company, remark, relationremark;

    String time;
    String tags;

    Bitmap iconbm;
    private LinearLayout photoLayout, editlayout;
    List<List<Object>> taglist = new ArrayList<List<Object>>();
    List<MyTagModel> tagList = new ArrayList<MyTagModel>();
    Map<String, String> map = new HashMap<String, String>();
    Map<String, String> tagmap = new HashMap<String, String>();
    CrmItemViewAdapter ad;
    ListView listview;
    String ownerId;
    List<Object> crmSalesstagelist = new ArrayList<Object>();
    List<TagModel> tagitemlist = new ArrayList<TagModel>();
    List<MyFieldModel> fieldList;

    int index;
    int item = 0;
    String sex = "0";
    String iconurl = "";
    String tag = "";
    String tag1 = "";
    /**
     * First tag item value of the cached product, read in init and written back into the cache
     * after a successful update.
     */
    String tempname;
    boolean isedit;
    /**
     * Set to true only after an existing product's values are loaded; getview then fills and locks
     * rows, and handler code 3 picks the edit wording.
     */
    boolean isshowvalue = false;

    List<TagModel> list = new ArrayList<TagModel>();
    List<Object> clientlist = new ArrayList<Object>();
    private ScrollView newaddress_rootlayout;
    /**
     * Fragment tag under which the date picker dialog is shown.
     */
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    Map<String, Object> fieldValueMap = new HashMap<String, Object>();
    String fieldValue = "";
    private String clientname;
    /**
     * Product id from the intent; initdata and send treat null or "0" as a new product.
     */
    private String clientid, id = "";
    CrmViewItemModel mCrmViewItemModel = new CrmViewItemModel();
    MyCrmTagModel mCrmTagModel = new MyCrmTagModel();
    MyCrmFieldModel mCrmFieldModel = new MyCrmFieldModel();
    /**
     * Id of the tag or date row clicked last; the tag list's click listener uses it to find which
     * tag and row to update.
     */
    String selectItemId = "";
    private PopupWindow popupWindow;
    private View translucent;

    /**
     * setContentView must come before init, because initview looks up every view with
     * findViewById.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_newaddress);
        init();
    }

    void init() {
        // The label string is also the key later passed to getItemById and getItemValue, and these
        // three rows come first, so getview sees the price row at position 1.
        mCrmViewItemModel.add(new CrmViewItem("名称(必填)", "名称(必填)", "", 1));
        mCrmViewItemModel.add(new CrmViewItem("单价(元)(必填)", "单价(元)(必填)", "", 1));
        mCrmViewItemModel.add(new CrmViewItem("描述", "描述", "", 1));

        ownerId = getIntent().getStringExtra("ownerId");
        clientname = getIntent().getStringExtra("clientname");
        id = getIntent().getStringExtra("id");

        index = getIntent().getIntExtra("index", -1);
        // Any failure here, such as no cached entry for id or an empty tag list, is swallowed and
        // leaves tempname null.
        try {
            tempname = ((Crm_Product_Model) CrmModel.getmodel().getmap().get(id)).getTags().get(0)
                    .getItemValue();
        } catch (Exception e) {

        }
        // initview runs first because handler code 2 uses listview and newaddress_rootlayout,
        // which it looks up.
        initview();
        initdata();
    }

    void initdata() {
        // The loading bar stays up until a message arrives, since handler hides it for every code.
        showLoadBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // First request loads the product field definitions; a null body is reported
                    // as code -1.
                    conn = new HttpClientUtil(C.api.getField + C.FIELD_PRODUCT);
                    String content = conn.get();
                    if (content == null) {
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    JSONObject json = new JSONObject(content);
                    // A false Flag passes the server's Content text as "data" to handler code 0,
                    // which shows it as a toast.
                    if (!json.getBoolean("Flag")) {
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putString("data", json.getString("Content"));
                        m.setData(b);
                        m.what = 0;
                        handler.sendMessage(m);
                        return;
                    }
                    // 产品字段
                    mCrmFieldModel.addByJson(json.getString("Content"));
                    // 获取标签数据
                    conn = new HttpClientUtil(C.api.getCrmTag + 10);
                    String content1 = conn.get();
                    if (content1 == null) {
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    JSONObject json2 = new JSONObject(content1);
                    if (!json2.getBoolean("Flag")) {
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putString("data", json2.getString("Content"));
                        m.setData(b);
                        m.what = 0;
                        handler.sendMessage(m);
                        return;
                    }
                    // Gson parses the tag definitions into a TagModel list using a TypeToken for
                    // the generic type.
                    List<TagModel> tempList = getGson().fromJson(json2.getString("Content"),
                            new TypeToken<List<TagModel>>() {
                            }.getType());
                    mCrmTagModel.addAll(tempList);

                    // addTag runs before addFiled, after the three fixed rows that init added.
                    mCrmViewItemModel.addTag(mCrmTagModel.getList());
                    mCrmViewItemModel.addFiled(mCrmFieldModel.getList());
                    // For a new product the empty form is shown at once with isshowvalue still
                    // false.
                    if (id == null || id.equals("0")) {
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    // An existing product is read from the addProduct endpoint with the id
                    // appended; a null body gives code -2, which shows the same network error as
                    // -1.
                    conn = new HttpClientUtil(C.api.addProduct + id);
                    String chancejson = conn.get();
                    if (chancejson == null) {
                        handler.sendEmptyMessage(-2);
                        return;
                    }
                    JSONObject chance = new JSONObject(chancejson);
                    if (!chance.getBoolean("Flag")) {
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putString("data", chance.getString("Content"));
                        m.setData(b);
                        m.what = 0;
                        handler.sendMessage(m);
                        return;

                    }
                    Crm_Product_Model model = getGson().fromJson(chance.getJSONObject("Content").toString(),
                            Crm_Product_Model.class);
                    // Name, price and description go into the fixed rows, found by their label
                    // keys.
                    mCrmViewItemModel.getItemById("名称(必填)").setValue(model.getName());
                    mCrmViewItemModel.getItemById("单价(元)(必填)").setValue(model.getPrice());
                    mCrmViewItemModel.getItemById("描述").setValue(model.getDesc());
                    // Each saved tag selection is marked on the matching tag definition; a tag id
                    // missing from the definitions throws here and ends as code -1 in the outer
                    // catch.
                    for (int i = 0; i < model.getTags().size(); i++) {
                        mCrmTagModel.getTagById(model.getTags().get(i).getTagId())
                                .setSelectItemById(model.getTags().get(i).getItemId());

                    }

                    // Each saved custom field value is written both to the field model and to the
                    // view item with the same id.
                    for (int i = 0; i < model.getFields().size(); i++) {
                        mCrmFieldModel.getFiledById(model.getFields().get(i).getId())
                                .setValue(model.getFields().get(i).getValue());
                        mCrmViewItemModel.getItemById(model.getFields().get(i).getId())
                                .setValue(model.getFields().get(i).getValue());
                    }
                    // Must be set before code 2 so getview fills the rows with the loaded values.
                    isshowvalue = true;
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    // Parse errors and any other exception end as code -1, shown as a network
                    // error.
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    void initview() {

        // Fills sysyear, month and day, which the date picker uses as its start date.
        getdate();
        listview = (ListView) findViewById(R.id.newaddress_checklist);
        editlayout = (LinearLayout) findViewById(R.id.newaddress_editlayout);
        translucent = findViewById(R.id.newaddress_translucent);
        layout = (FrameLayout) findViewById(R.id.newaddress_layout);
        back = (TextView) findViewById(R.id.uinewaddress_back);
        send = (TextView) findViewById(R.id.uinewaddress_send);
        ui_examination_title = (TextView) findViewById(R.id.ui_examination_title);
        // The title check also counts an empty id as a new product.
        if (id == null || id.equals("") || id.equals("0")) {
            ui_examination_title.setText("添加产品");
        } else {
            ui_examination_title.setText("修改产品");
        }

        back.setText(R.string.back);
        send.setText(R.string.crm_duihao);
        settexttypeface(back, send);

        newaddress_rootlayout = (ScrollView) findViewById(R.id.newaddress_rootlayout);

        settextcolor(Color.WHITE, back, send);
        back.setOnClickListener(this);

        send.setOnClickListener(this);
        // Send stays disabled until handler code 2 has built the form and models.
        send.setClickable(false);
        translucent.setOnClickListener(this);

        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 获取当前选中标签实体对象
                TagModel m = mCrmTagModel.getTagById(selectItemId);
                // Null when selectItemId matches no tag definition.
                if (m == null) {
                    // 数据错误
                    toast("数据加载错误");
                } else {
                    // 把选择的值放到标签实体对象中并隐藏容器
                    m.setSelectItem(ad.getItem(arg2));
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiNewProduct.this, R.anim.out);
                    listview.setAnimation(hyperspaceJumpAnimation);
                    listview.setVisibility(View.GONE);
                    // 标签所在容器 找出后显示当前选中内容
                    CrmViewItem clickItem = mCrmViewItemModel.getItemById(selectItemId);
                    if (clickItem == null) {
                        toast("选择失败");
                    } else {
                        // Writes the chosen name into the row's value TextView, which getview
                        // registered with setValueText.
                        clickItem.getValueText().setText(ad.getItem(arg2).getName());
                    }
                }

            }
        });

    }

    /**
     * Rebuilds editlayout from mCrmViewItemModel: type 1 is a text row, type 2 a tag picker row
     * and type 3 a date row. removeAllViews first keeps repeated calls from stacking duplicate
     * rows.
     */
    void getview() {
        EditText e = new EditText(this);
        e.setText("temp");

        editlayout.removeAllViews();
        for (int i = 0; i < mCrmViewItemModel.getSize(); i++) {
            // The listeners use n to look up the item by position when the event fires.
            final int n = i;
            switch (mCrmViewItemModel.get(i).getType()) {
                case 1:
                    View vv = getLayoutInflater().inflate(R.layout.edittext_item, null);
                    TextView named = (TextView) vv.findViewById(R.id.edittext_item_name);
                    named.setText(mCrmViewItemModel.get(i).getName());
                    EditText e1 = (EditText) vv.findViewById(R.id.edittext_item_edit);
                    e1.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every change stores the whole text in the item, and send reads it
                            // back with getItemValue.
                            mCrmViewItemModel.get(n).setValue(s.toString());
                        }
                    });
                    // In edit mode the saved value is shown, and users whose id is not ownerId get
                    // a non-focusable field; a null ownerId also counts as a different user.
                    if (isshowvalue) {
                        System.out.println(mCrmViewItemModel.get(i).getValue() + "**");
                        e1.setText(mCrmViewItemModel.get(i).getValue());
                        if (!User.userid.equals(ownerId)) {
                            e1.setFocusable(false);
                        }
                    }

                    // Position 1 is the price row added in init; TYPE_CLASS_NUMBER without the
                    // decimal flag gives a digits-only keyboard.
                    if (n == 1) {
                        e1.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    editlayout.addView(vv);
                    break;
                case 2:
                    View v = getLayoutInflater().inflate(R.layout.edittag_item, null);
                    TextView name = (TextView) v.findViewById(R.id.edittag_item_name);
                    name.setText(mCrmViewItemModel.get(i).getName());
                    // check20 is reassigned for every tag row, so each listener and value text
                    // works through its own row's view and position.
                    check20 = (TextView) v.findViewById(R.id.edittag_item_check);
                    check20.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Remembers which tag row opened the list, so the list's item click
                            // can update it.
                            selectItemId = mCrmViewItemModel.get(n).getId();

                            // 从标签根据ID读取出数据
                            TagModel mTagModel = mCrmTagModel.getTagById(selectItemId);
                            if (mTagModel == null) {
                                toast("获取标签数据失败");
                                return;
                            }
                            // ad is null until handler code 2 creates it; an empty item list shows
                            // a toast and leaves the popup hidden.
                            if (ad == null || mTagModel.getItems().size() == 0) {
                                toast("没有获取到数据");
                                return;
                            }
                            ad.setList(mTagModel.getItems());
                            Animation JumpAnimation = AnimationUtils.loadAnimation(UiNewProduct.this, R.anim.in);
                            listview.setAnimation(JumpAnimation);
                            listview.setVisibility(View.VISIBLE);
                        }
                    });
                    // Registers the TextView so the list click can show the chosen item's name on
                    // it.
                    mCrmViewItemModel.get(n).setValueText(check20);
                    if (isshowvalue) {
                        // When the loaded tag is not found, break leaves the switch before
                        // addView, so this row is left out of the form.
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
                                // Non-owners see the saved choice but cannot open the picker from
                                // this row.
                                if (!User.userid.equals(ownerId)) {
                                    check20.setClickable(false);
                                }
                            }
                        }

                    }
                    editlayout.addView(v);
                    break;
                case 3:
                    View v14 = getLayoutInflater().inflate(R.layout.edittag_item, null);
                    TextView name14 = (TextView) v14.findViewById(R.id.edittag_item_name);
                    name14.setText(mCrmViewItemModel.get(i).getName());
                    final TextView check14 = (TextView) v14.findViewById(R.id.edittag_item_check);
                    // Date rows start with today's date from AppUtil.getdateymd.
                    check14.setText(AppUtil.getdateymd());
                    if (!isshowvalue) {
                        FindDate = AppUtil.getdateymd();
                        EstDate = AppUtil.getdateymd();
                    }

                    mCrmViewItemModel.get(n).setValueText(check14);
                    check14.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens on today's date from getdate, not on the row's
                            // current value.
                            selectItemId = mCrmViewItemModel.get(n).getId();
                            FragmentManager fm = getSupportFragmentManager();
                            CalendarDatePickerDialog.newInstance(new OnDateSetListener() {
                                        @Override
                                        public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear,
                                                              int dayOfMonth) {
                                            // monthOfYear is zero-based, so 0 becomes 1; months
                                            // and days are not zero-padded.
                                            time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                            check14.setText(time);
                                            mCrmViewItemModel.get(n).setValue(time);
                                        }

                                    }, sysyear, month, day)
                                    .show(fm, FRAG_TAG_DATE_PICKER);
                        }
                    });
                    // Edit mode shows the stored date and makes the view non-focusable for
                    // non-owners.
                    if (isshowvalue) {
                        check14.setText(mCrmViewItemModel.get(n).getValue());
                        if (!User.userid.equals(ownerId)) {
                            check14.setFocusable(false);
                        }
                    } else {
                        // In a new product today's date is stored in the model, so send includes
                        // it even when no date is picked.
                        mCrmViewItemModel.get(n).setValue(check14.getText().toString());
                    }
                    editlayout.addView(v14);
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uinewaddress_back:
                // Back first closes an open tag list and only finishes the screen when none is
                // showing.
                if (listview.getVisibility() == View.VISIBLE) {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiNewProduct.this, R.anim.out);
                    listview.setAnimation(hyperspaceJumpAnimation);
                    listview.setVisibility(View.GONE);

                } else {
                    finish();
                }
                break;
            case R.id.uinewaddress_send:
                // Keys Name, Price, Description, Tags and Fields form the request body for both
                // POST and PUT.
                final Map<String, Object> sendmap = new HashMap<String, Object>();
                sendmap.put("Name", mCrmViewItemModel.getItemValue("名称(必填)"));
                sendmap.put("Price", mCrmViewItemModel.getItemValue("单价(元)(必填)"));
                sendmap.put("Description", mCrmViewItemModel.getItemValue("描述"));
                sendmap.put("Tags", mCrmTagModel.getTagContent());
                sendmap.put("Fields", mCrmFieldModel.getFieldContent(mCrmViewItemModel));
                // Only name and price are required; an empty description is sent as it is.
                if (mCrmViewItemModel.getItemValue("名称(必填)").equals("")
                        || mCrmViewItemModel.getItemValue("单价(元)(必填)").equals("")) {
                    toast("请完成表单");
                    return;
                }

                // A null or "0" id creates the product with POST.
                if (id == null || id.equals("0")) {
                    showLoadBar();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                conn = new HttpClientUtil(C.api.addProduct);
                                String content = conn.post(sendmap);
                                if (content == null) {
                                    handler.sendEmptyMessage(-1);
                                    return;
                                }
                                JSONObject json = new JSONObject(content);
                                if (!json.getBoolean("Flag")) {
                                    Message m = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("data", json.getString("Content"));
                                    m.setData(b);
                                    m.what = 0;
                                    handler.sendMessage(m);
                                    return;

                                }
                                // Code 3 shows a success toast, sets result 5 and finishes.
                                handler.sendEmptyMessage(3);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    }).start();
                    // Returns so the PUT below is not also sent.
                    return;
                }
                showLoadBar();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Any other id updates the product with PUT to the addProduct endpoint
                            // with the id appended.
                            conn = new HttpClientUtil(C.api.addProduct + id);
                            String content = conn.put(sendmap);
                            if (content == null) {
                                handler.sendEmptyMessage(-1);
                                return;
                            }
                            JSONObject json = new JSONObject(content);
                            if (!json.getBoolean("Flag")) {
                                Message m = new Message();
                                Bundle b = new Bundle();
                                b.putString("data", json.getString("Content"));
                                m.setData(b);
                                m.what = 0;
                                handler.sendMessage(m);
                                return;

                            }
                            // Updates the cached product in CrmModel with the new name and price
                            // and puts tempname back on its first tag. When there is no cached
                            // entry or tag, the exception is only printed and the update still
                            // counts as success.
                            try {
                                ((Crm_Product_Model) CrmModel.getmodel().getmap().get(id))
                                        .setName((String) sendmap.get("Name"));
                                ((Crm_Product_Model) CrmModel.getmodel().getmap().get(id))
                                        .setPrice((String) sendmap.get("Price"));
                                ((Crm_Product_Model) CrmModel.getmodel().getmap().get(id)).getTags().get(0)
                                        .setItemValue(tempname);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * Hour and minute are stored too, but only sysyear, month and day feed the date picker.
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
     * Works like the back button: an open tag list is closed before the screen can be left.
     */
    @Override
    public void onBackPressed() {
        if (listview.getVisibility() == View.VISIBLE) {
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiNewProduct.this, R.anim.out);
            listview.setAnimation(hyperspaceJumpAnimation);
            listview.setVisibility(View.GONE);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so declaring these
     * after the methods that use them has no effect on their values.
     */
    private String FindDate = AppUtil.getdateymd();
    private String EstDate = AppUtil.getdateymd();
    private int sysyear;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int sec;

    /**
     * Worker threads only post codes here; all view changes happen in handleMessage on the thread
     * that created the handler.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            hideLoadBar();
            switch (msg.what) {
                case -1:
                case -2:
                    toast("网络错误");
                    break;
                case 0:
                    toast(msg.getData().getString("data"));
                    break;
                case 2:
                    // Code 2 scrolls to the top, creates the list adapter that tag rows need, and
                    // builds the form.
                    newaddress_rootlayout.scrollTo(0, 0);
                    ad = new CrmItemViewAdapter(UiNewProduct.this);
                    listview.setAdapter(ad);

                    getview();
                    if (isshowvalue) {
                        if (C.DBG)
                            System.out.println();
                        System.out.println(C.userId + "**" + ownerId);
                        if (!C.userId.equals(ownerId)) {
                            try {
                                for (int i = 0; i < edit.length; i++) {
                                    edit[i].setFocusable(false);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Submitting is allowed only now that the form and its models exist.
                    send.setClickable(true);
                    break;
                case 3:
                    // Both outcomes set result code 5 before finishing, so the caller gets the
                    // same code after an add or an edit.
                    if (isshowvalue) {
                        toast("修改产品成功");
                        setResult(5);
                    } else {
                        toast("添加产品成功");
                        setResult(5);
                    }

                    finish();
                    break;
            }
        }
    };
}
