package com.eltavik.emaster.addressbook.fragment;

import android.content.Intent;

/**
 * 类作用：通讯录模块回调界面的主接口，所有回调界面都需要实现对应的回调方法
 */
public interface AddressbookView {
    /**
     * 信息发送回执
     */
    public static final String ACTION_RECEIPT = "receipt";
    /**
     * 信息发送失败
     */
    public static final String ACTION_SEND_FAIL = "sendFail";
    /**
     * 信息接受刷新界面
     */
    public static final String ACTION_REFRESH = "refresh";


    /**
     * 对应接受刷新事件
     *
     * @param intent 刷新事件
     */
    void refresh(final Intent intent);
}
