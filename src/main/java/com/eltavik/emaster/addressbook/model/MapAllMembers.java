/*
 * Keeps one process-wide cache of the company's department tree and member list, filled by two
 * asynchronous HTTP GETs that getInstance starts. The department response fills company, testlist
 * and the id-to-name DepartmentMap by walking the tree recursively. The members response fills
 * this map (array index to SubAllMembers), saves it as JSON in SharedPreferences, and builds the
 * pinyin-sorted contact list without the current user. loadingTask tracks both requests, and the
 * callback that finds both done posts a "startService" Intent on EventBus. Later, processOnOffJson
 * flips online flags on that contact list and posts "refresh".
 */
package com.eltavik.emaster.addressbook.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.addressbook.entity.DepartmentMembers.Department;
import com.eltavik.emaster.addressbook.entity.DepartmentMembers.DepartmentResult;
import com.eltavik.emaster.addressbook.entity.DepartmentMembers.Member;
import com.eltavik.emaster.addressbook.entity.NodeResource;
import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.model.SubAllMembers;
import com.eltavik.emaster.addressbook.util.AddressbooktreeJson;
import com.eltavik.emaster.addressbook.util.CharacterParser;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All departments and staff information
 * (the user's address of the company) Singleton class
 */
public class MapAllMembers extends HashMap<Integer, SubAllMembers> {
    /**
     * Member id to the SortModel currently flagged online; processOnline adds entries and
     * processOffline removes them one id at a time.
     */
    private static Map<String, SortModel> onlinemap = new HashMap<>();

    /**
     * Replaced by a fresh list each time parseSortModel handles a successful members response;
     * shared statically with every caller of getmalllist.
     */
    private static List<SortModel> mAllContactsList;

    /**
     * Department id to name for every level of the tree; entries accumulate across responses and a
     * repeated id overwrites its name.
     */
    private static Map<String, String> DepartmentMap = new HashMap<>();

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static MapAllMembers mapTrends = null;
    private static List<NodeResource> testlist;

    public static SparseIntArray keyCodeMap = new SparseIntArray();

    /**
     * Root departments as Jackson parsed them from the department response; pass it to
     * getDepartmentMemberById to search the tree.
     */
    public List<Department> company = new ArrayList<>();

    /**
     * Filled only once, by the first getMembersList call that finds it empty.
     */
    private List<Object> membersList = new ArrayList<>();

    private CharacterParser characterParser = CharacterParser.getInstance();

    /**
     * Slot 0 is the department request and slot 1 the members request: 0 means not started or
     * failed, 1 or 2 means in flight, loadFinsh means done.
     */
    private int[] loadingTask = new int[2];
    private int loadFinsh = 3;

    /**
     * The getters return an empty list when their static field is null, so both lists are non-null
     * after construction.
     */
    private MapAllMembers() {
        mAllContactsList = getmalllist();
        testlist = gettestlist();
    }

    /**
     * The load runs on every call, not just the first, so a request whose slot was reset to 0 is
     * retried; the instance returns at once, often before any data has arrived.
     */
    public static MapAllMembers getInstance() {
        if (mapTrends == null) {
            mapTrends = new MapAllMembers();
        }
        mapTrends.loadAllMembersMap();
        return mapTrends;
    }

    private void loadAllMembersMap() {
        if (isLoadFinsh()) {
            return;
        }
        int loadingDepartmentMembers = 1;
        int loadingAllMembers = 2;

        // Only an idle slot starts a request, so repeated getInstance calls never run a second
        // department request while one is in flight or done.
        if (loadingTask[0] == 0) {
            // Group member information collection
            loadingTask[0] = loadingDepartmentMembers;
            AsyncHttpRequest asyncHttpRequest = new AsyncHttpGet(C.api.getDepartmentMembers);
            AsyncHttpClient.getDefaultInstance().executeString(
                    asyncHttpRequest,
                    new AsyncHttpClient.StringCallback() {
                        @Override
                        public void onCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, String json) {
                            if (e != null) { //Return exception
                                e.printStackTrace();
                                // A transport error puts the slot back to 0 so the next
                                // getInstance call retries.
                                loadingTask[0] = 0;
                            } else {
                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    // The data is converted into departmentResult object type
                                    DepartmentResult departmentResult = objectMapper.readValue(json, DepartmentResult.class);

                                    // The content node data corresponding to the department set in the company
                                    company = departmentResult.getContent();

                                    // The tree list is parsed from the raw JSON separately from
                                    // the Jackson model above.
                                    testlist = AddressbooktreeJson.getjsonlist(json);
                                    Logger.d("公司所有部门以及员工：%s", company);
                                    parseDepartmentMap(json);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                } catch (NullPointerException e1) {
                                    toast("请求为空,请重新尝试");
                                }
                                // The slot is marked done even when parsing threw, so only
                                // transport errors lead to a retry, not a bad body.
                                loadingTask[0] = loadFinsh;
                                // Each callback checks the other slot, so only the one that
                                // finishes second posts the event.
                                if (loadingTask[1] == loadFinsh) {
                                    EventBus.getDefault().post(new Intent("startService"));
                                }
                            }
                        }
                    }
            );
        }

        if (loadingTask[1] == 0) {
            // All MembersList
            loadingTask[1] = loadingAllMembers;
            AsyncHttpRequest asyncHttpRequest = new AsyncHttpGet(C.api.getAllMembers);
            AsyncHttpClient.getDefaultInstance().executeString(
                    asyncHttpRequest,
                    new AsyncHttpClient.StringCallback() {
                        @Override
                        public void onCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, String json) {
                            if (e != null) {
                                e.printStackTrace();
                                loadingTask[1] = 0;
                            } else {
                                try {
                                    // Both parsers read the same JSON; if the first throws,
                                    // parseSortModel is not reached but the slot is still marked
                                    // done.
                                    parseSubAllMembers(json);
                                    parseSortModel(json);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                } catch (NullPointerException e1) {
                                    toast("请求为空,请重新尝试");
                                }
                                loadingTask[1] = loadFinsh;
                                if (loadingTask[0] == loadFinsh) {
                                    EventBus.getDefault().post(new Intent("startService"));
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * True only after both callbacks have completed without a transport error.
     */
    public boolean isLoadFinsh() {
        return loadingTask[0] == loadFinsh && loadingTask[1] == loadFinsh;
    }

    // Group member information resolution
    private void parseDepartmentMap(String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        // The toast does not stop parsing; on an empty object getBoolean then throws
        // JSONException, which the callback catches.
        if (jsonObj.length() <= 0) {
            toast("解析为空");
        }
        // Top-level departments are recorded here and each child subtree goes to departmentjson,
        // so every level lands in DepartmentMap.
        if (jsonObj.getBoolean("Flag")) {
            JSONArray jsonarray = jsonObj.getJSONArray("Content");
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsontemp = jsonarray.getJSONObject(i);

                DepartmentMap.put(jsontemp.getString("Id"), jsontemp.getString("Name"));

                JSONArray jsonchildren = jsontemp.getJSONArray("Children");
                for (int j = 0; j < jsonchildren.length(); j++) {
                    departmentjson(jsonchildren.getJSONObject(j));
                }
            }
        }
    }

    // ALL MembersList by parsing Json data type
    private void parseSubAllMembers(String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        if (jsonObj.length() <= 0) {
            toast("解析为空");
        }
        if (!jsonObj.getBoolean("Flag")) {
            toast("请求出错");
        }
        // Content is read even when Flag is false; the toast above only informs.
        JSONArray array = jsonObj.getJSONArray("Content");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            SubAllMembers member = new SubAllMembers();
            member.setId(obj.getString("Id"));
            member.setName(obj.getString("Name"));
            member.setUrl(obj.getString("Header"));
            member.setDepartment(obj.getString("Department"));
            member.setPhone(obj.getString("Phone"));

            // Keys are positions in the Content array (0 to n-1), so a later response overwrites
            // entries at the same index.
            this.put(i, member);
        }
        // Save the data to the Preferences
        SharedPreferences sp = LocationApplication.getInstance().getSharedPreferences("PhoneNumber", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        Gson gson = new Gson();
        ed.putString("number", gson.toJson(this));
        ed.apply();//Submitted data
    }

    private void toast(String s) {
        Toast.makeText(LocationApplication.getInstance(), s, Toast.LENGTH_SHORT).show();
    }

    // Recursive group list
    private void departmentjson(JSONObject json) {

        try {
            getDepartmentMap().put(json.getString("Id"), json.getString("Name"));

            JSONArray jsonchildren = json.getJSONArray("Children");
            for (int j = 0; j < jsonchildren.length(); j++) {
                departmentjson(jsonchildren.getJSONObject(j));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Get the all mapping collection of members
    public List<Object> getMembersList() {
        // The cache is never rebuilt, so members added to the map after the first call do not
        // appear.
        if (membersList.size() == 0) {
            for (Integer m : this.keySet()) {
                String id = this.get(m).getId();
                String name = this.get(m).getName();
                StringModel sm = new StringModel(id, name);
                membersList.add(sm);
            }
        }
        return membersList;
    }

    // Object information of all members searched by the specified ID
    public SubAllMembers getMembersById(String id) {
        SubAllMembers members = null;
        // Linear scan over every entry; the last match wins, null comes back when nothing matches,
        // and id must be non-null because equals is called on it.
        for (Map.Entry<Integer, SubAllMembers> integerSubAllMembersEntry : this.entrySet()) {
            SubAllMembers member = integerSubAllMembersEntry.getValue();
            if (id.equals(member.getId())) {
                members = member;
            }
        }
        return members;
    }

    // Get the corresponding approval information according to the ID
    public SubAllMembers getApproverInfo(String id) {
        // An unknown id gets the object from SubAllMembers.getdefult(id); a found member has
        // setKeyCode called on it before return.
        SubAllMembers approver;
        approver = getMembersById(id);
        if (approver == null) {
            approver = SubAllMembers.getdefult(id);
        } else {
            approver.setKeyCode();
        }
        return approver;
    }

    // Get the department's MAP set
    public Map<String, String> getDepartmentMap() {
        return DepartmentMap;
    }

    // Returns the data list of all members and departments actually parsed
    public List<NodeResource> gettestlist() {
        // Never returns null, so callers can iterate before the department response has arrived.
        return testlist != null ? testlist : new ArrayList<NodeResource>();
    }

    // Return to all member localized collection and other effective data
    public List<SortModel> getmalllist() {
        return mAllContactsList != null ? mAllContactsList : new ArrayList<SortModel>();
    }

    public Map<String, SortModel> getonlinemap() {
                 return onlinemap;
    }

    // Analytic division of names based on pinyin initials
    private void parseSortModel(String json) throws JSONException {
        JSONObject myjson = new JSONObject(json);
        // The list is rebuilt only when Flag is true; otherwise the previous list stays.
        if (myjson.getBoolean("Flag")) {
                JSONArray myjsonarray = myjson.getJSONArray("Content");
                mAllContactsList = new ArrayList<>();
                for (int i = 0; i < myjsonarray.length(); i++) {
                    // The current user (User.userid) is left out of the contact list.
                    if (!myjsonarray.getJSONObject(i).getString("Id").equals(User.userid)) {
                                            String url = myjsonarray.getJSONObject(i).getString("Header");
                    // A header without "http" is treated as a path and prefixed with the server
                    // base, so "/img/a.png" becomes that base followed by "/img/a.png".
                    if (!url.contains("http")) {
                    url = "http://beta.server.example" + url;
                     }
                    SortModel sortModel = new SortModel
                    (myjsonarray.getJSONObject(i).getString("Name"),
                     myjsonarray.getJSONObject(i).getString("Id"),
                     url,"",false, false);
                     // sortKey takes the same single letter as sortLetters, and sortToken holds
                     // initials and full pinyin for searching.
                     sortModel.sortLetters = getSortLetter(myjsonarray.getJSONObject(i).getString("Name"));
                     sortModel.sortKey = sortModel.sortLetters;
                     sortModel.sortToken = parseSortKey(myjsonarray.getJSONObject(i).getString("Name"));
                    mAllContactsList.add(sortModel);
                    }
                }
            }
    }
    /**
     * Gives the uppercase first letter of the name's pinyin, e.g. "Z" for a name whose pinyin
     * begins "zhang", and "#" for a null name, empty pinyin, or a first character outside A-Z.
     */
    private String getSortLetter(String name) {
        String letter = "#";
        if (name != null) {
            String pinyin = characterParser.getSelling(name);
            // If the pinyin is empty, the letter stays "#".
            if (pinyin.length() == 0) {
                return letter;
            }
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);

            // Regular expression, determine the first letter is not the letter
            if (sortString.matches("[A-Z]")) {
                letter = sortString.toUpperCase(Locale.CHINESE);
            }
        }
        return letter;
    }

    /**
     * Splits the name into single characters and converts each to pinyin; the first letter of each
     * non-empty result is appended to simpleSpell, so characters read "zhang" and "san" append "z"
     * then "s". wholeSpell is the pinyin of the whole name.
     */
    private SortModel.SortToken parseSortKey(String sortKey) {

        SortModel.SortToken token = new SortModel.SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            String[] temp = sortKey.split("");

            String[] enStrs = new String[temp.length];
            //The name of the person converted to Pinyin
            for (int i = 0; i < temp.length; i++) {
                String enStr = characterParser.getSelling(temp[i]);
                enStrs[i] = enStr;
            }
            //The name of the person acquired pinyin initials
            for (String enStr : enStrs) {
                if (enStr.length() > 0)
                    token.simpleSpell = token.simpleSpell + enStr.charAt(0);
            }
            token.wholeSpell = characterParser.getSelling(sortKey);
        }
        return token;
    }

    // Recursively find department members by ID
    // Department of the object as the retrieval object
    public Object getDepartmentMemberById(String id, List<Department> department) {
        // A null or empty list ends that branch of the recursion with null.
        if (department == null || department.size() == 0) return null; // Department is empty, return null

        Object object = null;

        // Depth-first search: a department whose id matches is returned, otherwise its direct
        // members are checked, then its children; the first hit wins and null comes back when
        // nothing in the tree matches.
        for (Department department1 : department) {
            object = department1;
            if (!department1.getId().equals(id)) {
                List<Department> dts = department1.getChildren();
                List<Member> mbs = department1.getMembers();
                if (mbs != null && mbs.size() > 0) {
                    for (Member mb : mbs) {
                        if (mb.getId().equals(id)) {
                            object = mb;
                            return object;
                        }
                    }
                }
                object = getDepartmentMemberById(id, dts);
                if (object != null) return object;
            } else {
                return object;
            }
        }
        return object;
    }
    /**
     * Each id is compared with getNumber of every contact, so matching costs ids times contacts;
     * ids with no contact are ignored. One "refresh" event follows the whole array.
     */
    private void processOnline(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            String onlineId = jsonArray.getString(i);
            for (int n = 0; n < mAllContactsList.size(); n++) {
                SortModel sm = mAllContactsList.get(n);
                if (sm.getNumber().equals(onlineId)) {
                    onlinemap.put(onlineId, sm);
                    sm.setIsline(true);
                    Log.v(getClass().getName(),sm.getName() + "上线了");
                }
            }

        }
        EventBus.getDefault().post(new Intent("refresh"));
    }

    /**
     * Only ids found in onlinemap have their flag cleared, so the contact object is reached
     * through the map, not by scanning the list.
     */
    private void processOffline(JSONArray jsonArray) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            String offlineId = jsonArray.getString(i);
            SortModel sm = onlinemap.remove(offlineId);
            // Skip ids that were never marked online
            if (sm == null) {
                continue;
            }
            sm.setIsline(false);

            Log.i(getClass().getName(),sm.getName() + "下线了");
        }
        EventBus.getDefault().post(new Intent("refresh"));

    }
        /**
         * Code 203 marks the listed ids online and 204 marks them offline; other codes parse the
         * array but change nothing. Any exception, including malformed JSON, is printed and
         * swallowed, and then no "refresh" is posted.
         */
        public void processOnOffJson(int code, String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            switch (code) {
                case 203:
                    processOnline(jsonArray);
                    break;
                case 204:
                    processOffline(jsonArray);
                    break;
                default:
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
