/*
 * Carries one contract entry for a list screen: text, date, attachment lists, a voice clip with
 * its length, praise and comment counts, names and the follow flag, all through plain getters and
 * setters. setAttention is the only behaviour. On a new thread it asks the server for the opposite
 * of the current IsFollow, flips the flag locally once the reply's Flag is true, and then hands
 * the outcome to the listener through the given Handler. getDefFollow, setDefFollow and
 * getIntFollow turn the boolean flag into the 0/1 values used by the request and the callback.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: Crm_Contract_Model
 * @Description: CRM部分的“市场”列表 页面 合同 类型 的Item实体类(Model层)
 */

public class Crm_Contract_Model implements Serializable {
    String id;                  // id		String
    String date;            // 日期
    /**
     * These start as empty lists for objects built with the no-argument constructor. The full
     * constructor replaces them with the very list objects the caller passes, which may be null.
     */
    List<String> imgs = new ArrayList<String>();
    List<String> files = new ArrayList<String>();
    String Contacts;

    String voice;           // 语音文件
    String voicetime;          // 语音文件秒数
    boolean ispraise;       // 是否 已经被赞

    String text;        // 文本内容
    int commentsum;         // 评论数量
    int praisesum;          // 赞的数量


    String name;        // 用户姓名
    String tag;      // 备注

    /**
     * Neither constructor sets this, so it starts false until setIsFollow is called.
     */
    boolean IsFollow;
    String OwnerId;
    String CreatorId;
    /**
     * Written by the worker thread of each setAttention call, so it holds the connection of the
     * latest request.
     */
    HttpClientUtil conn;

    public Crm_Contract_Model() {
    }

    /**
     * IsFollow and OwnerId are not parameters and keep their defaults of false and null.
     */
    public Crm_Contract_Model(String id, String date, List<String> imgs, List<String> files, String contacts, String voice,
                              String voicetime, boolean ispraise, String text, int commentsum, int praisesum, String name, String tag, String creatorId) {
        super();
        this.id = id;
        this.date = date;
        this.imgs = imgs;
        this.files = files;
        Contacts = contacts;
        this.voice = voice;
        this.voicetime = voicetime;
        this.ispraise = ispraise;
        this.text = text;
        this.commentsum = commentsum;
        this.praisesum = praisesum;
        this.name = name;
        this.tag = tag;
        this.CreatorId = creatorId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public String getContacts() {
        return Contacts;
    }

    public void setContacts(String contacts) {
        Contacts = contacts;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVoicetime() {
        return voicetime;
    }

    public void setVoicetime(String voicetime) {
        this.voicetime = voicetime;
    }

    public boolean isIspraise() {
        return ispraise;
    }

    public void setIspraise(boolean ispraise) {
        this.ispraise = ispraise;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCommentsum() {
        return commentsum;
    }

    public void setCommentsum(int commentsum) {
        this.commentsum = commentsum;
    }

    public int getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(int praisesum) {
        this.praisesum = praisesum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCreatorId() {
        return CreatorId;
    }

    public void setCreatorId(String creatorId) {
        this.CreatorId = creatorId;
    }


    public String getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(String ownerId) {
        OwnerId = ownerId;
    }

    /**
     * Boxes the primitive flag, so it never returns null.
     */
    public Boolean getIsFollow() {
        return IsFollow;
    }

    /**
     * Follow state as the 1/0 number passed to the listener in setAttention.
     */
    public int getIntFollow() {
        return IsFollow ? 1 : 0;
    }

    public void setIsFollow(Boolean isFollow) {
        IsFollow = isFollow;
    }

    /**
     * Requested new state for the request: 0 when currently followed (unfollow), 1 when not. For
     * example, IsFollow false gives 1, so the URL ends with ?isFollow=1.
     */
    int getDefFollow() {
        int i = getIsFollow() ? 0 : 1;
        return i;
    }

    /**
     * setAttention calls this only after the server confirms, so the local state changes only on
     * success.
     */
    public void setDefFollow() {
        IsFollow = !IsFollow;
    }

    /**
     * mhandler decides on which thread the listener runs, for example the main looper. The network
     * call and the flag change happen on the new thread.
     */
    public void setAttention(final Handler mhandler, final Crm_Attention_Interface mInterface) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                System.out.println(getIsFollow());
                // The query value comes from getDefFollow, so the request always asks for the
                // opposite of the current state.
                conn = new HttpClientUtil(C.api.setAttention + "Contract/SetFollow/" + getId() + "?isFollow=" + getDefFollow());
                final String result = conn.post(new HashMap<String, Object>());
                // Without a listener the request is still sent, but the reply is not read and
                // IsFollow stays as it was.
                if (mInterface != null) {
                    try {
                        final boolean isOk = new JSONObject(result).getBoolean("Flag");
                        if (isOk) {
                            // The flag is flipped before the Runnable is posted, so getIntFollow
                            // in the callback reports the confirmed state. Worked case: IsFollow
                            // false and reply Flag true give the callback (true, reply, 1); with
                            // Flag false it gets (false, reply, 0).
                            setDefFollow();
                        }
                        mhandler.post(new Runnable() {

                            @Override
                            public void run() {
                                System.out.println(result);
                                mInterface.reSult(isOk, result, getIntFollow());
                            }
                        });
                    } catch (Exception e) {
                        // A reply that is not JSON or lacks a boolean Flag ends here: the stack
                        // trace is printed and the listener is never called.
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }
}
