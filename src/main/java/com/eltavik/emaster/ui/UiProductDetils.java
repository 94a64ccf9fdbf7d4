/*
 * Implements a product detail screen: a header with the product's price and unit, three tabbed
 * lists (follow-up records, contracts, addresses), and an input bar that posts text, voice, image
 * or file records against the product. Network work runs on plain threads through HttpClientUtil
 * and reports back through the handler, whose message codes either show an error toast or rebuild
 * adapters on the main thread. The product is read from the shared CrmModel map, and init() must
 * run only once that entry exists. Attachments flow from C.selectList through sendfile() to
 * sendRecard(), which gets a location and then calls sendContent() for the final post.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testimageloader.ExpandImageView;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.MyImgView.Info;
import com.eltavik.emaster.MyInterface.CrmFileGridInterface;
import com.eltavik.emaster.MyInterface.LocationInterface;
import com.eltavik.emaster.MyInterface.UploadFileCallBack;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_Contract_Adapter;
import com.eltavik.emaster.adapter.Crm_addresslist_Adapter;
import com.eltavik.emaster.adapter.Crm_chance_Adapter;
import com.eltavik.emaster.adapter.PhotoView_Adapter;
import com.eltavik.emaster.adapter.StringAdapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.ContractModel;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.Crm_Product_Model;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.Tag;
import com.eltavik.emaster.model.TagModel;
import com.eltavik.emaster.model.Tags;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.selecttupian.ui.LocalAlbum;
import com.eltavik.emaster.util.AfinalUploadFile;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.GetFileType;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.UploadFile;
import com.eltavik.emaster.voice.PressToSpeakListen;
import com.eltavik.emaster.widget.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles three kinds of event: its own view clicks, per-row callbacks from the
 * record adapter through myonclick, and the finished-recording callback from PressToSpeakListen
 * through doneRecord.
 */
public class UiProductDetils extends BaseUi implements
                             View.OnClickListener, UiClientDetailslistAdapter.clientdetailclick,
                             PressToSpeakListen.doneRecordListener {
    TextView Signtext1;
    TextView Signtext2;
    private String _id;
    String adcardRecordPath;
    Crm_addresslist_Adapter addressAd;
    PullToRefreshListView addresslistview;
    TextView addresstext1;
    TextView addresstext2;
    TextView back;
    Crm_chance_Adapter chanceAd;
    PullToRefreshListView chancelistview;
    UiClientDetailslistAdapter cldetad;
    private String clientId;
    LinearLayout clientSignlayout;
    LinearLayout client_details_address_layout;
    LinearLayout client_details_more_layout;
    TextView clientdetails_title;
    TextView clientdetails_trace;
    RelativeLayout clientlayout;
    LinearLayout clientrecordlayout;
    HttpClientUtil conn;
    Crm_Contract_Adapter contractAd;
    LinearLayout crm_file_layout;
    TextView crm_icon_Opportunity;
    TextView crm_icon_Record;
    TextView crm_icon_address;
    TextView crm_plus_file;
    TextView detailicon_text;
    FrameLayout detailiconlayout;
    EditText editmessage;
    FinalBitmap finbm;
    ImageView getfile;
    ImageView getimg;
    GridView gv;
    private ExpandImageView icon;
    InputMethodManager imm;
    JSONArray jsonarr;
    TextView label;
    ListView listview;
    ListView listviewcontract;
    Info mInfo;
    Crm_Product_Model mModel;
    View mParent;
    ViewPager mPhotoViewVP;
    TextView more;
    private String name;
    private String ownerId;
    PopupWindow p;
    TextView plus;
    PressToSpeakListen pressToSpeakListen;
    String recordPath;
    String recordTime;
    RelativeLayout recording_container;
    TextView recordtext1;
    TextView recordtext2;
    TextView right;
    TextView soundtext;
    ListView taglistview;
    LinearLayout tagview;
    ImageView takephoto;
    PullToRefreshListView uiDetaiContractList;
    RoundedImageView usericon;
    TextView usernametext;
    /**
     * recordlist is shared by the record adapter, by the RecordDetailes screen opened on item
     * click, and by onActivityResult, which looks up a record by the position passed back as "n".
     * sendContent inserts new records at index 0, so the newest record is listed first.
     */
    List<ClientRecord> recordlist = new ArrayList<ClientRecord>();
    /**
     * getaddresslistdata replaces this list with a new object on a non-appending load. Handler
     * message 2 therefore passes the current reference to addressAd rather than relying on the one
     * the adapter was built with.
     */
    List<Crm_address_model> addresslist = new ArrayList<Crm_address_model>();
    List<ContractModel> Contractlist = new ArrayList<ContractModel>();
    /**
     * relid holds the product's id. It is sent as RelId with posted records, used as the relid
     * filter of the record query, and appended to the status-update URL in getlabe.
     */
    String relid = "";
    String rezhuangtai = "";
    String username = "";
    String rezhuangtaiid = "";
    String kw = "";
    /**
     * page and size are only used to build the record query in initdata. The size of 10000000 with
     * page 1 lets one request ask for up to that many records.
     */
    int page = 1;
    String tagid = "";
    /**
     * These fields build the chance-list URL used by chancelistview's refresh listener. chancepage
     * starts at 0 and is reset to 0 on pull-down; pull-up increments it before the request, so the
     * first appended page is 1.
     */
    String chancekind = "3";
    String chancekw = "";
    String chancetagids = "";
    String chancesort = "0";
    int chancepage = 0;
    String chancesize = "100";
    /**
     * addresscount is only written into addresstext1 when message 0 arrives. addresspage is reset
     * to 0 by a replacing load and decremented when a load reports failure.
     */
    int addresscount = 0;
    String kind = "1";
    String addresskw = "";
    String addresstagids = "";
    String addresssort = "";
    int addresspage = 1;
    String size = "10000000";
    List<StringModel> taglist = new ArrayList<StringModel>();
    /**
     * in grows the photo overlay from zero to full size and out shrinks it back to zero. Both
     * pivot on the view's centre, at half its own width and height. init() sets each animation to
     * 300 ms.
     */
    Animation in = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    Animation out = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    String filePath = "";
    /**
     * buffer collects uploaded images as Name|Path|Thumb|^ per image. For images a and b it
     * becomes "a|pa|ta|^b|pb|tb|^". sendContent posts it as Images and then replaces it with an
     * empty buffer once the post completes.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * httpFilePath collects uploaded files as Name|Path|Size, with no separator between files.
     * sendContent posts it as Files and then resets it the same way it resets buffer.
     */
    StringBuffer httpFilePath = new StringBuffer();
    /**
     * tempImgjdon and tempFilejdon hold the JSON array text of the last upload batch. The success
     * handler in sendContent copies them onto the locally built record and then empties them.
     */
    String tempImgjdon = "";
    String tempFilejdon = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadBar();
            // Every message, error or success, closes both pull-to-refresh lists' header and
            // footer states, so no loading indicator stays up after a report. The null check
            // covers messages that arrive before initview has found these lists, such as a failure
            // in getDataById.
            if (addresslistview != null && chancelistview != null) {
                addresslistview.onPullDownRefreshComplete();
                addresslistview.onPullUpRefreshComplete();
                addresslistview.getFooterLoadingLayout().setVisibility(View.GONE);
                chancelistview.onPullDownRefreshComplete();
                chancelistview.onPullUpRefreshComplete();
                chancelistview.getFooterLoadingLayout().setVisibility(View.GONE);
            }

            // The codes are -3 for a server-side refusal with its text, -2 for a response that
            // failed to parse, -1 for no response, 0 for the first full load, 1 for appended
            // records and 2 for a changed address list.
            switch (msg.what) {
                case -3:
                    // The text comes from the Bundle key "data". getDataById fills it with the
                    // server's Content string when Flag is false.
                    toast(msg.getData().getString("data"));
                    error();
                    break;
                case -2:
                    toast("数据解析错误");
                    error();
                    break;
                case -1:
                    toast("网络连接失败");
                    error();
                    break;
                case 0:
                    // Message 0 follows initdata. It builds the record adapter with a grid-click
                    // handler, then the address and contract adapters, and fills the contract
                    // counter from Contractlist.size() and the address counter from addresscount.
                    cldetad = new UiClientDetailslistAdapter(UiProductDetils.this, recordlist, UiProductDetils.this, new CrmFileGridInterface() {
                        @Override
                        public void clickGridItem(final String path, String thum, final Info info, List<StringModel> infos, int index, final int type) {
                            // A type of 0 is an image tap. It keeps the tapped Info, shows the
                            // overlay with the in animation, and pages through all images in infos
                            // starting at the tapped index. Tapping a page calls onBackPressed,
                            // which plays the out animation.
                            switch (type) {
                                case 0:
                                    mInfo = info;
                                    mParent.setVisibility(View.VISIBLE);
                                    mParent.startAnimation(in);
                                    PhotoView_Adapter pageAd = new PhotoView_Adapter(UiProductDetils.this, infos, new PhotoView_Adapter.Click() {
                                        @Override
                                        public void click() {
                                            onBackPressed();
                                        }
                                    });
                                    mPhotoViewVP.setAdapter(pageAd);
                                    mPhotoViewVP.setCurrentItem(index);
                                    mPhotoViewVP.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    try {
                                        showLoadBar();
                                        FinalHttp fh = new FinalHttp();
                                        // A type of 1 is a file tap. The download is stored under
                                        // C.dircache with every "/" in the path replaced by "-",
                                        // so "docs/a/b.pdf" becomes "docs-a-b.pdf". Success
                                        // rebuilds the same name to open it.
                                        fh.download(path, C.dircache + path.replace("/", "-"), new AjaxCallBack() {
                                            @Override
                                            public void onLoading(long count, long current) {

                                            }

                                            @Override
                                            public void onSuccess(Object t) {
                                                hideLoadBar();
                                                File file = new File(C.dircache + path.replace("/", "-"));
                                                Intent intent = new Intent();
                                                // The file is opened with ACTION_VIEW using the MIME
                                                // type from GetFileType. FLAG_ACTIVITY_NEW_TASK is
                                                // added to the intent before it is started.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                String type = GetFileType.getMIMEType(file);
                                                intent.setDataAndType(Uri.fromFile(file), type);
                                                System.out.println(file.getPath() + "**" + type);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                                hideLoadBar();
                                                toast("网络连接失败");
                                            }

                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;

                                default:
                                    break;
                            }

                        }
                    });
                    listview.setAdapter(cldetad);
                    addressAd = new Crm_addresslist_Adapter(UiProductDetils.this, addresslist, UiProductDetils.this);
                    addresslistview.getRefreshableView().setAdapter(addressAd);
                    contractAd = new Crm_Contract_Adapter(UiProductDetils.this, Contractlist);
                    uiDetaiContractList.getRefreshableView().setAdapter(contractAd);
                    Signtext1.setText("" + Contractlist.size());
                    addresstext1.setText("" + addresscount);
                    break;
                case 1:
                    // Message 1 rebuilds only the record adapter, with the same image and file
                    // grid handling as message 0. getdata sends it after appending records.
                    cldetad = new UiClientDetailslistAdapter(UiProductDetils.this, recordlist, UiProductDetils.this, new CrmFileGridInterface() {
                        @Override
                        public void clickGridItem(final String path, String thum, final Info info, List<StringModel> infos, int index, final int type) {
                            switch (type) {
                                case 0:
                                    mInfo = info;
                                    mParent.setVisibility(View.VISIBLE);
                                    mParent.startAnimation(in);
                                    PhotoView_Adapter pageAd = new PhotoView_Adapter(UiProductDetils.this, infos, new PhotoView_Adapter.Click() {
                                        @Override
                                        public void click() {
                                            onBackPressed();
                                        }
                                    });
                                    mPhotoViewVP.setAdapter(pageAd);
                                    mPhotoViewVP.setCurrentItem(index);
                                    mPhotoViewVP.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    try {
                                        showLoadBar();
                                        FinalHttp fh = new FinalHttp();
                                        fh.download(path, C.dircache + path.replace("/", "-"), new AjaxCallBack() {
                                            @Override
                                            public void onLoading(long count, long current) {

                                            }

                                            @Override
                                            public void onSuccess(Object t) {
                                                hideLoadBar();
                                                File file = new File(C.dircache + path.replace("/", "-"));
                                                Intent intent = new Intent();
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                String type = GetFileType.getMIMEType(file);
                                                intent.setDataAndType(Uri.fromFile(file), type);
                                                System.out.println(file.getPath() + "**" + type);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                                hideLoadBar();
                                                toast("网络连接失败");
                                            }

                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    listview.setAdapter(cldetad);
                    break;
                case 2:

                    // Message 2 passes the current addresslist to the adapter, because a replacing
                    // load creates a new list object that the adapter would otherwise not see.
                    addressAd.setlist(addresslist);
                    break;
                default:
                    break;
            }
        }

        ;
    };
    protected ArrayList<Crm_Product_Model> chancelist = new ArrayList<Crm_Product_Model>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An "id" extra means the product is already in CrmModel's map, so init() runs at once.
        // Without it the "_id" extra is used to fetch the product first, and init() runs only
        // after the fetch stores it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_clientdetails);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent in = getIntent();
        _id = in.getStringExtra("id");
        if (_id == null) {
            _id = in.getStringExtra("_id");
            getDataById(_id);
        } else {
            init();
        }
    }

    /**
     * Issues a GET to C.api.addProduct plus the id on a new thread. A null response sends -1.
     * Otherwise Content is mapped to a Crm_Product_Model with Gson and stored in CrmModel's map
     * under the model's own id, and init() is posted to the UI thread. Any exception sends -2.
     * init() looks the model up by _id, so the stored id must equal the requested one.
     */
    void getDataById(final String id) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    conn = new HttpClientUtil(C.api.addProduct + id);
                    String userjson = conn.get();
                    if (userjson == null) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        JSONObject json = new JSONObject(userjson);
                        // When Flag is false, the server's Content text is sent as message -3 so
                        // the toast shows it.
                        if (!json.getBoolean("Flag")) {
                            Message m = new Message();
                            Bundle b = new Bundle();
                            b.putString("data", json.getString("Content"));
                            m.setData(b);
                            m.what = -3;
                            handler.sendMessage(m);

                        }
                        JSONObject jsonContent = json.getJSONObject("Content");
                        Crm_Product_Model model = getGson().fromJson(jsonContent.toString(),
                                Crm_Product_Model.class);
                        CrmModel.getmodel().getmap().put(model.getId(), model);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                init();
                            }
                        });
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        if (mParent == null) {
            super.onBackPressed();
            return;
        }
        if (mParent.getVisibility() == View.VISIBLE) {
            mParent.startAnimation(out);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requires CrmModel's map to hold a Crm_Product_Model under _id. It prepares the animations
     * and overlay views, copies ids and names from the model, runs initview(), fills the header
     * and tag list, attaches list listeners, and finally starts initdata().
     */
    void init() {
        in.setDuration(300);
        out.setDuration(300);
        // Hiding mParent in onAnimationEnd keeps the overlay on screen while it shrinks. Setting
        // it GONE before the animation would cut the animation short.
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mParent.setVisibility(View.GONE);
            }

        });
        mParent = findViewById(R.id.parent);
        mPhotoViewVP = (ViewPager) findViewById(R.id.photoView_pager);
        // relid is taken back from the model's own id. Every later lookup in the map, including
        // those in onResume, uses relid rather than _id.
        mModel = (Crm_Product_Model) CrmModel.getmodel().getmap().get(_id);
        relid = mModel.getId();
        // ownerId and clientId both take the owner's id. ownerId is passed to UiNewProduct, and
        // clientId is passed as "clientid" to UiSelectAddress.
        ownerId = mModel.getOwner().getId();
        clientId = mModel.getOwner().getId();
        name = ((Crm_Product_Model) CrmModel.getmodel().getmap().get(relid)).getName();
        username = ((Crm_Product_Model) CrmModel.getmodel().getmap().get(relid)).getName();
        initview();
        log(name);
        // Names longer than 10 characters are cut to their first 9 characters. A 12-character
        // name keeps characters 0 to 8. onResume() shortens differently, to 8 characters plus
        // "... ".
        if (name.length() > 10) {
            name = name.substring(0, 9);
        }
        // The header shows price and unit, as onResume() does (a product opened by a push is
        // loaded after onResume()).
        String text = mModel.getPrice() + "/" + mModel.getUnit();
        clientdetails_trace.setText(text);
        clientdetails_trace.setGravity(Gravity.CENTER_VERTICAL);
        clientdetails_trace.setBackgroundColor(Color.parseColor("#00000000"));
        clientdetails_trace.setTextColor(getResources().getColor(R.color.white));
        taglistview.setDividerHeight(0);
        // Picking a tag stores its id in tagid, which sendContent sends as Tags with the next
        // record. The tag panel is then hidden.
        taglistview.setAdapter(new StringAdapter(taglist, this));
        taglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tagid = taglist.get(position).getId();
                tagview.setVisibility(View.GONE);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                Bundle b = new Bundle();
                // The record travels serialized under "s" inside the bundle "b", and its list
                // position travels as "n". onActivityResult uses "n" to write the returned comment
                // count and praise state back to the same record.
                b.putSerializable("s", recordlist.get(position));
                in.putExtra("n", position);
                in.putExtra("b", b);
                in.setClass(UiProductDetils.this, RecordDetailes.class);
                // The request code is 0, which none of the other requests use.
                startActivityForResult(in, 0);

            }

        });
        editmessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initdata();
    }

    void initview() {
        // Hides the record-button and attention layouts that the shared layout provides but this
        // screen does not use.
        findViewById(R.id.clientrecordbutton_layout).setVisibility(View.GONE);
        crm_file_layout = (LinearLayout) findViewById(R.id.crm_files_layout);
        crm_plus_file = (TextView) findViewById(R.id.crm_plus_file);
        crm_plus_file.setTypeface(gettypeface());
        crm_plus_file.setOnClickListener(this);
        getimg = (ImageView) findViewById(R.id.getimg);
        getfile = (ImageView) findViewById(R.id.getfile);
        takephoto = (ImageView) findViewById(R.id.takephone);
        getfile.setOnClickListener(this);
        getimg.setOnClickListener(this);
        takephoto.setOnClickListener(this);
        findViewById(R.id.crm_attention_layout).setVisibility(View.GONE);
        findViewById(R.id.clientdetails_tracelayout).setBackgroundColor(Color.parseColor("#00000000"));
        tagview = (LinearLayout) findViewById(R.id.tagview);
        taglistview = (ListView) findViewById(R.id.taglist);
        back = (TextView) findViewById(R.id.UiClientDetailslist_back);

        listview = (ListView) findViewById(R.id.uiclientdetailslist);

        detailiconlayout = (FrameLayout) findViewById(R.id.detailiconlayout);
        detailiconlayout.setVisibility(View.VISIBLE);

        clientrecordlayout = (LinearLayout) findViewById(R.id.clientrecordlayout);
        clientrecordlayout.setBackgroundColor(getResources().getColor(R.color.white));

        clientSignlayout = (LinearLayout) findViewById(R.id.clientSignlayout);
        Signtext1 = (TextView) findViewById(R.id.Signtext1);
        Signtext2 = (TextView) findViewById(R.id.Signtext2);
        crm_icon_Opportunity = (TextView) findViewById(R.id.clientdetails_Opportunity);
        Signtext2.setText("合同");
        // Signtext2 labels the second tab with the contract text, and that tab shows
        // uiDetaiContractList.
        uiDetaiContractList = (PullToRefreshListView) findViewById(R.id.uiclientdetaicontractlslist);
        right = (TextView) findViewById(R.id.clientdetails_right);
        usernametext = (TextView) findViewById(R.id.thisusername);
        icon = ((ExpandImageView) findViewById(R.id.detailicon));
        detailicon_text = (TextView) findViewById(R.id.detailicon_text);
        detailicon_text.setText(R.string.crm_Opportunity);
        detailicon_text.setTypeface(gettypeface());
        detailicon_text.setVisibility(View.VISIBLE);
        // The round photo view is hidden, and detailicon_text shows an icon-font glyph in its
        // place.
        icon.setVisibility(View.GONE);
        usernametext.setText(username);
        addresslistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconaddressslist);
        // Both pull-to-refresh lists load more by scrolling to the end rather than by pulling up.
        // setPullLoadEnabled(false) and setScrollLoadEnabled(true) set this.
        addresslistview.setPullLoadEnabled(false);
        addresslistview.setScrollLoadEnabled(true);

        clientdetails_trace = (TextView) findViewById(R.id.clientdetails_trace);
        usericon = (RoundedImageView) findViewById(R.id.imageView1);

        recordtext1 = (TextView) findViewById(R.id.recordtext1);
        recordtext2 = (TextView) findViewById(R.id.recordtext2);

        addresstext1 = (TextView) findViewById(R.id.clientdetails_address_text1);
        addresstext2 = (TextView) findViewById(R.id.clientdetails_address_text2);

        crm_icon_address = (TextView) findViewById(R.id.clientdetails_address);

        // The starting colours mark the record tab as selected, with blue text, and the other two
        // tabs as unselected, with black text. This matches what initclicklayout applies when the
        // record tab is tapped.
        recordtext1.setTextColor(getResources().getColor(R.color.bule_title));
        recordtext2.setTextColor(getResources().getColor(R.color.bule_title));
        Signtext1.setTextColor(getResources().getColor(R.color.black_1));
        Signtext2.setTextColor(getResources().getColor(R.color.black_1));
        addresstext2.setTextColor(getResources().getColor(R.color.black_1));
        addresstext1.setTextColor(getResources().getColor(R.color.black_1));
        crm_icon_address.setTextColor(getResources().getColor(R.color.black_1));

        crm_icon_Record = (TextView) findViewById(R.id.clientdetails_Record);
        crm_icon_Record.setTextColor(getResources().getColor(R.color.bule_title));
        client_details_address_layout = (LinearLayout) findViewById(R.id.clientaddresslayout);

        clientlayout = (RelativeLayout) findViewById(R.id.clientlayout);
        crm_icon_Opportunity.setTextColor(getResources().getColor(R.color.black_1));
        more = (TextView) findViewById(R.id.UiClientDetailslist_more);
        more.setVisibility(View.GONE);

        chancelistview = (PullToRefreshListView) findViewById(R.id.uiclientdetaiconchancelist);
        chancelistview.setPullLoadEnabled(false);
        chancelistview.setScrollLoadEnabled(true);
        more.setText(R.string.crm_mune);
        clientlayout.setOnClickListener(this);
        editmessage = (EditText) findViewById(R.id.editmessage);
        label = (TextView) findViewById(R.id.crm_label);
        plus = (TextView) findViewById(R.id.crm_plus);
        label.setText(R.string.crm_Label);
        client_details_address_layout.setOnClickListener(this);
        crm_icon_Record.setText(R.string.crm_Record);
        crm_icon_Opportunity.setText(R.string.crm_Opportunity);
        crm_icon_address.setText(R.string.crm_address);
        back.setText(R.string.back);

        clientdetails_title = (TextView) findViewById(R.id.clientdetails_title);
        clientdetails_title.setText("产品详情");
        client_details_more_layout = (LinearLayout) findViewById(R.id.client_details_more_layout);
        client_details_more_layout.setOnClickListener(this);
        clientdetails_title.setOnClickListener(this);
        clientSignlayout.setOnClickListener(this);
        client_details_more_layout.setVisibility(View.GONE);
        more.setOnClickListener(this);
        label.setOnClickListener(this);
        plus.setOnClickListener(this);
        plus.setText(R.string.keyborad);
        plus.setTypeface(AppUtil.gettypeface(this));
        soundtext = (TextView) findViewById(R.id.soundtext);
        // An empty editor only shows a toast. Non-empty text shows the load bar and starts the
        // location-then-post chain. Returning false leaves the editor action to its default
        // handling as well.
        editmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {

                if (editmessage.getText().toString().equals("")) {
                    toast("请填写内容");
                } else {
                    showLoadBar();
                    sendRecard();

                }
                return false;
            }
        });
        recording_container = (RelativeLayout) findViewById(R.id.recording_container);
        // The empty listener makes the recording overlay clickable, so it consumes taps while it
        // is shown instead of passing them to the views beneath.
        recording_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Holding soundtext drives PressToSpeakListen, which is given the plus button, the hint
        // text, the mic image and the overlay. When a recording finishes it calls doneRecord on
        // this activity.
        pressToSpeakListen = new PressToSpeakListen(this, plus, (TextView) findViewById(R.id.recording_hint),
                (ImageView) findViewById(R.id.mic_image), recording_container);
        soundtext.setOnTouchListener(pressToSpeakListen);
        pressToSpeakListen.setDoneRecordListener(this);

        clientrecordlayout.setOnClickListener(this);

        back.setOnClickListener(this);
        settexttypeface(back, more, right, clientdetails_trace, label, crm_icon_Record, crm_icon_address,
                crm_icon_Opportunity);
        addresslistview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                // Each address row opens UiAddressDetails with that address's id.
                in.putExtra("id", addresslist.get(position).getId());
                in.setClass(UiProductDetils.this, UiAddressDetails.class);
                startActivity(in);
            }

        });
        addresslistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });
        // Pull-down resets chancepage to 0 and reloads with isup false, which replaces
        // addresslist. Pull-up increments chancepage, shows the footer and appends. With kind 3,
        // size 100 and page 2 the query part reads "kind=3&sort=1&kw=&size=100&page=2".
        chancelistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                chancepage = 0;
                getaddresslistdata(false, C.api.crmchancelist + "kind=" + chancekind + "&sort=1&kw=&size=" + chancesize
                        + "&page=" + chancepage);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                chancepage++;
                chancelistview.getFooterLoadingLayout().setVisibility(View.VISIBLE);
                getaddresslistdata(true, C.api.crmchancelist + "kind=" + chancekind + "&sort=1&kw=&size=" + chancesize
                        + "&page=" + chancepage);
            }

        });

        uiDetaiContractList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                // Each contract row opens UiContractDetails with that contract's id.
                in.putExtra("id", Contractlist.get(position).getId());
                in.setClass(UiProductDetils.this, UiContractDetails.class);
                startActivity(in);
            }

        });
    }

    /**
     * Runs three GETs one after another on a single thread: the product's records, the record
     * tags, and the status tags of type 1. The load bar shown here is hidden by whichever handler
     * message ends the run. A null first response sends -1 and skips the tag requests.
     */
    void initdata() {
        showLoadBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    conn = new HttpClientUtil(C.api.getclientRecord
                            + "relid=" + relid + "&kw=&size=" + size + "&page=" + page);
                    String content = conn.get();
                    if (content != null) {
                        JSONObject json = new JSONObject(content);
                        if (json.getBoolean("Flag")) {
                            final JSONObject jsoncontent = json.getJSONObject("Content");
                            final JSONArray temparr = jsoncontent.getJSONArray("List");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The record count is set through runOnUiThread because this
                                    // code runs on the worker thread.
                                    recordtext1.setText("" + temparr.length());
                                }
                            });
                            // The list is cleared before refilling, so calling initdata again
                            // after an edit (result code 5) does not duplicate records.
                            recordlist.clear();
                            for (int i = 0; i < temparr.length(); i++) {
                                JSONObject temp = temparr.getJSONObject(i);
                                String tagid = "";
                                // Only the first tag of a record is kept. A record with no tags
                                // keeps an empty tagid.
                                JSONArray ids = temp.getJSONArray("Tags");
                                if (ids.length() > 0) {
                                    tagid = ids.getJSONObject(0).getString("Id");
                                }

                                ClientRecord cr = new ClientRecord(temp.getString("Id"), temp.getString("Date"),
                                        temp.getJSONObject("Location").getString("Address"), temp.getJSONObject("Voice")
                                        .getString("Path"), temp.getJSONObject("Voice").getString("Timer"),
                                        temp.getBoolean("IsTop"), temp.getString("Text"), temp.getJSONObject("Count")
                                        .getInt("Reply"), temp.getJSONObject("Count").getInt("Top"), User.username,
                                        tagid, temp.getString("CreatorId"));
                                // Imgs and Files are kept as raw JSON text on the record, for the
                                // adapter's image and file grids.
                                cr.setImgJson(temp.getString("Imgs"));
                                cr.setFileJson(temp.getString("Files"));
                                cr.setDevice(temp.getJSONObject("Device").getString("Mode"));
                                log("手机标示：", cr.getDevice() + "***");
                                temp.getJSONArray("Imgs");
                                recordlist.add(cr);
                            }
                        }

                        conn = new HttpClientUtil(C.api.Recordtag);
                        String contetn = conn.get();
                        JSONObject j = new JSONObject(contetn);
                        if (j.getBoolean("Flag")) {
                            JSONObject jj = j.getJSONObject("Content");
                            JSONArray item = jj.getJSONArray("Items");
                            // taglist feeds the tag picker in the input bar, and each id and name
                            // pair is also registered through AppUtil.settagmap.
                            taglist.clear();
                            for (int i = 0; i < item.length(); i++) {
                                taglist.add(new StringModel(item.getJSONObject(i).getString("Id"), item.getJSONObject(i)
                                        .getString("Name")));
                                AppUtil.settagmap(item.getJSONObject(i).getString("Id"),
                                        item.getJSONObject(i).getString("Name"));
                            }
                        }
                        conn = new HttpClientUtil(C.api.gettag + "type=" + 1
                                + "&kw=");
                        String contenttag = conn.get();
                        if (contenttag != null) {
                            JSONObject tagjson = new JSONObject(contenttag);
                            if (tagjson.getBoolean("Flag")) {
                                JSONArray jsonarray = tagjson.getJSONArray("Content");
                                Tag.list.clear();
                                // Only the first group in Content is read. Tag.list was just
                                // cleared, so its size check passes and that group's items become
                                // the status list shown by getlabe.
                                for (int i = 0; i < 1; i++) {
                                    JSONObject tagj = jsonarray.getJSONObject(i);

                                    TagModel tag = new TagModel();
                                    tag.setId(tagj.getString("Id"));
                                    tag.setName(tagj.getString("Name"));
                                    List<StringModel> templist = new ArrayList<StringModel>();
                                    JSONArray ja = tagj.getJSONArray("Items");
                                    for (int k = 0; k < ja.length(); k++) {
                                        templist.add(new StringModel(ja.getJSONObject(k).getString("Id"), ja
                                                .getJSONObject(k).getString("Name")));
                                    }
                                    if (Tag.list.size() == 0) {
                                        Tag.list.addAll(templist);
                                    }
                                }
                            }
                        }
                        // Message 0 is sent whenever the first response is non-null and nothing
                        // throws, even if that response's Flag was false, so the adapters are
                        // still built, possibly over an empty list.
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessage(-2);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        }).start();

    }

    /**
     * Loads one page from url into addresslist on a new thread. isup true appends; false starts a
     * fresh list and resets addresspage to 0. On success it sends message 2. A false Flag sends -2
     * and a null response sends -1, and both decrement addresspage.
     */
    void getaddresslistdata(final boolean isup, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    conn = new HttpClientUtil(url);
                    String addresscontent = conn.get();
                    if (addresscontent != null) {
                        JSONObject addressjson = new JSONObject(addresscontent);
                        if (addressjson.getBoolean("Flag")) {
                            JSONObject jsoncontent = addressjson.getJSONObject("Content");
                            JSONArray addressarray = jsoncontent.getJSONArray("List");
                            if (!isup) {
                                addresspage = 0;
                                // A new list object is created, not just cleared, which is why
                                // message 2 hands the reference back to the adapter.
                                addresslist = new ArrayList<Crm_address_model>();
                                addresslist.clear();
                            }
                            for (int i = 0; i < addressarray.length(); i++) {
                                JSONObject temp = addressarray.getJSONObject(i);
                                addresslist.add(new Crm_address_model(temp.getString("Id"), temp.getString("Name"),
                                        temp.getString("EnName"), temp.getString("Job"), temp.getString("Com"), temp
                                        .getString("Avatar"), temp.getJSONObject("Link").getString("Tel"),
                                        temp.getJSONObject("Link").getString("Mobile"), temp.getJSONObject("Link")
                                        .getString("Email"), temp.getJSONObject("Link").getString("Weixin"),
                                        temp.getJSONObject("Link").getString("Weibo"), temp.getJSONObject("Link")
                                        .getString("Qq")));
                            }
                            handler.sendEmptyMessage(2);
                        } else {
                            addresspage--;
                            handler.sendEmptyMessage(-2);
                        }
                    } else {
                        addresspage--;
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }

    /**
     * Fetches records from the given url and appends them to recordlist without clearing it, then
     * sends message 1 so the adapter is rebuilt. Unlike initdata, it reads Content directly as the
     * record array.
     */
    void getdata(final String url) {
        showLoadBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    conn = new HttpClientUtil(url);
                    String content = conn.get();
                    if (content != null) {
                        JSONObject json = new JSONObject(content);
                        if (json.getBoolean("Flag")) {
                            final JSONArray jsoncontent = json.getJSONArray("Content");

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    recordtext1.setText("" + jsoncontent.length());
                                }
                            });

                            for (int i = 0; i < jsoncontent.length(); i++) {
                                JSONObject temp = jsoncontent.getJSONObject(i);
                                String tagid = "";
                                JSONArray ids = temp.getJSONArray("Tags");
                                if (ids.length() > 0) {
                                    tagid = ids.getJSONObject(0).getString("Id");
                                }

                                ClientRecord cr = new ClientRecord(temp.getString("Id"), temp.getString("Date"),
                                        temp.getJSONObject("Location").getString("Address"), temp.getJSONObject("Voice")
                                        .getString("Path"), temp.getJSONObject("Voice").getString("Timer"),
                                        temp.getBoolean("IsTop"), temp.getString("Text"), temp.getJSONObject("Count")
                                        .getInt("Reply"), temp.getJSONObject("Count").getInt("Top"), "张三",
                                        tagid, temp.getString("CreatorId"));
                                cr.setDevice(temp.getJSONObject("Device").getString("Mode"));
                                log("手机标示：", cr.getDevice() + "***");
                                temp.getJSONArray("Imgs");

                                recordlist.add(cr);

                            }
                        }
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(-2);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }

        }).start();

    }

    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            case R.id.takephone:
                Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // 创建文件
                File f = new File(Environment.getExternalStorageDirectory() + "/superspace.jpg");

                // A photo left over from an earlier capture is deleted, so the existence check
                // under request code 8 only passes when the camera writes a new file.
                if (f.exists()) {
                    f.delete();
                }
                // 如果有sd卡
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 指定拍照后照片的路径
                    intent_photo.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                    "superspace.jpg")));
                    // The camera writes to the fixed file superspace.jpg on external storage.
                    // Request code 8 returns to onActivityResult, which queues and uploads that
                    // file.
                    startActivityForResult(intent_photo, 8);
                    // 8为自定义的变量
                } else {
                    Toast.makeText(this, "sd不存在", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.getimg:
                // Request code 7 returns to onActivityResult, which uploads whatever paths
                // C.selectList holds as images.
                Intent intent = new Intent(this, LocalAlbum.class);
                startActivityForResult(intent, 7);
                break;

            case R.id.editmessage:
                crm_file_layout.setVisibility(View.GONE);
                break;
            case R.id.UiClientDetailslist_back:
                this.finish();
                break;
            case R.id.UiClientDetailslist_more:
                // Builds the menu popup at full width and shows it below the title's parent view.
                getpopwindows(gettitlepopview(), true);
                if (p.isShowing()) {
                    p.dismiss();
                } else {
                    p.showAsDropDown((View) clientdetails_title.getParent());
                }
                break;

            case R.id.clientlayout:
                in = new Intent();
                in.putExtra("id", relid);
                in.putExtra("ownerId", ownerId);
                in.setClass(this, UiNewProduct.class); //新建或编辑产品
                startActivityForResult(in, 5);
                break;
            case R.id.clientdetails_trace:
                // Builds the status list popup, sized from clientdetails_trace, and shows it below
                // that header.
                getpopwindows(getlabe(), false);
                if (p.isShowing()) {
                    p.dismiss();
                } else {
                    p.showAsDropDown(clientdetails_trace);
                }
                break;
            case R.id.clientrecordlayout:
                // The selected tab's group comes first, followed by the two other tabs' groups.
                // Each group has four views: two counter texts, an icon text and the container.
                // The matching list becomes visible and the other three are hidden.
                initclicklayout(recordtext1, recordtext2, crm_icon_Record, clientrecordlayout, Signtext1,
                        Signtext2, crm_icon_Opportunity, clientSignlayout, addresstext1, addresstext2, crm_icon_address,
                        client_details_address_layout);
                listview.setVisibility(View.VISIBLE);
                addresslistview.setVisibility(View.GONE);
                chancelistview.setVisibility(View.GONE);
                uiDetaiContractList.setVisibility(View.GONE);
                break;
            case R.id.clientSignlayout:
                initclicklayout(Signtext1, Signtext2, crm_icon_Opportunity, clientSignlayout, recordtext1,
                        recordtext2, crm_icon_Record, clientrecordlayout, addresstext1, addresstext2, crm_icon_address,
                        client_details_address_layout);

                listview.setVisibility(View.GONE);
                chancelistview.setVisibility(View.GONE);
                addresslistview.setVisibility(View.GONE);
                uiDetaiContractList.setVisibility(View.VISIBLE);
                break;
            case R.id.clientaddresslayout:
                initclicklayout(addresstext1, addresstext2, crm_icon_address, client_details_address_layout,
                        Signtext1, Signtext2, crm_icon_Opportunity, clientSignlayout, recordtext1, recordtext2,
                        crm_icon_Record, clientrecordlayout);
                addresslistview.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                chancelistview.setVisibility(View.GONE);
                uiDetaiContractList.setVisibility(View.GONE);
                break;
            case R.id.crm_label:
                // Shows or hides the tag picker panel.
                if (tagview.getVisibility() == View.VISIBLE) {
                    tagview.setVisibility(View.GONE);
                } else {
                    tagview.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.crm_plus_file:
                // Hides the soft keyboard before showing or hiding the attachment panel.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

                if (crm_file_layout.getVisibility() == View.VISIBLE) {
                    crm_file_layout.setVisibility(View.GONE);
                } else {
                    crm_file_layout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.crm_plus:
                // Switches the input bar between the hold-to-talk text and the text editor. The
                // inner checks read the visibility just set, so showing the editor always toggles
                // the keyboard and showing soundtext always hides it. The button's label swaps
                // between the two glyphs.
                crm_file_layout.setVisibility(View.GONE);

                if (soundtext.getVisibility() == View.VISIBLE) {
                    soundtext.setVisibility(View.GONE);
                    editmessage.setVisibility(View.VISIBLE);
                    editmessage.setFocusable(true);
                    editmessage.requestFocus();

                    plus.setText(R.string.recorddown);
                    if (editmessage.getVisibility() == View.VISIBLE) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 自动弹出键盘
                    } else {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 强制隐藏键盘
                    }
                } else {
                    soundtext.setVisibility(View.VISIBLE);
                    editmessage.setVisibility(View.GONE);
                    plus.setText(R.string.keyborad);
                    if (editmessage.getVisibility() == View.VISIBLE) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 自动弹出键盘
                    } else {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 强制隐藏键盘
                    }
                }
                break;
            case R.id.getfile:
                // Opens UiExplorerFile on /sdcard under request code 6. The chosen file's path
                // comes back as the result's data Uri.
                Intent fileIntent = new Intent(this, UiExplorerFile.class);
                fileIntent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
                startActivityForResult(fileIntent, 6);
                break;

            default:
                break;
        }

        // 点击跟进记录ListView之外的区域，底层布局消失，点击跟进记录时底层布局显示
        if (listview.getVisibility() == View.VISIBLE) {
            findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edit_layout).setVisibility(View.GONE);
            findViewById(R.id.crm_files_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the record body from the editor text, uploaded image and file strings, tag, location,
     * device and voice, then POSTs it to C.api.Record on a new thread. On success it builds a
     * local ClientRecord from the returned Id and puts it first in the list. On failure it shows a
     * toast or calls sendFailed.
     */
    private void sendContent() {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("Files", httpFilePath.toString());
        map.put("Images", buffer.toString());
        map.put("Type", "1");
        map.put("RelId", relid);
        map.put("Text", editmessage.getText().toString());
        map.put("Tags", "");
        map.put("Location", "");
        map.put("Device", Device);
        // recordPath is only set after a voice upload, so a text or attachment post sends an empty
        // Voice. A voice shorter than 1000 by recordTime is rejected before any request is made.
        if (recordPath != null) {
            if (Integer.parseInt(recordTime) < 1000) {
                toast("录音时间太短");
                return;
            }
            map.put("Voice", recordPath + "|" + recordTime);

        } else {

            map.put("Voice", "");
        }
        // Tags and Location were first set to empty and are now overwritten, because a map keeps
        // only the last value per key. Location is sent as coords|Address|IP.
        map.put("Tags", tagid);
        map.put("Location", coords + "|" + Address + "|" + IP);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    conn = new HttpClientUtil(C.api.Record);
                    String content = conn.post(map);
                    // The upload strings and C.selectList are reset as soon as the post returns,
                    // whatever its outcome, so the next record starts with no attachments.
                    buffer = new StringBuffer();
                    httpFilePath = new StringBuffer();

                    C.selectList.clear();
                    if (content != null) {
                        final JSONObject json = new JSONObject(content);
                        if (json.getBoolean("Flag")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast("成功");
                                    try {
                                        // The local record reuses the editor text, so it must be
                                        // built before editmessage is cleared. Its attachment JSON
                                        // comes from the last upload batch and is then reset.
                                        ClientRecord cr = new ClientRecord(json.getString("Id"), "",
                                                DeviceType, "", "", false, editmessage.getText().toString(), 0, 0,
                                                User.username, tagid, User.userid);
                                        cr.setFileJson(tempFilejdon);
                                        tempFilejdon = "";
                                        filePath = "";
                                        cr.setImgJson(tempImgjdon);
                                        tempImgjdon = "";
                                        cr.setAddress(Address);
                                        cr.setVoicetime(recordTime);
                                        cr.setVoive(adcardRecordPath);
                                        cr.setDevice(DeviceType);
                                        recordlist.add(0, cr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Clearing both voice paths keeps the next post from resending
                                    // this recording.
                                    recordPath = null;
                                    adcardRecordPath = null;
                                    cldetad.setlist(recordlist);
                                    editmessage.setText("");

                                    hideLoadBar();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    toast("失败");
                                    hideLoadBar();
                                }
                            });
                        }
                    } else {
                        sendFailed();
                    }
                } catch (Exception e) {
                    sendFailed();
                }
            }
        }).start();
    }


    /**
     * Builds the vertical menu with three items. Add contact opens UiSelectAddress and new
     * contract opens UiNewContract, each with the product id and name under request code 5. Cancel
     * only closes the popup.
     */
    View gettitlepopview() {
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.addView(getpopitem(R.string.crm_newOpportunity, "添加联系人", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(UiProductDetils.this, UiSelectAddress.class);
                in.putExtra("id", "0");
                in.putExtra("cid", relid);
                in.putExtra("chanceid", relid);
                in.putExtra("clientid", clientId);
                in.putExtra("chancename", username);
                startActivityForResult(in, 5);
                p.dismiss();

            }
        }));
        l.addView(getpopitem(R.string.crm_newaddres, "新建合同", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(UiProductDetils.this, UiNewContract.class);
                in.putExtra("id", "0");
                in.putExtra("cid", relid);
                in.putExtra("chanceid", relid);
                in.putExtra("chancename", username);
                startActivityForResult(in, 5);
                p.dismiss();
            }
        }));
        l.addView(getpopitem(R.string.crm_cancel, "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                p.dismiss();
            }
        }));
        return l;
    }

    /**
     * GETs C.api.Client plus relid on a new thread and copies the client fields into a local map.
     * If the result carries tags, it writes the first tag's TagId and the down-arrow text into
     * clientdetails_trace. Exceptions are only printed.
     */
    void getclientdata() {
        final Map<String, Object> usermap = new HashMap<String, Object>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    conn = new HttpClientUtil(C.api.Client + relid);
                    String userjson = conn.get();
                    if (userjson != null) {
                        JSONObject j = new JSONObject(userjson);
                        if (j.getBoolean("Flag")) {
                            JSONObject jj = j.getJSONObject("Content");
                            usermap.put("Id", jj.getString("Id"));
                            usermap.put("ShortName", jj.getString("ShortName"));
                            usermap.put("FullName", jj.getString("FullName"));
                            usermap.put("OwnerId", jj.getString("OwnerId"));
                            usermap.put("Address", jj.getString("Address"));
                            usermap.put("Website", jj.getString("Website"));
                            usermap.put("CustNo", jj.getString("CustNo"));
                            usermap.put("Desc", jj.getString("Desc"));
                            usermap.put("Create", jj.getJSONObject("Date").getString("Create"));
                            usermap.put("LastEdit", jj.getJSONObject("Date").getString("LastEdit"));
                            JSONArray tags = jj.getJSONArray("Tags");
                            if (tags.length() > 0) {
                                clientdetails_trace
                                        .setText(tags.getJSONObject(0).getString("TagId") + "  " + getResources().getString(R.string.crm_down));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Returns a ListView of Tag.list for the status popup. Picking an entry closes the popup and
     * POSTs an empty body to change the product's state. On success the header shows the chosen
     * name; a false Flag toasts the server's Content text.
     */
    View getlabe() {
        ListView l = new ListView(this);
        l.setAdapter(new StringAdapter(Tag.list, this));
        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                p.dismiss();
                final Map<String, Object> usermap = new HashMap<String, Object>();

                showLoadBar();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // For relid "p1" and a chosen tag id "t2" the URL is reclientzhuangtai
                            // + "p1?state=t2&old=" + rezhuangtaiid. The state travels in the
                            // query, so the posted map stays empty.
                            conn = new HttpClientUtil(C.api.reclientzhuangtai
                                    + relid + "?state=" + Tag.list.get(position).getId() + "&old=" + rezhuangtaiid);
                            String re = conn.post(usermap);
                            if (re != null) {
                                final JSONObject json;
                                try {
                                    json = new JSONObject(re);
                                    if (json.getBoolean("Flag")) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                toast("修改成功");
                                                clientdetails_trace.setText(Tag.list.get(position).getName() + "  "
                                                        + getResources().getString(R.string.crm_down));
                                                hideLoadBar();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    toast(json.getString("Content"));
                                                    hideLoadBar();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // Parse failures and null responses go through the handler, so
                                    // its toast and load-bar handling apply. Other exceptions are
                                    // only printed.
                                    handler.sendEmptyMessage(-2);
                                    e.printStackTrace();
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

        });
        return l;
    }

    /**
     * Creates a new PopupWindow in p on every call. isfull gives full width with content height.
     * Otherwise the window takes clientdetails_trace's size with five times its height, so a
     * 200×40 header gives a 200×200 popup.
     */
    void getpopwindows(View l, boolean isfull) {
        if (isfull) {
            p = new PopupWindow(l, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            p = new PopupWindow(l, clientdetails_trace.getWidth(), clientdetails_trace.getHeight() * 5);
        }
        // Focusable and outside-touchable let a tap outside the popup close it.
        p.setFocusable(true);
        p.setOutsideTouchable(true);
        // 要为popWindow设置一个背景才有效
        PaintDrawable d = new PaintDrawable();
        d.setAlpha(5);
        p.setBackgroundDrawable(d);
    }

    /**
     * Inflates one popup row with the given label. An id of 0 leaves the icon text empty. Any
     * other id is treated as a string resource shown in the icon typeface.
     */
    View getpopitem(int id, String s, View.OnClickListener li) {
        View v = getLayoutInflater().inflate(R.layout.item_popwindows, null);
        TextView t2 = (TextView) v.findViewById(R.id.pop_item_text);
        TextView img1 = (TextView) v.findViewById(R.id.pop_item_img);
        t2.setText(s);
        if (id != 0) {
            img1.setText(id);
            img1.setTypeface(AppUtil.gettypeface(this));
        }
        v.setOnClickListener(li);
        return v;
    }

    /**
     * Expects groups of four views, three TextViews and then a container, with the selected group
     * first. For twelve views, group 0 turns blue and v[3] white; at i = 3 and i = 7 the next
     * group turns black with a white container; at i = 11 nothing follows.
     */
    void initclicklayout(View... v) {
        ((TextView) v[0]).setTextColor(getResources().getColor(R.color.bule_title));
        ((TextView) v[1]).setTextColor(getResources().getColor(R.color.bule_title));
        ((TextView) v[2]).setTextColor(getResources().getColor(R.color.bule_title));
        v[3].setBackgroundColor(getResources().getColor(R.color.white));
        for (int i = 0; i < v.length; i++) {
            if ((i + 1) % 4 == 0) {
                if (i < v.length - 1) {
                    ((TextView) v[i + 1]).setTextColor(getResources().getColor(R.color.black_1));
                    ((TextView) v[i + 2]).setTextColor(getResources().getColor(R.color.black_1));
                    ((TextView) v[i + 3]).setTextColor(getResources().getColor(R.color.black_1));
                    v[i + 4].setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }
    }

    @Override
    public void myonclick(final View v, final int n, final List<ClientRecord> list) {
        View view = null;
        // The row view is found by subtracting the first visible position from n. For n = 7 with
        // rows 5 to 9 on screen this is child 2. Rows off screen have no child view.
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int lastVisiblePosition = listview.getLastVisiblePosition();
        if (n >= firstVisiblePosition && n <= lastVisiblePosition) {
            view = listview.getChildAt(n - firstVisiblePosition);
        }
        final TextView tt = (TextView) view.findViewById(R.id.ui_clientdetail_praisecum);
        switch (v.getId()) {
            case R.id.ui_clientdetail_praise:
                // A record already praised is un-praised with istop=0 and its count drops by one.
                // Otherwise istop=1 is sent and the count rises by one. The local flag and button
                // text change only when the server's Flag is true.
                if (list.get(n).isIspraise()) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                conn = new HttpClientUtil(C.api.top + list.get(n).getId()
                                        + "?istop=0");
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("istop", 0);
                                String content = conn.post(map);
                                if (content != null) {
                                    JSONObject j = new JSONObject(content);
                                    if (j.getBoolean("Flag")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((TextView) v).setText(R.string.crm_praise);
                                                toast("成功");
                                                tt.setText(""
                                                        + (Integer.parseInt(tt.getText().toString()) - 1));
                                                list.get(n).setIspraise(false);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                toast("失败");
                                            }
                                        });
                                    }
                                    // Any parsed response re-enables praise clicks in the adapter.
                                    // A null response or unparsable JSON calls praiseFailed
                                    // instead.
                                    cldetad.setPraiseIsClick(true);
                                } else {
                                    cldetad.praiseFailed();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                cldetad.praiseFailed();
                            }
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                conn = new HttpClientUtil(C.api.top + list.get(n).getId()
                                        + "?istop=1");
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("istop", 1);
                                String content = conn.post(map);
                                if (content != null) {
                                    JSONObject j = new JSONObject(content);
                                    if (j.getBoolean("Flag")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                toast("成功");
                                                tt.setText(""
                                                        + (Integer.parseInt(tt.getText().toString()) + 1));
                                                ((TextView) v).setText(R.string.crm_praise_click);
                                                list.get(n).setIspraise(true);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                toast("失败");
                                            }
                                        });
                                    }
                                    cldetad.setPraiseIsClick(true);
                                } else {
                                    cldetad.praiseFailed();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                cldetad.praiseFailed();
                            }
                        }
                    }).start();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (cldetad != null) {
            cldetad.notifyDataSetChanged();
        }
        if (clientdetails_trace != null && usernametext != null) {
            // Names over 10 characters show 8 characters plus "... ". The header shows the price
            // and the unit.
            String name = ((Crm_Product_Model) CrmModel.getmodel().getmap().get(relid)).getName();
            if (name.length() > 10) {
                name = name.substring(0, 8) + "... ";
            }
            clientdetails_trace.setText(((Crm_Product_Model) CrmModel.getmodel().getmap().get(relid)).getPrice() + "/" +
                    ((Crm_Product_Model) CrmModel.getmodel().getmap().get(relid)).getUnit());
            usernametext.setText(((Crm_Product_Model) CrmModel.getmodel().getmap().get(relid)).getName());

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if ((data.getStringExtra("ok")).equals("ok")) {
                recordlist.get(data.getIntExtra("n", 0)).setCommentsum(data.getIntExtra("sum", 0));
                recordlist.get(data.getIntExtra("n", 0)).setIspraise(data.getBooleanExtra("istop", false));

                recordlist.get(data.getIntExtra("n", 0)).setPraisesum(
                        Integer.parseInt((data.getStringExtra("topsum"))));
                cldetad.setlist(recordlist);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the request and result codes to standard output.
        System.out.println(requestCode + "***" + resultCode);

        switch (requestCode) {
            case 5:
                // Result code 5 from UiNewProduct, UiSelectAddress or UiNewContract triggers a
                // full reload through initdata.
                if (resultCode == 5) {
                    initdata();
                }
                try {
                    if ((data.getStringExtra("ok")).equals("ok")) {
                        recordlist.get(data.getIntExtra("n", 0)).setCommentsum(data.getIntExtra("sum", 0));
                        recordlist.get(data.getIntExtra("n", 0)).setIspraise(data.getBooleanExtra("istop", false));

                        recordlist.get(data.getIntExtra("n", 0)).setPraisesum(
                                Integer.parseInt((data.getStringExtra("topsum"))));
                        cldetad.setlist(recordlist);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 6:
                try {
                    // The file explorer returns the chosen file as a Uri. Its path is kept in
                    // filePath, queued in C.selectList and uploaded as a file. Errors, such as a
                    // null result, are ignored.
                    Uri pathUri = data.getData();
                    String path = pathUri.getPath();
                    System.out.println(pathUri.toString());
                    System.out.println(path);
                    filePath = path;
                    C.selectList.add(path);
                    sendfile(1);

                } catch (Exception e) {
                }
                break;
            case 7:
                // C.selectList is uploaded as images.
                sendfile(0);
                break;
            case 8:
                File f = new File(Environment.getExternalStorageDirectory() + "/superspace.jpg");
                // The path is queued and uploaded only if the camera actually wrote the file.
                if (f.exists()) {
                    C.selectList.add(Environment.getExternalStorageDirectory()
                            + "/superspace.jpg");
                    sendfile(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads every path in C.selectList to crmUploadImg for the current user. type 0 treats the
     * batch as images and type 1 as files. Per-file results build the upload strings and the JSON
     * array. A result of "0" is treated as the end of the batch and starts the record post. An
     * empty queue does nothing.
     */
    void sendfile(final int type) {
        tempImgjdon = "";
        tempFilejdon = "";
        // jsonarr is recreated per batch and set to null once the batch ends, so each batch's JSON
        // covers only its own files.
        jsonarr = new JSONArray();
        List<File> list = new ArrayList<File>();
        for (String s : C.selectList) {
            File file = new File(s);
            list.add(file);
        }
        // The queue is emptied as soon as its paths are copied, so later selections start a new
        // batch.
        C.selectList.clear();
        if (list.size() != 0) {
            this.showLoadBar();
            AfinalUploadFile.startUploadFiles(C.api.crmUploadImg + C.userId
                    + "?isthumb=1&width=500&height=500", list, new UploadFileCallBack() {
                @Override
                public void uploaded(String result) {
                    // The end-of-batch result hides the load bar, starts sendRecard, and stores
                    // the batch JSON as image or file JSON according to type.
                    if ("0".equals(result)) {
                        hideLoadBar();
                        sendRecard();
                        if (type == 0) {
                            tempImgjdon = jsonarr.toString();
                        }
                        if (type == 1) {
                            tempFilejdon = jsonarr.toString();
                        }
                        jsonarr = null;
                    } else {
                        log("shangchuan ", result);
                        try {
                            // Each other result is one uploaded file's JSON. Its fields are
                            // appended to buffer for images or httpFilePath for files, and the
                            // object is added to jsonarr. A result that does not parse shows a
                            // toast.
                            JSONObject json = new JSONObject(result);
                            switch (type) {
                                case 0:
                                    buffer.append(json.getString("Name") + "|");
                                    buffer.append(json.getString("Path") + "|");
                                    buffer.append(json.getString("Thumb") + "|");
                                    buffer.append("^");
                                    jsonarr.put(new JSONObject(result));
                                    break;
                                case 1:
                                    httpFilePath.append(json.getString("Name") + "|");
                                    httpFilePath.append(json.getString("Path") + "|");
                                    httpFilePath.append(json.getString("Size"));
                                    jsonarr.put(new JSONObject(result));
                                    break;

                                default:
                                    break;
                            }

                        } catch (JSONException e) {
                            toast("提交失败");
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void uploadError(String result) {
                    toast("提交失败");
                    hideLoadBar();
                }
            });
        }
    }

    /**
     * 查询到服务器没有数据(加载失败)
     **/
    void error() {
        // Passes the record list id and the no-message layout id to shownomsgview with a click
        // listener that does nothing. All three error codes in the handler call it.
        shownomsgview(100, 0, R.id.uiclientdetailslist, R.id.nomsglayout, R.string.msg,
                "木有加载粗来", true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    @Override
    public void doneRecord(String path) {
        recordTime = "" + AppUtil.getMediaTime(path, this);
        if (Integer.parseInt(recordTime) < 1000) {
            toast("录音时间太短");
        } else {
            // adcardRecordPath keeps the local file path for the record built after posting, while
            // recordPath receives the server path that is sent.
            adcardRecordPath = path;
            showLoadBar();
            UploadFile up = new UploadFile(path, C.api.crmupload
                    + C.userId + "?isthumb=1&width=0&height=0");
            up.setupProgreeslister(new UploadFile.updateprogress() {

                @Override
                public void upProgress(Integer value, String re, TextView t) {
                    // A value of -100 marks upload failure and 100 marks completion, with re
                    // holding the response JSON. Other progress values are ignored.
                    switch (value) {
                        case -100:
                            hideLoadBar();
                            toast("录音上传失败");
                            break;
                        case 100:
                            try {
                                JSONObject fileJson = new JSONObject(re);
                                System.out.println(re);
                                recordPath = fileJson.getJSONObject("Content").getString("Path");
                                System.out.println(recordPath);
                                sendRecard();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    }

    /**
     * Requests a location first and calls sendContent only from the success callback. A location
     * error hides the load bar and shows the error text, and nothing is posted.
     */
    void sendRecard() {
        getLocation(new LocationInterface() {

            @Override
            public void location(Double Lat, Double lon, String coods, String address) {
                sendContent();

            }

            @Override
            public void locationError(String error) {
                hideLoadBar();
                toast(error);
            }
        });
    }
}
