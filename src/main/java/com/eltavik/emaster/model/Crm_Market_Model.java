/*
 * Holds one market list item (id, name, state, owner) and toggles its follow state on the server,
 * with the flag kept as an int. setAttention computes the requested value with getDefFollow and
 * sends it on a new thread. It applies setDefFollow only when the reply's Flag is true, then
 * reports through the given Handler.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName: Crm_Market_Model
 * @Description: CRM模块 “市场” 项 的 item 实体类 (model层)
 */

public class Crm_Market_Model {
    String id;
    String name;
    String State;

    /**
     * Follow state as 0 or 1. Any other number is treated as not followed by both toggle helpers.
     */
    int IsFollow;
    String OwnerId;
    HttpClientUtil conn;

    public Crm_Market_Model() {
    }

    public Crm_Market_Model(String id, String name, String state) {
        super();
        this.id = id;
        this.name = name;
        State = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(String ownerId) {
        OwnerId = ownerId;
    }

    public int getIsFollow() {
        return IsFollow;
    }

    public void setIsFollow(int isFollow) {
        IsFollow = isFollow;
    }

    /**
     * Maps 0 to 1 and 1 to 0. Any other value matches no case and yields 0, so IsFollow 2 requests
     * isFollow=0.
     */
    int getDefFollow() {
        int i = 0;
        switch (getIsFollow()) {
            case 0:
                i = 1;
                break;
            case 1:
                i = 0;
                break;
        }
        return i;
    }

    /**
     * Here the default branch is explicit: any value other than 0 or 1 becomes 0, matching the
     * value getDefFollow sent.
     */
    public void setDefFollow() {
        switch (getIsFollow()) {
            case 0:
                setIsFollow(1);
                break;
            case 1:
                setIsFollow(0);
                break;
            default:
                setIsFollow(0);
                break;
        }
    }

    public void setAttention(final Handler mhandler, final Crm_Attention_Interface mInterface) {

        new Thread(new Runnable() {
            public void run() {
                System.out.println(getIsFollow());
                conn = new HttpClientUtil(C.api.setAttention + "Market/SetFollow/" + getId() + "?isFollow=" + getDefFollow());
                final String result = conn.post(new HashMap<String, Object>());

                // The reply is parsed only when a listener is given; otherwise the request goes
                // out and IsFollow is left untouched.
                if (mInterface != null) { try {
                    final boolean isOk = new JSONObject(result).getBoolean("Flag");
                    if (isOk) {
                        setDefFollow();
                    }

                        mhandler.post(new Runnable() {

                            @Override
                            public void run() {
                                    System.out.println(result);
                                // Receives the int flag itself, already toggled when isOk is true.
                                // A parse error is printed and skips this callback.
                                mInterface.reSult(isOk, result, getIsFollow());
                            }
                        });
                    } catch (Exception e) {
                    e.printStackTrace();
                }

                }
            }
        }).start();

    }
}
