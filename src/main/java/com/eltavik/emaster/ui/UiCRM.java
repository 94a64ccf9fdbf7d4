/*
 * Shows the CRM home screen: a ring and three amounts for the user's monthly figures, a grid of
 * CRM modules that each open their own screen, and a manual sign-in button. Each resume fetches
 * the figures on a worker thread, stores them in fields and posts a code to the main-thread
 * handler h, which writes the text and ring. Sign-in gets a location fix, posts it on another
 * worker thread, and reports back through the same handler.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.eltavik.emaster.Chart.charts.PieChart;
import com.eltavik.emaster.Chart.data.Entry;
import com.eltavik.emaster.Chart.listener.OnChartValueSelectedListener;
import com.eltavik.emaster.Chart.utils.Highlight;
import com.eltavik.emaster.base.BaseTask;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.location.LocationInterface;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.model.CustomUiORM;
import com.eltavik.emaster.model.CustomUiORMSub;
import com.eltavik.emaster.model.PhoneInfo;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.widget.RingView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UiCRM extends BaseUi implements OnChartValueSelectedListener, View.OnClickListener {
    PieChart mChart;
    TextView hetong, shiji, yuji, backCrm, crm_signin, iconfont_right;
    LinearLayout crm_count;
    /**
     * Filled by getdata's worker thread and read by the handler after code 1: yujicomm from
     * Finished, hetongcomm from Target, shijicomm from Payment.
     */
    long shijicomm, hetongcomm, yujicomm;
    /**
     * Completion percent parsed from the FinishRate string with the percent sign removed, or 0
     * when that string contains a minus sign.
     */
    double FinishRate;
    RingView ring;
    Dialog proDialog;
    TextView crm_frg_main_ringview_text;
    GridView Crmgridview;
    LayoutInflater inflater;
    int[] icons = new int[] { R.drawable.circle_shape_bg, R.drawable.circle_2,
            R.drawable.circle_3, R.drawable.circle_4,
            R.drawable.circle_shape_bg, R.drawable.circle_2,
            R.drawable.circle_3, R.drawable.circle_4, };
    int[][] icon = {
            { R.string.crm_client, R.string.people, R.string.crm_Opportunity,
                    R.string.crm_Contract, R.string.crm_Activity,
                    R.string.crm_Competitor, R.string.crm_Product,
                    R.string.crm_order },
            { Color.parseColor("#F37B6E"), Color.parseColor("#4BADEB"),
                    Color.parseColor("#2FBC7F"), Color.parseColor("#A94CF8"),
                    Color.parseColor("#F26C5E"), Color.parseColor("#F26C5E"),
                    Color.parseColor("#2FBC7F"), Color.parseColor("#239AE7") } };

    /**
     * Text colours for the grid glyphs, indexed by position; the adapter uses strokes[0] for any
     * position past the last index, 11.
     */
    public static final int[] strokes = { Color.rgb(242, 108, 94),
            Color.rgb(47, 188, 127), Color.rgb(35, 154, 231),
            Color.rgb(169, 74, 248), Color.rgb(242, 108, 94),
            Color.rgb(47, 188, 127), Color.rgb(35, 154, 231),
            Color.rgb(169, 74, 248), Color.rgb(242, 108, 94),
            Color.rgb(47, 188, 127), Color.rgb(35, 154, 231),
            Color.rgb(169, 74, 248), };

    String[] name = new String[] { "客户", "联系人", "机会", "合同", "活动", "竞争对手", "产品",
            "订单" };
    HttpClientUtil conn;
    /**
     * Last coordinate pair sent at sign-in, written as latitude, comma, longitude.
     */
    String coords;
    int n;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_crm);
        // crmMap must be filled before init attaches the adapter, because getView looks up each
        // block's glyph in it.
        putCRMData();
        init();
    }

    /**
     * Maps block ids to icon-font string resources; an id with no entry here falls back to
     * R.string.people in getCRMIcById.
     */
    private void putCRMData() {
        crmMap.put(100, R.string.crm_client);
        crmMap.put(101, R.string.people);
        crmMap.put(102, R.string.crm_Opportunity);
        crmMap.put(103, R.string.crm_Contract);
        crmMap.put(105, R.string.crm_Activity);
        crmMap.put(106, R.string.crm_Competitor);
        crmMap.put(107, R.string.crm_Product);
        crmMap.put(108, R.string.crm_order);
    }

    private void init() {

        backCrm = (TextView) findViewById(R.id.crm_back);
        backCrm.setTypeface(gettypeface());
        backCrm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiCRM.this.finish();

            }
        });

        // initview must run first so that Crmgridview is found before the adapter and click
        // listener are set on it.
        initview();

        Crmgridview.setAdapter(new adapter());
        Crmgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The grid holds padding cells past the real block count, so only positions below
                // size are acted on; a block id with no case below does nothing.
                int size = CustomUiORM.getInstance().size();
                try {
                    if (position < size) {
                        int blockId = CustomUiORM.getInstance().get(position)
                                .getId();
                        switch (blockId) {
                        case 100:
                            forward(UIClirent.class);
                            break;
                        case 101:
                            forward(UiAddress.class);
                            break;
                        case 102:
                            forward(UiChance.class);
                            break;
                        case 103:
                            forward(UiContract.class);
                            break;
                        case 105:
                            forward(UiActivity.class);
                            break;
                        case 106:
                            forward(UiRival.class);
                            break;
                        case 107:
                            forward(UiProduct.class);
                            break;
                        case 108:
                            forward(UiOrder.class);
                            break;
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Binds the ring, sign-in, amount and summary views, then sizes the ring from the natural
     * height of the klkl layout.
     */
    void initview() {

        Crmgridview = (GridView) findViewById(R.id.crm_frg_main);

        ring = (RingView) findViewById(R.id.crm_frg_main_ringview);
        ring.settext("");
        ring.setistouch(false);

        LinearLayout klklLayout = (LinearLayout) findViewById(R.id.klkl);
        iconfont_right = (TextView) findViewById(R.id.iconfont_right);
        crm_frg_main_ringview_text = (TextView) findViewById(R.id.crm_frg_main_ringview_text);
        crm_signin = (TextView) findViewById(R.id.crm_signin);
        crm_signin.setOnClickListener(this);
        crm_signin.setTypeface(gettypeface());

        iconfont_right.setTypeface(gettypeface());

        // Measuring with UNSPECIFIED specs gives klklLayout its natural size now, before the first
        // layout pass, so getMeasuredHeight below has a value to pass to the ring.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        klklLayout.measure(widthSpec, heightSpec);
        shiji = (TextView) findViewById(R.id.shiji);
        hetong = (TextView) findViewById(R.id.hetong);
        yuji = (TextView) findViewById(R.id.yuji);
        crm_count = (LinearLayout) findViewById(R.id.crm_count);
        crm_count.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forward(UiPan.class);

            }
        });
        ring.setcanvas(0, getResources().getColor(R.color.bule_title), 0, 0);
        ring.setw(klklLayout.getMeasuredHeight());
    }

    /**
     * Filled once by putCRMData and read by the adapter each time a grid cell is bound.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, Integer> crmMap = new HashMap<Integer, Integer>();

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the figures are reloaded each time the screen comes back to the
        // front.
        getdata();
    }

    /**
     * Created with no Looper argument while the activity is built on the main thread, so it binds
     * to that looper and handleMessage may touch views; worker threads only send codes. Codes: 1
     * shows figures, -1 no response, -2 bad or rejected data, -3 server text in the Content extra,
     * 3 sign-in success.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every code, including unknown ones, hides the load bar shown by getdata or by the
            // sign-in click.
            hideLoadBar();
            switch (msg.what) {
            case 1:
                log(shijicomm + "");
                log(hetongcomm + "");
                log(yujicomm + "");
                shiji.setText("￥" + shijicomm + "");
                hetong.setText("￥" + hetongcomm + "");
                yuji.setText("￥" + yujicomm + "");
                ring.setis(true);
                // With a zero target the percent label and ring keep their earlier values.
                // Example: FinishRate 85.5 shows "85.5%" and sets the ring to 85, because the int
                // cast truncates.
                if (hetongcomm != 0) {
                    crm_frg_main_ringview_text.setText(FinishRate + "%");
                    ring.setpercentage((int) FinishRate);
                }
                break;
            case -1:
                toast("网络错误");
                break;
            case -2:
                toast("数据异常");
                break;
            case -3:
                toast(msg.getData().getString("Content"));
                break;
            case 3:
                toast("手工签到成功");
                break;
            default:
                break;
            }
        }

    };

    /**
     * Chart selection callbacks required by the listener interface; both are left empty.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    class adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Pads the count up to a multiple of three so every row is full. Example: 8 blocks
            // gives 8 % 3 = 2, so 8 + 3 - 2 = 9 cells with the last one blank; 9 blocks stays 9; 0
            // stays 0.
            int nameList = CustomUiORM.getInstance().size();

            // 补齐为3的倍数，使每行都填满
            if (nameList % 3 != 0) {
                nameList = nameList + 3 - nameList % 3;
            }
            return nameList;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Standard view recycling: the Holder keeps the child lookups on the cell's tag so a
            // reused view skips findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(UiCRM.this).inflate(
                        R.layout.gridview_item_work, null);
                holder.img = (TextView) convertView.findViewById(R.id.icon);

                holder.text = (TextView) convertView
                        .findViewById(R.id.work_text);
                holder.layout = (LinearLayout) convertView
                        .findViewById(R.id.gridview_layout);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            int screenWidth = getScreenWidth();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layout
                    .getLayoutParams();
            // Each cell's height is one third of the screen width, recomputed on every bind.
            params.height = screenWidth / 3;
            holder.layout.setLayoutParams(params);
            // Padding cells past the real block count are cleared, since a recycled view may still
            // show an earlier block.
            if (position >= CustomUiORM.getInstance().size()) {
                holder.img.setText("");
                holder.text.setText("");
            } else {
                CustomUiORMSub crmData;
                try {
                    crmData = CustomUiORM.getInstance().get(position);
                    if (crmData == null) {
                        return parent;
                    }
                    String blockName = crmData.getName();
                    int crmIc = getCRMIcById(crmData.getId());
                    holder.img.setText(crmIc);
                    // Positions past the end of the colour table reuse its first colour.
                    if (position > strokes.length - 1) {
                        holder.img.setTextColor(strokes[0]);
                    } else
                        holder.img.setTextColor(strokes[position]);
                    holder.img.setTypeface(AppUtil.gettypeface(UiCRM.this));
                    holder.text.setText(blockName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return convertView;

        }

        /**
         * Scans crmMap linearly for a key equal to id and returns its string resource, or
         * R.string.people when none matches. Example: id 103 returns R.string.crm_Contract; id 104
         * returns R.string.people.
         */
        private int getCRMIcById(int id) {
            Iterator<Map.Entry<Integer, Integer>> iterator = crmMap.entrySet()
                    .iterator();
            int newIc = R.string.people;
            try {
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Integer> entry = iterator.next();
                    int icId = entry.getValue();
                    int nextId = entry.getKey();
                    if (id == nextId) {
                        newIc = icId;
                        break;
                    } else {
                        newIc = R.string.people;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Map-Exp", e.getMessage() + "<>" + e.getCause());
            }

            return newIc;
        }
    }

    static class Holder {
        public LinearLayout circlrLayout;
        TextView img;
        LinearLayout layout;
        TextView text;
    }

    @SuppressLint("NewApi")
    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        return width;
    }

    // 获取数据
    void getdata() {
        showLoadBar();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    conn = new HttpClientUtil(C.api.mothdate + C.userId
                            + "?haslower=1");

                    String content = conn.get();
                    // A null body posts -1, a false Flag posts -3 with the server's Content text,
                    // and any parse error or missing key posts -2.
                    if (content != null) {
                        JSONObject json = new JSONObject(content);
                        if (json.getBoolean("Flag")) {

                            JSONObject j = json.getJSONObject("Content");
                            yujicomm = j.getLong("Finished");// 已完成
                            hetongcomm = j.getLong("Target");// 目标

                            shijicomm = j.getLong("Payment");// 实际
                            String FinishRatecomm = j.getString("FinishRate");// 完成率
                            if (FinishRatecomm.contains("-")) {// 含有"-"时完成率按0处理
                                FinishRate = 0;
                            } else {
                                // Example: "85.5%" becomes 85.5 once the percent sign is removed.
                                FinishRate = Double.parseDouble(j.getString(
                                        "FinishRate").replace("%", ""));
                            }
                            // Sent only after every field is written, so the handler reads the new
                            // values.
                            h.sendEmptyMessage(1);
                        } else {
                            Bundle b = new Bundle();
                            b.putString("Content", json.getString("Content"));
                            Message m = new Message();
                            m.setData(b);
                            m.what = -3;
                            h.sendMessage(m);
                        }
                    } else {
                        h.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    h.sendEmptyMessage(-2);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.crm_signin:
            // Prompts only when GPS is off and the device has GPS hardware; in every other case,
            // including devices without GPS, it locates straight away.
            if (!AppUtil.isGpsOPen(this, true)
                    && AppUtil.hasGPSDevice(UiCRM.this)) {
                new AlertDialog.Builder(this)
                        .setTitle("提示！")
                        .setMessage("为保证定位精度，请开启GPS")
                        .setPositiveButton("去开启",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        AppUtil.openGPS(UiCRM.this);

                                    }
                                }).setNegativeButton("取消", null).show();
            } else {
                showLoadBar();
                mLocation.getInstance().setTime(1000);
                // On success the callback hides the load bar and posts the address and
                // coordinates; on error it hides the bar and shows the message.
                mLocation.getInstance().getLocationNow(
                        new LocationInterface() {

                            @Override
                            public void reLocation(String address,
                                    double longitude, double latitude,
                                    AMapLocation amapLocation) {
                                hideLoadBar();
                                System.out.println(address + "\n" + longitude
                                        + "\n" + latitude);
                                // sendLocation takes latitude first, the reverse of the callback's
                                // argument order.
                                sendLocation(latitude, longitude, address);
                            }

                            @Override
                            public void error(String errorMessage) {
                                hideLoadBar();
                                toast(errorMessage);

                            }
                        });
            }
            break;
        }

    }

    /**
     * Builds the sign-in form (coordinates, IP, address, device, time) on the calling thread and
     * posts it on a new thread; a null reply posts -1, a false Flag or bad JSON posts -2, and
     * success posts 3. Example: latitude 30.5 and longitude 114.3 give Coord "30.5,114.3".
     */
    void sendLocation(final double Latitude, final double Longitude,
            final String address) {
        coords = Latitude + "," + Longitude;
        String ip = PhoneInfo.getInstance().getIp();
        String drives = AppUtil.getdevives(this);
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Coord", coords);
        map.put("Ip", ip);
        map.put("Addr", address);
        map.put("Device", drives);
        map.put("Time", AppUtil.getDateBySec(System.currentTimeMillis()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                conn = new HttpClientUtil(C.api.signin);
                String content = conn.post(map);
                if (content == null) {
                    h.sendEmptyMessage(-1);
                } else {
                    try {
                        JSONObject json = new JSONObject(content);
                        if (!json.getBoolean("Flag")) {
                            h.sendEmptyMessage(-2);
                        } else {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("content", json.getString("Content"));
                            msg.setData(b);
                            msg.what = 3;
                            h.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        h.sendEmptyMessage(-2);
                        e.printStackTrace();
                    }
                }

            }
        }).start();
        // Runs synchronously right after the thread starts, not after the post has finished.
        doTask(new BaseTask() {
            @Override
            public void onStart() {
                super.onStart();
            }
        });

    }

    /**
     * Calls onStart at once on the caller's thread and does nothing else with the task.
     */
    void doTask(BaseTask task)
    {
        task.onStart();
    }
}
