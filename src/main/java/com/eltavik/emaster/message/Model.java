/*
 * Holds one chat message's fields for display, local storage and sending, and turns them into an
 * outgoing wire string. Values arrive through the constructors, the individual setters, or save,
 * which fills the common fields in one call. tomsg then reads them back through the getters and,
 * depending on code, adds TaskId, Wfid, SummaryId or Company. Strings default to empty rather than
 * null, so getters and the equals checks in tomsg work on a freshly built instance. The send
 * flags, cached Bitmap and styled text sit alongside the text fields.
 */
package com.eltavik.emaster.message;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.addressbook.util.MyExpression;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model implements Serializable{
	
	private String msgcode="";
	@Id
	private String msgid="";
	private String sender="";
	private SpannableStringBuilder sb = null;
	private String receiver="";
	private String msgdate="";
	private String msgcontent="";
	private String isError="";
	private String msgbody="";
	private String type="";
	private String imgurl="";
	private String voideurl="";
	private String tempid="";
	private String sqltag = "";
	private int id = 0;
	String SummaryId = "";
	String Wfid = "";
	String TaskId = "";
	String Company = "";
	/**
	 * Starts as an empty array, so getReceivers returns non-null unless setReceivers passes null;
	 * tomsg sends it as Receiver for task chats.
	 */
	JSONArray receivers = new JSONArray();
	Bitmap imgbitmap=null;
	private boolean issend=false;
	boolean isSending=false;
	/**
	 * Selects which branch of tomsg runs, and so which numeric prefix and extra key are sent.
	 */
	String code = "";
	
	public Model(){}
	
	public Model(String msgcode, String msgid, String sender, SpannableStringBuilder sb, String receiver, String msgdate, String msgcontent, String isError, String msgbody, String type,
			String imgurl, String voideurl, String tempid, String sqltag, int id, Bitmap imgbitmap,boolean issend,boolean isSending) {
		super();
		this.msgcode = msgcode;
		this.msgid = msgid;
		this.sender = sender;
		this.sb = sb;
		this.receiver = receiver;
		this.msgdate = msgdate;
		this.msgcontent = msgcontent;
		this.isError = isError;
		this.msgbody = msgbody;
		this.type = type;
		this.imgurl = imgurl;
		this.voideurl = voideurl;
		this.tempid = tempid;
		this.sqltag = sqltag;
		this.id = id;
		this.imgbitmap=imgbitmap;
		this.issend=issend;
		this.isSending=isSending;
	}
	/**
	 * Shorter constructor: sb, tempid, sqltag, id, imgbitmap and both send flags keep their field
	 * defaults.
	 */
	@SuppressLint("NewApi")
	public Model(String msgcode, String msgid, String sender, String receiver, String msgdate, String msgcontent, String isError, String msgbody, String type,
			String imgurl, String voideurl) {
		super();
		this.msgcode = msgcode;
		this.msgid = msgid;
		this.sender = sender;
		this.receiver = receiver;
		this.msgdate = msgdate;
		this.msgcontent = msgcontent;
		this.isError = isError;
		this.msgbody = msgbody;
		this.type = type;
		this.imgurl = imgurl;
		this.voideurl = voideurl;
	}


	public String getSqltag() {
		return sqltag;
	}
	public void setSqltag(String sqltag) {
		this.sqltag = sqltag;
	}
	
	public boolean isIssend() {
		return issend;
	}
	public void setIssend(boolean issend) {
		this.issend = issend;
	}
	public String getMsgcode() {
		return msgcode;
	}
	public void setMsgcode(String msgcode) {
		this.msgcode = msgcode;
	}
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getMsgdate() {
		return msgdate;
	}
	public void setMsgdate(String msgdate) {
		this.msgdate = msgdate;
	}
	public String getMsgcontent() {
		return msgcontent;
	}
	
	public String getMsgcontentText() {
		for(int i=0;i<MyExpression.Expressionname.length;i++){
			msgcontent.replace(MyExpression.Expressionname[i], MyExpression.Expression[i]);
		}
		return msgcontent;
	}
	@SuppressLint("NewApi")
	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}
	public String getIsError() {
		return isError;
	}
	public void setIsError(String isError) {
		this.isError = isError;
	}
	/**
	 * Returns the String msgbody typed as Object; tomsg puts it under Body unchanged.
	 */
	public Object getMsgbody() {
		return msgbody;
	}
	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getVoideurl() {
		return voideurl;
	}
	public void setVoideurl(String voideurl) {
		this.voideurl = voideurl;
	}
	public String getTempid() {
		return tempid;
	}
	public void setTempid(String tempid) {
		this.tempid = tempid;
	}
	
	public Map<String, Object> getmap(){
		Map<String, Object> map=new HashMap<String, Object>();
		return map;
	}
	
	/**
	 * Overwrites nine fields in one call through the setters, with date going into msgdate; code,
	 * receivers and the extra ids such as TaskId keep their current values.
	 */
	public void save(String type,boolean issend,String msgid,String tempid,String msgcontent, String sender, String date,String msgbody,String receiver){
		setType(type);
		setIssend(issend);
		setMsgid(msgid);
		setTempid(tempid);
		setMsgcontent(msgcontent);
		setSender(sender);
		setMsgdate(date);
		setMsgbody(msgbody);
		setReceiver(receiver);
	}
	
	public void destroy(){
	}
	
	public boolean isSending() {
		return isSending;
	}
	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public SpannableStringBuilder getSb() {
		return sb;
	}
	public void setSb(SpannableStringBuilder sb) {
		this.sb = sb;
	}
	
	public Bitmap getImgbitmap() {
		return imgbitmap;
	}
	public void setImgbitmap(Bitmap imgbitmap) {
		this.imgbitmap = imgbitmap;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getTaskId() {
		return TaskId;
	}
	public void setTaskId(String taskId) {
		TaskId = taskId;
	}

	
	private Object ReceiversToString() {
		String str = "";
		return str;
	}
	
	public JSONArray getReceivers() {
		return receivers;
	}
	public void setReceivers(JSONArray receivers) {
		this.receivers = receivers;
	}
	public String getSummaryId() {
		return SummaryId;
	}
	public void setSummaryId(String summaryId) {
		SummaryId = summaryId;
	}
	public String getWfid() {
		return Wfid;
	}
	public void setWfid(String wfid) {
		Wfid = wfid;
	}


	/**
	 * Builds the outgoing text as a numeric prefix, a bar, and a JSON object. Common entries are
	 * put first, and each branch then replaces Receiver and adds its own key. For example, when
	 * code equals C.CHAT_SUMMARY, Receiver stays the receiver string, SummaryId is added, and the
	 * result starts with 307|. A code that matches no constant yields the 301| form with only the
	 * common entries.
	 */
	public String tomsg() {
		String result = "";
		Map<String, Object> talkMap = new HashMap<String, Object>();
		talkMap.put("Id", getMsgid());
		talkMap.put("Temp", getTempid());
		talkMap.put("Content", MyExpression.tomymsg(getMsgcontent()));
		// Sender comes from the static User.userid, not from this object's sender field, and
		// DateTime is always sent empty.
		talkMap.put("Sender", User.userid);
		talkMap.put("DateTime", "");
		talkMap.put("Body", getMsgbody());
		talkMap.put("Receiver", getReceiver());
		// getCode() is dereferenced directly, so code must not be null or this throws
		// NullPointerException.
		if(getCode().equals(C.CHAT_TASK)){
			talkMap.put("Receiver", ReceiversToString());
			talkMap.put("TaskId", getTaskId());
			// The JSONObject is built from the map at this point, so the json.put below replaces
			// the Receiver entry with the JSONArray from getReceivers.
			JSONObject json =new JSONObject(talkMap);
			try {
				json.put("Receiver", getReceivers());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(C.DBG){
				Log.i("发送的接受者", ReceiversToString()+"**"+ json.toString().replace("\\", ""));
			}
			// Every backslash is stripped from the serialized JSON before the 303| prefix is
			// added; the other branches send toString output as is.
			result = "303|"+json.toString().replace("\\", "");
		}else if(getCode().equals(C.CHAT_WF)){
			// The 305 and 311 branches both send an empty JSON array as Receiver plus WfId, and
			// differ only in prefix.
			talkMap.put("Receiver", new JSONArray());
			talkMap.put("WfId", getWfid());
			result = "305|"+new JSONObject(talkMap).toString();
		}else if(getCode().equals(C.CHAT_SUMMARY)){
			talkMap.put("Receiver", getReceiver());
			talkMap.put("SummaryId", getSummaryId());
			result = "307|"+new JSONObject(talkMap).toString();
		}else if(getCode().equals(C.CHAT_Company)){
			// The company value fills both Receiver and Company.
			talkMap.put("Receiver", getCompany());
			talkMap.put("Company", getCompany());
			result = "310|"+new JSONObject(talkMap).toString();
		}else if(getCode().equals(C.CHAT_WFRT)){
			talkMap.put("Receiver", new JSONArray());
			talkMap.put("WfId", getWfid());
			result = "311|"+new JSONObject(talkMap).toString();
		}else{
			result = "301|"+new JSONObject(talkMap).toString();
		}
		return result;
	}
	
	void getMessageByMsgId(String msgid){
		
	}
	public String getCompany() {
		return Company;
	}
	public void setCompany(String company) {
		Company = company;
	}
	
	
}
