/*
 * Shows a pull-to-refresh list of sales opportunities, loaded page by page from the server. A
 * title popup switches the list kind, two filter panels set the stage and the time range, and a
 * member picker narrows one kind to a chosen member. Each load builds a query URL from the current
 * kind, page, stage, dates and member id and passes it to getaddresslistdata. That method parses
 * the reply on a worker thread into the list held by CrmModel.getmodel() and reports through the
 * handler h, which binds the adapter, shows the empty or error note and decides whether scroll
 * loading goes on. The paging counter addresspage and the filter fields are shared by the click
 * handlers, the worker threads and h. The stage and time option lists are filled during a list
 * load while they are still empty, so both filter panels are empty until such a load gets that
 * far.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_chance_Adapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmSalessTage;
import com.eltavik.emaster.model.Crm_Chance_Model;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity screen that also implements the client-detail click callback; its myonclick does
 * nothing here.
 */
public class UiChance extends BaseUi implements View.OnClickListener, UiClientDetailslistAdapter.clientdetailclick {
    /**
     * Request code for UiMemberChoice; onActivityResult reads the chosen member back under this
     * code.
     */
    public static final int ADDRESS_MEMBER = 50;
    TextView back, client_plus, titleIc;
    LinearLayout address_buttonlayout;
    Button Screeningbtn, timebtn;
    Crm_chance_Adapter addressAd;
    RelativeLayout membersLayout;
    HttpClientUtil conn;
    /**
     * Record which filter panel is open: getscreeningp sets only isScreeningbtn and gettimep sets
     * only istimebtn, and closing the panel clears both, so at most one is true.
     */
    boolean isScreeningbtn, istimebtn;
    ImageView client_search;

    LinearLayout contentlayout, searchlayout, linearlayout;
    TextView title, search_cancel;

    private PullToRefreshListView list1;
    /**
     * kind is sent with every list request; the popup items set it to "1" through "5", and the
     * default "2" matches the initial title text. kw and sort are read only by the stage filter
     * request.
     */
    String kind = "2", kw = "", tagids = "", sort = "0";
    int page = 1;
    String size = "10";
    Button crm_Screeningbtn;

    Button crm_timebtn;
    List<Crm_Chance_Model> addresslist = new ArrayList<Crm_Chance_Model>();

    String addresskw = "", addresstagids = "", addresssort = "";
    /**
     * Page number sent in most list URLs. Pull-up raises it before the request, a failed further
     * page lowers it again, and a first-page load resets it to 1.
     */
    int addresspage = 1;


    /**
     * Filter values put into the URLs; an empty string sends the parameter with no value. The time
     * panel sets the dates, and the stage panel sets stage to the chosen stage id.
     */
    String startdate = "", enddate = "", stage = "";
    /**
     * Time range options for the time panel, filled by getaddresslistdata the first time a load
     * reaches that step with the list empty.
     */
    List<StringModel> chancetimelist = new ArrayList<StringModel>();

    /**
     * Stage options for the stage panel; index 0 is a placeholder with an empty id that stands for
     * every stage.
     */
    private List<CrmSalessTage> clientlistscreenlist = new ArrayList<CrmSalessTage>();
    List<Client> list = new ArrayList<Client>();


    /**
     * 选择的成员的id
     */
    String memberId;
    TextView memberName;
    ExpandImageView memberFace;
    ImageLoader imageLoader;
    /**
     * Row count of the last page parsed by getaddresslistdata; set on the worker thread and read
     * by h in case 1 to decide whether more pages may follow.
     */
    int listSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: getpopwindows builds p, which the title click listener set up in init
        // dereferences, and showMembers sets membersLayout, memberFace and imageLoader, which the
        // popup items use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_client);
        init();
        getpopwindows();
        showMembers();
    }

    /**
     * 初始化成员view
     */
    private void showMembers() {
        // Member row that the popup items show only for kind "3"; tapping it opens the member
        // picker.
        membersLayout = (RelativeLayout) findViewById(R.id.client_member_layout);
        membersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UiChance.this, UiMemberChoice.class);
                // The picker returns an index extra "pos" that onActivityResult looks up in
                // MapExecutor.
                startActivityForResult(intent, ADDRESS_MEMBER);
            }
        });
        // An empty memberId sends an empty lowers parameter; onActivityResult also resets it to
        // empty when the current user is picked.
        memberId = "";
        imageLoader = ImageLoaderFactory.create(this);
        memberName = (TextView) findViewById(R.id.client_member_name);
        memberFace = (ExpandImageView) findViewById(R.id.single_client_member_face);
    }

    String path;

    /**
     * First load: page 1 with no lowers parameter, and stage and dates still empty, so the URL
     * ends "...&page=1&stage=&startdate=&enddate=".
     */
    void init() {
        initview();
        getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                + "&page=" + addresspage
                + "&stage=" + stage
                + "&startdate=" + startdate + "&enddate=" + enddate);


    }


    void initview() {
        title = (TextView) findViewById(R.id.client_title);
        title.setText("我的机会");
        // Tapping the title toggles the kind popup p, dropped below the title's parent view.
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (p.isShowing()) {
                    p.dismiss();
                } else {
                    p.showAsDropDown((View) title.getParent());
                }
            }
        });
        titleIc = (TextView) findViewById(R.id.client_title_ic);
        titleIc.setTypeface(gettypeface());
        titleIc.setVisibility(View.VISIBLE);
        back = (TextView) findViewById(R.id.client_back);
        client_search = (ImageView) findViewById(R.id.client_search);
        searchlayout = (LinearLayout) findViewById(R.id.client_search_layout);
        linearlayout = (LinearLayout) findViewById(R.id.client_linearlayout);
        search_cancel = (TextView) findViewById(R.id.client_search_cancel);


        list1 = (PullToRefreshListView) findViewById(R.id.client_list1);
        Screeningbtn = (Button) findViewById(R.id.crm_Screeningbtn);
        client_search.setVisibility(View.GONE);
        timebtn = (Button) findViewById(R.id.crm_timebtn);
        timebtn.setText("全部时间");
        address_buttonlayout = (LinearLayout) findViewById(R.id.address_buttonlayout);

        client_plus = (TextView) findViewById(R.id.client_plus);
        client_plus.setOnClickListener(this);
        Screeningbtn.setOnClickListener(this);
        timebtn.setOnClickListener(this);

        client_plus.setText(R.string.plus);
        back.setText(R.string.back);
        back.setOnClickListener(this);
        client_search.setOnClickListener(this);
        search_cancel.setOnClickListener(this);
        settexttypeface(client_plus, back);
        // The pull-up gesture is off and scroll loading is on, so further pages come through
        // onPullUpToRefresh until h turns scroll loading off after a short page.
        list1.setPullLoadEnabled(false);
        list1.setScrollLoadEnabled(true);
        list1.getRefreshableView().setDividerHeight(0);
        list1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1 and, unlike init, adds the lowers member
                // filter.
                addresspage = 1;

                getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                        + "&page=" + addresspage
                        + "&stage=" + stage
                        + "&startdate=" + startdate + "&enddate=" + enddate
                        + "&lowers=" + memberId);
                setLastUpdateTime(list1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is raised before the request and lowered again if that page fails,
                // e.g. page 3 failing puts it back to 2, so the next scroll asks for page 3 again.
                addresspage++;
                list1.getFooterLoadingLayout().setVisibility(View.VISIBLE);

                getaddresslistdata(true, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                        + "&page=" + addresspage
                        + "&stage=" + stage
                        + "&startdate=" + startdate + "&enddate=" + enddate
                        + "&lowers=" + memberId);

            }
        });

        // The tapped position is used directly as an index into CrmModel's chance list, so it
        // relies on the adapter showing that same list in the same order.
        list1.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                in.putExtra("index", position);
                in.putExtra("id", CrmModel.getmodel().getChancelist().get(position).getId());
                in.putExtra("clientid", CrmModel.getmodel().getChancelist().get(position).getCustid());
                in.setClass(UiChance.this, UiChanceDetails.class);
                startActivity(in);
            }
        });

    }


    /**
     * Loads one page of opportunities on a background thread and reports to the handler h. isup
     * true appends the page. False clears the shared list and resets addresspage to 1 before
     * adding. Message codes: 1 data shown, -20 empty page, -1 network failure, -2 server Flag
     * false or an exception.
     */
    void getaddresslistdata(final boolean isup, final String url) {
        // Runs on the calling UI thread before the worker starts; h hides the bar again whatever
        // the outcome.
        showLoadBar();
        new Thread(new Runnable() {
            public void run() {
                // One load at a time: the onCreate load and onResume's pull refresh both refill the
                // shared list.
                synchronized (UiChance.class) {
                try {
                    Log.e("Chance-Url", url);
                    // conn is a field that each request overwrites, including the stage filter
                    // thread in getscreeningp.
                    conn = new HttpClientUtil(url);
                    String addresscontent = conn.get();
                    hideLoadBar();
                    // A null body is treated as a network failure and sends -1.
                    if (addresscontent == null) {
                        if (isup)
                            addresspage--;
                        h.sendEmptyMessage(-1);
                    } else {
                        JSONObject addressjson = new JSONObject(addresscontent);
                        if (addressjson.getBoolean("Flag")) {

                            JSONObject jsoncontent = addressjson.getJSONObject("Content");
                            JSONArray addressarray = jsoncontent.getJSONArray("List");
                            if (!isup) {
                                addresspage = 1;
                                // A first-page load empties the shared list only after a good
                                // reply, so a failed refresh leaves the old rows in place.
                                CrmModel.getmodel().clearChaceList();
                            } else {
                                // A further page goes to a copy, so the list the adapter shows is
                                // not changed off the UI thread; message 1 hands the copy over.
                                CrmModel.getmodel().setChancelist(new ArrayList<Crm_Chance_Model>(CrmModel.getmodel().getChancelist()));
                            }
                            listSize = addressarray.length();

                            // An empty further page sends -20 and skips the lookup lists below. An
                            // empty first page goes on to message 1, which shows the empty note.
                            if (listSize == 0 && isup) {
                                h.sendEmptyMessage(-20);
                            } else {


                                // Any missing key or wrong type throws, which lands in the catch
                                // and sends -2; rows added before that one stay in the list.
                                // getLong turns Price into a whole number, so a price of 12.5 is
                                // stored as "12".
                                for (int i = 0; i < addressarray.length(); i++) {
                                    JSONObject temp = addressarray.getJSONObject(i);
                                    Crm_Chance_Model model = new Crm_Chance_Model(
                                            temp.getString("Id"),
                                            temp.getString("Name"),
                                            temp.getJSONObject("Cust").getString("Id"),
                                            temp.getJSONObject("Cust").getString("Name"),
                                            "" + temp.getLong("Price"),
                                            temp.getString("EstDate"),
                                            temp.getString("CreateDate"),
                                            temp.getString("OwnerId"),
                                            temp.getJSONObject("Stage").getString("Id"),
                                            temp.getJSONObject("Stage").getString("Name"),
                                            temp.getJSONObject("Stage").getString("Value")
                                    );
                                    model.setIsFollow(temp.getBoolean("IsFollow"));
                                    CrmModel.getmodel().addchance(model);
                                }
                                if (addressarray.length() == 0 && isup)
                                    addresspage--;
                                // Loads the time options only while the list is empty, so a reply
                                // with Flag false leaves it empty and the lookup runs again on the
                                // next load.
                                if (chancetimelist.size() == 0) {
                                    conn = new HttpClientUtil(C.api.chancetime);
                                    String cont = conn.get();
                                    // Returning here skips message 1, so the page already parsed
                                    // above is not handed to the adapter by this load, and the
                                    // failure is shown as a network error.
                                    if (cont == null) {
                                        if (isup)
                                            addresspage--;
                                        h.sendEmptyMessage(-1);
                                        return;
                                    } else {
                                        JSONObject json = new JSONObject(cont);
                                        if (json.getBoolean("Flag")) {
                                            JSONArray arr = json.getJSONArray("Content");
                                            for (int i = 0; i < arr.length(); i++) {
                                                StringModel sm = new StringModel(arr.getJSONObject(i).getString("Key"), arr.getJSONObject(i).getString("Value"));
                                                chancetimelist.add(sm);

                                            }

                                        }
                                    }
                                }


                                if (clientlistscreenlist.size() == 0) {
                                    // The placeholder goes in before the request, so the list is
                                    // never empty again afterwards and this lookup runs at most
                                    // once per screen, whether or not it succeeds.
                                    clientlistscreenlist.add(new CrmSalessTage("", "全部", "", true));
                                    conn = new HttpClientUtil(C.api.crmSalesstage + C.userId);
                                    String crmSalesstage = conn.get();
                                    if (crmSalesstage == null) {
                                        h.sendEmptyMessage(-1);
                                        return;
                                    } else {
                                        JSONObject crmSalesstagejson = new JSONObject(crmSalesstage);
                                        if (crmSalesstagejson.getBoolean("Flag")) {
                                            JSONArray crmSalesstagejsonarr = crmSalesstagejson.getJSONArray("Content");
                                            for (int i = 0; i < crmSalesstagejsonarr.length(); i++) {
                                                JSONObject temp = crmSalesstagejsonarr.getJSONObject(i);
                                                // Only enabled stages are kept; disabled ones never
                                                // show up in the stage panel.
                                                if (temp.getBoolean("Enable"))
                                                    clientlistscreenlist.add(new CrmSalessTage(temp.getString("Id"), temp.getString("Name"), temp.getString("Value"), temp.getBoolean("Enable")));
                                            }
                                        } else {
                                            h.sendEmptyMessage(-1);
                                            return;
                                        }
                                    }
                                }
                                // Message 1 is sent only after both lookups have passed, so h
                                // binds the list on the UI thread.
                                h.sendEmptyMessage(1);

                            }
                        } else {
                            // Flag false in the list reply sends -2 and leaves the list as it was.
                            if (isup)
                                addresspage--;
                            h.sendEmptyMessage(-2);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse failure, rolls back a further page and
                    // reports -2.
                    if (isup)
                        addresspage--;
                    h.sendEmptyMessage(-2);
                }
                }
            }
        }).start();
    }

    /**
     * Created without a Looper on the thread that builds the activity, the UI thread, so
     * handleMessage can touch views for messages sent from the worker threads.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadBar();
            // Both gestures are ended for every message, since the code does not track which one
            // started the load.
            list1.onPullDownRefreshComplete();
            list1.onPullUpRefreshComplete();

            // Message 0, sent by the stage filter on a JSON error, matches no case, so only the
            // steps above run for it.
            switch (msg.what) {
                case -20:
                    list1.onPullUpRefreshComplete();
                    list1.onPullDownRefreshComplete();
                    // An empty further page means there is nothing further to load.
                    list1.setPullLoadEnabled(false);
                    list1.setHasMoreData(false);
                    list1.setPullLoadEnabled(false);
                    if (addressAd != null) {
                        // Rebinds the list that getaddresslistdata replaced with a copy before
                        // appending.
                        addressAd.setlist(CrmModel.getmodel().getChancelist());
                    }
                    break;
                case -1:

                    hideLoadBar();
                    toast("网络连接失败");
                    // Shows the error note, whose tap starts a pull-down refresh.
                    error();
                    break;
                case -2:

                    hideLoadBar();
                    toast("数据解析错误");
                    error();
                    break;
                case 1:
                    hideLoadBar();
                    // The adapter is created on the first successful load and later loads only
                    // hand it the current list.
                    if (addressAd == null) {
                        addressAd = new Crm_chance_Adapter(UiChance.this, CrmModel.getmodel().getChancelist());
                        list1.getRefreshableView().setAdapter(addressAd);
                    } else {
                        addressAd.setlist(CrmModel.getmodel().getChancelist());
                    }
                    // An empty list shows the note with a create action; both branches give the
                    // same action, which opens UiNewChance with id "0" under request 222, and only
                    // the last flag differs, showing or hiding the note.
                    if (CrmModel.getmodel().getChancelist().size() == 0) {
                        shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_Opportunity, "你还没有机会，点击创建", true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent in = new Intent();
                                in.setClass(UiChance.this, UiNewChance.class);
                                in.putExtra("id", "0");
                                startActivityForResult(in, 222);
                            }
                        });
                    } else {
                        shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_Opportunity, "你还没有机会，点击创建", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent in = new Intent();
                                in.setClass(UiChance.this, UiNewChance.class);
                                in.putExtra("id", "0");
                                startActivityForResult(in, 222);
                            }
                        });
                    }

                    list1.onPullDownRefreshComplete();
                    list1.onPullUpRefreshComplete();
                    // A full page of 10 rows suggests more may follow. A shorter page ends scroll
                    // loading until a later load brings a full page.
                    list1.setScrollLoadEnabled(true);
                    list1.setHasMoreData(true);
                    // Compares against a fixed 10, the same as the size field, so a page of 7 rows
                    // turns scroll loading off.
                    if (listSize < 10) {
                        list1.setScrollLoadEnabled(false);
                        list1.setHasMoreData(false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_search:
                // Search bar and filter buttons take turns: showing one hides the other.
                if (searchlayout.getVisibility() == View.VISIBLE) {
                    searchlayout.setVisibility(View.GONE);
                    address_buttonlayout.setVisibility(View.VISIBLE);
                } else {
                    searchlayout.setVisibility(View.VISIBLE);
                    address_buttonlayout.setVisibility(View.GONE);
                }
                break;
            case R.id.client_back:

                finish();

                break;
            case R.id.client_plus:
                Intent in = new Intent();
                in.setClass(this, UiNewChance.class);
                in.putExtra("id", "0");
                startActivityForResult(in, 222);
                break;
            case R.id.crm_Screeningbtn:
                // Highlights the stage button and greys the time button; the same tap closes the
                // panel if the stage panel is already open.
                timebtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
                Screeningbtn.setBackgroundColor(getResources().getColor(R.color.white));
                timebtn.setTextColor(getResources().getColor(R.color.black));
                Screeningbtn.setTextColor(getResources().getColor(R.color.bule_title));
                if (!isScreeningbtn)
                    getscreeningp();
                else {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
                    linearlayout.setAnimation(hyperspaceJumpAnimation);
                    linearlayout.setVisibility(View.GONE);
                    isScreeningbtn = false;
                    istimebtn = false;
                }
                break;
            case R.id.crm_timebtn:
                Screeningbtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
                timebtn.setBackgroundColor(getResources().getColor(R.color.white));
                Screeningbtn.setTextColor(getResources().getColor(R.color.black));
                timebtn.setTextColor(getResources().getColor(R.color.bule_title));
                if (!istimebtn)
                    gettimep();
                else {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
                    linearlayout.setAnimation(hyperspaceJumpAnimation);
                    linearlayout.setVisibility(View.GONE);
                    isScreeningbtn = false;
                    istimebtn = false;
                }

                break;
            case R.id.client_search_cancel:
                // Cancel hides the search bar only when its label differs from the search label
                // text.
                if (!search_cancel.getText().toString().equals("搜索")) {
                    address_buttonlayout.setVisibility(View.VISIBLE);
                    searchlayout.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public void myonclick(View v, int n, List<ClientRecord> list) {

    }

    PopupWindow p;

    @Override
    public void onResume() {
        super.onResume();
        if (addressAd != null)
            addressAd.notifyDataSetChanged();
        if (list1 != null)
            list1.doPullRefreshing(true, 300);
    }

    /**
     * Builds one row per stage as "name (value%)". The placeholder has an empty value, so its
     * label is the placeholder name followed by " (%)", which getpopitem shortens to the name
     * alone.
     */
    void getscreeningp() {
        linearlayout.removeAllViews();
        for (int i = 0; i < clientlistscreenlist.size(); i++) {
            final int n = i;
            linearlayout.addView(getpopitem(0, 0, clientlistscreenlist.get(i).getName() + " (" + clientlistscreenlist.get(i).getValue() + "%)", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiChance.this, R.anim.top_out);
                    linearlayout.setAnimation(hyperspaceJumpAnimation);
                    linearlayout.setVisibility(View.GONE);
                    isScreeningbtn = false;
                    istimebtn = false;
                    showLoadBar();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Empties the shared list on the worker thread before the request, so
                            // a failed request leaves the list empty.
                            CrmModel.getmodel().clearChaceList();
                            List<Crm_Chance_Model> listtemp = new ArrayList<Crm_Chance_Model>();
                            try {
                                // Storing the stage id makes later pull refreshes and popup loads
                                // keep this stage filter.
                                stage = clientlistscreenlist.get(n).getId();
                                // This request asks for page 0, adds kw and sort, and sends no
                                // lowers parameter; it does not reset addresspage, so the next
                                // scroll asks for the page after whatever addresspage last held.
                                conn = new HttpClientUtil(C.api.crmchancelist + "kind=" + kind + "&kw=" + kw + "&stage=" + stage + "&sort=" + sort + "&page=0&size=" + size + "&startdate=" + startdate + "&enddate=" + enddate);
                                String content = conn.get();

                                // A null body fails here and is caught by one of the two catches
                                // below.
                                JSONObject json = new JSONObject(content);
                                if (json.getBoolean("Flag")) {
                                    JSONObject jsonobj = json.getJSONObject("Content");
                                    JSONArray jsonarray = jsonobj.getJSONArray("List");
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject temp = jsonarray.getJSONObject(i);
                                        listtemp.add(new Crm_Chance_Model(
                                                temp.getString("Id"),
                                                temp.getString("Name"),
                                                temp.getJSONObject("Cust").getString("Id"),
                                                temp.getJSONObject("Cust").getString("Name"),
                                                "" + temp.getLong("Price"),
                                                temp.getString("EstDate"),
                                                temp.getString("CreateDate"),
                                                temp.getString("OwnerId"),
                                                temp.getJSONObject("Stage").getString("Id"),
                                                temp.getJSONObject("Stage").getString("Name"),
                                                temp.getJSONObject("Stage").getString("Value")
                                        ));


                                    }
                                    CrmModel.getmodel().addchance(listtemp);
                                    // listSize is not updated on this path, so h decides on more
                                    // data using the row count of the previous getaddresslistdata
                                    // load.
                                    h.sendEmptyMessage(1);
                                }


                            } catch (JSONException e) {
                                // Code 0 has no case in h, so no toast or error note appears for a
                                // JSON error here.
                                h.sendEmptyMessage(0);
                                e.printStackTrace();
                            } catch (Exception e) {
                                h.sendEmptyMessage(-1);
                            }
                        }

                    }).start();


                }
            }, getResources().getColor(R.color.black_half)));
        }
        // Animates the panel in only when it is hidden; a switch from the time panel just replaces
        // its rows.
        if (linearlayout.getVisibility() == View.GONE) {
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
            linearlayout.setAnimation(hyperspaceJumpAnimation);
            linearlayout.setVisibility(View.VISIBLE);
        }
        isScreeningbtn = true;
        istimebtn = false;
    }

    String timekey = "";

    void gettimep() {
        linearlayout.removeAllViews();
        for (int i = 0; i < chancetimelist.size(); i++) {
            final int n = i;
            // Each row shows the option's getId text, and tapping it uses the option's getName
            // text as the date range.
            linearlayout.addView(getpopitem(0, 0, chancetimelist.get(i).getId(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The range text is split on '-'; "A-B" gives startdate "A" and enddate "B",
                    // so the text must contain a hyphen.
                    timekey = chancetimelist.get(n).getName();
                    startdate = chancetimelist.get(n).getName().split("-")[0];
                    enddate = chancetimelist.get(n).getName().split("-")[1];

                    // This reload starts again from page 1. It sends no stage or lowers parameter,
                    // so the server receives no stage filter on this request.
                    addresspage = 1;
                    getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                            + "&page=" + addresspage
                            + "&startdate=" + startdate + "&enddate=" + enddate);
                    // Hides the panel without the top_out animation that the stage path and the
                    // buttons use.
                    linearlayout.setVisibility(View.GONE);
                    isScreeningbtn = false;
                    istimebtn = false;

                }
            }, getResources().getColor(R.color.black_half)));
        }
        if (linearlayout.getVisibility() == View.GONE) {
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
            linearlayout.setAnimation(hyperspaceJumpAnimation);
            linearlayout.setVisibility(View.VISIBLE);
        }
        istimebtn = true;
        isScreeningbtn = false;
    }

    /**
     * id and rightid are string resources drawn in the icon font on the left and right; 0 leaves
     * that icon as it is. A color of 0 keeps the layout's background.
     */
    View getpopitem(int id, int rightid, String s, View.OnClickListener li, int color) {
        View v = getLayoutInflater().inflate(R.layout.item_popwindows1, null);
        View view = v.findViewById(R.id.pop1_item_view);
        if (color != 0)
            view.setBackgroundColor(color);
        TextView t2 = (TextView) v.findViewById(R.id.pop1_item_text);
        TextView img1 = (TextView) v.findViewById(R.id.pop1_item_img);
        TextView imgright = (TextView) v.findViewById(R.id.pop1_item_img_right);
        // A label containing the placeholder's name is cut down to just that name, e.g. the " (%)"
        // label built for the placeholder stage.
        t2.setText(s.contains("全部") ? "全部" : s);
        if (id != 0) {
            img1.setText(id);
            img1.setTypeface(AppUtil.gettypeface(this));
        }
        if (rightid != 0) {
            imgright.setText(rightid);
            imgright.setTypeface(AppUtil.gettypeface(this));
        }

        v.setOnClickListener(li);


        return v;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, so both reloads below ask for page 0, and later scrolls go on
        // from page 0.
        addresspage = 0;

        if (requestCode == 222 && resultCode == RESULT_OK) {
            // Reloads after a new opportunity is created under request 222, without the stage or
            // lowers parameters.
            getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                    + "&page=" + addresspage
                    + "&startdate=" + startdate + "&enddate=" + enddate);

        }
        if (requestCode == ADDRESS_MEMBER && resultCode == RESULT_OK) {
            // A cancelled or empty picker result leaves the list and member as they were.
            if (data == null)
                return;
            CrmModel.getmodel().setListHasData(list1, true);

            CrmModel.getmodel().clearChaceList();
            int pos = data.getIntExtra("pos", 0);
            // pos indexes the member list held by MapExecutor, which the picker screen is expected
            // to have filled.
            SubExecutor member = MapExecutor.getInstance().get(pos);
            memberId = member.getId();
            // Choosing the current user clears memberId, so lowers goes out empty instead of
            // carrying the user's own id.
            if (memberId.equals(User.userid)) {
                memberId = "";
            }
            String name = member.getName();

            // The face and name are updated on the UI thread before the reload starts, so they
            // change even if the load fails.
            memberFace.loadImage(imageLoader, member.getHeader(), R.drawable.address_list_down);
            memberName.setText(name);
            getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                    + "&page=" + addresspage
                    + "&stage=" + stage
                    + "&startdate=" + startdate + "&enddate=" + enddate
                    + "&lowers=" + memberId);

        }
    }

    void error() {


        // The tap starts the same pull-down refresh as onResume and hides this note straight away.
        shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_Opportunity, "木有加载粗来，点击重新加载", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list1.doPullRefreshing(true, 300);
                hidenomsgview();
            }
        });
    }

    /**
     * Builds the five-item kind popup once; each item clears the list, sets kind and the title,
     * closes p and reloads page 1 with the current stage and dates.
     */
    void getpopwindows() {
        View v = getLayoutInflater().inflate(R.layout.popwindows_up, null);
        LinearLayout newexaination = (LinearLayout) v.findViewById(R.id.poplinear1);
        LinearLayout myaskfor = (LinearLayout) v.findViewById(R.id.poplinear2);
        LinearLayout myexaination = (LinearLayout) v.findViewById(R.id.poplinear3);
        LinearLayout mySubordinate = (LinearLayout) v.findViewById(R.id.poplinear4);
        LinearLayout myFail = (LinearLayout) v.findViewById(R.id.poplinear5);

        View v5 = v.findViewById(R.id.v5);
        v5.setVisibility(View.VISIBLE);
        View v4 = v.findViewById(R.id.v4);
        v4.setVisibility(View.VISIBLE);
        // The fourth and fifth rows and their dividers are made visible here, so all five kinds
        // appear in the shared layout.
        myFail.setVisibility(View.VISIBLE);
        mySubordinate.setVisibility(View.VISIBLE);

        TextView t1 = (TextView) v.findViewById(R.id.poptext1);
        TextView t2 = (TextView) v.findViewById(R.id.poptext2);
        TextView t3 = (TextView) v.findViewById(R.id.poptext3);
        TextView t4 = (TextView) v.findViewById(R.id.poptext4);
        TextView t5 = (TextView) v.findViewById(R.id.poptext5);
        TextView img1 = (TextView) v.findViewById(R.id.popimg1);
        TextView img2 = (TextView) v.findViewById(R.id.popimg2);
        TextView img3 = (TextView) v.findViewById(R.id.popimg3);
        TextView img4 = (TextView) v.findViewById(R.id.popimg4);
        TextView img5 = (TextView) v.findViewById(R.id.popimg5);
        // Only the first two rows get icon text, and both use the same resource; the other three
        // get only the icon font.
        img1.setText(R.string.crm_myclient);
        img2.setText(R.string.crm_myclient);
        img1.setTypeface(AppUtil.gettypeface(this));
        img2.setTypeface(AppUtil.gettypeface(this));
        img3.setTypeface(AppUtil.gettypeface(this));
        img4.setTypeface(AppUtil.gettypeface(this));
        img5.setTypeface(AppUtil.gettypeface(this));
        t1.setText("我关注的");
        t2.setText("我的机会");
        t3.setText("下属机会");
        t4.setText("我审核的机会");
        t5.setText("作废的机会");
        newexaination.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrmModel.getmodel().setListHasData(list1, true);

                CrmModel.getmodel().clearChaceList();
                membersLayout.setVisibility(View.GONE);

                kind = "1";
                page = 1;
                addresspage = 1;
                title.setText("我关注的");
                p.dismiss();
                getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                        + "&page=" + addresspage
                        + "&stage=" + stage
                        + "&startdate=" + startdate + "&enddate=" + enddate);
            }
        });
        myaskfor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrmModel.getmodel().setListHasData(list1, true);

                CrmModel.getmodel().clearChaceList();
                membersLayout.setVisibility(View.GONE);
                kind = "2";
                page = 1;
                addresspage = 1;
                title.setText("我的机会");
                p.dismiss();
                getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                        + "&page=" + addresspage
                        + "&stage=" + stage
                        + "&startdate=" + startdate + "&enddate=" + enddate);
            }
        });
        // Unlike the other items, this one shows the member row with the current user's face and
        // name, and it sends lowers with whatever memberId currently holds.
        myexaination.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrmModel.getmodel().clearChaceList();
                CrmModel.getmodel().setListHasData(list1, true);

                kind = "3";
                page = 1;
                addresspage = 1;
                title.setText("下属机会");
                p.dismiss();
                membersLayout.setVisibility(View.VISIBLE);
                memberFace.loadImage(imageLoader, User.iconurl, R.drawable.address_list_down);
                memberName.setText(User.username);
                getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                        + "&page=" + addresspage
                        + "&stage=" + stage
                        + "&startdate=" + startdate + "&enddate=" + enddate
                        + "&lowers=" + memberId
                );
            }
        });
        mySubordinate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrmModel.getmodel().clearChaceList();
                CrmModel.getmodel().setListHasData(list1, true);

                membersLayout.setVisibility(View.GONE);
                kind = "4";
                page = 1;
                addresspage = 1;
                title.setText("我审核的机会");
                p.dismiss();
                getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                        + "&page=" + addresspage
                        + "&stage=" + stage
                        + "&startdate=" + startdate + "&enddate=" + enddate);
            }
        });
        myFail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrmModel.getmodel().clearChaceList();
                CrmModel.getmodel().setListHasData(list1, true);

                membersLayout.setVisibility(View.GONE);
                kind = "5";
                page = 1;
                addresspage = 1;
                title.setText("作废的机会");
                p.dismiss();
                getaddresslistdata(false, C.api.crmchancelist + "kind=" + kind + "&sort=1&kw=&size=" + size
                        + "&page=" + addresspage
                        + "&stage=" + stage
                        + "&startdate=" + startdate + "&enddate=" + enddate);
            }
        });
        // Focusable and outside-touchable with a background drawable, so a tap outside closes it;
        // the title tap toggles it in the same way.
        p = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.setFocusable(true);
        p.setOutsideTouchable(true);
        p.setBackgroundDrawable(new PaintDrawable());
    }
}
