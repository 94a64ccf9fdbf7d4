package com.eltavik.emaster.message;

import com.eltavik.emaster.addressbook.entity.Model;

import java.util.ArrayList;

/**
 * 正在发送消息 的 数据结构
 */
@SuppressWarnings("serial")
public class SendingList extends ArrayList<Model> {

}
