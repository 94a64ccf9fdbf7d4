/*
 * Android screen that runs a keyword search over either big orders or sub orders, chosen by the
 * "checkFlag" intent extra, and shows paged results in a pull-to-refresh list. The initial key,
 * each text edit, pull-down and pull-up all build a request URL from a base URL plus the
 * URL-encoded key, and start async task 1048 for big orders or 1049 for sub orders. onTaskComplete
 * parses the JSON reply and writes items into the shared singleton map MapSearchBigList or
 * MapSearchResult, then tells the adapter, which reads the same map selected by checkFlag. The
 * page and taskSum fields carry paging state from a request to its reply, so they are set before
 * each doTaskAsync call.
 */
package com.eltavik.emaster.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.RefreshListView.PullToRefreshBase;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.MapSearchBigList;
import com.eltavik.emaster.model.MapSearchResult;
import com.eltavik.emaster.model.SubSearchProduceList;
import com.eltavik.emaster.model.SubSearchResult;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.widget.MaxItemListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiProduceManageSearchDetails extends BaseUi {
    /**
     * Read from the "searchKey" extra; initSearch calls length() on it, so the extra must be
     * present or onCreate throws a NullPointerException.
     */
    private String searchKey=null;
    EditText searchEditText;
    TextView searchIc,searchClearIc,searchCancle;
    LinearLayout rootSearchDetails;
    MaxItemListView bigList,subList;
    PullToRefreshListView customListView;
    ListView listView;
    /**
     * URL-encoded text of the search box, refreshed from the EditText before every request.
     */
    String key="";
    String startDate = "";
    String endDate = "";
    /**
     * Page of the last request; when a reply arrives with page 1 it replaces the map contents
     * instead of appending to them.
     */
    int page = 1;
    String sortType = "-1";
    String result="0";
    String isUrgent="-1";

    /**
     * Base URLs end in "key=" so the encoded key can be appended directly; the search URLs are the
     * full request URLs built from them.
     */
    String baseSearchSubUrl,searchSubUrl;
    String baseSearchBigUrl,searchBigUrl;
    public static final int BIG_LIST = 1;
    public static final int SUB_LIST = 2;
    /**
     * Selects the search type, the map used by the adapter and the detail screen opened on click.
     */
    int checkFlag;
    TextView forBack;
    /**
     * Number of items already held in the map when a request is sent; the reply stores item i at
     * key taskSum+i. Example: with 10 items loaded, a pull-up sets taskSum to 10 and the next
     * page's items go to keys 10, 11 and so on.
     */
    int taskSum;
    ListAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_produce_manage_search_details);
        searchKey=getIntent().getStringExtra("searchKey");
        // Must be read before initSearch, which picks the hint text from checkFlag; without the
        // extra it defaults to BIG_LIST.
        checkFlag = getIntent().getIntExtra("checkFlag", BIG_LIST);
        // initSearch sets the text before its TextWatcher is attached, so the initial key does not
        // fire a search there; the request below is the only one for it.
        initSearch();
        initList();
        // The first request carries no "&page=" parameter, unlike the pull requests; page is still
        // 1 here.
        searchSubUrl = baseSearchSubUrl + Uri.encode(searchKey);
        searchBigUrl = baseSearchBigUrl + Uri.encode(searchKey);

        switch (checkFlag){
            case BIG_LIST:
                doTaskAsync(1048, searchBigUrl, 0);
                break;
            case SUB_LIST:
                doTaskAsync(1049, searchSubUrl, 0);
                break;
        }
        // Hides the soft keyboard if the window's input mode asks for it to be visible.
        if(		getWindow().getAttributes().softInputMode==
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){//软键盘为显示状态时
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//改为隐藏软键盘
        }
    }
    /**
     * Wires the pull-to-refresh list, the adapter, row clicks and paging; it sets the base URLs to
     * the same values initSearch already set.
     */
    private void initList(){
        baseSearchSubUrl =C.api.Order_Manage_List+"key=";
        baseSearchBigUrl =C.api.produceSearchBigList+"start=&end=&key=";
        customListView = (PullToRefreshListView) findViewById(R.id.produce_search_details_list);
        Log.e("Size-1", MapSearchResult.getInstance().size() + "");
        adapter = new ListAdapter(UiProduceManageSearchDetails.this);
        customListView.setPullLoadEnabled(true);
        customListView.setScrollLoadEnabled(true);
        listView = customListView.getRefreshableView();
        listView.setAdapter(adapter);
        // The clicked position is used directly as the map key, because replies store items at
        // consecutive keys starting at 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                switch (checkFlag){
                    case BIG_LIST:
                        Intent bigIntent = new Intent(UiProduceManageSearchDetails.this,UiBigListDetails.class);
                        bigIntent.putExtra("Id",MapSearchBigList.getInstance().get(position).getProduceId());
                        startActivity(bigIntent);
                        break;
                    case SUB_LIST:
                        Intent intent= new Intent(UiProduceManageSearchDetails.this, UiOrderManageDeatils.class);
                        intent.putExtra("Id",MapSearchResult.getInstance().get(position).getProduceId());
                        startActivity(intent);
                        break;
                }
            }
        });
        customListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                taskSum=0;
                key=Uri.encode(searchEditText.getText().toString());
                searchSubUrl=baseSearchSubUrl+key+ "&page=" + page;
                searchBigUrl=baseSearchBigUrl+key+"&page="+page;
                switch (checkFlag){
                    case BIG_LIST:
                        doTaskAsync(1048, searchBigUrl, 0);
                        break;
                    case SUB_LIST:
                        doTaskAsync(1049, searchSubUrl, 0);
                        break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                key=Uri.encode(searchEditText.getText().toString());
                searchSubUrl=baseSearchSubUrl+key+ "&page=" + page;
                searchBigUrl=baseSearchBigUrl+key+"&page="+page;
                if(checkFlag==SUB_LIST){
                    taskSum=MapSearchResult.getInstance().size();
                    doTaskAsync(1049, searchSubUrl, 0);

                }else{
                    taskSum=MapSearchBigList.getInstance().size();
                    doTaskAsync(1048, searchBigUrl, 0);

                }
            }
        });
    }
    private void initSearch(){
        baseSearchSubUrl =C.api.Order_Manage_List+"key=";
        baseSearchBigUrl =C.api.produceSearchBigList+"start=&end=&key=";
        searchIc=(TextView)findViewById(R.id.produce_search_details_ic);
        searchIc.setTypeface(gettypeface());
        searchClearIc=(TextView)findViewById(R.id.produce_search_details_clear);
        searchClearIc.setTypeface(gettypeface());
        // Clear button empties the text, which runs onTextChanged with empty input and hides the
        // list, then clears both singleton maps so the adapter reports zero rows.
        searchClearIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                searchClearIc.setVisibility(View.INVISIBLE);
                MapSearchBigList.getInstance().clear();
                MapSearchResult.getInstance().clear();
                customListView.setVisibility(View.GONE);
                if(adapter!=null)
                {adapter.notifyDataSetChanged();}
            }
        });
        searchCancle=(TextView)findViewById(R.id.produce_search_details_cancle);
        searchCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });
        searchEditText=(EditText)findViewById(R.id.produce_search_details_edit);
        if(checkFlag==UiProduceManageSearchDetails.BIG_LIST){
           searchEditText.setHint("大单搜索");
        }else{
            searchEditText.setHint("子单搜索");
        }
        searchEditText.setFocusable(true);
        InputMethodManager iManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        iManager.hideSoftInputFromInputMethod(searchEditText.getWindowToken(), 0);
        // Puts the passed key into the box with the cursor at its end; the clear icon is shown
        // only when AppUtil.isEntityString accepts the text.
        searchEditText.setText(searchKey);
        searchEditText.setSelection(searchKey.length());

        if(AppUtil.isEntityString(searchEditText.getText().toString())){
            searchClearIc.setVisibility(View.VISIBLE);
        }
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if(AppUtil.isEntityString(searchEditText.getText().toString())){
                    searchClearIc.setVisibility(View.VISIBLE);
                    key=Uri.encode(searchEditText.getText().toString());
                    page = 1;
                    taskSum=0;
                    searchSubUrl=baseSearchSubUrl+key;
                    searchBigUrl=baseSearchBigUrl+key;
                    switch (checkFlag){
                        case BIG_LIST:
                            doTaskAsync(1048, searchBigUrl, 0);
                            break;
                        case SUB_LIST:
                            doTaskAsync(1049, searchSubUrl, 0);
                            break;
                    }
                }else{
                    searchClearIc.setVisibility(View.INVISIBLE);
                    customListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onTaskComplete(int taskCode, String result) {
        super.onTaskComplete(taskCode, result);
        // Both task codes follow the same steps: hide the loading bar, parse, then either finish
        // the list as empty or store the items and refresh it.
        switch (taskCode){
            case 1049:
                hideLoadBar();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // An empty JSON object shows a toast and changes no list state.
                    if(jsonObj.length()>0){
                        if (jsonObj.getBoolean("Flag")) {
                            JSONArray jsonArray=jsonObj.getJSONObject("Content")
                                    .getJSONArray("List");
                            customListView.setVisibility(View.VISIBLE);
                            // An empty "List" ends paging: on page 1 the list is hidden; in every
                            // case both refresh indicators stop, hasMoreData is false and pull
                            // loading is turned off, and nothing in this class turns it back on.
                            if (jsonObj.getBoolean("Flag")&& jsonArray.length() == 0) {
                                if (page == 1) {
                                    customListView.setVisibility(View.GONE);
                                    customListView.onPullUpRefreshComplete();
                                    customListView.getFooterLoadingLayout().setVisibility(View.GONE);

                                }
                                customListView.onPullDownRefreshComplete();
                                customListView.onPullUpRefreshComplete();
                                customListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);
                                customListView.setHasMoreData(false);
                                customListView.setPullLoadEnabled(false);
                            } else {
                                // A page-1 reply is a new search, so the old results are dropped
                                // before the new items are stored.
                                if (page == 1) {
                                    MapSearchResult.getInstance().clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                                    SubSearchResult searchResult=new SubSearchResult();
                                    searchResult.setProduceId(jsonItem.get("Id").toString());
                                    searchResult.setProduceNumber(jsonItem.get("SId").toString());
                                    searchResult.setProduceTitle(jsonItem.get("Title").toString());
                                    // Keys continue from taskSum, so a pull-up reply never
                                    // overwrites items from earlier pages.
                                    MapSearchResult.getInstance().put(taskSum+i,searchResult);
                                }
                                customListView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                customListView.onPullDownRefreshComplete();
                                customListView.onPullUpRefreshComplete();
                                customListView.setHasMoreData(true);
                                // A first page with 1 to 6 items is taken as the whole result, so
                                // no more data is requested; with 5 items the footer is shown and
                                // hasMoreData becomes false, while 7 or more keep loading enabled.
                                if(page==1&&jsonArray.length()<7&&jsonArray.length()>0){
                                    customListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);
                                    customListView.setHasMoreData(false);
                                }
                            }
                        }else{
                            toast("请求出错");
                        }
                    }else {
                        toast("解析为空");
                    }
                } catch (Exception e) {
                    Log.e("EXP", e.getMessage()+"<>"+e.getCause());
                }
                break;
            case 1048:
                hideLoadBar();
                try{
                    JSONObject jsonObj=new JSONObject(result);
                    if(jsonObj.length()>0){
                        if (jsonObj.getBoolean("Flag")) {
                            JSONArray jsonArray=jsonObj.getJSONObject("Content").getJSONArray("List");
                            customListView.setVisibility(View.VISIBLE);
                            if (jsonObj.getBoolean("Flag")&& jsonArray.length() == 0) {
                                if (page == 1) {
                                    customListView.setVisibility(View.GONE);
                                    customListView.onPullUpRefreshComplete();
                                    customListView.getFooterLoadingLayout().setVisibility(View.GONE);

                                }
                                customListView.onPullDownRefreshComplete();
                                customListView.onPullUpRefreshComplete();
                                customListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);
                                customListView.setHasMoreData(false);
                                customListView.setPullLoadEnabled(false);
                            } else {
                                if (page == 1) {
                                    MapSearchBigList.getInstance().clear();
                                }
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonItem=jsonArray.getJSONObject(i);
                                SubSearchProduceList searchResult=new SubSearchProduceList();
                                searchResult.setProduceId(jsonItem.get("Id").toString());
                                // The big-list reply uses the key "Sid" while the sub-list reply
                                // uses "SId"; JSON keys are case sensitive, so each must match its
                                // own endpoint.
                                searchResult.setProduceNumber(jsonItem.get("Sid").toString());
                                searchResult.setProduceTitle(jsonItem.get("Title").toString());
                                MapSearchBigList.getInstance().put(taskSum+i,searchResult);

                            }
                                customListView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                customListView.onPullDownRefreshComplete();
                                customListView.onPullUpRefreshComplete();
                                customListView.setHasMoreData(true);
                                if(page==1&&jsonArray.length()<7&&jsonArray.length()>0){
                                    customListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);
                                    customListView.setHasMoreData(false);
                                }
                            }
                        }else{
                            // When Flag is false, the big-order search shows the server's
                            // "Content" string, whereas the sub-order search shows a fixed
                            // message.
                            toast(jsonObj.getString("Content"));
                        }
                    }else{
                        toast("解析为空");
                    }

                }catch (Exception e){
                    Log.e("EXP-2", e.getMessage() + "<>" + e.getCause());
                }
                break;
        }
    }

    /**
     * Reads rows straight from the singleton map selected by checkFlag, so getCount changes as
     * soon as that map changes; getItem and getItemId return fixed values, and callers work only
     * from the position.
     */
    public class ListAdapter extends BaseAdapter {
        Context mContext;


        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            if(checkFlag==SUB_LIST){
                return MapSearchResult.getInstance().size();
            }else{
                return MapSearchBigList.getInstance().size();
            }

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a row layout is inflated once, and its TextViews are looked up
            // once and kept in the tag for reuse.
            Hodler hodler = null;
            if (convertView == null) {
                hodler = new Hodler();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.ui_order_manage_search_item, null);

                hodler.name = (TextView) convertView.findViewById(R.id.order_manage_search_name);
                hodler.number = (TextView) convertView.findViewById(R.id.order_manage_search_number);
                hodler.ordertime = (TextView) convertView.findViewById(R.id.order_time);
                convertView.setTag(hodler);
            } else {
                hodler = (Hodler) convertView.getTag();
            }

            // Any exception while filling a row is swallowed, leaving a recycled view showing its
            // earlier text.
            try {
                if(checkFlag==SUB_LIST){
                    SubSearchResult model = MapSearchResult.getInstance().get(position);
                    hodler.name.setText("订单名称:  " + model.getProduceTitle());
                    hodler.number.setText("订单编号:  " + model.getProduceNumber());
                    hodler.ordertime.setText( model.getOrderTime());
                }else{
                    SubSearchProduceList model = MapSearchBigList.getInstance().get(position);
                    hodler.name.setText("订单名称:  " + model.getProduceTitle());
                    hodler.number.setText("订单编号:  " + model.getProduceNumber());
                    hodler.ordertime.setText( model.getOrderTime());

                }

            } catch (Exception e) {

            }

            return convertView;
        }
        /**
         * Only name, number and ordertime are assigned in getView.
         */
        class Hodler {
            TextView name;
            TextView number;
            TextView ordertime;
            TextView startDate;
            TextView endDate;
            TextView hurry;
            TextView state;
            TextView nextState;
        }


    }
}
