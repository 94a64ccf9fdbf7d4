package com.eltavik.emaster.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.MyInterface.MessageNoReadInterface;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.service.MessageSocket;
import com.eltavik.emaster.addressbook.ui.AddressBook;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.addressbook.util.CharacterParser;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.fragment.FragSetting;
import com.eltavik.emaster.fragment.FragWork;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.model.AppConfig;
import com.eltavik.emaster.model.Crm_Order_Manage_Detils_Model;
import com.eltavik.emaster.model.Crm_Order_Manage_Model;
import com.eltavik.emaster.model.CustomUI;
import com.eltavik.emaster.model.CustomUiORM;
import com.eltavik.emaster.model.CustomUiORMSub;
import com.eltavik.emaster.model.CustomUiSub;
import com.eltavik.emaster.model.PhoneInfo;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.service.SetSignClock;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.ExampleUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件功能:装载 工作 通讯 个人这三个主体模块ui
 */
public class UiMain extends BaseUi implements View.OnClickListener {
    public static final int CRM_CODE = 7;
    public static final int PM_CODE = 8;
    /**
     * The address book fragment is created up front, while the others are created on their first
     * tab click.
     */
    private Fragment fragWork, fragAddressList = new AddressBook(), fragTeam, fragSetting;
    private Fragment mContent;
    LinearLayout workButton, addressListButton, settingButton, crmbutton;
    TextView t1, t2, t5, t6, t7, t8, t9, t10;
    HttpClientUtil conn;
    private RequestQueue queue;
    private AddressbookMap addressbookMap;
    private CharacterParser characterParser;
    private Calendar calendar;
    private long TIME_DIFF = 2000;
    private long mLastBackTime = 0;
    LinearLayout bottomLayout;
    TextView msgSum;
    SharedPreferences shared;
    private Dialog dialog;
    public static MessageNoReadInterface mainInterface;
    public static ServiceConnection serviceConnection = null;
    public static boolean bindService;
    Intent start, setSignClock;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main);
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        User.densityDpi = densityDpi;
        Log.e("density", "" + densityDpi);
        getSettingData();
        LocationApplication.getInstance().addActivity(this);
        AppUtil.createSDCardDir();
        getIp();
        this.init();
        shared = getSharedPreferences("shared", MODE_PRIVATE);
        boolean ishow = AppUtil.isBetweenDate("2016-01-14", "2016-03-12");
        // The date window check and the flag are evaluated, but the block runs nothing.
        if (ishow && !shared.getBoolean("shared", false)) {
        }

        /**
         * initialize eventbus
         */
        EventBus.getDefault().register(this);
    }
    /**
     * 获取自定义操作系统数据
     */
    private void getSettingData() {
        // The loading bar shown here is hidden when task 1041 completes.
        showLoadBar();
        /**
         * 定制菜单接口
         */
        doTaskAsync(1041, C.api.getCustomSetting, 0);
    }

    @Override
    public void onTaskComplete(int taskId, String result) {
        super.onTaskComplete(taskId, result);
        switch (taskId) {
            case 1041:
                Log.e("定制-信息", result);
                hideLoadBar();
                try {
                    JSONObject jsonObjCus = new JSONObject(result);
                    // getBoolean throws if "Flag" is missing or not a boolean. Any parse failure
                    // ends in the empty catch, so the menus stay as they were and no toast
                    // appears.
                    jsonObjCus.getBoolean("Flag");

                    if (jsonObjCus.length() > 0) {
                        if (jsonObjCus.getBoolean("Flag")) {
                            JSONObject jsonContent = jsonObjCus.getJSONObject("Content");
                            if (jsonContent.length() > 0) {
                                // Both menu stores are cleared only after a non-empty Content
                                // arrives. A failed or empty response keeps the previous menus.
                                CustomUI.getInstance().clear();
                                CustomUiORM.getInstance().clear();
                                JSONArray jsonOA = jsonContent.getJSONArray("OA");
                                for (int i = 0; i < jsonOA.length(); i++) {
                                    CustomUiSub customUiSub = new CustomUiSub();
                                    JSONObject jsObj = jsonOA.getJSONObject(i);
                                    int id = jsObj.getInt("Id");
                                    String name = jsObj.getString("Name");
                                    boolean isChecked = jsObj.getBoolean("Checked");
                                    customUiSub.setId(id);
                                    customUiSub.setName(name);
                                    customUiSub.setChecked(isChecked);
                                    // OA entries are stored by their position in the array,
                                    // checked or not.
                                    CustomUI.getInstance().put(i,customUiSub);
                                }
                                // crmIsUsed starts false and is not set in this class, so with it
                                // as shown the CRM tab is hidden.
                                if(crmIsUsed){
                                    crmbutton.setVisibility(View.VISIBLE);
                                }else{
                                    crmbutton.setVisibility(View.GONE);
                                }


                                JSONArray jsonORM = jsonContent.getJSONArray("CRM");
                                for (int i = 0; i < jsonORM.length(); i++) {
                                    CustomUiORMSub customUiCrmSub = new CustomUiORMSub();
                                    JSONObject ormJsonObject = jsonORM.getJSONObject(i);
                                    int id = ormJsonObject.getInt("Id");
                                    String name = ormJsonObject.getString("Name");
                                    boolean isChecked = ormJsonObject.getBoolean("Checked");
                                    //判断Id是否可用
                                    boolean isExisted = isExistent(id);
                                    // A CRM entry is kept only if it is checked and its Id is in
                                    // the isExistent list. Entries that are unchecked or unknown
                                    // are dropped.
                                    if (isChecked && isExisted) {
                                        customUiCrmSub.setId(id);
                                        customUiCrmSub.setName(name);
                                        customUiCrmSub.setChecked(isChecked);
                                        CustomUiORM.getInstance().add(customUiCrmSub);

                                    }
                                }
                                // The work fragment is created only after a successful, non-empty
                                // settings response, so the menu stores are filled before FragWork
                                // is built.
                                initContent();
                            }else{
                                toast("内容为空");
                            }
                        }else{
                            toast("请求出错");
                        }
                    }else{
                        toast("请求为空");
                    }

                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * 获取底部按钮高度
     */
    private void getBottomHeight() {
        bottomLayout = (LinearLayout) findViewById(R.id.lw);
        int height = bottomLayout.getHeight();
        AppConfig.bottomBarHeight = height;
    }

    /**
     * 获取手机内网ip
     */
    private void getIp() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi address is used while Wi-Fi is connected or connecting. Otherwise the first
        // non-loopback address of any interface is used.
        NetworkInfo.State wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            PhoneInfo.getInstance().setIp(this.getWIFIIP());
        } else {
            PhoneInfo.getInstance().setIp(this.getLocalIpAddress());
        }
    }

    /**
     * 判断crm中Id是否合法
     *
     * @return
     */
    public boolean isExistent(int id) {
        // True only for Ids 100–103 and 105–108. 104 and all other values return false.
        boolean isExisted = false;
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(100);
        list.add(101);
        list.add(102);
        list.add(103);
        list.add(105);
        list.add(106);
        list.add(107);
        list.add(108);
        for (int i = 0; i < list.size(); i++) {
            int currentId = list.get(i);
            if (id == currentId) {
                isExisted = true;
            }
        }
        return isExisted;
    }

    private String getWIFIIP() {
        WifiManager wifiManager;
        WifiInfo wifiinfo;
        wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on if it is off, before the connection info is read.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiinfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiinfo.getIpAddress();
        //例如：192.168.1.101
        String ip = intToIp(ipAddress);
        return ip;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 初始化控件
     */
    public void init() {
        queue = Volley.newRequestQueue(this);
        // 底部选项栏的按钮
        workButton = (LinearLayout) findViewById(R.id.workButton);
        addressListButton = (LinearLayout) findViewById(R.id.addressListButton);
        settingButton = (LinearLayout) findViewById(R.id.settingButton);
        crmbutton = (LinearLayout) findViewById(R.id.crmButton);
        //底部选项栏的字体
        t1 = (TextView) findViewById(R.id.workButtontext1);
        t2 = (TextView) findViewById(R.id.workButtontext2);
        t5 = (TextView) findViewById(R.id.addressListButtontext1);
        t6 = (TextView) findViewById(R.id.addressListButtontext2);
        t7 = (TextView) findViewById(R.id.settingButtontext1);
        t8 = (TextView) findViewById(R.id.settingButtontext2);
        t9 = (TextView) findViewById(R.id.crmButtontext1);
        t10 = (TextView) findViewById(R.id.crmButtontext2);
        t1.setText(R.string.work_press);
        t5.setText(R.string.ic_address_normal);
        t7.setText(R.string.ic_person_normal);
        t9.setText(R.string.crm);

        t2.setTypeface(getFZFont());
        t6.setTypeface(getFZFont());
        t8.setTypeface(getFZFont());
        t1.setTextColor(getResources().getColor(R.color.bule_title));
        setbuttonIctype(t1,t5,t7);
        setbuttontype(t6, t9, t10);
        // 按钮监听器
        workButton.setOnClickListener(this);
        addressListButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        crmbutton.setOnClickListener(this);
        // Stores the bottom bar's height as read at this moment in AppConfig for other screens to
        // use.
        getBottomHeight();
        msgSum = (TextView) findViewById(R.id.message_noread_num);
        addressbookMap = AddressbookMap.getInstance(this);

        /**
         * 启动socket链接 建立聊天服务
         */
        if (MapAllMembers.getInstance().isLoadFinsh()) {
            bindChatService();
        }

        checkIntent();
        setSignClock = new Intent(this, SetSignClock.class);
        startService(setSignClock);
        characterParser = CharacterParser.getInstance();
        mainInterface = new MessageNoReadInterface() {
            @Override
            public void reSum(int sum) {
                System.out.println("刷新未读消息");
                // A sum of zero or less hides the badge and resets its text to "0".
                if (sum > 0) {
                    msgSum.setVisibility(View.VISIBLE);
                    msgSum.setText("" + sum);
                } else {
                    msgSum.setVisibility(View.GONE);
                    msgSum.setText("0");
                }
            }
        };
        // Shows the unread count once at start-up. onResume and each event refresh it later.
        mainInterface.reSum(getNoReadSum());
    }

    /**
     * 启动socket服务
     */
    private void bindChatService() {
        // This intent is built but not used. The bind uses the one created next.
        new Intent(getApplicationContext(), MessageSocket.class).putExtra("start", "start");
        Intent start = new Intent(this, MessageSocket.class);
        start.putExtra("start", "start");
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e("Ser", name.getClassName());
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.e("Ser-1", name.getClassName() + "<>");
            }
        };
        // Bound through the application context, and bindService records whether the bind request
        // succeeded.
        bindService = getApplicationContext().bindService(start, this.serviceConnection, Context.BIND_AUTO_CREATE);

    }


    @Override
    protected void onDestroy() {
        /**
         * 销毁eventbus
         */
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
        mainInterface.reSum(getNoReadSum());
        // Binds only while no connection object exists, so repeated events do not bind twice.
        // Every event still refreshes the unread badge first.
        if (intent.getAction().equals("startService") && serviceConnection == null) {
            bindChatService();
        }
    }

    /**
     * @return 获取未读消息总数
     */
    private int getNoReadSum() {
        return AddressbookMap.getNoReadsum();
    }

    private void initContent() {
        FragmentTransaction transaction = null;
        // 创建默认的第一个Fragment首页
        fragWork = new FragWork();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragWork);
        transaction.setCustomAnimations(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
        mContent = fragWork;
        transaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the old one, because checkIntent reads its extras from
        // getIntent().
        setIntent(intent);
        checkIntent();
        super.onNewIntent(intent);
    }

    /**
     * 处理外传值
     */
    void checkIntent() {
        // Routes a launch from a push by its PushType extra. With no PushType, or an unlisted one,
        // nothing is opened. ChatWF and ChatSummary are accepted but open nothing.
        log("推送类型", getIntent().getStringExtra("PushType"));
        final Intent mintent = new Intent();
        final String _id = getIntent().getStringExtra("_id");
        // 私聊消息推送
        if ("ChatSingle".equals(getIntent().getStringExtra("PushType"))) {
            MessageList ml = addressbookMap.getMessageListById(_id);
            mintent.setClass(UiMain.this, UiMessage.class);
            mintent.putExtra("id", _id);
            // An empty talk name is shown as "未知".
            mintent.putExtra("name", ml.getTalkName().equals("") ? "未知" : ml.getTalkName());
            mintent.putExtra("url", C.CHAT_PRIVATE);
            mintent.putExtra("Revice", _id);
            // These flags reuse an existing chat screen for this task and clear the activities
            // above it.
            mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mintent);
        }
        // 工作流消息推送
        else if ("WF".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(UiMain.this, UiExaminationdetail.class);
            mintent.putExtra("_id", _id);
            startActivity(mintent);
        }
        // 任务讨论
        else if ("ChatTask".equals(getIntent().getStringExtra("PushType"))) {
            MessageList ml = addressbookMap.getMessageListById(_id);
            mintent.setClass(UiMain.this, UiMessage.class);
            mintent.putExtra("id", _id);
            mintent.putExtra("name", ml.getTalkName().equals("") ? "未知" : ml.getTalkName());
            mintent.putExtra("url", C.CHAT_TASK);
            // Task chat passes "[]" as receivers, while private chat passes the single _id.
            mintent.putExtra("Revice", "[]");
            mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mintent);
        }
        // 任务日志
        else if ("ChatWF".equals(getIntent().getStringExtra("PushType"))) {

        }
        // 工作流日志
        else if ("ChatWFRT".equals(getIntent().getStringExtra("PushType"))) {
            Crm_Order_Manage_Model.getInstance().getOrder_Manage_Deatils_By_Id(_id, new Crm_Order_Manage_Model.Crm_Order_manage_getOrderManageDeatils() {
                @Override
                public void reData(final Crm_Order_Manage_Detils_Model model) {
                    // The detail callback is moved onto the UI thread before it touches the map or
                    // starts an activity. A null model opens nothing.
                    UiMain.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (model != null) {
                                MessageList m = new MessageList();
                                m.setListid(model.getId());
                                // Registers a message list for this id only when none exists, so
                                // an existing entry and its state are not replaced.
                                if (!AddressbookMap.map.containsKey(model.getId())) {
                                    AddressbookMap.map.put(model.getId(), m);
                                }
                                mintent.setClass(UiMain.this, UiMessage.class);
                                mintent.putExtra("Revice", "");
                                mintent.putExtra("name", model.getSid());
                                mintent.putExtra("id", model.getId());
                                mintent.putExtra("url", C.CHAT_WFRT);
                                startActivity(mintent);
                            }
                        }
                    });
                }

                @Override
                public void error(String message) {

                }
            });
        }
        // 审批日志
        else if ("ChatSummary".equals(getIntent().getStringExtra("PushType"))) {

        }
        // 文档公告
        else if ("Notice".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(UiMain.this, UiAnnouncementDetail.class);
            mintent.putExtra("_id", _id);
            startActivity(mintent);
        }
        // 工作安排
        else if ("Task".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(UiMain.this, UiTaskDetails.class);
            mintent.putExtra("taskId", _id);
            startActivity(mintent);
        }
        // 生产
        else if ("Production".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(this, UiOrderManageDeatils.class);
            mintent.putExtra("Id",_id);
            startActivity(mintent);
        }
        // 机会
        else if ("Chance".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(UiMain.this, UiChanceDetails.class);
            mintent.putExtra("_id", _id);
            startActivity(mintent);
        }
        // 客户
        else if ("Customer".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(UiMain.this, UiClientDetails.class);
            mintent.putExtra("_id", _id);
            startActivity(mintent);
        }
        // 联系人
        else if ("Contact".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(UiMain.this, UiAddressDetails.class);
            mintent.putExtra("_id", _id);
            startActivity(mintent);
        }
        // 合同
        else if ("Contract".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(UiMain.this, UiContractDetails.class);
            mintent.putExtra("_id", _id);
            startActivity(mintent);
        }
        // 产品
        else if ("Product".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(UiMain.this, UiProductDetils.class);
            mintent.putExtra("_id", _id);
            startActivity(mintent);
        }
        // 销售订单
        else if ("CrmOrder".equals(getIntent().getStringExtra("PushType"))) {
            mintent.setClass(UiMain.this, UiOrderDetils.class);
            mintent.putExtra("_id", _id);
            startActivity(mintent);
        }
        //市场
        else if("Market".equals(getIntent().getStringExtra("PushType"))){
            mintent.setClass(this,UiActivityDetails.class);
            mintent.putExtra("_id",_id);
            startActivity(mintent);
        }
        // 竞争对手（UiMarketDetails 是竞争对手的详情）
        else if("Rival".equals(getIntent().getStringExtra("PushType"))){
            mintent.setClass(this,UiMarketDetails.class);
            mintent.putExtra("_id",_id);
            startActivity(mintent);
        }
    }
    boolean crmIsUsed =false;
    private void switchContent(Fragment to) {
        // Does nothing if nothing has been shown yet or the target is already current. mContent is
        // first set in initContent, so tab clicks before the settings response arrives switch
        // nothing.
        if (mContent != null && mContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A fragment is added only on its first visit. After that it is hidden and shown, so
            // its state survives tab changes. onPause/onResume are called by hand because
            // hide/show do not fire them.
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(mContent).add(R.id.content, to).commit();
                mContent.onPause();// 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commit();// 隐藏当前的fragment，显示下一个
                mContent.onPause();
                to.onResume();
            }
            // mContent must track the visible fragment, otherwise the next switch hides the wrong
            // one.
            mContent = to;
        }
    }

    /**
     * 设置按钮既要改变图标又要改变颜色
     */
    void setbutton(int ID) {
        /**
         * 首页按钮
         */
        if (workButton.getId() == ID) {
            t1.setText(R.string.work_press);
            t1.setTextColor(getResources().getColor(R.color.bule_title));
            t2.setTextColor(getResources().getColor(R.color.bule_title));
        } else {
            // 设置不被点击的按钮的颜色
            t1.setText(R.string.work_normal);
            t1.setTextColor(Color.rgb(122, 124, 128));
            t2.setTextColor(Color.rgb(122, 124, 128));
        }
        // The work icon and its label both use the icon font, whichever tab is selected.
        t1.setTypeface(getNewIcFont());
        t2.setTypeface(getNewIcFont());
        /**
         * 通讯录按钮
         */
        if (ID == addressListButton.getId()) {
            t5.setText(R.string.ic_address_press);
            t5.setTextColor(getResources().getColor(R.color.bule_title));
            t6.setTextColor(getResources().getColor(R.color.bule_title));
        } else {
            t5.setText(R.string.ic_address_normal);
            // 没被点击的字体颜色
            t5.setTextColor(Color.rgb(122, 124, 128));
            t6.setTextColor(Color.rgb(122, 124, 128));
        }
        /**
         * 设置按钮
         */
        if (ID == settingButton.getId()) {
            t7.setText(R.string.ic_person_press);
            t7.setTextColor(getResources().getColor(R.color.bule_title));
            t8.setTextColor(getResources().getColor(R.color.bule_title));
        } else {
            t7.setText(R.string.ic_person_normal);
            t7.setTextColor(Color.rgb(122, 124, 128));
            t8.setTextColor(Color.rgb(122, 124, 128));
        }
        t5.setTypeface(getNewIcFont());
        t7.setTypeface(getNewIcFont());
        /**
         * crm
         */
        if (ID == crmbutton.getId()) {
            t9.setText(R.string.crm_click);
            t9.setTextColor(getResources().getColor(R.color.bule_title));
            t10.setTextColor(getResources().getColor(R.color.bule_title));
        } else {
            t9.setText(R.string.crm);
            t9.setTextColor(Color.rgb(122, 124, 128));
            t10.setTextColor(Color.rgb(122, 124, 128));
        }
        // t6, t9 and t10 get the app typeface last, so the icon font set earlier does not cover
        // them.
        setbuttontype(t6, t9, t10);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        int i = AddressbookMap.getNoReadsum();
        mainInterface.reSum(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // Back is always routed through exit(), so the default back handling never finishes
            // this activity.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        long curTime = new Date().getTime(); // 当前时间

        // A second back press within TIME_DIFF (2000 ms) of the first counts as exit. Any slower
        // press only records the time and shows the hint toast.
        if (curTime - mLastBackTime < TIME_DIFF) { // 如果两次按键时间间隔小于2秒，则退出程序
            // When location tracking runs always and in the background, the app goes to the home
            // screen instead of exiting, so tracking keeps running.
            if (mLocation.getInstance().isAlways() && mLocation.getInstance().isRunInBack) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            } else {
                LocationApplication.getInstance().exit();
            }

        } else {
            mLastBackTime = curTime;
            Toast.makeText(this, "再按一次退出效率大师", Toast.LENGTH_SHORT).show();
        }

    }

    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // Null when no non-loopback address exists or the interfaces cannot be listed.
        return null;
    }

    @Override
    public void onClick(View v) {
        setbutton(v.getId());
        if (v.getId() == workButton.getId()) {
            if (null == fragWork) {
                fragWork = new FragWork();
            }
            switchContent(fragWork);
        } else if (v.getId() == addressListButton.getId()) {
            if (null == fragAddressList) {
                fragAddressList = new AddressBook();
            }
            switchContent(fragAddressList);
        } else if (v.getId() == settingButton.getId()) {
            if (null == fragSetting) {
                fragSetting = new FragSetting();
            }
            switchContent(fragSetting);
        }
    }

    /*******
     * 为按钮设置字体
     ******/
    void setbuttontype(TextView... t) {
        for (int i = 0; i < t.length; i++) {
            t[i].setTypeface(AppUtil.gettypeface(this));
        }
    }
    void setbuttonIctype(TextView... t){
        for(int i =0;i<t.length;i++){
            t[i].setTypeface(getNewIcFont());
        }
    }
    private String getSortLetter(String name) {
        String letter = "#";
        if (name != null) {
            String pinyin = characterParser.getSelling(name);
            // Only the first letter of the spelling is used. Anything that is not A–Z after
            // upper-casing leaves the default "#", as does a null name.
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                letter = sortString.toUpperCase(Locale.CHINESE);
            }
        }
        return letter;
    }

    public SortModel.SortToken parseSortKey(String sortKey) {
        SortModel.SortToken token = new SortModel.SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            // Splits the key into single characters so each one's spelling can give one initial.
            // Empty spellings are skipped below, so they add nothing to simpleSpell.
            String[] temp = sortKey.split("");
            String[] enStrs = new String[temp.length];
            for (int i = 0; i < temp.length; i++) {
                enStrs[i] = characterParser.getSelling(temp[i]);
            }
            for (String enStr : enStrs) {
                if (enStr.length() > 0) {
                    char[] sortChar = enStr.toCharArray();
                    token.simpleSpell += sortChar[0];
                }
            }
            // wholeSpell is the spelling of the full key. simpleSpell holds only the first letter
            // of each character's spelling.
            token.wholeSpell = characterParser.getSelling(sortKey);
        }
        return token;
    }

    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private static final String TAG = "JPush";

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Only MSG_SET_ALIAS is handled. Tags are passed as null, so only the alias is
                    // sent.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;
                // Code 6002 is retried by re-posting the same alias after 60 000 ms, but only
                // while a network connection exists. Other non-zero codes are not retried.
                case 6002:
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };

    private void setAlias() {
        String alias = C.userId;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    public void showActivityDialog() {
        dialog = new Dialog(this, R.style.web_dialog);
        View v = getLayoutInflater().inflate(R.layout.activitydialog, null);
        v.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        ImageView img = (ImageView) v.findViewById(R.id.imageView1);
        TextView close = (TextView) v.findViewById(R.id.close);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stores "shared" = true only when the image is tapped. Closing the dialog leaves
                // the flag unset.
                SharedPreferences.Editor ed = shared.edit();
                ed.putBoolean("shared", true);
                ed.commit();
                Intent mIntent = new Intent();
                mIntent.setClass(UiMain.this, UiWebView.class);
                mIntent.putExtra("url", "http://www.baidu.com");
                mIntent.putExtra("title", "活动详情");
                startActivity(mIntent);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }
}
