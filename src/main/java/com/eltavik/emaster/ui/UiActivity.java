/*
 * Shows a paged, pull-to-refresh list of activity records from the market endpoint, filtered by a
 * kind chosen in the title drop-down and, for kind 3, by a picked subordinate. getaddresslistdata
 * fetches one page on a background thread, parses each row into a ContractModel and posts the rows
 * to handler. Only handler touches the list view and the shared CrmModel market list. addresspage,
 * kind and memberId are shared by the refresh listener, the menu items and onActivityResult, which
 * all build the same query string. A failed page load rolls addresspage back, so the next scroll
 * asks for the same page again.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_Activity_Adapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ContractModel;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiActivity extends BaseUi implements View.OnClickListener {
    TextView back;
    TextView title, titleIc;
    private PullToRefreshListView list1;
    LinearLayout contentlayout;
    Button Screeningbtn;
    Button timebtn;
    Button crm_Screeningbtn;
    Button crm_timebtn;
    TextView client_plus;
    LinearLayout searchlayout;
    LinearLayout linearlayout;
    LinearLayout address_buttonlayout;
    TextView search_cancel;
    ImageView client_search;
    /**
     * isScreeningbtn and istimebtn record which panel is open in linearlayout: getscreeningp and
     * gettimep set one true and the other false, and tapping the matching tab while its flag is
     * set slides the panel out and clears both.
     */
    boolean isScreeningbtn;
    /**
     * Request code for the member picker, matched in onActivityResult.
     */
    public static final int ADDRESS_MEMBER = 50;
    boolean istimebtn;
    PopupWindow popWindow;
    private ExpandImageView icon;
    String path;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_client);
        init();
    }

    void init() {
        initview();
        getpopwindows();
        showMembers();
        // The refresh runs last because its listener builds the URL from memberId, which
        // showMembers sets to "" just before; started earlier, the query would end in
        // "&lowers=null".
        list1.doPullRefreshing(true, 300);
    }

    RelativeLayout membersLayout;
    TextView memberName;
    ExpandImageView memberFace;
    String memberId;
    ImageLoader imageLoader;

    private void showMembers() {
        membersLayout = (RelativeLayout) findViewById(R.id.client_member_layout);

        membersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UiActivity.this, UiMemberChoice.class);
                startActivityForResult(intent, ADDRESS_MEMBER);
            }
        });
        // An empty memberId leaves the URL ending in "&lowers=". It is also reset to "" when the
        // kind-3 item is chosen and when the picked member is the current user.
        memberId = "";
        // One loader serves both places that show a member face: the kind-3 menu item and
        // onActivityResult.
        imageLoader = ImageLoaderFactory.create(this);
        memberName = (TextView) findViewById(R.id.client_member_name);
        memberFace = (ExpandImageView) findViewById(R.id.single_client_member_face);

    }

    void initview() {
        title = (TextView) findViewById(R.id.client_title);
        title.setText("活动");
        titleIc = (TextView) findViewById(R.id.client_title_ic);
        titleIc.setVisibility(View.VISIBLE);
        titleIc.setTypeface(gettypeface());
        back = (TextView) findViewById(R.id.client_back);
          /*搜索跳出搜索框*/
        client_search = (ImageView) findViewById(R.id.client_search);
        searchlayout = (LinearLayout) findViewById(R.id.client_search_layout);
        linearlayout = (LinearLayout) findViewById(R.id.client_linearlayout);
        search_cancel = (TextView) findViewById(R.id.client_search_cancel);
        list1 = (PullToRefreshListView) findViewById(R.id.client_list1);

        Screeningbtn = (Button) findViewById(R.id.crm_Screeningbtn);
        timebtn = (Button) findViewById(R.id.crm_timebtn);
        address_buttonlayout = (LinearLayout) findViewById(R.id.address_buttonlayout);
        address_buttonlayout.setVisibility(View.GONE);
        client_plus = (TextView) findViewById(R.id.client_plus);
        client_plus.setOnClickListener(this);
        title.setOnClickListener(this);
        Screeningbtn.setOnClickListener(this);
        client_search.setVisibility(View.GONE);
        timebtn.setOnClickListener(this);
        client_plus.setText(R.string.plus);
        back.setText(R.string.back);
        back.setOnClickListener(this);
        client_search.setOnClickListener(this);
        search_cancel.setOnClickListener(this);
        settexttypeface(client_plus, back);
        // Pull-up gesture loading stays off. Handler case 1 later switches scroll loading on or
        // off depending on how many rows the last page returned.
        list1.setPullLoadEnabled(false);
        list1.setScrollLoadEnabled(true);
        list1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads page 1 with the current kind and memberId. It passes
                // isup false, so handler case 1 empties the shared list before adding rows.
                addresspage = 1;
                Log.e("44", C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage);
                getaddresslistdata(false, C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage + "&lowers=" + memberId);
                setLastUpdateTime(list1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request. getaddresslistdata steps it back on a
                // null body, a false Flag or any exception. Example: page 2 is shown, a scroll
                // asks for 3, the request fails, addresspage returns to 2, and the next scroll
                // asks for 3 again.
                addresspage++;
                list1.getFooterLoadingLayout().setVisibility(View.VISIBLE);
                getaddresslistdata(true, C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage + "&lowers=" + memberId);
            }
        });
        list1.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                // position is used as the index into CrmModel's market list, the same list the
                // adapter was given, so the Id, State and Name passed on belong to the tapped row.
                in.putExtra("id", CrmModel.getmodel().getMarketlist().get(position).getId());
                in.putExtra("State", CrmModel.getmodel().getMarketlist().get(position).getState());
                in.putExtra("username", CrmModel.getmodel().getMarketlist().get(position).getName());
                in.setClass(UiActivity.this, UiActivityDetails.class);
                startActivity(in);
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                } else {
                    popWindow.showAsDropDown((View) title.getParent());
                }
            }
        });
    }


    HttpClientUtil conn;
    String kind = "2";
    String kw = "";
    String tagids = "";
    String sort = "0";
    int page = 1;
    String size = "10";
    List<ContractModel> addresslist = new ArrayList<ContractModel>();
    String addresskw = "";
    String addresstagids = "";
    String addresssort = "";
    int addresspage = 1;
    List<ContractModel> list = new ArrayList<ContractModel>();
    Crm_Activity_Adapter addressAd;

    /**
     * isup true appends the next page and false replaces the list. Results reach the UI only
     * through handler messages: 1 with the parsed rows, -20 for an empty further page, -1 for a
     * null body, and -2 for a false Flag or any exception.
     */
    void getaddresslistdata(final boolean isup, final String url) {
        showLoadBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("url", url);
                    HttpClientUtil conn = new HttpClientUtil(url);
                    String addresscontent = conn.get();
                    hideLoadBar();
                    Log.e("addresscontent", String.valueOf(addresscontent));
                    // A null body counts as a connection failure and is reported as -1; a body
                    // that is not valid JSON throws and ends up as -2.
                    if (addresscontent == null) {
                        if (isup) {
                            addresspage--;
                        }
                        handler.sendEmptyMessage(-1);
                    } else {
                        JSONObject addressjson = new JSONObject(addresscontent);
                        // The body must hold a boolean Flag, and when it is true a Content object
                        // whose List array holds objects with string Id, Name and State. A missing
                        // key throws and is reported as -2.
                        if (addressjson.getBoolean("Flag")) {
                            JSONArray addressarray = addressjson.getJSONObject("Content").getJSONArray("List");
                            // A non-append load resets the page counter; handler case 1 then empties
                            // the shared list before any rows are added, so the new results replace
                            // the old ones instead of following them.
                            if (!isup) {
                                addresspage = 1;
                            }
                            // listSize is written here and read by handler case 1 to decide
                            // whether more pages may exist.
                            listSize = addressarray.length();
                            // An empty further page sends -20; an empty first page goes on to
                            // message 1, which shows the empty note.
                            if (listSize == 0 && isup) {
                                handler.sendEmptyMessage(-20);
                            } else {
                                // Rows are collected in a local list and handed over in the
                                // message, so CrmModel is only changed by the handler, which was
                                // created with the activity.
                                List<ContractModel> rows = new ArrayList<ContractModel>();
                                for (int i = 0; i < addressarray.length(); i++) {
                                    JSONObject temp = addressarray.getJSONObject(i);
                                    ContractModel model = new ContractModel(
                                            temp.getString("Id"),
                                            temp.getString("Name"),
                                            temp.getString("State"));
                                    rows.add(model);
                                }
                                if (addressarray.length() == 0 && isup) {
                                    addresspage--;
                                }
                                // arg1 carries isup as 1 or 0 so case 1 knows whether to clear the
                                // list first; obj carries the rows.
                                handler.obtainMessage(1, isup ? 1 : 0, 0, rows).sendToTarget();
                            }
                        } else {
                            if (isup) {
                                addresspage--;
                            }
                            handler.sendEmptyMessage(-2);
                        }
                    }
                } catch (Exception e) {
                    // Every exception, including JSON parse errors, takes this path: the page step
                    // is undone for appends and the -2 message is sent.
                    if (isup) {
                        addresspage--;
                    }
                    hideLoadBar();
                    e.printStackTrace();
                    handler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    int listSize;
    /**
     * Each message first hides the loading bar and ends both refresh indicators, so no spinner is
     * left running whichever case follows.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadBar();
            list1.onPullDownRefreshComplete();
            list1.onPullUpRefreshComplete();
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 0) {
                        CrmModel.getmodel().clearActivityList();
                    }
                    for (ContractModel model : (List<ContractModel>) msg.obj) {
                        CrmModel.getmodel().addactivity(model);
                    }
                    // The first successful load creates the adapter over the shared market list;
                    // later loads hand the same list back with setlist and hide any empty or error
                    // note.
                    if (addressAd == null) {
                        addressAd = new Crm_Activity_Adapter(UiActivity.this,
                                CrmModel.getmodel().getMarketlist());
                        list1.getRefreshableView().setAdapter(addressAd);
                    } else {
                        addressAd.setlist(CrmModel.getmodel().getMarketlist());
                        hidenomsgview();
                    }
                    // When the list is still empty after adding the rows, the empty note offers
                    // the same create flow as client_plus, using request code 222.
                    if (CrmModel.getmodel().getMarketlist().size() == 0) {
                        shownomsgview(0, 0, R.id.client_list1,
                                R.id.nomsglayout, R.string.crm_Activity, "你还没有活动，点击创建",
                                true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent in = new Intent();
                                        in.setClass(UiActivity.this, UiNewActivity.class);
                                        in.putExtra("id", "");
                                        startActivityForResult(in, 222);
                                    }
                                });
                    }
                    list1.onPullDownRefreshComplete();
                    list1.onPullUpRefreshComplete();
                    list1.setHasMoreData(true);
                    list1.setScrollLoadEnabled(true);
                    // 10 is a separate literal from size, so the two must change together.
                    // Example: size "10" and a page of 7 rows give listSize 7, so scroll loading
                    // is switched off and no more data is shown. A full page of 10 leaves it on,
                    // and if the next page is empty it arrives as -20.
                    if (listSize < 10) {
                        list1.setScrollLoadEnabled(false);
                        list1.setHasMoreData(false);
                    }
                    break;
                // An empty further page: no more data is marked and the adapter is given the
                // unchanged list.
                case -20:
                    list1.onPullUpRefreshComplete();
                    list1.onPullDownRefreshComplete();
                    list1.setPullLoadEnabled(false);
                    list1.setHasMoreData(false);
                    list1.setPullLoadEnabled(false);
                    if (addressAd != null) {
                        addressAd.setlist(CrmModel.getmodel().getMarketlist());
                    }
                    break;
                // Both failure cases show the retry note from error().
                case -1:
                    toast("网络连接失败");
                    error();
                    break;
                case -2:
                    toast("数据解析错误");
                    error();
                    break;
                default:
                    break;
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_search:
                // searchlayout and address_buttonlayout are kept opposite, so only one of them is
                // visible after each tap.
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
                in.setClass(UiActivity.this, UiNewActivity.class);
                in.putExtra("id", "");
                startActivityForResult(in, 222);
                break;
            // The tapped tab gets the white background and blue text, and the other gets gray with
            // black text. The panel only closes when it was opened for this tab.
            case R.id.crm_Screeningbtn:
                timebtn.setBackgroundColor(getResources().getColor(R.color.gray_3));
                Screeningbtn.setBackgroundColor(getResources().getColor(R.color.white));
                timebtn.setTextColor(getResources().getColor(R.color.black));
                Screeningbtn.setTextColor(getResources().getColor(R.color.bule_title));
                if (isScreeningbtn) {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiActivity.this,
                            R.anim.top_out);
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
                if (istimebtn) {
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiActivity.this,
                            R.anim.top_out);
                    linearlayout.setAnimation(hyperspaceJumpAnimation);
                    linearlayout.setVisibility(View.GONE);
                    isScreeningbtn = false;
                    istimebtn = false;
                }

                break;
            case R.id.client_search_cancel:
                // Tapping cancel does nothing while its text is exactly "搜索"; any other text hides
                // the search bar and shows the button row again.
                if (!search_cancel.getText().toString().equals("搜索")) {
                    address_buttonlayout.setVisibility(View.VISIBLE);
                    searchlayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Empties the panel and slides it in only when it is hidden, so calling it while the panel is
     * open does not replay the animation.
     */
    void getscreeningp() {
        linearlayout.removeAllViews();
        if (linearlayout.getVisibility() == View.GONE) {
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiActivity.this,
                    R.anim.top_in);
            linearlayout.setAnimation(hyperspaceJumpAnimation);
            linearlayout.setVisibility(View.VISIBLE);
        }
        isScreeningbtn = true;
        istimebtn = false;
    }


    /**
     * Builds the title drop-down. Each item empties the shared list, sets kind (2, 1 or 3) and
     * reloads from page 1. Only kind "3" sends lowers and shows the member
     * picker.
     */
    void getpopwindows() {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(getResources().getColor(R.color.bule_title));
        //添加菜单项
        container.addView(getpopitem(R.string.crm_newOpportunity, 0, "我负责或我参与的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In all three items, clearing the list and passing isup false means the new
                // kind's rows replace the old kind's rows.
                CrmModel.getmodel().setListHasData(list1, true);
                CrmModel.getmodel().clearActivityList();
                membersLayout.setVisibility(View.GONE);
                kind = "2";
                addresspage = 1;
                Log.e("22", C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage);
                getaddresslistdata(false, C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage);
                popWindow.dismiss();
            }

        }, -1));
        container.addView(getpopitem(R.string.crm_newaddres, 0, "我关注的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrmModel.getmodel().clearActivityList();
                CrmModel.getmodel().setListHasData(list1, true);
                membersLayout.setVisibility(View.GONE);
                kind = "1";
                addresspage = 1;
                Log.e("111", C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage);
                getaddresslistdata(false, C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage);
                popWindow.dismiss();

            }

        }, -1));
        container.addView(getpopitem(R.string.crm_cancel, 0, "我下属负责或参与的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrmModel.getmodel().setListHasData(list1, true);
                CrmModel.getmodel().clearActivityList();
                membersLayout.setVisibility(View.VISIBLE);
                // Kind 3 starts by showing the current user as the chosen member, with memberId ""
                // so lowers is sent empty until another member is picked.
                memberFace.loadImage(imageLoader, User.iconurl, R.drawable.address_list_down);
                memberName.setText(User.username);
                memberId = "";
                kind = "3";
                addresspage = 1;
                Log.e("33", C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage + "&lowers=" + memberId);
                getaddresslistdata(false, C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage + "&lowers=" + memberId);
                popWindow.dismiss();
            }

        }, -1));


        // The popup spans the full width and wraps its items. Focusable, outside touchable and a
        // background drawable are set together so that a tap outside the popup closes it.
        popWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置点击边缘的时候也能消失
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        //设置背景
        popWindow.setBackgroundDrawable(new PaintDrawable());

    }

    /**
     * Fills the panel with the 倒序 and 升序 items in black_half text, slides it in if it is hidden,
     * and marks the time panel as the open one.
     */
    void gettimep() {
        linearlayout.removeAllViews();
        linearlayout.addView(getpopitem(0, 0, "倒序", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, getResources().getColor(R.color.black_half)));
        linearlayout.addView(getpopitem(0, 0, "升序", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, getResources().getColor(R.color.black_half)));
        if (linearlayout.getVisibility() == View.GONE) {
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(UiActivity.this,
                    R.anim.top_in);
            linearlayout.setAnimation(hyperspaceJumpAnimation);
            linearlayout.setVisibility(View.VISIBLE);
        }
        istimebtn = true;
        isScreeningbtn = false;
    }

    /**
     * Inflates one menu row. imgres and imgres1 are string resources drawn with the app typeface
     * in the left and right glyph views, and only when they are nonzero. A nonzero texcolor
     * colours the left glyph and the label; the menu items pass -1, which is nonzero and so is
     * applied as a colour.
     */
    View getpopitem(int imgres, int imgres1, String contrnt, View.OnClickListener listener, int texcolor) {
        View v = getLayoutInflater().inflate(R.layout.item_popwindows1, null);
        v.setBackgroundColor(getResources().getColor(R.color.bule_title));
        v.findViewById(R.id.pop1_item_view);
        TextView textView = (TextView) v.findViewById(R.id.pop1_item_text);
        TextView imageView = (TextView) v.findViewById(R.id.pop1_item_img);
        TextView imageView1 = (TextView) v.findViewById(R.id.pop1_item_img_right);
        textView.setText(contrnt);
        if (imgres != 0) {
            imageView.setText(imgres);
            imageView.setTypeface(AppUtil.gettypeface(this));
        }
        if (imgres1 != 0) {
            imageView1.setText(imgres1);
            imageView1.setTypeface(AppUtil.gettypeface(this));
        }
        if (texcolor != 0) {
            imageView.setTextColor(texcolor);
            textView.setTextColor(texcolor);
        }
        v.setOnClickListener(listener);
        return v;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The empty or error note is hidden for every result; the loads below show it again if the
        // list is still empty.
        hidenomsgview();
        // 222 comes from UiNewActivity. Its refresh is requested before onResume runs, and
        // onResume requests one as well.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            list1.doPullRefreshing(true, 300);
        }
        if (requestCode == ADDRESS_MEMBER && resultCode == RESULT_OK && data != null) {
            CrmModel.getmodel().clearActivityList();
            CrmModel.getmodel().setListHasData(list1, true);

            // pos indexes the MapExecutor singleton, which the picker is expected to have filled;
            // with no extra it falls back to entry 0.
            int pos = data.getIntExtra("pos", 0);
            SubExecutor member = MapExecutor.getInstance().get(pos);
            memberId = member.getId();
            // Picking yourself maps to "", the same state the kind-3 menu item starts in.
            if (memberId.equals(User.userid)) {
                memberId = "";
            }
            String name = member.getName();
            memberFace.loadImage(imageLoader, member.getHeader(), R.drawable.address_list_down);
            memberName.setText(name);
            addresspage = 1;
            // The current kind is kept, so a member picked while another kind is shown still
            // filters that kind's query.
            getaddresslistdata(false, C.api.market + "kind=" + kind + "&kw=&size=" + size + "&page=" + addresspage + "&lowers=" + memberId);
        }
    }

    /**
     * Tapping the retry note starts a fresh pull-down load from page 1 and hides the note.
     */
    void error() {
        shownomsgview(0, 0, R.id.client_list1, R.id.nomsglayout,
                R.string.crm_Activity, "木有加载粗来，点击重新加载", true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list1.doPullRefreshing(true, 300);
                        hidenomsgview();
                    }
                });
    }

    /**
     * The list is refreshed each time the activity resumes. On first start this follows the
     * refresh already requested in init, so two loads are requested.
     */
    public void onResume() {
        super.onResume();
        if (addressAd != null) {
            addressAd.notifyDataSetChanged();
        }
        if (list1 != null) {
            list1.doPullRefreshing(true, 300);
        }
    }

}
