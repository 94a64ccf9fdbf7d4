package com.eltavik.emaster.model;

/**
 * 合同里的机会 (Contract.Chance)，服务器字段名。
 */
public class Chance {
	String Id;
	String Name;
}
