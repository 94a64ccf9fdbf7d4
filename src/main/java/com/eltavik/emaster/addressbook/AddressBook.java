/*
 * Drives a contacts and messaging screen as one fragment with up to four swipeable pages: an
 * organisation tree, a pinyin-sorted contact list with search and a letter side bar, a list of
 * recent conversations, and grouped discussion threads. Contacts and the tree come from cached
 * singletons or background HTTP fetches, and a Handler brings the results back to the UI. A
 * broadcast receiver reacts to pushed events, keyed by a three-character code at the front of
 * their content. These events update online counts, reorder the conversation list, or add
 * discussion threads; some threads first need a name fetched over the network. Conversation rows
 * are kept in a per-user FinalDb table keyed by the number column. Unread totals are sent out
 * through static callback interfaces.
 */
package com.eltavik.emaster.addressbook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.eltavik.emaster.MyInterface.MessageNoReadInterface;
import com.eltavik.emaster.adapter.MsgListAdapter;
import com.eltavik.emaster.adapter.TalkListApadter;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.TalkList;
import com.eltavik.emaster.message.AddressbookMap;
import com.eltavik.emaster.message.MessageList;
import com.eltavik.emaster.message.Model;
import com.eltavik.emaster.addressbook.util.MyExpression;
import com.eltavik.emaster.model.Crm_Order_Manage_Detils_Model;
import com.eltavik.emaster.model.Crm_Order_Manage_Model;
import com.eltavik.emaster.model.Exanination;
import com.eltavik.emaster.model.ExaninationModel;
import com.eltavik.emaster.model.MapAllMembers;
import com.eltavik.emaster.model.TalkMode;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.addressbook.entity.Node;
import com.eltavik.emaster.addressbook.entity.NodeResource;
import com.eltavik.emaster.addressbook.adapter.TreeAdapter;
import com.eltavik.emaster.addressbook.widget.TreeListView;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiMessage;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.widget.MyViewPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed because the only constructor takes arguments. The platform
 * recreates fragments through a no-argument constructor, so ischeck and issingle would not come
 * back by that route.
 */
@SuppressLint("ValidFragment")
public class AddressBook extends BaseFragment implements ContactsSortAdapter.Call, MsgListAdapter.del {

    View                        addresslistview;
    View                        msgview;
    View                        talkview;
    ExpandableListView          talklistview;
    View                        view;
    ListView                    mListView;
    HttpClientUtil              conn;
    LinearLayout                l;
    LinearLayout                buttonlayout;
    LinearLayout                root;
    private MyViewPage          mypage;
    private TextView            dialog;
    private SideBar             sideBar;
    private ContactsSortAdapter adapter;
    ContactsSortAdapter.ViewHolder viewHolder;
    ImageView                   ivClearText;
    private PinyinComparator    pinyinComparator;
    EditText                    etSearch;
    /**
     * This is the master contact list that search, the side bar, the online count and onResume
     * read. It is replaced more than once: with a new empty list in initView, with the cached list
     * in init, and with a freshly parsed list on the loadContacts worker thread.
     */
    private List<SortModel>     mAllContactsList;
    ListView                    msglistview;
    Button                      bt1, bt2, bt3, bt4;
    View                        showbar;
    private CharacterParser     characterParser;
    LayoutInflater              inf;
    Context                     mContext;
    MsgListAdapter              msgadapter;
    FinalDb                     db;
    /**
     * This is assigned in init and shown in the message tab badge. Because it is static, the most
     * recently created instance's views receive the updates.
     */
    static public MessageNoReadInterface msgInterface;
    TalkListApadter             talkad;
    FinalDb                     talkdb;
    FinalDb                     taskdb;
    FinalDb                     wfiddb;
    FinalDb                     Summarydb;
    public JsonObjectRequest    jsonObjectRequest;
    private RequestQueue        queue;
    /**
     * This is static like msgInterface and is replaced on every init. It drives the badge on the
     * discussion tab.
     */
    static public MessageNoReadInterface TalkInterface;
    TextView talkNoread;
    TextView msgNoRead;
    /**
     * The discussion groups are shared by every instance of this fragment. Groups are added at
     * most once per TalkListEnum through addTalk, and the talk page's expandable list shows them.
     */
    static MyTalkList                   talklist  = new MyTalkList();
    /**
     * These are the pager pages, in order: tree, contacts, messages, discussions. This order
     * matches button indices 0 to 3 and the showbar offsets.
     */
    List<View>                          viewlist  = new ArrayList<View>();
    Map<String, MessageList>            messagelistmap;
    /**
     * When true, the screen is a picker. Only the tree page is shown, the tab bar and buttons are
     * hidden, and no broadcast receiver is registered.
     */
    boolean                             ischeck   = false;
    boolean                             issingle;
    boolean isnew;

    /**
     * Only removals are shown here: ids listed in a 204 event are dropped from this map.
     */
    Map<String, String> onlinemap = new HashMap<String, String>();
    int                 isshow    = 0;

    /**
     * ischeck selects picker mode. issingle is passed unchanged to the tree view and the contacts
     * adapter.
     */
    public AddressBook(boolean ischeck, boolean issingle) {
        messagelistmap = new HashMap<String, MessageList>();
        this.ischeck = ischeck;
        this.issingle = issingle;
    }

    /**
     * These are the conversation rows on the message page, with the most recent at index 0. Each
     * row has a matching SortModel row in db, keyed by number.
     */
    List<SortModel> msglist = new ArrayList<SortModel>();// 消息列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 获取view展示页面
        view = inflater.inflate(R.layout.layout_contacts, null);
        // The inflater is kept so that initView can inflate the three page layouts that sit
        // outside the main view.
        inf = inflater;
        // The queue serves the Volley detail requests made when 303 and 307 events arrive.
        queue = Volley.newRequestQueue(getFraContext());
        
        mContext = getFraContext();
        talkdb = FinalDb.create(mContext, "TalkDB", true);
        init();
        return view;
    }

    /**
     * Returns the total unread count across all conversations, which the tab callbacks pass on to
     * the main screen.
     */
    int getSum() {
        return AddressbookMap.getNoReadsum();
    }

    /***
     * 初始化
     */

    private void init() {
        // initView has to run first, because the callbacks and listeners below use the views and
        // adapter it creates.
        initView();
        // Shows the unread number on the discussion tab when it is positive and hides it at zero
        // or below. It then sends the overall total from getSum rather than the sum it was given.
        TalkInterface = new MessageNoReadInterface() {
            @Override
            public void reSum(int sum) {
                if (sum > 0) {
                    talkNoread.setVisibility(View.VISIBLE);
                    talkNoread.setText(sum + "");
                } else {
                    talkNoread.setVisibility(View.GONE);
                    talkNoread.setText("");
                }
                UiMain.mainInterface.reSum(getSum());
            }

        };
        // This is the same badge logic for the message tab. A sum of 0 hides the badge and clears
        // its text.
        msgInterface = new MessageNoReadInterface() {
            @Override
            public void reSum(int sum) {
                if (sum > 0) {
                    msgNoRead.setVisibility(View.VISIBLE);
                    msgNoRead.setText(sum + "");
                } else {
                    msgNoRead.setVisibility(View.GONE);
                    msgNoRead.setText("");
                }

                UiMain.mainInterface.reSum(getSum());

            }

        };

        // On each page change, the selected button turns blue, the others turn black, and the
        // indicator bar moves to one quarter of the screen width times the page index.
        mypage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                case 0:
                    bt2.setTextColor(Color.BLACK);
                    bt1.setTextColor(getResources().getColor(
                            R.color.bule_title));
                    bt3.setTextColor(Color.BLACK);
                    bt4.setTextColor(Color.BLACK);
                    // Page 0 puts the bar at the left edge. With a screen 1080 wide, pages 1, 2
                    // and 3 give offsets of 270, 540 and 810.
                    showbar.setX(0);

                    break;
                case 1:
                    bt1.setTextColor(Color.BLACK);
                    bt2.setTextColor(getResources().getColor(
                            R.color.bule_title));
                    bt3.setTextColor(Color.BLACK);
                    bt4.setTextColor(Color.BLACK);
                    // The online count is computed again each time this page opens, so the label
                    // follows the current contact list.
                    bt2.setText("在线 [" + adapter.getsize(mAllContactsList) + "]");

                    showbar.setX((AppUtil.getScreenWidth(getActivity())) / 4);
                    break;
                case 2:
                    bt1.setTextColor(Color.BLACK);
                    bt2.setTextColor(Color.BLACK);
                    bt4.setTextColor(Color.BLACK);
                    bt3.setTextColor(getResources().getColor(R.color.bule_title));
                    showbar.setX((AppUtil.getScreenWidth(getActivity())) / 4 * 2);
                    // The "no chat history" placeholder is only hidden here. When msglist is
                    // empty, it stays as the handler's case 2 left it.
                    if (msglist.size() > 0) {
                        hidenomsgview();
                    }

                    break;
                case 3:
                    bt1.setTextColor(Color.BLACK);
                    bt2.setTextColor(Color.BLACK);
                    bt3.setTextColor(Color.BLACK);
                    bt4.setTextColor(getResources().getColor(R.color.bule_title));

                    showbar.setX((AppUtil.getScreenWidth(getActivity())) / 4 * 3);

                    break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Takes the cached tree nodes and contacts from the MapAllMembers singleton, then queues a
        // sort (1) and the pager build (2). Both messages go to the same Handler in that order, so
        // the list is sorted before the page labels count it.
        testlist = MapAllMembers.getInstance().gettestlist();
        mAllContactsList = MapAllMembers.getInstance().getmalllist();
        h.sendEmptyMessage(1);
        h.sendEmptyMessage(2);
        // Listeners are attached last because they use etSearch, sideBar, adapter and mListView
        // from initView.
        initListener();
    }

    /**
     * 事件管理
     */

    private void initListener() {

        // 根据输入框输入值的改变来过滤搜索
        ivClearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with length 0, which turns search mode
                // off and restores the full list.
                etSearch.setText("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                // Non-empty text puts the adapter in search mode, jumps to the contacts page
                // (index 1) so the results are visible, and shows the filtered list. Empty text
                // shows mAllContactsList again.
                String content = etSearch.getText().toString();
                if (content.length() > 0) {
                    adapter.setisech(true);
                    mypage.setCurrentItem(1);
                    ArrayList<SortModel> fileterList = (ArrayList<SortModel>) search(content);
                    adapter.updateListView(fileterList);

                } else {
                    adapter.setisech(false);
                    adapter.updateListView(mAllContactsList);

                }
                // Scrolls to the top after every change, because the previous position may not
                // exist in the new list.
                mListView.setSelection(0);
            }

        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The adapter gives -1 when no contact starts with the touched letter, and the
                // list then stays where it is.
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
    }

    /**
     * 处理树形数据结构
     */
    public void gettestdata() {

        // The network call runs on a worker thread. Results reach the UI only through messages to
        // h.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NodeResource> list = new ArrayList<NodeResource>();
                conn = new HttpClientUtil("https://oa.company.example/api/" + C.key + "/department?type=1");
                try {
                    String content = conn.get();
                    // Successful content replaces testlist, starts the contact fetch and asks for
                    // a sort. A null body instead asks for the pager build with whatever testlist
                    // already holds. Exceptions are only printed.
                    if (content != null) {
                        testlist = AddressbooktreeJson.getjsonlist(content);
                        loadContacts();
                        h.sendEmptyMessage(1);
                    } else {
                        h.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
     TreeListView treeListView;
    List<NodeResource>  testlist;
    @SuppressLint("HandlerLeak")
    Handler             h = new Handler() {
                              @Override
                              public void handleMessage(Message msg) {
                                  super.handleMessage(msg);
                                  switch (msg.what) {
                                  case 1:
                                      // The sort uses PinyinComparator in place on
                                      // mAllContactsList. The adapter shows the new order on its
                                      // next refresh.
                                      Collections.sort(mAllContactsList, pinyinComparator);
                                      break;
                                  case 2:

                                      // The tree view is built from testlist with the picker
                                      // flags. It is always the first page.
                                      treeListView = new TreeListView(getFraContext(), testlist,ischeck,issingle);
                                      root = (LinearLayout) view.findViewById(R.id.addresslistroot);

                                      // In picker mode the pager holds only the tree. Otherwise
                                      // the four pages are added in the order the tab buttons
                                      // expect.
                                      if (ischeck) {
                                          viewlist.add(treeListView);
                                          view.findViewById(R.id.layoutContainer).setVisibility(
                                                  View.GONE);
                                      } else {
                                          viewlist.add(treeListView);
                                          viewlist.add(addresslistview);
                                          viewlist.add(msgview);
                                          viewlist.add(talkview);
                                      }
                                      mypage.setAdapter(new MyPagreAdapder(viewlist));
                                      // The callback set through setad is told that the pager
                                      // adapter and tree now exist. Before this, getadapter
                                      // returns null.
                                      if (setmyad != null) {
                                          setmyad.setad();
                                      }
                                      // Only tree nodes marked as people are counted. For example,
                                      // 3 people nodes and 2 department nodes give "通讯录 [3]".
                                      int booksum = 0;
                                      try {
                                          for (int i = 0; i < testlist.size(); i++) {

                                              if (testlist.get(i).isIspeople()) {
                                                  booksum++;
                                              }
                                          }
                                          // Any exception while counting is printed, and the
                                          // labels set before it stay as they are.
                                          islinesum = adapter.getsize(mAllContactsList);

                                          bt1.setText("通讯录 [" + booksum + "]");
                                          bt2.setText("在线 [" + islinesum + "]");
                                          bt3.setText("消息 [" + msglist.size() + "]");
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      }

                                      // 没有聊天记录
                                      if (msglist.size() == 0) {
                                          // Shows the empty placeholder inside the message page
                                          // when there are no saved conversations.
                                          shownomsgview(msgview, 0, 0, R.id.msglistView,
                                                  R.id.nomsglayout, R.string.nomsg, "还没有聊天记录",
                                                  true, null);
                                      }

                                      break;
                                  case -1:
                                      // Shows a network error toast and hides the loading bar.
                                      toast("网络错误");
                                      hideLoadBar();
                                      break;
                                  }
                              };
                          };

    /**
     * 初始化布局视图控件
     */
    private void initView() {

        // The receiver is created in every mode, but it is only registered when not picking.
        // onDestroyView unregisters it under the same condition.
        broad = new myaddressbookbroadcast();

        if (!ischeck) {
            AddressbookMap a = new AddressbookMap();
            IntentFilter inf = new IntentFilter("upaddressbook");
            getFraContext().registerReceiver(broad, inf);
        }
        msgNoRead = (TextView) view.findViewById(R.id.message_noread_num);
        talkNoread = (TextView) view.findViewById(R.id.talk_noread_num);
        mypage = (MyViewPage) view.findViewById(R.id.addressviewpage);
        addresslistview = inf.inflate(R.layout.addresslayout, null);
        msgview = inf.inflate(R.layout.msgview, null);
        talkview = inf.inflate(R.layout.talkview, null);
        talklistview = (ExpandableListView) talkview.findViewById(R.id.talklist);
        talkad = new TalkListApadter(getFraContext());

        talklistview.setAdapter(talkad);
        talkad.setlist(talklist);
        msglistview = (ListView) msgview.findViewById(R.id.msglistView);
        // Conversation rows are stored in a database named after the current user id, so each user
        // keeps separate history.
        db = FinalDb.create(getFraContext(), User.userid, true);
        // If reading the saved rows fails, the exception is swallowed and msglist keeps its
        // initial empty list.
        try {
            msglist = db.findAll(SortModel.class);
        } catch (Exception e) {
        }

        new ArrayList<SortModel>();
        msgadapter = new MsgListAdapter(getFraContext(), msglist, this);
        msglistview.setAdapter(msgadapter);
        showbar = view.findViewById(R.id.showbar);
        // The indicator bar is one quarter of the screen width and 2 pixels high, matching the
        // four tabs.
        showbar.setLayoutParams(new LinearLayout.LayoutParams(
                (AppUtil.getScreenWidth(getActivity())) / 4, 2));
        l = (LinearLayout) view.findViewById(R.id.addresslist);
        buttonlayout = (LinearLayout) view.findViewById(R.id.address_buttonlayout);
        // Picker mode hides the tab buttons, since only the tree page exists.
        if (ischeck) {
            buttonlayout.setVisibility(View.GONE);
        }
        sideBar = (SideBar) addresslistview.findViewById(R.id.sidrbar);
        dialog = (TextView) addresslistview.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        ivClearText = (ImageView) view.findViewById(R.id.ivClearText);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        mListView = (ListView) addresslistview.findViewById(R.id.lv_contacts);

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        mAllContactsList = new ArrayList<SortModel>();

        pinyinComparator = new PinyinComparator();
        Collections.sort(mAllContactsList, pinyinComparator);
        // The adapter receives this empty list. It is refreshed with the current mAllContactsList
        // in onResume and by broadcast events.
        adapter = new ContactsSortAdapter(getFraContext(), mAllContactsList, this, this, ischeck,issingle);
        // The contact list fades in from 10% to full opacity over one second.
        Animation al = new AlphaAnimation(0.1f, 1.0f);
        al.setDuration(1000);
        mListView.setAnimation(al);
        mListView.setAdapter(adapter);
        bt1 = (Button) view.findViewById(R.id.button1);
        bt2 = (Button) view.findViewById(R.id.button2);
        bt3 = (Button) view.findViewById(R.id.button3);
        bt4 = (Button) view.findViewById(R.id.button4);
        // Each button jumps straight to its page. The page listener above then recolours the
        // buttons and moves the bar.
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mypage.setCurrentItem(0);

            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mypage.setCurrentItem(1);
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mypage.setCurrentItem(2);
            }
        });
        bt4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mypage.setCurrentItem(3);
            }
        });
    }

    /**
     * 为ListView填充数据
     */
    private void loadContacts() {
        // Contacts are fetched only when none are loaded yet. This keeps an already cached list,
        // and the AddressbookMap entries built with it, from being replaced.
        if (mAllContactsList.size() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        conn = new HttpClientUtil("https://oa.company.example//api/" + C.key + "/addressbook");
                        String json = conn.get();

                        JSONObject myjson = new JSONObject(json);
                        // Entries are parsed only when the response's Flag is true. A JSON or
                        // network failure is caught silently and the list stays as it was.
                        if (myjson.getBoolean("Flag")) {
                            JSONArray myjsonarray = myjson.getJSONArray("Content");
                            mAllContactsList = new ArrayList<SortModel>();
                            for (int i = 0; i < myjsonarray.length(); i++) {
                                // The signed-in user is left out, so nobody appears in their own
                                // contact list.
                                if (!myjsonarray.getJSONObject(i).getString("Id")
                                        .equals(User.userid)) {
                                    String url = myjsonarray.getJSONObject(i).getString("Header");
                                    // A header value without "http" in it is treated as a relative
                                    // path and prefixed with a fixed host.
                                    if (url.indexOf("http") == -1) {
                                        url = "http://beta.company.example" + url;
                                    }
                                    SortModel sortModel = new SortModel(myjsonarray.getJSONObject(i)
                                            .getString("Name"), myjsonarray.getJSONObject(i)
                                            .getString("Id"), url, "", false, false);
                                    // Each contact gets a fresh MessageList in AddressbookMap
                                    // under its id. This replaces any list already stored under
                                    // that id.
                                    MessageList m = new MessageList();
                                    m.initdata();
                                    m.setcontext(getFraContext());
                                    m.setListid(myjsonarray.getJSONObject(i).getString("Id"));
                                    m.setIsshow(false);
                                    AddressbookMap.map.put(
                                            myjsonarray.getJSONObject(i).getString("Id"), m);
                                    // 汉字转换成拼音
                                    String pinyin = myjsonarray.getJSONObject(i).getString("Name");
                                    String sortString = getSortLetter(pinyin);
                                    sortModel.sortLetters = sortString;
                                    sortModel.sortKey = sortModel.sortLetters;
                                    sortModel.sortToken = parseSortKey(myjsonarray.getJSONObject(i)
                                            .getString("Name"));
                                    mAllContactsList.add(sortModel);
                                }
                            }
                        }
                        for (String s : AddressbookMap.map.keySet()) {
                        }
                        // The new list is sorted on the UI thread through the handler.
                        h.sendEmptyMessage(1);
                    } catch (Exception e) {

                    }
                }
            }).start();

        }
    }

    /**
     * 获取首拼音字母
     * 
     * @param name
     * @return
     */
    private String getSortLetter(String name) {
        // Returns the upper-case first letter of the name's spelling from characterParser, or "#"
        // when the name is null, the spelling is empty, or the first character is not A–Z. For
        // example, a spelling beginning with "z" gives "Z" and one beginning with "3" gives "#".
        String letter = "#";
        if (name == null || characterParser.getSelling(name).length() == 0) {
            return letter;
        }
        String sortString = characterParser.getSelling(name).substring(0, 1)
                .toUpperCase(Locale.CHINESE);
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            letter = sortString.toUpperCase(Locale.CHINESE);
        }
        return letter;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 
     * @param str
     */
    private List<SortModel> search(String str) {
        // Contacts whose number or name is null are never matched. Duplicates are skipped with a
        // contains check on the result list.
        List<SortModel> filterList = new ArrayList<SortModel>();// 过滤后的list
        // Input starting with a digit, '/' or '+' is treated as a phone search. Hyphens and
        // whitespace are removed first, so "138-00 12" becomes "1380012" and is matched against
        // simpleNumber, while the raw input is matched against the name.
        if (str.matches("^([0-9]|[/+]).*")) {

            String simpleStr = str.replaceAll("\\-|\\s", "");

            for (SortModel contact : mAllContactsList) {
                if (contact.number != null && contact.name != null
                        && (contact.simpleNumber.contains(simpleStr) || contact.name.contains(str))) {
                    if (!filterList.contains(contact)) {
                        filterList.add(contact);
                    }
                }
            }
            return filterList;
        }
        // Any other input is matched case-insensitively against the name, the sort letter, the
        // initials and the full spelling. The first hit adds the contact.
        for (SortModel contact : mAllContactsList) {
            if (contact.number != null && contact.name != null) {
                if (!filterList.contains(contact)) {
                    if (contains(contact.name, str) || contains(contact.sortKey, str)
                            || contains(contact.sortToken.simpleSpell, str)
                            || contains(contact.sortToken.wholeSpell, str)) {
                        filterList.add(contact);
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * 判断str1中包含str2吗
     * 
     * @param str1
     * @param str2
     * @return
     */
    boolean contains(String str1, String str2) {
        // 不区分大小写
        boolean tag = false;
        // Only str1 has its spaces removed, so "Zhang San" matched against "zhangs" becomes
        // "zhangsan" containing "zhangs" and is true. A query with a space in it cannot match
        // across words.
        str1 = str1.toLowerCase(Locale.CHINESE);
        str1 = str1.replace(" ", "");
        str2 = str2.toLowerCase(Locale.CHINESE);
        if (str1.contains(str2)) {
            tag = true;
        }
        return tag;
    }

    String chReg = "[\\u4E00-\\u9FA5]+";

    /**
     * 取中文首字母
     * 
     * @param sortKey
     * @return
     */
    public SortToken parseSortKey(String sortKey) {
        // Builds the two search spellings. Each character's first spelling letter is appended to
        // simpleSpell, skipping characters with an empty spelling. wholeSpell is the spelling of
        // the whole string. A null or empty key returns the token with its default fields.
        SortToken token = new SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            String[] temp = sortKey.split("");
            String[] enStrs = new String[temp.length];
            for (int i = 0; i < temp.length; i++) {
                enStrs[i] = characterParser.getSelling(temp[i]);
            }
            for (String str : enStrs) {
                if (str.length() > 0) {
                    // For example, characters spelled "zhang" and "san" give the initials "zs".
                    token.simpleSpell += str.charAt(0);
                }
            }
            token.wholeSpell = characterParser.getSelling(sortKey);
        }
        return token;
    }

    @Override
    public void mycall(String s) {
        // The adapter passes "-1" when it has no phone number. Any other value starts a direct
        // call, which needs the platform's call permission.
        if (s.equals("-1")) {
            toast("无法获得电话号码，请检查网络");
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s));
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void myrenovate(SortModel sortModel) {
        try {
            // A contact with no saved row is saved and added at the top. A contact with a saved
            // row has its msglist entry moved to the top instead. Either way, the chat screen
            // opens afterwards.
            if (db.findAllByWhere(SortModel.class, numberWhere(sortModel.number)).size() == 0) {
                db.save(sortModel);
                msglist.add(0, sortModel);
                msgadapter.setlist(msglist);
            } else {
                for (int i = 0; i < msglist.size(); i++) {
                    // Moving to the top: inserting at 0 shifts the old entry from i to i+1, which
                    // is then removed. For example, if i is 2, the row is inserted at 0 and the
                    // copy now at 3 is removed.
                    if (sortModel.getNumber().equals(msglist.get(i).getNumber())) {
                        msglist.add(0, sortModel);
                        msglist.remove(i + 1);

                        msgadapter.setlist(msglist);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The chat screen gets the contact's number as "id", together with the avatar URL and the
        // display name.
        Intent in = new Intent();
        in.putExtra("id", sortModel.getNumber());
        in.putExtra("url", sortModel.getUrl());
        in.putExtra("name", sortModel.getName());
        in.setClass(getFraContext(), UiMessage.class);
        bt3.setText("消息 [" + msglist.size() + "]");
        startActivity(in);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    private List<SortModel> checklist = new ArrayList<SortModel>();

    /**
     * Builds the picked contacts from the tree's selected nodes. They are keyed by display name,
     * so two nodes with the same title collapse into one entry and the later one wins. The shared
     * checklist is cleared and refilled on each call, so callers get the same list instance every
     * time.
     */
    public List<SortModel> getselectlist() {
        List<Node> addressSelectList = treeListView.get();
        List<SortModel> contactSelectList = new ArrayList<SortModel>();
        Map<String, SortModel> map = new HashMap<String, SortModel>();
        for (int i = 0; i < contactSelectList.size(); i++) {
            SortModel sm = contactSelectList.get(i);
            map.put(sm.getName(), sm);
        }
        for (int i = 0; i < addressSelectList.size(); i++) {
            Node node = addressSelectList.get(i);
            // Each node becomes a SortModel with its title, current id and URL. Its checked flag
            // goes into the SortModel.
            SortModel sm = new SortModel(node.getTitle(), node.getCurId(), node.getUrl(), "",
                    node.isChecked(), false);
            map.put(sm.getName(), sm);
        }
        checklist.clear();
        checklist.addAll(map.values());

        return checklist;
    }

    @Override
    public void check(SortModel sortmodel) {
    }

    /**
     * Stores a callback that runs once the tree and pager are built in the handler's case 2.
     */
    public void setad(setad s) {
        setmyad = s;

    }

    setad setmyad;
    /**
     * Returns null until the handler's case 2 has created the tree view.
     */
    public TreeAdapter getadapter() {
        return treeListView != null ? treeListView.getadapter() : null;
    }

    public interface setad {
        void setad();
    }

    myaddressbookbroadcast broad;
    int                    islinesum = 0;

    /**
     * Handles "upaddressbook" broadcasts. The first three characters of the "content" extra are an
     * event code, and any JSON payload starts at index 4. Every event also refreshes the main
     * unread total, and initTalk makes sure a discussion group exists for the code.
     */
    class myaddressbookbroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("upaddressbook")) {
                UiMain.mainInterface.reSum(getSum());
                String content = intent.getStringExtra("content");

                // content must have at least three characters. A shorter or missing extra throws
                // inside onReceive.
                String code = content.substring(0, 3);
                // Code 000 is a direct message. It refreshes the contact list and then moves the
                // sender's conversation row to the top, creating it from the contact list when no
                // saved row exists.
                if (code.equals("000")) {
                    adapter.updateListView(mAllContactsList);
                    String id = intent.getStringExtra("id");
                    bt3.setText("消息 [" + msglist.size() + "]");

                    // This returns early when the "Code" extra appears anywhere inside the
                    // concatenated string of discussion codes. Such messages do not touch the
                    // conversation rows.
                    if ("303305307310311".contains(intent.getStringExtra("Code"))) {
                        return;

                    }
                    try {
                        // With no saved row, the matching contact is saved and inserted at index
                        // 0. With a saved row, the existing entry is moved to the top using the
                        // same insert-then-remove step as myrenovate, and the method returns.
                        if (db.findAllByWhere(SortModel.class, numberWhere(id)).size() == 0) {
                            for (int i = 0; i < mAllContactsList.size(); i++) {
                                if (id.equals(mAllContactsList.get(i).getNumber())) {
                                    SortModel msg = new SortModel();
                                    db.save(mAllContactsList.get(i));
                                    msglist.add(0, mAllContactsList.get(i));
                                    msgadapter.setlist(msglist);
                                }
                            }
                        } else {
                            for (int i = 0; i < msglist.size(); i++) {

                                if (id.equals(msglist.get(i).getNumber())) {
                                    msglist.add(0, msglist.get(i));
                                    msglist.remove(i + 1);
                                    msgadapter.setlist(msglist);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    // Reached only when no existing row was moved. The message tab label then
                    // shows the new row count.
                    bt3.setText("消息 [" + msglist.size() + "]");

                }
                // 如果群切换台不存在出现
                initTalk(code);

                // Code 204 carries a JSON array of ids that went offline. They are removed from
                // onlinemap before the contact list and online label are refreshed.
                if (code.equals("204")) {// 有人下线

                    try {
                        JSONArray json = new JSONArray(content.substring(4));

                        for (int i = 0; i < json.length(); i++) {
                            if (onlinemap.containsKey(json.getString(i))) {
                                onlinemap.remove(json.getString(i));
                            }
                        }
                        adapter.updateListView(mAllContactsList);
                        refushislinesum(adapter.getsize(mAllContactsList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // For code 203, the payload is parsed only to check that it is valid JSON. The
                // refresh then counts online contacts through the adapter.
                if (code.equals("203")) { // 有人上线

                    try {
                        JSONArray json = new JSONArray(content.substring(4));
                        adapter.updateListView(mAllContactsList);
                        refushislinesum(adapter.getsize(mAllContactsList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Code 303 is a task discussion. It builds a TalkMode keyed by TaskId and makes
                // sure AddressbookMap has a MessageList for it. It then either expands the
                // existing group or fetches the task title before adding it.
                if (code.equals("303")) {

                    try {
                        JSONObject json = new JSONObject(content.substring(4));
                        final TalkMode mode = new TalkMode();
                        mode.setId(json.getString("TaskId"));
                        mode.setCode(C.CHAT_TASK);
                        mode.setTaskid(json.getString("TaskId"));
                        mode.setDate(json.getString("DateTime"));
                        // In the serialized receiver array, the current user's id is replaced with
                        // the sender's id.
                        JSONArray reArray = new JSONArray(json.getJSONArray("Receiver").toString()
                                .replace(C.userId, json.getString("Sender")));
                        mode.setRevices(reArray);
                        MessageList m =new MessageList();
                        m.initdata();
                        m.setcontext(mContext);
                        m.setListid(mode.getTaskid());
                        m.setIsshow(false);
                        if(!AddressbookMap.map.containsKey(mode.getTaskid())){
                            AddressbookMap.map.put(mode.getTaskid(), m);
                        }
                            
                        
                        talkad.notifyDataSetChanged();

                        // If the thread is already listed, its group is just expanded and the
                        // method returns, with no network call.
                        if (talklist.get(TalkList.TalkListEnum.TASK).containsById(mode.getId())) {
                            refushTalkList(code);

                            return;
                            
                        }

                        // The detail request is added to the queue. Its listener runs on the UI
                        // thread and adds the thread only when Flag is true. Errors are ignored,
                        // so a failed lookup leaves the thread out.
                        jsonObjectRequest = new JsonObjectRequest(C.api.taskDetails
                                + mode.getTaskid(), null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getBoolean("Flag") == true) {
                                        JSONObject jsonObject = response.getJSONObject("Content");
                                        mode.setName(jsonObject.getString("Content"));
                                        talklist.get(TalkList.TalkListEnum.TASK).add(mode);
                                        talkad.setlist(talklist);
                                        refushTalkList(code);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {

                            }
                        });
                        queue.add(jsonObjectRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    talkad.notifyDataSetChanged();

                }
                /* 考勤 */
                if (code.equals("305")) {
                    // Code 305 is an attendance flow keyed by WfId. A new one gets its name from
                    // the Exanination lookup, which is the member name followed by the item name.
                    // Lookup errors are shown as a toast.
                    try {
                        JSONObject json = new JSONObject(content.substring(4));
                        final TalkMode mode = new TalkMode();
                        mode.setId(json.getString("WfId"));
                        mode.setCode(C.CHAT_WF);
                        mode.setWfId(json.getString("WfId"));
                        mode.setDate(json.getString("DateTime"));
                        MessageList m =new MessageList();
                        m.initdata();
                        m.setcontext(mContext);
                        m.setListid(mode.getWfId());
                        m.setIsshow(false);
                        if(!AddressbookMap.map.containsKey(mode.getId())){
                            AddressbookMap.map.put(mode.getId(), m);
                        }
                        talkad.notifyDataSetChanged();

                        if (talklist.get(TalkList.TalkListEnum.WF).containsById(mode.getId()) ) {
                            refushTalkList(code);
                            return;

                        }

                        Exanination.getInterface().feach(mContext, mode.getWfId(),
                                new Exanination.reAttendance() {

                                    @Override
                                    public void error(String msg) {
                                        toast(msg);
                                    }

                                    @Override
                                    public void reModel(ExaninationModel model) {
                                        mode.setName(model.getMemberName() + model.getName());
                                        talklist.get(TalkList.TalkListEnum.WF).add(mode);
                                        talkad.setlist(talklist);
                                        refushTalkList(code);

                                    }
                                });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    talkad.notifyDataSetChanged();

                }
                /* 被议讨论 */
                if (code.equals("307")) {
                    // Code 307 is a summary discussion keyed by SummaryId, with the sender kept as
                    // the receiver. A new one is named from the Content field of the summary
                    // details request.
                    try {
                        JSONObject json = new JSONObject(content.substring(4));
                        final TalkMode mode = new TalkMode();
                        mode.setId(json.getString("SummaryId"));
                        mode.setCode(C.CHAT_SUMMARY);
                        mode.setSummaryId(json.getString("SummaryId"));
                        mode.setDate(json.getString("DateTime"));
                        mode.setRevice(json.getString("Sender"));
                       MessageList m =new MessageList();
                       m.initdata();
                       m.setcontext(mContext);
                       m.setListid(mode.getSummaryId());
                       m.setIsshow(false);
                       if(!AddressbookMap.map.containsKey(mode.getId())){
                           AddressbookMap.map.put(mode.getId(), m);
                       }
                        talkad.notifyDataSetChanged();

                        if (talklist.get(TalkList.TalkListEnum.SUMMARY).containsById(mode.getId()) ) {
                            refushTalkList(code);
                            return;

                        }
                        System.out.println(C.api.getSummary + mode.getSummaryId());
                        jsonObjectRequest = new JsonObjectRequest(C.api.getSummary
                                + mode.getSummaryId(), null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                System.out.println(response +"");
                                try {
                                    if (response.getBoolean("Flag") == true) {
                                        JSONObject jsonObject = response.getJSONObject("Content");
                                        mode.setName(jsonObject.getString("Content"));
                                        talklist.get(TalkList.TalkListEnum.SUMMARY).add(mode);
                                        talkad.setlist(talklist);
                                        refushTalkList(code);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {

                            }
                        });
                        queue.add(jsonObjectRequest);

                        if (C.DBG) {
                            System.out.println("天假一条讨论");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Code 311 is keyed by WfId. A new one is named with the Sid of the order details
                // fetched by that id. Errors from that lookup are ignored.
                if (code.equals("311")) {
                    try {
                        JSONObject json = new JSONObject(content.substring(4));
                        final TalkMode mode = new TalkMode();
                        mode.setId(json.getString("WfId"));
                        mode.setCode(C.CHAT_WFRT);
                        mode.setWfId(json.getString("WfId"));
                        mode.setDate(json.getString("DateTime"));
                        mode.setRevice(json.getString("Sender"));
                        MessageList m =new MessageList();
                        m.initdata();
                        m.setcontext(mContext);
                        m.setListid(mode.getWfId());
                        m.setIsshow(false);
                        if(!AddressbookMap.map.containsKey(mode.getId())){
                            AddressbookMap.map.put(mode.getId(), m);
                        }
                        talkad.notifyDataSetChanged();

                        if (talklist.get(TalkList.TalkListEnum.WFRT).containsById(mode.getId())) {
                            refushTalkList(code);
                            return;

                        }
                        System.out.println(C.api.getSummary + mode.getSummaryId());
                        
                            Crm_Order_Manage_Model.getInstance().getOrder_Manage_Deatils_By_Id(
                                mode.getId(), new Crm_Order_Manage_Model.Crm_Order_manage_getOrderManageDeatils() {

                                    @Override
                                    public void reData(Crm_Order_Manage_Detils_Model m) {

                                        // The callback switches to the UI thread before it touches
                                        // talklist and the expandable list view.
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                mode.setName(m.getSid());
                                                talklist.get(TalkList.TalkListEnum.WFRT).add(mode);
                                                talkad.setlist(talklist);
                                                refushTalkList(code);

                                            }
                                        });

                                    }

                                    @Override
                                    public void error(String msg) {

                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //公司
                if (code.equals("310")) {
                    // Code 310 is the company group, keyed by the Company field. It always gets
                    // the same fixed name and needs no network lookup.
                    try {
                        JSONObject json = new JSONObject(content.substring(4));
                        final TalkMode mode = new TalkMode();
                        mode.setId(json.getString("Company"));
                        mode.setCode(C.CHAT_Company);
                        mode.setCompany(json.getString("Company"));
                        mode.setDate(json.getString("DateTime"));
                        mode.setRevice(json.getString("Sender"));
             
                     MessageList m =new MessageList();
                     m.initdata();
                     m.setcontext(mContext);
                     m.setListid(mode.getCompany());
                     m.setIsshow(false);
                     if(!AddressbookMap.map.containsKey(mode.getId())){
                         AddressbookMap.map.put(mode.getId(), m);
                     }
                     
                        talkad.notifyDataSetChanged();
                        if (talklist.get(TalkList.TalkListEnum.Company).containsById(mode.getId())) {
                            refushTalkList(code);
                            return;

                        }
                        mode.setName("公司讨论群");
                        talklist.get(TalkList.TalkListEnum.Company).add(mode);
                        talkad.setlist(talklist);
                        refushTalkList(code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 系统消息
                if (code.equals("409")) {
                    // Code 409 is a system notice. It is stored under the fixed key "chatSystem"
                    // in AddressbookMap and shown as a conversation row with a fixed name and
                    // icon. Unlike direct messages, this row is not saved to db here.
                    try {
                        JSONObject json = new JSONObject(content.substring(4));
                        SortModel mSortModel = new SortModel();
                        mSortModel.setNumber("chatSystem");
                        mSortModel.setLastmsg(json.getString("Content"));
                        mSortModel.setName("系统消息");
                        mSortModel.setUrl("https://oa.company.example/Backbone/dev/im/images/notice.png");

                        Model msg = new Model();
                        // Content containing an image marker followed by an https URL is given
                        // message type "2". All other content is type "1".
                        if (json.getString("Content").contains("[img]https://")) {
                            msg.setType("2");
                        } else {
                            msg.setType("1");
                        }
                        msg.setIssend(false);
                        msg.setMsgcontent(MyExpression.frommymsg(json.getString("Content")));
                        msg.setMsgid(json.getString("Id"));
                        msg.setMsgdate(json.getString("DateTime"));
                        msg.setReceiver(json.getString("Receiver"));
                        // The first notice creates the "chatSystem" MessageList with this message
                        // in it. Later notices are appended to the existing list.
                        if (!AddressbookMap.map.containsKey("chatSystem")) {
                            MessageList m = new MessageList();
                            m.initdata();
                            m.setcontext(getFraContext());
                            m.setListid("chatSystem");
                            m.setIsshow(false);
                            m.add(msg);
                            AddressbookMap.map.put("chatSystem", m);
                        } else {
                            AddressbookMap.map.get("chatSystem").add(msg);
                        }
                        // An existing system row is moved to the top. Otherwise the new row is
                        // inserted at index 0.
                        for (int i = 0; i < msglist.size(); i++) {// msglist
                                                                  // 是消息列表

                            if ("chatSystem".equals(msglist.get(i).getNumber())) {
                                msglist.add(0, msglist.get(i));
                                msglist.remove(i + 1);
                                msgadapter.setlist(msglist);
                                return;
                            }
                        }

                        msglist.add(0, mSortModel);
                        msgadapter.setlist(msglist);
                        return;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }

    }

    /**
     * Updates only the online tab label. The count comes from the caller.
     */
    void refushislinesum(int i) {
        bt2.setText("在线 [" + i + "]");
    }

    /**
     * Expands the group for the event's code. The group's position comes from talklist, so the
     * group must already have been added through initTalk or addTalk.
     */
    public void refushTalkList(String code) {
        TalkList.TalkListEnum e = getTypeByCode(code);
        int index = talklist.getIndexByType(e);
        talklistview.expandGroup(index);
    }

    /**
     * This pager adapter works over a fixed list of views. Each page's key object is the view
     * itself.
     */
    class MyPagreAdapder extends PagerAdapter {

        List<View> viewLists;

        public MyPagreAdapder(List<View> lists) {

            viewLists = lists;

        }

        @Override
        public int getCount() {

            return viewLists.size();

        }

        /**
         * Removes the page's view from the pager when the pager no longer keeps it.
         */
        @Override
        public void destroyItem(View container, int posi, Object object) {

            ((ViewPager) container).removeView(viewLists.get(posi));

        }

        /**
         * Uses an identity check, which works because instantiateItem returns the view as its key.
         */
        @Override
        public boolean isViewFromObject(View object, Object obj) {

            return object == obj;

        }

        /**
         * The view is inserted at child index 0. The pager places pages by position, not by child
         * order.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(viewLists.get(position), 0);

            return viewLists.get(position);

        }
    }

    /**
     * The contacts, conversations and tree are refreshed on every resume, because broadcasts may
     * have changed them while the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This flag is true only between onResume and onPause. Code elsewhere can read it to tell
        // whether the message list is on screen.
        C.msgListShow = true;

        adapter.updateListView(mAllContactsList);
        msgadapter.notifyDataSetChanged();

        if (treeListView != null) {
            treeListView.getadapter().notifyDataSetChanged();
        }

        // Contacts with unread messages in AddressbookMap but no saved row are saved and added at
        // the top, so each unread chat has a row.
        if (mAllContactsList != null) {
            for (int i = 0; i < mAllContactsList.size(); i++) {
                MessageList m = AddressbookMap.map.get(mAllContactsList.get(i).getNumber());
                if (m != null && m.getNoreadlist().size() > 0) {
                    String id = mAllContactsList.get(i).getNumber();

                    if (db.findAllByWhere(SortModel.class, numberWhere(id)).size() == 0) {
                        if (C.DBG) {
                            System.out.println("没有");
                            System.out.println("***" + id);
                            System.out.println(mAllContactsList.get(i).getNumber());
                        }
                        db.save(mAllContactsList.get(i));
                        msglist.add(0, mAllContactsList.get(i));
                        msgadapter.setlist(msglist);
                        if (C.DBG) {
                            System.out.println("第一次添加");
                        }
                    }
                }
            }
        }

        // MessageLists tagged TASK, WF or WFRT are turned into discussion entries, dated now.
        // Their group is created first through addTalk, so talklist.get by type finds it.
        for (String s : AddressbookMap.map.keySet()) {
            MessageList m = AddressbookMap.map.get(s);
            if ("TASK".equals(m.getTag())) {// 任务群
                TalkMode t = new TalkMode();
                t.setId(m.getListid());
                t.setName(m.getTalkName());
                t.setCode(C.CHAT_TASK);
                t.setTaskid(m.getListid());
                t.setDate(System.currentTimeMillis() + "");
                addTalk(TalkList.TalkListEnum.TASK);
                talklist.get(TalkList.TalkListEnum.TASK).add(t);

            }
            if ("WF".equals(m.getTag())) {// 考勤
                TalkMode t = new TalkMode();

                t.setName(m.getTalkName());
                t.setId(m.getListid());
                t.setCode(C.CHAT_WF);
                t.setWfId(m.getListid());
                t.setDate(System.currentTimeMillis() + "");
                addTalk(TalkList.TalkListEnum.WF);
                talklist.get(TalkList.TalkListEnum.WF).add(t);

            }
            if ("WFRT".equals(m.getTag())) {
                TalkMode t = new TalkMode();

                t.setName(m.getTalkName());
                t.setId(m.getListid());
                t.setCode(C.CHAT_WFRT);
                t.setWfId(m.getListid());
                t.setDate(System.currentTimeMillis() + "");
                addTalk(TalkList.TalkListEnum.WFRT);
                talklist.get(TalkList.TalkListEnum.WFRT).add(t);

            }
        }

        if (talkad != null) {
            talkad.setlist(talklist);
        }

    }

    /**
     * Clears the visibility flag that onResume set.
     */
    @Override
    public void onPause() {
        super.onPause();
        C.msgListShow = false;
    }

    /**
     * Unregisters under the same condition used for registration in initView, so a picker instance
     * never unregisters a receiver it did not register.
     */
    @Override
    public void onDestroyView() {
        if (!ischeck) {
            getFraContext().unregisterReceiver(broad);
        }
        super.onDestroyView();
    }

    public static int showgroups = 0;
    public static int showall = 1;

    /**
     * Deletes the row from db by its number, then removes it from the list and updates the message
     * tab count. index must be valid for msglist.
     */
    @Override
    public void delmsg(int index) {
        db.deleteByWhere(SortModel.class, numberWhere(msglist.get(index).getNumber()));

        msglist.remove(index);
        msgadapter.setlist(msglist);

        bt3.setText("消息 [" + msglist.size() + "]");
    }

    /**
     * Changes the cached last message in memory and writes the whole row back, matched by its
     * number.
     */
    @Override
    public void updatedb(int index, String lastmsg) {
        msglist.get(index).setLastmsg(lastmsg);
        db.update(msglist.get(index), numberWhere(msglist.get(index).getNumber()));
    }

    /**
     * Builds the where clause used for every row lookup. sqlEscapeString quotes the value and
     * doubles embedded quotes, so "O'Neil" becomes number='O''Neil'. A null number becomes the
     * text "null".
     */
    private static String numberWhere(String number) {
        return "number=" + DatabaseUtils.sqlEscapeString(String.valueOf(number));
    }

    /**
     * Picks a group by position (0 for task, 1 for WF, 2 for summary) rather than by tag. The
     * result therefore depends on the groups having been added in that order. Other codes are
     * ignored.
     */
    public static void addtalk(String code, String taskid, String name, String taskdate) {
        TalkMode t = new TalkMode();
        t.setCode(code);
        t.setTaskid(taskid);
        t.setDate(taskdate);
        t.setName(name);
        if (code.equals(C.CHAT_TASK)) {
            talklist.get(0).add(t);
        }
        if (code.equals(C.CHAT_WF)) {
            talklist.get(1).add(t);
        }
        if (code.equals(C.CHAT_SUMMARY)) {
            talklist.get(2).add(t);
        }

    }

    /**
     * 判断是否存在talk
     * 
     * @param talkListEnum
     * @return
     */
    public boolean hasTalk(TalkList.TalkListEnum talkListEnum) {
        // Looks through the groups in order and compares each one's tag with the requested type.
        for (int i = 0; i < talklist.size(); i++) {
            if (talklist.get(i).getTag().equals(talkListEnum)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 添加一个talkListEnum
     * 
     * @param talkListEnum
     */
    public void addTalk(TalkList.TalkListEnum talkListEnum) {

        // A group is added only when none with this tag exists, so each type appears at most once.
        if (!hasTalk(talkListEnum)) {
            talklist.add(new TalkList().setTag(talkListEnum));
        }

    }

    /**
     * 初始化
     * 
     * @param code
     * 
     */
    public void initTalk(String code) {
        // Codes with no discussion type, such as 000 or 204, give null and add nothing.
        try {
            TalkList.TalkListEnum type = getTypeByCode(code);
            if (type != null) {
                addTalk(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过code获取talkListEnum
     * 
     * @param code
     * @return
     */
    public TalkList.TalkListEnum getTypeByCode(String code) {

        // Text that is not a number throws inside the try and gives null, as does any number with
        // no case. For example, "000" parses to 0 and returns null.
        try {
            int Code = Integer.parseInt(code);
            switch (Code) {
            case 303:
                return TalkList.TalkListEnum.TASK;
            case 305:
                return TalkList.TalkListEnum.WF;
            case 307:
                return TalkList.TalkListEnum.SUMMARY;
            case 310:
                return TalkList.TalkListEnum.Company;
            case 311:
                return TalkList.TalkListEnum.WFRT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
