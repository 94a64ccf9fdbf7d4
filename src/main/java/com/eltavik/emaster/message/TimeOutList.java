package com.eltavik.emaster.message;

import java.util.HashMap;

/**
 * 超时没有发送的队列，
 */
public class TimeOutList extends HashMap<String, Model> {

}
