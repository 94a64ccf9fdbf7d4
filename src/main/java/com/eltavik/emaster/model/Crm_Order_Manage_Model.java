/*
 * Shared source of order-management data: it builds list URLs, fetches list pages and one order's
 * details, and posts confirm and reject actions, each on a new thread. Every network method
 * follows one path. A null reply reports 网络失败, a reply whose Flag is false reports its Content
 * text, and a successful reply is parsed and handed to the listener. Any exception reports 未知错误.
 * Replies reach listeners on the worker thread, so UI code must switch threads itself. The
 * Sid-keyed map is filled only by the two creatInstance methods.
 */
package com.eltavik.emaster.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: Crm_Order_Manage_Model
 * @Description: CRM模块 “订单管理”功能的 实体类（Model层）
 */

public class Crm_Order_Manage_Model {

    /**
     * Created when the class loads. With the private constructor this is the only instance, so
     * list, map and URL state are shared by every caller.
     */
    static Crm_Order_Manage_Model instance = new Crm_Order_Manage_Model();

    /**
     * One row of the order list, filled by Gson, so field names must match the JSON keys of each
     * List element.
     */
    public class Crm_Order_Manage {
        String Id;
        private String Sid;
        private String Title;
        private boolean IsUrgent;
        private String CreateTime;
        private int CurrentProcessExecuteResult;
        private String State;

        public void setState(String nextState) {
            State = nextState;
        }

        public String getState() {
            return State;
        }

        public boolean isIsUrgent() {
            return IsUrgent;
        }

        public void setIsUrgent(boolean isUrgent) {
            IsUrgent = isUrgent;
        }

        public String getSid() {
            return Sid;
        }

        public void setSid(String sid) {
            Sid = sid;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public int getCurrentProcessExecuteResult() {
            return CurrentProcessExecuteResult;
        }

        public void setCurrentProcessExecuteResult(int currentProcessExecuteResult) {
            CurrentProcessExecuteResult = currentProcessExecuteResult;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }
    }

    ;

    /**
     * Last built list URL. getDataOnce writes it inside its synchronized block and copies it for
     * its own thread.
     */
    String Order_Manage_List_url = "";
    String key = "";
    String startDate = "";
    String endDate = "";
    int page = 1;

    /**
     * Pages gathered by getAllData with a listener. getAllData() returns this live list and
     * clearData empties it.
     */
    List<Crm_Order_Manage> list = new ArrayList<Crm_Order_Manage>();

    /**
     * The query text goes straight after C.api.Order_Manage_List with no ? or & added here, and
     * the parameter named state is sent as result. Example: key "a b", page 2 and empty strings
     * elsewhere give key=a+b&result=&start=&end=&page=2&isUrgent=&sortType=.
     */
    void initOrder_Manage_List_Url(int page, String startDate, String endDate, String key, String state, String isUrgent, String sortType) {
        // Values are URL encoded before concatenation. null arguments become the text "null".
        Order_Manage_List_url = C.api.Order_Manage_List + "key=" + encode(key) + "&result=" + encode(state) + "&start=" + encode(startDate) + "&end=" + encode(endDate) + "&page=" + page + "&isUrgent=" + encode(isUrgent) + "&sortType=" + encode(sortType);
        Log.e("Order_Manage_List_url", Order_Manage_List_url);
    }

    /**
     * UTF-8 is always supported by Java, so the catch branch is not reached in practice; it would
     * return the text unencoded.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private Crm_Order_Manage_Model() {
    }

    Gson gson = new Gson();
    HttpClientUtil conn;
    /**
     * Orders keyed by Sid. A later object with the same Sid replaces the earlier one, and the list
     * fetches do not add to this map.
     */
    Map<String, Crm_Order_Manage> map = new HashMap<String, Crm_Order_Manage>();

    ;

    public static Crm_Order_Manage_Model getInstance() {
        return instance;
    }

    /**
     * Parses one order and caches it under its Sid before returning it.
     */
    public Crm_Order_Manage creatInstanceByJson(String json) {
        Crm_Order_Manage model = gson.fromJson(json, Crm_Order_Manage.class);
        map.put(model.getSid(), model);
        return model;
    }


    /**
     * Parses a JSON array in order and caches each element by Sid. For duplicate Sids the map
     * keeps the last one, while the returned list keeps all of them.
     */
    public List<Crm_Order_Manage> creatInstanceByJsonArray(String json) {
        List<Crm_Order_Manage> templist = gson.fromJson(json,
                new TypeToken<List<Crm_Order_Manage>>() {
                }.getType());
        for (Crm_Order_Manage m : templist) {
            map.put(m.getSid(), m);
        }
        return templist;
    }

    /**
     * Returns null when no order with that Sid has been cached.
     */
    public Crm_Order_Manage getBySid(String sid) {
        if(map.containsKey(sid)){
            return map.get(sid);
        }
        return null;
    }

    /**
     * The URL is built on the caller's thread and stored in a shared field. Each call copies it
     * before starting its thread.
     */
    public void getDataOnce(final int page, final String startDate, final String endDate, final String key, final String state, final String isUrgent, final String sortType, final Crm_Order_manage_getDataListener mListener) {
        final String url;
        // Locking on the instance keeps two callers from interleaving the build and the read of
        // the shared URL field, so each thread gets the URL made from its own arguments.
        synchronized (this) {
            initOrder_Manage_List_Url(page, startDate, endDate, key, state, isUrgent, sortType);
            url = Order_Manage_List_url;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Each request uses its own connection.
                    HttpClientUtil conn = new HttpClientUtil(url);
                    String result = conn.get();
                    if (result == null) {
                        mListener.error("网络失败");
                    } else {
                        Log.e("List-Result-11", result);
                        JSONObject json = new JSONObject(result);
                        if (!json.getBoolean("Flag")) {
                            mListener.error(json.getString("Content"));
                        } else {
                            // The list sits at Content.List, and its text is parsed with Gson into
                            // rows. Nothing is added to list or map here.
                            List<Crm_Order_Manage> templist = gson.fromJson(
                                    json.getJSONObject("Content").getString("List"),
                                    new TypeToken<List<Crm_Order_Manage>>() {
                                    }.getType());

                            // Called inside the try, so an exception thrown by the listener's
                            // reData is caught and is followed by error("未知错误") as well.
                            mListener.reData(templist);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mListener.error("未知错误");
                }
            }
        }).start();
    }

    /**
     * Callback for list results; both methods run on the worker thread.
     */
    public interface Crm_Order_manage_getDataListener {
        void reData(List<Crm_Order_Manage> data);

        void error(String msg);
    }

    public List<Crm_Order_Manage> getAllData() {
        return list;
    }

    public void clearData() {
        list.clear();
    }

    /**
     * Accumulates pages into the shared list: isClear true replaces the contents (for example for
     * page 1), false appends the next page. The listener receives a copy of the shared list.
     */
    public void getAllData(final int page, final String startDate, final String endDate, final String key, final String state, final String isUrgent, final String sortType, final boolean isClear, final Crm_Order_manage_getDataListener mListener) {
        // Errors pass straight through; only successful pages touch the shared list. With two
        // requests in flight, pages are appended in the order their replies arrive, not by page
        // number. Example: page 1 (10 rows, isClear true) leaves 10 rows, then page 2 (10 rows,
        // isClear false) leaves 20, and the listener receives a copy of all 20.
        getDataOnce(page, startDate, endDate, key, state, isUrgent, sortType, new Crm_Order_manage_getDataListener() {

            @Override
            public void reData(List<Crm_Order_Manage> list) {
                List<Crm_Order_Manage> copy;
                synchronized (Crm_Order_Manage_Model.this.list) {
                    if (isClear) {
                        // Runs on the worker thread, so the UI gets a copy, never the shared list.
                        Crm_Order_Manage_Model.this.list.clear();
                    }
                    Crm_Order_Manage_Model.this.list.addAll(list);
                    copy = new ArrayList<Crm_Order_Manage>(Crm_Order_Manage_Model.this.list);
                }
                mListener.reData(copy);
            }

            @Override
            public void error(String msg) {
                mListener.error(msg);
            }
        });
    }

    /**
     * The id is appended to C.api.Order_Manage_Deatils as given, without encoding or checks. The
     * Content object is read as text and parsed with Gson into the details model.
     */
    public void getOrder_Manage_Deatils_By_Id(final String id, final Crm_Order_manage_getOrderManageDeatils mOrderListener) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClientUtil conn = new HttpClientUtil(C.api.Order_Manage_Deatils + id);
                    String result = conn.get();
                    if (result == null) {
                        mOrderListener.error("网络失败");
                    } else {
                        JSONObject json = new JSONObject(result);
                        if (!json.getBoolean("Flag")) {
                            mOrderListener.error(json.getString("Content"));
                        } else {
                            final Crm_Order_Manage_Detils_Model m = gson.fromJson(json.getString("Content"), Crm_Order_Manage_Detils_Model.class);
                            mOrderListener.reData(m);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mOrderListener.error("未知错误");
                }
            }
        }).start();
    }

    public interface Crm_Order_manage_getOrderManageDeatils {
        void reData(Crm_Order_Manage_Detils_Model data);

        void error(String msg);
    }

    /**
     * With a null listener the call does nothing at all. A null or empty rp or processId is
     * reported at once on the caller's thread, with no request. Otherwise rp goes into the path
     * and processId into the query, both unencoded, and an empty map is posted.
     */
    public void order_Manage_Confirm(final String rp, final String processId, final Crm_Order_manage_HttpRestulListener listener) {
        System.out.println("rp=" + rp + "   *processId=" + processId);
        if (listener != null) {
            if (rp == null || rp.equals("") || processId == null
                    || processId.equals("")) {
                listener.error("id不能为空");
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            HttpClientUtil conn = new HttpClientUtil(C.api.Order_Manage_Confirm
                                    + rp + "?processId=" + processId);
                            Map<String, Object> map = new HashMap<String, Object>();
                            String result = conn.post(map);
                            if (result == null) {
                                listener.error("网络失败");
                            } else {
                                JSONObject json = new JSONObject(result);
                                if (!json.getBoolean("Flag")) {
                                    listener.error(json.getString("Content"));
                                } else {
                                    final String Content = json.getString("Content");
                                    listener.reData(Content);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.error("未知错误");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Same checks and reply handling as order_Manage_Confirm, but only rp is in the URL. ProcessId
     * and Remark go in the posted map, and remark is not checked, so it may be null or empty.
     */
    public void order_Manage_Reject(final String rp, final String processId, final String remark, final Crm_Order_manage_HttpRestulListener listener) {
        System.out.println("rp=" + rp + "   *processId=" + processId);
        if (listener != null) {
            if (rp == null || rp.equals("") || processId == null
                    || processId.equals("")) {
                listener.error("id不能为空");
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            HttpClientUtil conn = new HttpClientUtil(C.api.Order_Manage_Reject + rp);
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject js = new JSONObject();
                            map.put("ProcessId", processId);
                            map.put("Remark", remark);
                            String result = conn.post(map);
                            if (result == null) {
                                listener.error("网络失败");
                            } else {
                                JSONObject json = new JSONObject(result);
                                if (!json.getBoolean("Flag")) {
                                    listener.error(json.getString("Content"));
                                } else {
                                    final String Content = json.getString("Content");
                                    listener.reData(Content);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.error("未知错误");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * reData receives the Content text of a successful confirm or reject reply; error receives the
     * server message or a fixed text.
     */
    public interface Crm_Order_manage_HttpRestulListener {
        void reData(String Content);

        void error(String msg);
    }
}
