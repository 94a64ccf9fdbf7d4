package com.eltavik.emaster.addressbook.entity;

import com.eltavik.emaster.base.C;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条聊天消息。存在 FinalDb 中（主键 msgid），经 Intent 传递（Serializable）。
 * type：14 语音，16 文本，17 图片。
 * messageState：11 未读，12 已读或回执，13 发送中，15 发送失败。
 * toString() 返回发往聊天服务器的帧 "NNN|{json}"。
 */
@SuppressWarnings("serial")
public class Model implements Serializable {

	@Id
	private String msgid = "";
	private String tempid = "";
	private String sender = "";
	private String receiver = "";
	private String msgdate = "";
	private String msgcontent = "";
	private String msgbody = "";
	private String sqltag = "";
	private String code = "";
	private int type = 16;
	private int messageState = 0;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getTempid() {
		return tempid;
	}

	public void setTempid(String tempid) {
		this.tempid = tempid;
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

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	public String getMsgbody() {
		return msgbody;
	}

	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}

	public String getSqltag() {
		return sqltag;
	}

	public void setSqltag(String sqltag) {
		this.sqltag = sqltag;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMessageState() {
		return messageState;
	}

	public void setMessageState(int messageState) {
		this.messageState = messageState;
	}

	/**
	 * 接收者文本转成 JSON 数组：群聊的接收者是 "[]" 或 JSON 数组文本，解析不了时为空数组
	 */
	private JSONArray receiverArray() {
		try {
			return new JSONArray(receiver == null ? "" : receiver);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * 发往聊天服务器的帧：按会话类型 code 选择帧号（301 私聊，303 任务，305 流程，307 日志，310 公司，311 订单流程），
	 * 会话 id（sqltag）放在对应的键里
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		String head = "301";
		try {
			json.put("Id", msgid);
			json.put("Temp", tempid);
			json.put("Content", msgcontent);
			json.put("Sender", sender);
			json.put("DateTime", msgdate);
			json.put("Body", msgbody);
			json.put("Receiver", receiver == null ? "" : receiver);
			if (C.CHAT_TASK.equals(code)) {
				head = "303";
				json.put("TaskId", sqltag);
				json.put("Receiver", receiverArray());
			} else if (C.CHAT_WF.equals(code)) {
				head = "305";
				json.put("WfId", sqltag);
				json.put("Receiver", receiverArray());
			} else if (C.CHAT_SUMMARY.equals(code)) {
				head = "307";
				json.put("SummaryId", sqltag);
			} else if (C.CHAT_Company.equals(code)) {
				head = "310";
				json.put("Company", sqltag);
				json.put("Receiver", sqltag);
			} else if (C.CHAT_WFRT.equals(code)) {
				head = "311";
				json.put("WfId", sqltag);
				json.put("Receiver", receiverArray());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return head + "|" + json.toString();
	}
}
