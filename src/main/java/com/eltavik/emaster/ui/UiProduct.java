/*
 * Shows a paged, pull-to-refresh list of products fetched from C.api.getProductList and kept in
 * the shared CrmModel product list. getaddresslistdata runs the request on a new thread, parses
 * the page with Gson and posts the outcome to handler h. On the UI thread, h clears or appends to
 * CrmModel, binds Crm_Product_Adapter, shows or hides the empty view and decides whether scroll
 * loading goes on. addresspage is the page cursor: pull-down resets it to 1, load-more increments
 * it, and a failed load-more steps it back. Item clicks read CrmModel by position and open
 * UiAddProduct or UiProductDetils depending on the Flag extra, while the plus button and empty
 * view open UiNewProduct, whose result triggers a reload.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_Product_Adapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Client;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.CrmSalessTage;
import com.eltavik.emaster.model.Crm_Chance_Model;
import com.eltavik.emaster.model.Crm_Product_Model;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//产品	
public class UiProduct extends BaseUi implements View.OnClickListener, UiClientDetailslistAdapter.clientdetailclick {

    TextView title, back;
    ImageView client_search;
    LinearLayout searchlayout;
    TextView search_cancel;

    private PullToRefreshListView list1;
    LinearLayout address_buttonlayout;
    Button crm_Screeningbtn, crm_timebtn;
    Button Screeningbtn, timebtn;
    LinearLayout contentlayout, linearlayout;

    /**
     * Item count of the last parsed page, written on the worker thread just before the message is
     * posted, so the handler reads the size of the page it is handling.
     */
    int listSize;
    TextView client_plus;
    String kind = "2";
    String kw = "";
    String tagids = "";
    String sort = "0";
    int page = 1;
    String size = "20";
    /**
     * Intent extra read in onCreate; only when it equals C.FLAG_NEWORDER_TO_ORDER do item clicks
     * go to UiAddProduct, and a missing extra (null) falls through to the details screen.
     */
    String Flag;
    String path;
    HttpClientUtil conn;

    List<Crm_Chance_Model> addresslist = new ArrayList<>();
    Crm_Product_Adapter addressAd;
    String addresskw = "";
    String addresstagids = "";
    String addresssort = "";
    /**
     * Page number sent in every list URL; see the cursor rules in the overview and in
     * getaddresslistdata.
     */
    int addresspage = 1;
    /**
     * startdate and enddate are filled from a chosen time-panel entry.
     */
    String startdate = "", enddate = "", stage = "";

    /**
     * Entries for the time panel: getId() is the label shown, and getName() is a "start-end"
     * string split by the item's click listener.
     */
    List<StringModel> chancetimelist = new ArrayList<>();

    private List<CrmSalessTage> clientlistscreenlist = new ArrayList<>();
    List<Client> list = new ArrayList<>();

    /**
     * Holds the full name of the last chosen time-panel entry.
     */
    String timekey = "";
    /**
     * Track which dropdown owns linearlayout: istimebtn true means the time panel is open, so a
     * second tap on timebtn closes it instead of rebuilding it.
     */
    boolean isScreeningbtn, istimebtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_client);
        Flag = getIntent().getStringExtra("Flag");
        init();
    }

    void init() {
        initview();
        // First load is a refresh (isup false) of page 1; onResume then also starts a pull refresh
        // of its own.
        getaddresslistdata(false, C.api.getProductList + "kw=&size=" + size + "&page=" + addresspage + "&tagid=");
    }

    void initview() {
        title = (TextView) findViewById(R.id.client_title);
        title.setText("\u4ea7\u54c1");
        back = (TextView) findViewById(R.id.client_back);
        client_search = (ImageView) findViewById(R.id.client_search);
        searchlayout = (LinearLayout) findViewById(R.id.client_search_layout);
        linearlayout = (LinearLayout) findViewById(R.id.client_linearlayout);
        search_cancel = (TextView) findViewById(R.id.client_search_cancel);
        list1 = (PullToRefreshListView) findViewById(R.id.client_list1);
        Screeningbtn = (Button) findViewById(R.id.crm_Screeningbtn);
        // The search icon, both filter buttons and the button bar start hidden; their click
        // handling in onClick stays wired in case they are shown.
        client_search.setVisibility(View.GONE);

        timebtn = (Button) findViewById(R.id.crm_timebtn);
        timebtn.setVisibility(View.GONE);
        Screeningbtn.setVisibility(View.GONE);
        timebtn.setText("\u5168\u90e8\u65f6\u95f4");
        address_buttonlayout = (LinearLayout) findViewById(R.id.address_buttonlayout);
        address_buttonlayout.setVisibility(View.GONE);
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
        // Pull-up loading is off and scroll loading on, so reaching the end of the list, not a
        // pull gesture, is what asks for the next page.
        list1.setPullLoadEnabled(false);
        list1.setScrollLoadEnabled(true);
        list1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from page 1 and is sent with isup false, so the
                // handler replaces the shared list.
                addresspage = 1;
                getaddresslistdata(false,
                        C.api.getProductList + "kw=&size=" + size + "&page=" + addresspage + "&tagid="
                );
                setLastUpdateTime(list1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is incremented before the request; getaddresslistdata steps it back if
                // the request fails, e.g. page 3 is asked for and a null response returns the
                // cursor to 2.
                addresspage++;
                list1.getFooterLoadingLayout().setVisibility(View.VISIBLE);
                getaddresslistdata(true,
                        C.api.getProductList + "kw=&size=" + size + "&page=" + addresspage + "&tagid="
                );
            }
        });
        list1.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                // The constant is the receiver, so a null Flag makes equals false rather than
                // throwing.
                if (C.FLAG_NEWORDER_TO_ORDER.equals(Flag)) {
                    in.setClass(UiProduct.this, UiAddProduct.class);
                    Bundle b = new Bundle();
                    // The row's model travels inside a Bundle stored under the extra "model"; the
                    // cast requires Crm_Product_Model to be Serializable at runtime.
                    b.putSerializable("model", (Serializable) CrmModel.getmodel().getProdustlist().get(position));
                    in.putExtra("model", b);
                    // This activity is added to the shared C.phptolist before UiAddProduct opens.
                    C.phptolist.add(UiProduct.this);
                    startActivity(in);
                } else {
                    in.putExtra("index", position);
                    // Position indexes CrmModel's list directly, which works only while that list
                    // matches the adapter's rows one to one.
                    in.putExtra("id", CrmModel.getmodel().getProdustlist().get(position).getId());
                    in.putExtra("clientid", CrmModel.getmodel().getProdustlist().get(position).getOwner().getId());
                    System.out.println(CrmModel.getmodel().getProdustlist().get(position).getOwner().getId());
                    in.setClass(UiProduct.this, UiProductDetils.class);
                    startActivity(in);
                }
            }

        });

    }

    /**
     * Fetches one page of products on a worker thread and reports to the handler h with what: 1 =
     * page merged, -1 = no response, -2 = server Flag false, -20 = empty load-more page. When isup
     * is true the page is appended, otherwise the shared product list is cleared first. An
     * exception from parsing also sends -2, so the load bar and refresh state are reset.
     */
    void getaddresslistdata(final boolean isup, final String url) {
        // Shown on the caller's thread; every path of the worker posts a message, and the handler
        // calls hideLoadBar first for each one.
        showLoadBar();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpClientUtil conn = new HttpClientUtil(url);
                    String addresscontent = conn.get();
                    if (addresscontent == null) {
                        if (isup) {
                            // A failed load-more gives back the page it claimed, so the next
                            // scroll asks for the same page again; a refresh keeps its page.
                            addresspage--;
                        }
                        h.sendEmptyMessage(-1);
                    } else {
                        JSONObject addressjson = new JSONObject(addresscontent);
                        // A response without a boolean "Flag" field throws JSONException here,
                        // which the catch turns into -2.
                        if (addressjson.getBoolean("Flag") == false) {
                            if (isup) {
                                addresspage--;
                            }
                            h.sendEmptyMessage(-2);
                        } else {
                            JSONObject jsoncontent = addressjson.getJSONObject("Content");
                            List<Crm_Product_Model> list = gson.fromJson(jsoncontent.getString("List"),
                                    new TypeToken<List<Crm_Product_Model>>() {
                            }.getType());
                            log(list);
                            // The assignment comes before the message is sent so the handler sees
                            // this page's count.
                            listSize = list.size();
                            // An empty load-more page sends -20 and changes nothing; an empty
                            // refresh goes on and clears the rows already shown.
                            if (listSize == 0 && isup) {
                                h.sendEmptyMessage(-20);
                            } else {
                                if (list.size() == 0) {
                                    if (isup) {
                                        addresspage--;
                                    }
                                }
                                // The handler, on the UI thread, clears the shared list only for a
                                // refresh (isup false); load-more appends to it. Item clicks index
                                // into this same list by position, so it must stay in the order
                                // the adapter shows.
                                for (Crm_Product_Model m : list) {
                                    // A product whose owner is null throws here, which ends in the
                                    // catch and is reported as -2 with no rows changed.
                                    System.out.println(m.getOwner().getId() + "*" + m.getOwner().getName());
                                }
                                // arg1 carries isup (1 for load-more, 0 for refresh) and obj the
                                // parsed page; the handler needs both to choose between clearing
                                // and appending.
                                h.obtainMessage(1, isup ? 1 : 0, 0, list).sendToTarget();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isup) {
                        addresspage--;
                    }
                    h.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by view id; ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.client_search:
                // The search bar and the filter button bar swap visibility, so only one of the two
                // is shown at a time.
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
                in.setClass(this, UiNewProduct.class);
                in.putExtra("id", "0");
                // Request code 222 is not checked in onActivityResult; any returned result reloads
                // the list.
                startActivityForResult(in, 222);
                break;
            case R.id.crm_Screeningbtn:
                // The screening button highlights itself and dims the time button; it closes the
                // dropdown only when isScreeningbtn is set.
                timebtn.setBackgroundColor(UiProduct.this.getResources().getColor(R.color.gray_3));
                Screeningbtn.setBackgroundColor(UiProduct.this.getResources().getColor(R.color.white));
                timebtn.setTextColor(UiProduct.this.getResources().getColor(R.color.black));
                Screeningbtn.setTextColor(UiProduct.this.getResources().getColor(R.color.bule_title));
                if (isScreeningbtn == true) {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
                    linearlayout.setAnimation(hyperspaceJumpAnimation);
                    linearlayout.setVisibility(View.GONE);
                    isScreeningbtn = false;
                    istimebtn = false;
                }
                break;
            case R.id.crm_timebtn:
                Screeningbtn.setBackgroundColor(UiProduct.this.getResources().getColor(R.color.gray_3));
                timebtn.setBackgroundColor(UiProduct.this.getResources().getColor(R.color.white));
                Screeningbtn.setTextColor(UiProduct.this.getResources().getColor(R.color.black));
                timebtn.setTextColor(UiProduct.this.getResources().getColor(R.color.bule_title));
                // First tap builds and opens the time panel; a tap while it is open slides it out
                // and clears both flags.
                if (istimebtn == false) {
                    gettimep();
                } else {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_out);
                    linearlayout.setAnimation(hyperspaceJumpAnimation);
                    linearlayout.setVisibility(View.GONE);
                    isScreeningbtn = false;
                    istimebtn = false;
                }
                break;
            case R.id.client_search_cancel:
                // The search bar is hidden only when the cancel label is not the given escaped
                // text; with that label the tap does nothing.
                if (!search_cancel.getText().toString().equals("\u641c\u7d22")) {
                    address_buttonlayout.setVisibility(View.VISIBLE);
                    searchlayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void myonclick(View v, int n, List<ClientRecord> list) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the adapter from the current shared list before the refresh below reloads it.
        if (addressAd != null) {
            addressAd.notifyDataSetChanged();
        }
        if (list1 != null) {
            // Asks the list to start a pull refresh each time the screen resumes, with arguments
            // true and 300.
            list1.doPullRefreshing(true, 300);
        }
    }

    void gettimep() {
        // Old items are cleared so that reopening the panel does not stack a second copy of each
        // entry.
        linearlayout.removeAllViews();
        for (int i = 0; i < chancetimelist.size(); i++) {
            // Final copy of i so each listener reads its own entry when tapped.
            final int index = i;
            linearlayout.addView(getpopitem(0, 0, chancetimelist.get(i).getId(), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    timekey = chancetimelist.get(index).getName();
                    // The name must contain a "-": for "a-b" startdate becomes "a" and enddate
                    // "b"; a name without one throws ArrayIndexOutOfBoundsException on index 1.
                    startdate = chancetimelist.get(index).getName().split("-")[0];
                    enddate = chancetimelist.get(index).getName().split("-")[1];
                    // The chosen entry triggers a refresh (isup false) at the current addresspage,
                    // then the panel closes and both flags reset.
                    getaddresslistdata(false,
                            C.api.getProductList + "kw=&size=" + size + "&page=" + addresspage + "&tagid="
                    );
                    linearlayout.setVisibility(View.GONE);
                    isScreeningbtn = false;
                    istimebtn = false;
                }
            }, getResources().getColor(R.color.black_half)));
        }
        // The slide-in animation plays only when the panel is hidden, so rebuilding an open panel
        // does not animate it again.
        if (linearlayout.getVisibility() == View.GONE) {
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.top_in);
            linearlayout.setAnimation(hyperspaceJumpAnimation);
            linearlayout.setVisibility(View.VISIBLE);
        }
        istimebtn = true;
        isScreeningbtn = false;
    }

    /**
     * Inflates one dropdown row; a color of 0 keeps the layout's background, and icon ids of 0
     * leave the icon views untouched.
     */
    View getpopitem(int leftIconId, int rightIconId, String text, View.OnClickListener listener, int color) {
        View v = getLayoutInflater().inflate(R.layout.item_popwindows1, null);
        View view = v.findViewById(R.id.pop1_item_view);
        if (color != 0) {
            view.setBackgroundColor(color);
        }
        TextView itemText = (TextView) v.findViewById(R.id.pop1_item_text);
        TextView leftIcon = (TextView) v.findViewById(R.id.pop1_item_img);
        TextView rightIcon = (TextView) v.findViewById(R.id.pop1_item_img_right);
        // Any text containing the escaped substring is shown as that substring alone; other text
        // is shown as given.
        itemText.setText(text.contains("\u5168\u90e8") ? "\u5168\u90e8" : text);
        if (leftIconId != 0) {
            // Icons are string resources rendered in the app typeface from AppUtil, so they are
            // set as text, not as images.
            leftIcon.setText(leftIconId);
            leftIcon.setTypeface(AppUtil.gettypeface(this));
        }
        if (rightIconId != 0) {
            rightIcon.setText(rightIconId);
            rightIcon.setTypeface(AppUtil.gettypeface(this));
        }
        v.setOnClickListener(listener);
        return v;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request and result codes, reloads the list as a refresh sent
        // with page 0, and the shared list is replaced.
        addresspage = 0;
        getaddresslistdata(false, C.api.getProductList + "kw=&size=" + size + "&page=" + addresspage + "&tagid=");

    }

    @SuppressLint("HandlerLeak")
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Run for every message, so the load bar and both refresh spinners stop whichever
            // outcome arrives.
            hideLoadBar();
            list1.onPullDownRefreshComplete();
            list1.onPullUpRefreshComplete();
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 0) {
                        // Only a refresh clears the shared list; a load-more page is appended
                        // after the rows already there.
                        CrmModel.getmodel().clearProductList();
                    }
                    CrmModel.getmodel().addProduct((List<Crm_Product_Model>) msg.obj);
                    // The adapter is built once on the shared list; later pages hand it the list
                    // again through setlist.
                    if (addressAd == null) {
                        addressAd = new Crm_Product_Adapter(UiProduct.this, CrmModel.getmodel().getProdustlist());
                        list1.getRefreshableView().setAdapter(addressAd);
                    } else {
                        addressAd.setlist(CrmModel.getmodel().getProdustlist());
                    }
                    // The empty view is shown when the shared list has no rows after the merge and
                    // hidden otherwise; both calls pass the same text and a click that opens
                    // UiNewProduct with id "0" and request 222.
                    if (CrmModel.getmodel().getProdustlist().size() == 0) {
                        shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_Opportunity,
                                "\u4f60\u8fd8\u6ca1\u6709\u4ea7\u54c1\uff0c\u70b9\u51fb\u521b\u5efa", true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent in = new Intent();
                                in.setClass(UiProduct.this, UiNewProduct.class);
                                in.putExtra("id", "0");
                                startActivityForResult(in, 222);
                            }
                        });
                    } else {
                        shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_Opportunity,
                                "\u4f60\u8fd8\u6ca1\u6709\u4ea7\u54c1\uff0c\u70b9\u51fb\u521b\u5efa", false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent in = new Intent();
                                in.setClass(UiProduct.this, UiNewProduct.class);
                                in.putExtra("id", "0");
                                startActivityForResult(in, 222);
                            }
                        });
                    }
                    list1.onPullDownRefreshComplete();
                    list1.onPullUpRefreshComplete();
                    // Scroll loading is switched back on after each merged page, so a short page
                    // earlier does not block a later full one.
                    list1.setHasMoreData(true);
                    list1.setScrollLoadEnabled(true);
                    // A page shorter than 10 items ends scroll loading. With size "20", a full
                    // page of 20 keeps it on, and a page of 7 turns it off until the next load.
                    if (listSize < 10) {
                        list1.setScrollLoadEnabled(false);
                        list1.setHasMoreData(false);
                    }
                    break;
                // -1 and -2 both show a toast and then the reload view from error().
                case -1:
                    toast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
                    error();
                    break;
                case -2:
                    toast("\u6570\u636e\u89e3\u6790\u9519\u8bef");
                    error();
                    break;
                // An empty load-more page marks the list as having no more data and keeps pull
                // loading off; rows stay as they are.
                case -20:
                    list1.onPullUpRefreshComplete();
                    list1.onPullDownRefreshComplete();
                    list1.setPullLoadEnabled(false);
                    list1.setHasMoreData(false);
                    list1.setPullLoadEnabled(false);
                    break;
            }
        }
    };
    /**
     * Used only by the worker thread in getaddresslistdata; field initializers run at
     * construction, so it exists before any load starts.
     */
    Gson gson = new Gson();

    /**
     * Shows the empty view with retry text; a tap starts a pull refresh and then hides that view.
     */
    void error() {
        shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout, R.string.crm_Opportunity,
                "\u6728\u6709\u52a0\u8f7d\u7c97\u6765\uff0c\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list1.doPullRefreshing(true, 300);
                hidenomsgview();
            }
        });
    }
}
