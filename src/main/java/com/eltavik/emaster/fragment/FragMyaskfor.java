/*
 * Displays three tabbed, pull-to-refresh lists of records fetched per member from a paged HTTP
 * endpoint, and opens a detail screen for a tapped row. The pager's current item (0, 1 or 2) is
 * the key for everything: it picks the tab button to highlight, the page counter and
 * replace/append flag, the type sent in the request, and the code of the message sent back. A pull
 * gesture calls getlistcontennt, which fetches and parses JSON on a new thread, stores the result
 * in that tab's list field and posts a message. myhandler then binds the list to the tab's
 * adapter, or shows an empty or error view, and ends the pull animations. Tabs load when they are
 * shown while their list is still empty, and tab 0 also reloads when the detail screen returns
 * while it is visible.
 */
package com.eltavik.emaster.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase.OnRefreshListener;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiExaminationdetail;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.Handled;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.widget.MyViewPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragMyaskfor extends BaseFragment implements OnClickListener,
        OnItemClickListener {
    private View view;
    private TextView myexamination_no_button, myexamination_yes_button,
            myexamination_refuse_button;
    private PullToRefreshListView examination_no_listview,
            examination_yes_listview, examination_refuse_listview;
    private ListView listview;
    private View examination_no, examination_yes, examination_refuse;
    private MyListviewAd adno, adyes, adrefuse;
    private MyViewPage mypage;
    private List<View> viewlist;
    /**
     * Per-tab mode for the next response: true replaces the tab's list (pull down) and false
     * appends to it (pull up). The UI thread sets these flags and the worker thread in
     * getlistcontennt reads them.
     */
    private boolean sorcllno = true, sorcllyes = true, sorcllrefuse = true;
    /**
     * Last page requested per tab, starting at 1. Pull down resets it to 1 and pull up
     * pre-increments it, so the first load-more asks for page 2 and the next one for page 3.
     */
    private int pageyes = 1, pageno = 1, pagere = 1;
    /**
     * Records shown in tab 0; tabs 1 and 2 use the two fields below. Each stays null until its
     * first response and becomes null again when a refresh response fails to parse or has a false
     * Flag.
     */
    private List<Handled> handledlistno;
    private List<Handled> handledlistyes;
    private List<Handled> handledlistrefuse;
    /**
     * Each request replaces this on its own worker thread, so it refers only to the latest
     * connection.
     */
    private HttpClientUtil httpconn;
    String memberId;
    int n;
    /**
     * Passed to the detail screen; onItemClick is the only place that changes it, and it only ever
     * sets it to false.
     */
    boolean isOwner = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before init because the first refresh that init starts builds its request URL from
        // memberId.
        memberId = Url.getInstance().getMemberId();
        view = inflater.inflate(R.layout.frag_myexamination, null);
        init();
        return view;
    }

    /**
     * Order matters: getviewlist inflates the three page views that getlist then searches for the
     * list views.
     */
    void init() {
        myexamination_no_button = (TextView) view
                .findViewById(R.id.myexamination_no_button);
        myexamination_yes_button = (TextView) view
                .findViewById(R.id.myexamination_yes_button);
        myexamination_refuse_button = (TextView) view
                .findViewById(R.id.myexamination_refuse_button);
        myexamination_no_button.setOnClickListener(this);
        myexamination_yes_button.setOnClickListener(this);
        myexamination_refuse_button.setOnClickListener(this);
        getviewlist();
        getlist();
    }

    /**
     * Finds each tab's list inside its page view, wires it through setpullistview, highlights the
     * tab 0 button and asks tab 0 to run a pull-down refresh, so the first data loads without any
     * user action.
     */
    void getlist() {
        examination_no_listview = (PullToRefreshListView) examination_no
                .findViewById(R.id.examination_no_listview);
        setpullistview(examination_no_listview);
        examination_yes_listview = (PullToRefreshListView) examination_yes
                .findViewById(R.id.examination_yes_listview);
        setpullistview(examination_yes_listview);
        examination_refuse_listview = (PullToRefreshListView) examination_refuse
                .findViewById(R.id.examination_refuse_listview);
        setpullistview(examination_refuse_listview);
        showbutton(myexamination_no_button, myexamination_refuse_button,
                myexamination_yes_button);
        examination_no_listview.doPullRefreshing(true, 300);
    }

    /**
     * Builds a list holding the integers 0 through 19.
     */
    List<Object> test() {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < 20; i++) {
            l.add(i);
        }
        return l;
    }

    void getviewlist() {
        mypage = (MyViewPage) view.findViewById(R.id.mypage);
        // The page views are inflated only once. On a later call the existing views are detached
        // from the old pager and reused, and the adapter and the listener are attached again.
        if (viewlist == null) {
            viewlist = new ArrayList<View>();
            examination_no = LayoutInflater
                    .from(view.getContext()).inflate(
                            R.layout.frag_myexamination_no, null);
            examination_yes = LayoutInflater
                    .from(view.getContext())
                    .inflate(R.layout.myexamination_yes, null);
            examination_refuse = LayoutInflater.from(
                    view.getContext()).inflate(
                    R.layout.myexamination_refuse, null);
            viewlist.add(examination_no);
            viewlist.add(examination_yes);
            viewlist.add(examination_refuse);

        }
        // A view can have only one parent, and adding a view that still has one throws
        // IllegalStateException, so each page is removed from any earlier container before the new
        // adapter adds it.
        for (View page : viewlist) {
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
        }
        mypage.setAdapter(new MyPagreAdapder(viewlist));
        mypage.setOnPageChangeListener(new OnPageChangeListener() {
            // Highlights the selected tab's button and loads that tab only while its list is null
            // or empty, so switching back to a loaded tab keeps its rows and its page counter.
            @Override
            public void onPageSelected(int position) {
                // Clears any empty or error view left from the previous tab before the new tab is
                // shown.
                hidenomsgview();
                switch (position) {
                    case 0:
                        showbutton(myexamination_no_button,
                                myexamination_refuse_button,
                                myexamination_yes_button);
                        if (handledlistno == null || handledlistno.size() == 0) {
                            examination_no_listview
                                    .doPullRefreshing(true, 300);

                        }
                        break;
                    case 1:
                        showbutton(myexamination_yes_button,
                                myexamination_refuse_button,
                                myexamination_no_button);
                        if (handledlistyes == null || handledlistyes.size() == 0) {
                            examination_yes_listview.doPullRefreshing(true, 300);
                        }
                        break;
                    case 2:
                        showbutton(myexamination_refuse_button,
                                myexamination_yes_button,
                                myexamination_yes_button);
                        if (handledlistrefuse == null
                                || handledlistrefuse.size() == 0) {
                            examination_refuse_listview.doPullRefreshing(true,
                                    300);
                        }
                        break;
                    default:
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
    }

    /**
     * Highlights t1 with the title color and draws t2 and t3 in black, all on white, so callers
     * pass the selected button first.
     */
    void showbutton(TextView t1, TextView t2, TextView t3) {
        t1.setBackgroundColor(Color.WHITE);
        t1.setTextColor(getResources().getColor(R.color.bule_title));
        t2.setBackgroundColor(Color.WHITE);
        t2.setTextColor(Color.BLACK);
        t3.setBackgroundColor(Color.WHITE);
        t3.setTextColor(Color.BLACK);
    }

    /**
     * Each tab button moves the pager to its own index and highlights itself; the indexes follow
     * the order of viewlist.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myexamination_no_button:
                mypage.setCurrentItem(0);
                showbutton(myexamination_no_button,
                        myexamination_refuse_button, myexamination_yes_button);
                break;
            case R.id.myexamination_yes_button:
                mypage.setCurrentItem(1);
                showbutton(myexamination_yes_button,
                        myexamination_refuse_button, myexamination_no_button);
                break;
            case R.id.myexamination_refuse_button:
                mypage.setCurrentItem(2);
                showbutton(myexamination_refuse_button,
                        myexamination_yes_button, myexamination_no_button);
                break;
        }
    }

    /**
     * listview ends up pointing to the last list passed in. Every list gets this fragment as its
     * item click listener and has pull-up loading turned on.
     */
    void setpullistview(PullToRefreshListView list) {
        listview = list.getRefreshableView();
        listview.setOnItemClickListener(this);
        list.setPullLoadEnabled(true);
        list.setOnRefreshListener(new OnRefreshListener<ListView>() {
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // All three lists share this listener, so it picks the tab from the pager's
                // current item rather than from refreshView; the current item is also sent as the
                // request type.
                switch (mypage.getCurrentItem()) {
                    case 0:
                        // Setting the flag and resetting the page to 1 makes the response replace
                        // the tab's list instead of adding to it.
                        sorcllno = true;
                        pageno = 1;
                        getlistcontennt(pageno, mypage.getCurrentItem());
                        break;
                    case 1:
                        sorcllyes = true;
                        pageyes = 1;
                        getlistcontennt(pageyes, mypage.getCurrentItem());
                        break;
                    case 2:
                        sorcllrefuse = true;
                        pagere = 1;
                        getlistcontennt(pagere, mypage.getCurrentItem());
                        break;
                    default:
                        break;
                }
            }

            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (C.DBG) {
                }
                switch (mypage.getCurrentItem()) {
                    case 0:
                        sorcllno = false;
                        // The pre-increment stores the new page before the call, so with pageno at
                        // 1 this requests page 2.
                        getlistcontennt(++pageno, mypage.getCurrentItem());
                        break;
                    case 1:
                        sorcllyes = false;
                        getlistcontennt(++pageyes, mypage.getCurrentItem());
                        break;
                    case 2:
                        sorcllrefuse = false;
                        getlistcontennt(++pagere, mypage.getCurrentItem());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fetches one page for the given tab type on a new thread and reports back through myhandler.
     * It sends -1 when the GET returns null and -2 when a load-more page parses to null. Otherwise
     * it updates the tab's list field and sends the type itself (0, 1 or 2). page and type are
     * final so the runnable can capture them.
     */
    void getlistcontennt(final int page, final int type) {

        new Thread(new Runnable() {
            public void run() {
                httpconn = new HttpClientUtil(C.api.myexamination
                        + "page=" + page + "&type=" + type + "&member="
                        + memberId);
                String s = httpconn.get();
                Log.e("Result-AskFor",
                        C.api.myexamination + "page=" + page
                                + "&type=" + type + "&member=" + memberId
                                + "<----->" + s);
                // A null body is reported as a network failure for whichever tab asked.
                if (s == null) {
                    myhandler.sendEmptyMessage(-1);
                } else {
                    log("" + type);
                    switch (type) {
                        case 0:
                            // Replace mode stores the parsed list directly, even when json
                            // returned null, and the handler then shows the tab's empty view.
                            if (sorcllno) {
                                handledlistno = json(s, type);
                            } else {
                                List<Handled> temp = json(s, type);
                                // On load-more, a null parse result leaves the current list
                                // unchanged and ends the pull-up with a message. The break leaves
                                // the switch before the success message is sent.
                                if (temp == null) {
                                    myhandler.sendEmptyMessage(-2);
                                    break;
                                }
                                // A new list is built instead of adding to the old one, so the
                                // list the adapter reads on the UI thread is not changed from this
                                // worker thread. The adapter sees the new list only when the
                                // handler calls setlist. For example, 10 rows held plus 10 fetched
                                // gives a new list of 20.
                                List<Handled> merged = handledlistno == null ? new ArrayList<Handled>() : new ArrayList<Handled>(handledlistno);
                                merged.addAll(temp);
                                handledlistno = merged;
                            }
                            myhandler.sendEmptyMessage(0);
                            break;
                        case 1:
                            if (sorcllyes) {
                                handledlistyes = json(s, type);
                            } else {
                                List<Handled> temp = json(s, type);
                                if (temp == null) {
                                    myhandler.sendEmptyMessage(-2);
                                    break;
                                }
                                List<Handled> merged = handledlistyes == null ? new ArrayList<Handled>() : new ArrayList<Handled>(handledlistyes);
                                merged.addAll(temp);
                                handledlistyes = merged;
                            }
                            myhandler.sendEmptyMessage(1);
                            break;
                        case 2:
                            if (sorcllrefuse) {
                                handledlistrefuse = json(s, type);
                            } else {
                                List<Handled> temp = json(s, type);
                                if (temp == null) {
                                    myhandler.sendEmptyMessage(-2);
                                    break;
                                }
                                List<Handled> merged = handledlistrefuse == null ? new ArrayList<Handled>() : new ArrayList<Handled>(handledlistrefuse);
                                merged.addAll(temp);
                                handledlistrefuse = merged;
                            }
                            myhandler.sendEmptyMessage(2);
                            break;
                        default:
                            break;
                    }

                }

            }
        }).start();

    }

    /**
     * Parses a response of the form {Flag, Content:[...]} into Handled rows. It returns null when
     * Flag is false or when any JSONException occurs, including a missing key, and an empty list
     * when Content is empty. All three type branches read the same fields in the same order.
     */
    List<Handled> json(String json, int type) {
        List<Handled> l = new ArrayList<Handled>();
        try {
            JSONObject myjson = new JSONObject(json);
            if (myjson.getBoolean("Flag")) {
                JSONArray myjsonarray = myjson.getJSONArray("Content");
                switch (type) {
                    case 0:
                        for (int i = 0; i < myjsonarray.length(); i++) {
                            int iconnum;
                            JSONObject j = myjsonarray.getJSONObject(i);
                            // An Icon whose text is "null" becomes 0; any other value is read with
                            // getInt, which throws when it is not numeric.
                            if (j.getString("Icon") == null
                                    || j.getString("Icon").equals("null"))
                                iconnum = 0;
                            else
                                iconnum = j.getInt("Icon");
                            // Constructor argument order: MemberName, WfNO, Name, DateTime, Id,
                            // Wid, icon number.
                            l.add(new Handled(j.getString("MemberName"), j
                                    .getString("WfNO"), j.getString("Name"), j
                                    .getString("DateTime"), j.getString("Id"),
                                    j.getString("Wid"), iconnum));
                        }

                        break;
                    case 1:
                        for (int i = 0; i < myjsonarray.length(); i++) {
                            int iconnum;
                            JSONObject j = myjsonarray.getJSONObject(i);
                            if (j.getString("Icon") == null
                                    || j.getString("Icon").equals("null"))
                                iconnum = 0;
                            else
                                iconnum = j.getInt("Icon");
                            l.add(new Handled(j.getString("MemberName"), j
                                    .getString("WfNO"), j.getString("Name"), j
                                    .getString("DateTime"), j.getString("Id"),
                                    j.getString("Wid"), iconnum));
                        }
                        break;
                    case 2:
                        for (int i = 0; i < myjsonarray.length(); i++) {
                            int iconnum;
                            JSONObject j = myjsonarray.getJSONObject(i);
                            if (j.getString("Icon") == null
                                    || j.getString("Icon").equals("null"))
                                iconnum = 0;
                            else
                                iconnum = j.getInt("Icon");
                            l.add(new Handled(j.getString("MemberName"), j
                                    .getString("WfNO"), j.getString("Name"), j
                                    .getString("DateTime"), j.getString("Id"),
                                    j.getString("Wid"), iconnum));
                        }
                        break;
                }
            } else {
                return null;
            }

            return l;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // per icon index: the label string and the background color
    int icon[][] = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                    11},
            {R.string.examtion_0, R.string.examtion_1, R.string.examtion_2,
                    R.string.examtion_3, R.string.examtion_4, R.string.examtion_5,
                    R.string.examtion_6, R.string.examtion_7, R.string.examtion_8,
                    R.string.examtion_9, R.string.examtion_10, R.string.examtion_11},
            {R.color.examtion_0, R.color.examtion_1, R.color.examtion_2,
                    R.color.examtion_3, R.color.examtion_4, R.color.examtion_5,
                    R.color.examtion_6, R.color.examtion_7, R.color.examtion_8,
                    R.color.examtion_9, R.color.examtion_10, R.color.examtion_11}};

    /**
     * Row adapter for one tab; each tab keeps its own instance, created on its first non-empty
     * response.
     */
    class MyListviewAd extends BaseAdapter {
        Context context;
        List<Handled> list;

        public MyListviewAd(Context context, List<Handled> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Swaps in the whole backing list and redraws; myhandler calls it on its own thread after
         * each successful load.
         */
        public void setlist(List<Handled> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * The list must not be null whenever the list view asks for the count.
         */
        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself rather than the row; onItemClick reads the row from the
         * tab's list field instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * When a row view is recycled, the holder kept in its tag is reused, so every text is
         * reset on each bind before values are appended.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                Hodler hodler = new Hodler();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.examination_item, null);
                hodler.membername = (TextView) convertView
                        .findViewById(R.id.examination_item_membername);
                hodler.time = (TextView) convertView
                        .findViewById(R.id.examination_item_time);
                hodler.wfno = (TextView) convertView
                        .findViewById(R.id.examination_item_wfno);
                hodler.img = (TextView) convertView
                        .findViewById(R.id.examination_item_img);
                convertView.setTag(hodler);
            }
            Hodler hodler = (Hodler) convertView.getTag();
            // The row's icon number picks a column of icon: row 1 gives the label string and row 2
            // the color. It must be between 0 and 11, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            hodler.img.setText(icon[1][list.get(position).getIcon()]);
            hodler.img.setTypeface(AppUtil.gettypeface(context));
            hodler.img.setBackgroundColor(context.getResources().getColor(
                    icon[2][list.get(position).getIcon()]));
            // setText puts the label resource first and append adds the value after it, which is
            // why the label is set again on every bind of a recycled row.
            hodler.time.setText(R.string.time);
            hodler.membername.setText(R.string.people);
            hodler.membername.setTypeface(AppUtil.gettypeface(context));
            hodler.time.setTypeface(AppUtil.gettypeface(context));
            // Shows only the first ten characters of DateTime; a shorter string throws
            // StringIndexOutOfBoundsException.
            hodler.time.append(list.get(position).getDatetime()
                    .substring(0, 10));
            hodler.membername.append(list.get(position).getMembername());
            // For example, Name "A" and WfNO "7" are shown as A：7 with the full-width colon.
            hodler.wfno.setText(list.get(position).getName() + "："
                    + list.get(position).getWfno());
            return convertView;
        }
    }

    /**
     * Keeps the four child views of a row, so findViewById runs once per inflated row rather than
     * once per bind.
     */
    class Hodler {
        TextView membername, time, wfno, img;
    }

    /**
     * Pager adapter over the fixed page views. Each page's view is also its own key, which
     * isViewFromObject checks by identity.
     */
    class MyPagreAdapder extends PagerAdapter {
        List<View> viewLists;

        public MyPagreAdapder(List<View> lists) {
            this.viewLists = lists;
        }

        public int getCount() {
            return viewLists.size();
        }

        /**
         * Removing a page also ends every pull-down and pull-up state on all three lists through
         * pullre.
         */
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(viewLists.get(position));
            pullre();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Adds the page view to the pager at child index 0 and returns that same view as its key.
         */
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(viewLists.get(position), 0);
            return viewLists.get(position);
        }
    }

    /**
     * arg2 indexes the current tab's list field, so the clicked row must still be in that list.
     * The extra m is "1" for tab 0 and "0" for the other tabs. The result comes back to
     * onActivityResult under request code 123.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Intent intent = new Intent();
        List<Handled> h = null;
        switch (mypage.getCurrentItem()) {
            case 0:
                h = handledlistno;
                break;
            case 1:
                h = handledlistyes;
                break;
            case 2:
                h = handledlistrefuse;
                break;
            default:
                break;
        }
        intent.setClass(getFraContext(), UiExaminationdetail.class);
        intent.putExtra("id", h.get(arg2).getId());
        intent.putExtra("wid", h.get(arg2).getWid());
        if (mypage.getCurrentItem() == 0) {
            intent.putExtra("m", "1");
        }else {intent.putExtra("m", "0");}
        // isOwner starts true and becomes false here when memberId differs from User.userid;
        // nothing in this class sets it back to true.
        if (!memberId.equals(User.userid)) {
            isOwner = false;
        }
        intent.putExtra("isOwner",isOwner);
        startActivityForResult(intent, 123);
        getActivity().overridePendingTransition(R.anim.window_in,
                R.anim.window_out);
    }

    /**
     * Ends both the pull-up and the pull-down state on every list, whichever is running, so no
     * list keeps spinning after an error or a page removal.
     */
    void pullre() {
        examination_refuse_listview.onPullUpRefreshComplete();
        examination_yes_listview.onPullUpRefreshComplete();
        examination_no_listview.onPullUpRefreshComplete();
        examination_refuse_listview.onPullDownRefreshComplete();
        examination_yes_listview.onPullDownRefreshComplete();
        examination_no_listview.onPullDownRefreshComplete();
    }

    /**
     * Covers the pager area with the fragment's no-message view; tapping it refreshes tab 0 and
     * hides the view again.
     */
    void error() {
        shownomsgview(view, 0, 0, R.id.mypage, R.id.nomsglayout,
                R.string.askfor, "木有加载粗来，点击重新加载", true,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        examination_no_listview.doPullRefreshing(true, 300);
                        hidenomsgview();
                    }
                });
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the fragment.
     * The worker threads in getlistcontennt post to it, so the adapter and view changes run on
     * that thread. msg.what is -1, -2 or the tab index.
     */
    @SuppressLint("HandlerLeak")
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("msg", "" + msg.what);
            // Every message hides the loading bar first, whatever its code.
            hideLoadBar();
            switch (msg.what) {
                case -1:
                    toast("请检查网络");
                    error();
                    pullre();
                    break;
                case -2:
                    toast("没有更多数据");
                    // Only the pull-up states are ended, because -2 is sent only for load-more
                    // requests.
                    examination_refuse_listview.onPullUpRefreshComplete();
                    examination_yes_listview.onPullUpRefreshComplete();
                    examination_no_listview.onPullUpRefreshComplete();
                    break;
                case 0:
                    Log.e("handledlistno.size", ""
                            + (handledlistno == null ? 0 : handledlistno.size()));
                    // A null or empty list shows tab 0's empty view with a retry that refreshes
                    // tab 0.
                    if (handledlistno == null || handledlistno.size() == 0) {
                        shownomsgview(examination_no, 0, 0,
                                R.id.examination_no_listview, R.id.nomsglayout,
                                R.string.askfor, "没有未处理的审批", true,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.e("handledlistno.size--1", ""
                                                + (handledlistno == null ? 0 : handledlistno.size()));
                                        // A failure inside the retry is logged instead of
                                        // propagating out of the click handler.
                                        try {
                                            if (adno != null)
                                                adno.setlist(handledlistno);
                                            examination_no_listview
                                                    .doPullRefreshing(true, 300);
                                            hidenomsgview();
                                        } catch (Exception e) {
                                            Log.e("eeee", e.getMessage());
                                        }
                                    }
                                });
                    } else {
                        // The adapter is created and attached only once; later loads just swap its
                        // list through setlist.
                        if (adno == null) {
                            adno = new MyListviewAd(view.getContext(),
                                    handledlistno);
                            examination_no_listview
                                    .getRefreshableView().setAdapter(adno);
                        }
                        adno.setlist(handledlistno);
                    }
                    // Both pull states are ended because this message can answer either a pull
                    // down or a pull up.
                    examination_no_listview.onPullDownRefreshComplete();
                    examination_no_listview.onPullUpRefreshComplete();
                    break;
                case 1:
                    if (handledlistyes == null || handledlistyes.size() == 0) {
                        shownomsgview(examination_yes, 0, 0,
                                R.id.examination_yes_listview,
                                R.id.nomsglayout, R.string.askfor, "没有已处理的审批",
                                true, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (adyes != null)
                                            adyes.setlist(handledlistyes);
                                        examination_no_listview.doPullRefreshing(
                                                true, 300);
                                        hidenomsgview();
                                    }
                                });
                    } else {
                        // Tab 1's adapter is created and attached on its first non-empty list;
                        // later loads reuse it.
                        if (adyes == null) {
                            adyes = new MyListviewAd(view.getContext(),
                                    handledlistyes);
                            examination_yes_listview
                                    .getRefreshableView().setAdapter(adyes);
                        }
                        adyes.setlist(handledlistyes);
                    }
                    examination_yes_listview.onPullDownRefreshComplete();
                    examination_yes_listview.onPullUpRefreshComplete();
                    break;

                case 2:
                    if (handledlistrefuse == null
                            || handledlistrefuse.size() == 0) {
                        shownomsgview(examination_refuse, 0, 0,
                                R.id.examination_refuse_listview,
                                R.id.nomsglayout, R.string.askfor,
                                "没有驳回的审批", true, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (adrefuse != null)
                                            adrefuse.setlist(handledlistrefuse);
                                        examination_no_listview.doPullRefreshing(
                                                true, 300);
                                        hidenomsgview();
                                    }
                                });
                    } else {
                        // Tab 2 follows the same pattern with its own adapter.
                        if (adrefuse == null) {
                            adrefuse = new MyListviewAd(view.getContext(),
                                    handledlistrefuse);
                            examination_refuse_listview
                                    .getRefreshableView().setAdapter(adrefuse);
                        }
                        adrefuse.setlist(handledlistrefuse);
                    }
                    examination_refuse_listview.onPullDownRefreshComplete();
                    examination_refuse_listview.onPullUpRefreshComplete();
                    break;
            }
        }

    };

    /**
     * Runs when the detail screen opened by onItemClick returns. Whatever the result code, tab 0
     * reloads if it is still the current page, and the other tabs keep their rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (mypage.getCurrentItem()) {
            case 0:
                examination_no_listview.doPullRefreshing(true, 300);
                break;

            default:
                break;
        }
    }
}
