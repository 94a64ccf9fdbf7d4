/*
 * Keeps the per-conversation message lists in memory and in a per-user FinalDb, turning pushed
 * chat JSON into stored Model rows and attaching each to the MessageList keyed by its sqltag.
 * parseChatJson drives the flow: it parses and saves the message, finds or creates its list, and
 * asks the server for a conversation name when the list has none. The name then arrives through
 * GetTalkNameCallBack, which updates the cached list and the database. Views learn of changes
 * through Intents posted on EventBus. The static map, queue and singleton are shared by every
 * caller, and getInstance must run before any instance method.
 */
package com.eltavik.emaster.addressbook.model;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.addressbook.util.AddressbookUtil;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.ToastUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressbookMap {


    /**
     * 会话列表
     */
    public static Map<String, MessageList> map = new TreeMap<String, MessageList>();
    /**
     * Database named by the current user id, so each user id gets its own stored lists and
     * messages.
     */
    public  FinalDb db ;
    /**
     * Static Volley queue, replaced each time the constructor runs.
     */
    public static RequestQueue queue;
    /**
     * Holds only the most recently built name request; each getTalknameById call that queues one
     * overwrites it.
     */
    public JsonObjectRequest jsonObjectRequest;

    /**
     * The singleton field is set before findAllMessageFromDb runs, so calls made while loading see
     * this instance.
     */
    private AddressbookMap(Context context) {
        db = FinalDb.create(context, User.userid, true);
        MapAllMembers.getInstance();

        queue = Volley.newRequestQueue(LocationApplication.getInstance());
        addressbookmap = this;
        findAllMessageFromDb();

    }

    /**
     * 得到未读消息的数量
     */
    public static int getNoReadsum() {
        // Sums unread counts over every cached list, e.g. lists with 2 and 3 unread give 5; an
        // empty map gives 0.
        int i = 0;
        for (String key : map.keySet()) {
            i += map.get(key).getNoReadNum();
        }
        return i;
    }

    /**
     * Lazily created singleton, filled by getInstance or the constructor.
     */
    public static AddressbookMap addressbookmap;


    /**
     * 得到JPush数据
     */
    public Model parseChatJson(final int type, final String content) {


        final Model model;
        try {
            // Parsing also saves the message to the database, so a non-null model is already
            // stored before the list is updated.
            model = getModelFromJsonObiect(type, content);
            //如果Model是null
            if (model == null) {
                return null;
            }
            // The callback may fire later from a network response, after this method has returned.
            final MessageList ml = getMessageListByModel(type, model, new GetTalkNameCallBack() {
                @Override
                public void getTalkNameCallBack(String talkName, String listid) {

                    Logger.v("会话名称" + talkName);
                    // The list is looked up again by id because it may have been removed with
                    // removeMessageList before the name arrived; then nothing is updated.
                    MessageList current = map.get(listid);
                    if (current == null) {
                        return;
                    }
                    current.setTalkName(talkName);

                    // Persists the new name so findAllMessageFromDb keeps this list on the next
                    // start; lists without a name are deleted there.
                    db.update(current, "listid=" + sqlString(listid));
                    if (model.getMessageState() == 11) {
                        AddressbookUtil.showNotification(model, LocationApplication.getInstance());
                    }
                    updateView(model);
                }
            });

            // Views are told about the message at once, even while the conversation name is still
            // being fetched.
            updateView(model);
            // While the name is still empty no notification is shown here; the callback shows it
            // once the name is known.
            if (ml.getTalkName().equals("")) {
                Logger.v("不显示通知");
            } else if (model.getMessageState() == 11) {
                //在系统通知栏上显示消息
                AddressbookUtil.showNotification(model, LocationApplication.getInstance());
            }
            Logger.v("未读消息总数：%s", getNoReadsum());
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 转化CharJson
     */
    private Model getModelFromJsonObiect(int type, String content) throws JSONException {
        // Throws JSONException if content is not JSON or a required key is missing; parseChatJson
        // catches it and returns null.
        Model model = new Model();
        JSONObject jsonObject = new JSONObject(content);
        // Type 409 messages carry no Sender, Temp, Body or Receiver, and type 310 has no Receiver,
        // so those keys are read only for the other types.
        if (type != 409) {
            model.setSender(jsonObject.getString("Sender"));
            model.setTempid(jsonObject.getString("Temp"));
            model.setMsgbody(jsonObject.getString("Body"));
            if (type != 310) {
                model.setReceiver(jsonObject.getString("Receiver"));
            }
            if (model.getSender().equals(User.userid)) {
                if (type == 301
                        || type == 303
                        || type == 305
                        || type == 307
                        || type == 310
                        || type == 311) {
                    //如果是自己发的不保存
                    return null;
                }
            }
        }
        // 4xx 类型为回执消息
        if (type != 401 && type != 403 && type != 405 && type != 407 && type != 410 && type != 411) {
            // Types 401, 403, 405, 407, 410 and 411 get state 12; every other type, including 409,
            // gets 11, which later picks the "readMessage" event and allows a notification.
            model.setMessageState(11);
        } else {
            model.setMessageState(12);
        }
        // Id, Content and DateTime are required for every type, 409 included.
        model.setMsgid(jsonObject.getString("Id"));
        model.setMsgcontent(jsonObject.getString("Content"));
        model.setMsgdate(jsonObject.getString("DateTime"));
        // Content wrapped as "[img]...[/img]" is marked type 17, anything else 16; both ends must
        // match, so "[img]a" stays 16.
        if (jsonObject.getString("Content").endsWith("[/img]") && jsonObject.getString("Content").startsWith("[img]")) {
            Logger.d("收到图片消息：" + model.getMsgcontent());
            model.setType(17);
        } else {
            model.setType(16);
        }
        // Tag and sqltag stay null for a type not handled below.
        String Tag = null;
        String sqltag = null;

        // Each 3xx type shares a case with its 4xx partner, so a message and its receipt land in
        // the same list.
        switch (type) {
            case 301:
            case 401:
                Tag = C.CHAT_PRIVATE;
                // For a private chat the list id is the other party: e.g. a 401 sent by the
                // current user to "u7" files under "u7", while one from "u7" also files under
                // "u7".
                if (jsonObject.getString("Sender").equals(User.userid)) {
                    sqltag = model.getReceiver();
                } else {
                    sqltag = model.getSender();
                }
                break;

            case 303:
            case 403:
                Tag = C.CHAT_TASK;
                sqltag = jsonObject.getString("TaskId");
                break;
            case 305:
            case 405:
                Tag = C.CHAT_WF;
                sqltag = jsonObject.getString("WfId");
                break;
            case 307:
            case 407:
                Tag = C.CHAT_SUMMARY;
                sqltag = jsonObject.getString("SummaryId");
                break;
            case 310:
            case 410:
                Tag = C.CHAT_Company;
                sqltag = jsonObject.getString("Company");
                break;
            case 311:
            case 411:
                Tag = C.CHAT_WFRT;
                sqltag = jsonObject.getString("WfId");
                break;
            case 409:
                Tag = C.CHAT_SYSTEM;
                sqltag = "chatSystem";
                break;
        }

        // sqltag becomes the MessageList id and code its tag, linking message rows to their list.
        model.setSqltag(sqltag);
        model.setCode(Tag);

        // Deleting by msgid before saving keeps one row per message id, so a repeated push
        // replaces the earlier copy.
        db.deleteByWhere(Model.class, "msgid=" + sqlString(model.getMsgid()));
        db.save(model);


        return model;

    }

    /**
     * The list's name is requested only when it is still empty, so later messages in a named list
     * trigger no network call.
     */
    public MessageList getMessageListByModel(int type, Model model, GetTalkNameCallBack cb) {
        String sqltag = model.getSqltag();
        MessageList ml = getMessageListById(sqltag, model.getCode());
        if (ml.getTalkName().equals("")) {
            getTalknameById(sqltag, type, cb);
        }

        // The message is appended and stored as last message even while the name lookup is
        // pending.
        ml.setLastMsg(model.getMsgcontent());
        ml.add(model);
        db.update(ml, "listid=" + sqlString(sqltag));
        return ml;
    }

    /**
     * Sets the name only if the list has none yet, so an existing name is never overwritten.
     */
    public MessageList getMessageListById(String listid, String code, String talkName) {
        MessageList ml = getMessageListById(listid, code);
        if (ml.getTalkName().equals("")) {
            ml.setTalkName(talkName);
            db.update(ml, "listid=" + sqlString(listid));
        }
        return ml;
    }

    /**
     * The tag is written once, on first sight of a list without one; later calls with another code
     * leave it unchanged.
     */
    private MessageList getMessageListById(String listid, String code) {
        MessageList ml = getMessageListById(listid);
        if (ml.getTag() == null) {
            ml.setTag(code);
            db.update(ml, "listid=" + sqlString(listid));
        }
        return ml;
    }

    /**
     * Returns the cached list or creates, caches and saves an empty one, so callers never receive
     * null.
     */
    public MessageList getMessageListById(String listid) {
        MessageList ml = map.get(listid);
        if (ml == null) {
            ml = new MessageList();
            ml.setListid(listid);
            map.put(listid, ml);
            // Removes any leftover row with this id first so the table holds one row per listid.
            db.deleteByWhere(MessageList.class, "listid=" + sqlString(listid));
            db.save(ml);
        }
        return ml;
    }

    /**
     * Clears the cache entry, the list row and every message whose sqltag matches.
     */
    public void removeMessageList(String listid) {
        map.remove(listid);
        //从数据库中删除该消息列表以及消息
        db.deleteByWhere(MessageList.class, "listid=" + sqlString(listid));
        // Messages are stored with sqltag equal to the list id, so this removes the list's whole
        // history.
        db.deleteByWhere(Model.class, "sqltag=" + sqlString(listid));
    }

    /**
     * Quotes a value for the where clauses: single quotes are doubled, e.g. O'Neil becomes
     * 'O''Neil', and null becomes 'null'.
     */
    private static String sqlString(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Views receive the model inside an Intent whose action depends on the state: 11 gives
     * "readMessage", anything else "receipt".
     */
    public void updateView(Model model) {
        Intent i = new Intent();
        if (model.getMessageState() == 11) {
            i.setAction("readMessage");
        } else {
            i.setAction("receipt");
        }
        i.putExtra(JPushInterface.EXTRA_MESSAGE, model);
        EventBus.getDefault().post(i);
    }

    /**
     * Receives a conversation name and the list id it belongs to.
     */
    public static interface GetTalkNameCallBack {
        public void getTalkNameCallBack(String talkName, String listid);
    }

    /**
     * Chooses a URL and a response field per message type; every failure path reports the name
     * "未知" so the list still receives a name.
     */
    private void getTalknameById(final String sqltag, int type, final GetTalkNameCallBack cb) {
        String url = null;
        Response.Listener<JSONObject> responseListener = null;
        Response.ErrorListener errorListener = null;
        int method = 0;
        // Network errors also show a toast with the Volley message.
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cb.getTalkNameCallBack("未知", sqltag);
                ToastUtil.showToast(LocationApplication.getInstance(), "网络错误：" + volleyError.getMessage());
            }
        };

        // Paired types again share a case, so a receipt resolves the name with the same request as
        // its message.
        switch (type) {
            case 301:
            case 401:
                method = Request.Method.GET;
                // The member lookup appends the other party's id after a slash; the other URLs
                // below take sqltag directly.
                url = C.api.getAllMembers + "/" + sqltag;
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("Flag")) {

                                // Content is itself a JSON string and is parsed a second time to
                                // read the name.
                                JSONObject jso = new JSONObject(response.getString("Content"));
                                cb.getTalkNameCallBack(jso.getString("Name"),sqltag);

                            } else {
                                cb.getTalkNameCallBack("未知",sqltag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                break;
            case 303:
            case 403:
                method = Request.Method.GET;
                url = C.api.taskDetails + sqltag;
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("Flag")) {

                                JSONObject jso = new JSONObject(response.getString("Content"));
                                cb.getTalkNameCallBack(jso.getString("Content"),sqltag);

                            } else {
                                cb.getTalkNameCallBack("未知",sqltag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                break;
            case 305:
            case 405:
                method = Request.Method.GET;
                url = C.api.getattendancetitle + sqltag;
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("Flag")) {

                                JSONObject jso = new JSONObject(response.getString("Content"));
                                // The name joins two fields with a colon, e.g. Name "Leave" and
                                // WfNO "12" give "Leave:12".
                                cb.getTalkNameCallBack(jso.getString("Name") + ":" + jso.getString("WfNO"),sqltag);

                            } else {
                                cb.getTalkNameCallBack("未知",sqltag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                break;
            case 307:
            case 407:
                method = Request.Method.GET;
                url = C.api.getSummary + sqltag;
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("Flag")) {

                                JSONObject jso = new JSONObject(response.getString("Content"));
                                // Uses the first ten characters of DateTime, e.g. MemberName "Li"
                                // and "2020-01-05T08:00" give "Li2020-01-05日报".
                                cb.getTalkNameCallBack(jso.getString("MemberName") + jso.getString("DateTime").substring(0, 10) + "日报",sqltag);

                            } else {
                                cb.getTalkNameCallBack("未知",sqltag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                break;
            case 310:
            case 410:
                method = Request.Method.GET;
                url = C.api.getCompanyDetail + sqltag;
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("Flag")) {

                                JSONObject jso = new JSONObject(response.getString("Content"));
                                cb.getTalkNameCallBack(jso.getString("Name") ,sqltag);

                            } else {
                                cb.getTalkNameCallBack("未知",sqltag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                break;
            case 311:
            case 411:
                method = Request.Method.GET;
                url = C.api.Order_Manage_Deatils + sqltag;
                responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("Flag")) {

                                JSONObject jso = new JSONObject(response.getString("Content"));
                                cb.getTalkNameCallBack(jso.getString("Title") ,sqltag);

                            } else {
                                cb.getTalkNameCallBack("未知",sqltag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                break;
            case 409:
                // System messages need no lookup, so the callback runs at once, before
                // getMessageListByModel appends the message.
                cb.getTalkNameCallBack("系统消息", sqltag);
                break;
        }
        // Type 409 queues no request; every other type queues one built from the method and URL
        // chosen above.
        if (type != 409) {
            jsonObjectRequest = new JsonObjectRequest(method, url, (JSONObject) null, responseListener, errorListener);
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * 用于生产单例模式
     */
    public static AddressbookMap getInstance(Context context) {


        // The context is used only on the first call; later calls return the existing instance and
        // ignore it.
        if (addressbookmap != null) {
            return addressbookmap;
        } else {
            addressbookmap = new AddressbookMap(context);
            return addressbookmap;
        }
    }

    /**
     * Rebuilds the in-memory map from the database, dropping lists without a name or last message
     * and loading each kept list's messages.
     */
    private void findAllMessageFromDb() {
        List<MessageList> list = db.findAll(MessageList.class);
        for (MessageList m : list) {
            // A list saved before its name arrived or before any message was added is deleted here
            // instead of cached.
            if (m.getTalkName()==null || m.getTalkName().equals("")|| m.getLastMsg()==null ||m.getLastMsg().equals("")) {
                db.delete(m);
            } else {
                map.put(m.getListid(), m);
                String sql = "sqltag=" + sqlString(m.getListid()) + " ";
                // Messages are added in msgid ascending order, using the same sqltag link that
                // removeMessageList deletes by.
                for (Model mm : db.findAllByWhere(Model.class, sql + "ORDER BY msgid asc")) {
                    m.add(mm);
                }
            }
        }
        Logger.v("从数据库读取的会话列表" + list.toString());
    }
}
